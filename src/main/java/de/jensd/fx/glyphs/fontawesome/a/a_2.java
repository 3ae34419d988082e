package de.jensd.fx.glyphs.fontawesome.a;

import de.jensd.fx.glyphs.GlyphsFactory;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

/**
 * Factory for FontAwesome icons
 *
 */
public class a_2 extends GlyphsFactory {



    /**
     * Stays null until the first call to get().
     */
    private static a_2 eLP;



    /**
     * Private, so instances come only from get().
     */
    private a_2() {

        super(FontAwesomeIconView.class);
    }



    /**
     * Returns the lazily created shared instance
     */
    public static a_2 get() {

        if (eLP == null)
            eLP = new a_2();

        return eLP;
    }

}
