package org.jpedal.examples.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.jpedal.PdfDecoderFX;
import org.jpedal.external.Options;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageHandlersTest {

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test class
        }
    }

    static BufferedImage filled(int w, int h, Color top, Color bottom) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(bottom);
        g.fillRect(0, 0, w, h);
        g.setColor(top);
        g.fillRect(0, 0, w, h / 2);
        g.dispose();
        return image;
    }

    static int rgb(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xffffff;
    }

    @Test
    void decoderWithRemovedImageHandlerDrawsNoImage() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(400, 300));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.drawImage(LosslessFactory.createFromImage(doc, filled(26, 10, Color.RED, Color.RED)), 50, 100, 260, 100);
            }
            doc.save(pdf);
        }
        int[] centre = new int[2];
        for (int i = 0; i < 2; i++) {
            PdfDecoderFX decoder = new PdfDecoderFX();
            if (i == 1) {
                decoder.addExternalHandler(new RemovedImageHandler(), Options.ImageHandler);
            }
            decoder.openPdfArray(pdf.toByteArray());
            centre[i] = rgb(decoder.getPageAsImage(1), 180, 150);
            decoder.closePdfFile();
        }
        assertEquals(0xff0000, centre[0]);
        assertEquals(0xffffff, centre[1]);
    }

    @Test
    void placeholderTakesItsSizeFromTheCtmMadePositive() {
        GraphicsState gs = new GraphicsState();
        gs.CTM = new float[][]{{-200.7f, 0, 0}, {0, -100, 0}, {0, 0, 1}};
        BufferedImage placeholder = new RemovedImageHandler().processImageData(gs, null);
        assertEquals(200, placeholder.getWidth());
        assertEquals(100, placeholder.getHeight());
    }

    /**
     * a 900x300 image, red over blue, drawn y-flipped at 50,500 with options 3 onto a white page;
     * with cacheTiff the decoder's cache holds a green over yellow TIFF for it, else the store's own
     * copy, which is no TIFF
     */
    static BufferedImage drawFlipped(boolean cacheTiff) throws Exception {
        BufferedImage image = filled(900, 300, Color.RED, Color.BLUE);
        ObjectStore store = new ObjectStore();
        store.saveStoredImage("Im1", image, false, false, "tif");
        if (cacheTiff) {
            ImageIO.write(filled(900, 300, Color.GREEN, Color.YELLOW), "tiff", new File(store.getFileForCachedImage("Im1")));
        }
        BufferedImage page = filled(1000, 600, Color.WHITE, Color.WHITE);
        Graphics2D g2 = page.createGraphics();
        try {
            assertTrue(new ImageInversionHandler().drawImageOnscreen(image, 3, new AffineTransform(1, 0, 0, -1, 50, 500), "Im1", g2, false, store, false));
        } finally {
            g2.dispose();
            store.flush();
        }
        return page;
    }

    @Test
    void largeImageIsReadFromTheCacheAndDrawnFlippedThroughJai() throws Exception {
        BufferedImage page = drawFlipped(true);
        assertEquals(0xffff00, rgb(page, 450, 210));
        assertEquals(0x00ff00, rgb(page, 450, 490));
        assertEquals(0xffffff, rgb(page, 450, 150));
    }

    @Test
    void imageJaiCannotReadIsFlippedWithJava2D() throws Exception {
        BufferedImage page = drawFlipped(false);
        assertEquals(0x0000ff, rgb(page, 450, 210));
        assertEquals(0xff0000, rgb(page, 450, 490));
    }

    @Test
    void blurSmoothsTheEdgeAndFillsEveryTile() {
        BufferedImage image = filled(400, 400, Color.WHITE, Color.WHITE);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 200, 400);
        g.dispose();
        BufferedImage blurred = ImageInversionHandler.blurTiled(image, AffineTransform.getScaleInstance(0.5, 0.5), null, 2f);
        assertEquals(200, blurred.getWidth());
        assertEquals(0, rgb(blurred, 90, 50) & 0xff);
        int edge = rgb(blurred, 99, 50) & 0xff;
        assertTrue(edge > 0 && edge < 255, "edge " + edge);
        for (int y = 0; y < 200; y += 40) {
            assertEquals(0xffffff, rgb(blurred, 199, y), "right column at y " + y);
        }
    }

    @Test
    void blurKernelSizesFollowSigmaOverScale() {
        assertEquals(3, ImageInversionHandler.createBlurKernel(0.5f, 0.5f, 2f).getWidth());
        assertEquals(7, ImageInversionHandler.createBlurKernel(1f, 1f, 5f).getWidth());
        assertEquals(1, ImageInversionHandler.createBlurKernel(-1f, 1f, 0f).getHeight());
        assertEquals(9, ImageInversionHandler.createBlurKernel(0.25f, 1f, 2f).getWidth());
    }
}
