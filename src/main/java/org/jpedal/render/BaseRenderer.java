/*
 * Values pass through keyed getters and setters and through writeCustom, whose Object payload
 * depends on the id. FragmentsExample sends a PdfPageData under PAGE_DATA, and an array of font,
 * bytes, type and key under SAVE_EMBEDDED_FONT.
 */
package org.jpedal.render;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.jpedal.fonts.PdfFont;
import org.jpedal.fonts.glyph.PdfGlyph;
import org.jpedal.objects.GraphicsState;

/**
 * What the decoder hands a page renderer: settings, then the page's images, shapes and glyphs as
 * it meets them, then the end of the page.
 */
public interface BaseRenderer {

    void setValue(int type, int value);

    int getValue(int flagID);

    boolean getBooleanValue(int flagID);

    void setBooleanValue(int flagID, boolean status);

    void setStringValue(int type, String str);

    void setStateValue(int ID, int state);

    void init(int w, int h, int angle, Color backgroundColor);

    void setOutputDir(String path, String fileName, String baseUrl);

    void writeCustom(int id, Object value);

    /**
     * @return -2 when the image was written, -1 when it lies off the page
     */
    int drawImage(int currentCommand, BufferedImage image, GraphicsState gs, boolean isImageMask, String name, int optionsApplied, int previousCommand);

    void drawClip(GraphicsState gs, Shape defaultClip, boolean isClip);

    void drawShape(Shape shape, GraphicsState gs, int cmd);

    void drawEmbeddedText(float[][] identTrm, int currentPos, PdfGlyph glyph, Object charRef, int selectedFont,
                          GraphicsState gs, AffineTransform Trm, String value, PdfFont currentFontData, float glyphScaling);

    /**
     * globalDisplay is the decoder's own display; its custom objects are drawn into this renderer.
     */
    void drawCustomObjects(BaseRenderer globalDisplay, GraphicsState gs);

    void saveFontCode(String name, String fontIDKey, int code);

    /**
     * Ends the page; FragmentsExample reads the font-face CSS only after this call.
     */
    void finishDecoding();

    boolean usesOutputHandler();

    boolean keepsOriginalImage();
}
