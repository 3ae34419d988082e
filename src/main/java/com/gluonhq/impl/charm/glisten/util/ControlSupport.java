/*
 * Loads the icon font at most once per run, behind a synchronized flag so concurrent callers do
 * not load it twice.
 */
package com.gluonhq.impl.charm.glisten.util;

import javafx.scene.control.Control;
import javafx.scene.text.Font;

/**
 * Shared set-up of the library's controls. Their icons are glyphs of the icon font, which is
 * loaded once, before the first control that shows one is styled.
 */
public class ControlSupport {

    /** The font file in the icon font package; its family is "Material Icons". */
    private static final String ICON_FONT = "/META-INF/resources/webjars/material-design-icons/4.0.0/MaterialIcons-Regular.ttf";

    private static boolean fontLoaded;

    private ControlSupport() { }

    public static synchronized void install(Control control) {
        if (!fontLoaded) {
            // The flag turns true only when loadFont returns a font, so a failed load is tried
            // again on the next call; 24 is the point size passed to loadFont.
            fontLoaded = Font.loadFont(ControlSupport.class.getResourceAsStream(ICON_FONT), 24) != null;
        }
    }

    /**
     * Does exactly what install does.
     */
    public static void init(Control control) {
        install(control);
    }
}
