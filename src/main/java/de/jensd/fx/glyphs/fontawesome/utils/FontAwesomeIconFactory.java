/*
 * Supplies one shared glyph factory built for FontAwesomeIconView. get() creates it on the first
 * call and hands back that same object on every later call, so all callers share one factory.
 */
package de.jensd.fx.glyphs.fontawesome.utils;

import de.jensd.fx.glyphs.GlyphsFactory;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

/**
 * Factory for FontAwesome icons
 *
 */
public class FontAwesomeIconFactory extends GlyphsFactory {



    /**
     * Stays null until the first call to get().
     */
    private static FontAwesomeIconFactory instance;



    /**
     * Private, so instances come only from get().
     */
    private FontAwesomeIconFactory() {

        super(FontAwesomeIconView.class);
    }



    /**
     * Returns the lazily created shared instance
     */
    public static FontAwesomeIconFactory get() {

        if (instance == null)
            instance = new FontAwesomeIconFactory();

        return instance;
    }

}
