/*
 * Names the available colour sets; assignTo hands the scene, the "swatch_" prefix and the
 * constant's name, such as "BLUE", to StyleUtil.assignTheme, which does the work.
 */
package com.gluonhq.charm.glisten.visual;

import com.gluonhq.impl.charm.glisten.util.StyleUtil;

import javafx.scene.Scene;

/**
 * The colour set of an application: its primary and accent colours, as looked-up CSS colours of
 * a swatch sheet.
 */
public enum Swatch {
    BLUE;

    private static final String SWATCH_PREFIX = "swatch_";

    /** Puts this swatch's sheet on the scene in place of another swatch's. */
    public void assignTo(Scene scene) {
        StyleUtil.assignTheme(scene, SWATCH_PREFIX, name());
    }
}
