/*
 * Drives HtmlPageRenderer into a temporary directory and checks what it writes. Page images are
 * scaled to their CTM size and dropped when off the page, images can be embedded as Base64,
 * shading is written as a PNG, embedded TrueType becomes a WOFF file with a font-face rule, and
 * single glyphs join one text run. Each test builds a fresh renderer for a 400x300 page whose
 * fonts all map to TextRunTest.SANS.
 */
package org.jpedal.render.output;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.jpedal.color.DeviceRGBColorSpace;
import org.jpedal.fonts.PdfFont;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlPageRendererTest {

    @TempDir
    Path dir;

    /** renderer of a 400x300 page writing to dir/page, with the page data the decoder hands it */
    HtmlPageRenderer renderer() {
        // Overriding createFontWriter gives every font the fixed SANS attributes, so text output
        // does not depend on any real font.
        HtmlPageRenderer renderer = new HtmlPageRenderer(1, new Point2D.Double(200, 150), new Rectangle2D.Double(0, 0, 400, 300), false, 4, new ObjectStore(), null) {
            @Override
            protected FontAttributes createFontWriter(PdfFont font) {
                return TextRunTest.SANS;
            }
        };
        // Files go under dir/page, and the paths the renderer reports start with page/.
        renderer.setOutputDir(dir + "/", "page", null);
        renderer.init(400, 300, 0, Color.WHITE);
        PdfPageData pageData = new PdfPageData();
        pageData.setMediaBox(new float[]{0, 0, 400, 300});
        pageData.setCropBox(new float[]{0, 0, 400, 300});
        // The page sizes are settled for page 1 before the data is handed over.
        pageData.checkSizeSet(1);
        renderer.writeCustom(HtmlPageRenderer.PAGE_DATA, pageData);
        return renderer;
    }

    static GraphicsState at(float w, float h, float x, float y) {
        GraphicsState gs = new GraphicsState();
        // Scale w,h sits on the diagonal and the translation x,y in the third row.
        gs.CTM = new float[][]{{w, 0, 0}, {0, h, 0}, {x, y, 1}};
        return gs;
    }

    static BufferedImage orange() {
        BufferedImage image = new BufferedImage(13, 5, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 13, 5);
        return image;
    }

    @Test
    void pageImageIsWrittenScaledWithItsHtmlPlace() throws Exception {
        HtmlPageRenderer renderer = renderer();
        // The 13x5 image drawn into a 260x100 box at 50,100 returns -2 and is written scaled to
        // that box. On a 300-high page, y 100 with height 100 is also 100 from the top, so this
        // case does not show which way y is measured.
        assertEquals(-2, renderer.drawImage(1, orange(), at(260, 100, 50, 100), false, "Im1", 0, 0));
        assertEquals("page/img/1.png", renderer.imagePath);
        assertArrayEquals(new int[]{50, 100, 260, 100}, renderer.imageBounds);
        BufferedImage written = ImageIO.read(dir.resolve("page/img/1.png").toFile());
        assertEquals(260, written.getWidth());
        assertEquals(100, written.getHeight());

        // At x 500 the image lies right of the 400-wide page; the call returns -1 and no file is
        // written.
        assertEquals(-1, renderer.drawImage(1, orange(), at(50, 50, 500, 100), false, "Im2", 0, 0));
        assertFalse(new File(dir.toFile(), "page/img/2.png").exists());
    }

    @Test
    void imageEmbeddedAsBase64IsThePng() throws Exception {
        HtmlPageRenderer renderer = renderer();
        renderer.embedImagesAsBase64 = true;
        renderer.drawImage(1, orange(), at(26, 10, 50, 100), false, "Im1", 0, 0);
        // The Base64 text carries backslash-CRLF line breaks, which are removed before decoding.
        String data = renderer.base64Image.replace("\\\r\n", "");
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
        // The embedded PNG is scaled to its 26x10 box, like a written file.
        assertEquals(26, decoded.getWidth());
        assertEquals(Color.ORANGE.getRGB(), decoded.getRGB(5, 5));
    }

    @Test
    void shadingIsWrittenAsAnImageOfItsColour() throws Exception {
        HtmlPageRenderer renderer = renderer();
        GraphicsState gs = new GraphicsState();
        DeviceRGBColorSpace rgb = new DeviceRGBColorSpace();
        // 0.5 of 255 is 127.5, which becomes 0x80, so the colour is 0x0080ff.
        rgb.setColor(new float[]{0f, 0.5f, 1f}, 3);
        gs.nonstrokeColorSpace = rgb;
        renderer.drawAsShading = true;
        renderer.drawShape(new Rectangle(100, 220, 200, 60), gs, 0);
        assertEquals("page/shade/1.png", renderer.shadePath);
        // The shape spans y 220..280 on a 300-high page, so its top is 300 - 220 - 60 = 20. Width
        // and height come out one larger, 201 and 61.
        assertArrayEquals(new int[]{100, 20, 201, 61}, renderer.shadeBounds);
        BufferedImage shade = ImageIO.read(dir.resolve(renderer.shadePath).toFile());
        // 100,30 lies within those bounds.
        assertEquals(0xff0080ff, shade.getRGB(100, 30));
    }

    @Test
    void embeddedTrueTypeFontBecomesAWoffFileAndAFontFaceRule() throws Exception {
        byte[] ttf;
        // The font is a TrueType file on the test classpath, taken from the JFoenix resources.
        try (InputStream in = getClass().getResourceAsStream("/com/jfoenix/assets/font/roboto/Roboto-Regular.ttf")) {
            ttf = in.readAllBytes();
        }
        PdfFont font = new PdfFont();
        font.resetNameForHTML("Roboto");
        HtmlPageRenderer renderer = renderer();
        renderer.writeCustom(HtmlPageRenderer.SAVE_EMBEDDED_FONT, new Object[]{font, ttf, "ttf", "F1"});
        // The font file and its rule are checked only after finishDecoding.
        renderer.finishDecoding();

        assertTrue(renderer.fontFaceRules.get("Roboto").toString().contains("src: url(\"page/fonts/Roboto.woff\");"));
        ByteBuffer woff = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("page/fonts/Roboto.woff")));
        // These are WOFF header fields: the signature at 0, the total length at 8 and numTables at
        // 12. numTables must equal the sfnt numTables at offset 4.
        assertEquals(0x774F4646, woff.getInt(0));
        assertEquals(woff.capacity(), woff.getInt(8));
        assertEquals(ByteBuffer.wrap(ttf).getShort(4), woff.getShort(12));
        for (int i = 0; i < woff.getShort(12); i++) { // the font's table directory is valid, so its checksums stay
            // WOFF table entries start at 44 and are 20 bytes each, with origChecksum at +16. sfnt
            // records start at 12 and are 16 bytes each, with the checksum at +4. Hence the
            // offsets 60 + 20i and 16 + 16i.
            assertEquals(ByteBuffer.wrap(ttf).getInt(16 + 16 * i), woff.getInt(60 + 20 * i), "checksum of table " + i);
        }
    }

    @Test
    void glyphsHandedInOneByOneJoinOneTextRun() {
        HtmlPageRenderer renderer = renderer();
        PdfFont font = new PdfFont();
        font.resetNameForHTML("Sans");
        GraphicsState gs = new GraphicsState();
        String text = "Hi there";
        for (int i = 0; i < text.length(); i++) {
            // Glyph i sits at x 20 + 5i on baseline 100 with size 10; the space is handed in as a
            // glyph of its own.
            float[][] trm = {{10, 0, 0}, {0, 10, 0}, {20 + 5 * i, 100, 1}};
            renderer.drawEmbeddedText(trm, 10, null, null, 0, gs, null, String.valueOf(text.charAt(i)), font, 0.5f);
        }
        assertEquals("Hi there", renderer.currentTextRun.getDisplayText(false));
        // the same glyph again at nearly the same place is dropped
        renderer.drawEmbeddedText(new float[][]{{10, 0, 0}, {0, 10, 0}, {55.5f, 100, 1}}, 10, null, null, 0, gs, null, "e", font, 0.5f);
        assertEquals("Hi there", renderer.currentTextRun.getDisplayText(false));
    }
}
