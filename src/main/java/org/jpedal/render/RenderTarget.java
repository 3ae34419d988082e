/*
 * Extends BaseRenderer with setters for Type 3 glyph text, fill and stroke paint, and optimised
 * rotation.
 */
package org.jpedal.render;

public interface RenderTarget extends BaseRenderer
{
    void setType3Glyph(String glyphText);

    void applyColors(org.jpedal.color.PdfPaint fillColor, org.jpedal.color.PdfPaint strokeColor, boolean drawInvisibleText);

    void setOptimisedRotation(boolean b);
}
