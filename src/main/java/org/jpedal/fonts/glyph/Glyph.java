package org.jpedal.fonts.glyph;

import java.awt.geom.Area;

/**
 * One glyph of a font as an outline.
 */
public interface Glyph {

    /**
     * @return outline in glyph space, or null when the glyph draws nothing
     */
    Area getShape();

    int getID();
}
