/*
 * Tests RemovedImageHandler and ImageInversionHandler on pages made with PDFBox and on hand-built
 * images. The cases are whether an image is drawn at all, the placeholder size taken from the CTM,
 * flipped drawing read from the TIFF cache, the Java2D path when JAI cannot read the image or is
 * absent, and the tiled blur and its kernel sizes. Colours are chosen so that each sampled pixel
 * tells which source was drawn and which way up. The JavaFX toolkit is started once before any
 * PdfDecoderFX is made.
 */
package org.jpedal.examples.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.jpedal.PdfDecoderFX;
import org.jpedal.external.ImageHandler;
import org.jpedal.external.Options;
import org.jpedal.io.JAIHelper;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageHandlersTest {

    @BeforeAll
    static void startToolkit() {
        try {
            // Platform.startup may succeed only once per JVM; a later call throws
            // IllegalStateException.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test class
        }
    }

    /**
     * The top colour overwrites rows 0 to h/2-1, so with h = 300 rows 0..149 are top and 150..299
     * bottom; an odd h gives the bottom colour the extra row.
     */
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
        // getRGB carries alpha 0xff for TYPE_INT_RGB, so it is masked off to compare with plain
        // 0xRRGGBB values.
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
        // Index 0 renders with the plain decoder and index 1 with RemovedImageHandler installed;
        // the same PDF bytes feed both.
        int[] centre = new int[2];
        for (int i = 0; i < 2; i++) {
            PdfDecoderFX decoder = new PdfDecoderFX();
            if (i == 1) {
                decoder.addExternalHandler(new RemovedImageHandler(), Options.ImageHandler);
            }
            decoder.openPdfArray(pdf.toByteArray());
            // The image box spans x 50..310 and y 100..200 on the 400x300 page. Since 300 - 150 =
            // 150, the point 180,150 is inside it whichever way y runs, so red means drawn and
            // white means the blank page.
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
        // -200.7 gives 200, so the size is the absolute value truncated; -100 gives 100.
        BufferedImage placeholder = new RemovedImageHandler().processImageData(gs, null);
        assertEquals(200, placeholder.getWidth());
        assertEquals(100, placeholder.getHeight());

        // turned by 90 degrees the diagonal is zero; the placeholder keeps the image's size
        gs.CTM = new float[][]{{0, 260, 0}, {-100, 0, 0}, {0, 0, 1}};
        placeholder = new RemovedImageHandler().processImageData(gs, null);
        assertEquals(260, placeholder.getWidth());
        assertEquals(100, placeholder.getHeight());
        gs.CTM = new float[][]{{0.5f, 0, 0}, {0, 0.5f, 0}, {0, 0, 1}};
        // 0.5 would truncate to 0, so the 1 shows that each side is at least one pixel.
        assertEquals(1, new RemovedImageHandler().processImageData(gs, null).getWidth());
    }

    /**
     * a 900x300 image, red over blue, drawn y-flipped at 50,500 with options 3 onto a white page;
     * with cacheTiff the decoder's cache holds a green over yellow TIFF for it, else the store's own
     * copy, which is no TIFF
     */
    static BufferedImage drawFlipped(boolean cacheTiff, ImageHandler handler) throws Exception {
        BufferedImage image = filled(900, 300, Color.RED, Color.BLUE);
        ObjectStore store = new ObjectStore();
        // Puts the image into the store under the key Im1, after which getFileForCachedImage names
        // its cache file.
        store.saveStoredImage("Im1", image, false, false, "tif");
        if (cacheTiff) {
            // Overwrites the cache file with other colours, so the drawn result shows whether the
            // file or the in-memory image was read.
            ImageIO.write(filled(900, 300, Color.GREEN, Color.YELLOW), "tiff", new File(store.getFileForCachedImage("Im1")));
        }
        BufferedImage page = filled(1000, 600, Color.WHITE, Color.WHITE);
        Graphics2D g2 = page.createGraphics();
        try {
            // The transform maps x,y to x+50, 500-y, so the 900x300 image covers x 50..950 and y
            // 201..500. Its top row lands near y 500 and its bottom row near 201. That puts the
            // top colour at page y 490, the bottom colour at 210, and leaves y 150 white.
            assertTrue(handler.drawImageOnscreen(image, 3, new AffineTransform(1, 0, 0, -1, 50, 500), "Im1", g2, false, store, false));
            // The cache file must be closed once drawing returns; its canonical path is compared
            // with the targets of the process's open descriptors.
            assertFalse(openFiles().contains(new File(store.getFileForCachedImage("Im1")).getCanonicalPath()), "cached image left open");
        } finally {
            g2.dispose();
            // Flushing in finally removes the store's files even when an assertion fails.
            store.flush();
        }
        return page;
    }

    @Test
    void largeImageIsReadFromTheCacheAndDrawnFlippedThroughJai() throws Exception {
        BufferedImage page = drawFlipped(true, new ImageInversionHandler());
        // Yellow at 210 and green at 490 come from the cached TIFF, not the red and blue image
        // passed in, turned upside down as traced in drawFlipped.
        assertEquals(0xffff00, rgb(page, 450, 210));
        assertEquals(0x00ff00, rgb(page, 450, 490));
        assertEquals(0xffffff, rgb(page, 450, 150));
    }

    /** paths of the files this process holds open */
    static Set<String> openFiles() throws Exception {
        Set<String> paths = new HashSet<>();
        // Reads the link targets under /proc/self/fd, so it needs a system that provides that
        // directory, such as Linux.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // A descriptor can close between listing and reading, the directory stream's
                    // own among them, so read failures are skipped.
                    paths.add(Files.readSymbolicLink(fd).toString());
                } catch (Exception closedMeanwhile) {
                }
            }
        }
        return paths;
    }

    /** the handler as loaded where the JAI classes are missing */
    static ImageHandler handlerWithoutJai() throws Exception {
        URL classes = ImageInversionHandler.class.getProtectionDomain().getCodeSource().getLocation();
        // This is a child-first loader for exactly two classes. ImageInversionHandler and
        // JAIHelper are defined anew from their own code location, so their references to
        // javax.media.jai resolve here and are refused. Every other class, ImageHandler included,
        // comes from the parent, which is why the cast at the end works.
        ClassLoader loader = new URLClassLoader(new URL[]{classes}, ImageHandlersTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("javax.media.jai.")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.equals(ImageInversionHandler.class.getName()) && !name.equals(JAIHelper.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // The lock and findLoadedClass stop a class from being defined twice by this
                // loader, which would throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        return (ImageHandler) loader.loadClass(ImageInversionHandler.class.getName()).getDeclaredConstructor().newInstance();
    }

    @Test
    void imageJaiCannotReadIsFlippedWithJava2D() throws Exception {
        for (ImageHandler handler : new ImageHandler[]{new ImageInversionHandler(), handlerWithoutJai()}) {
            // Without the TIFF the store's copy is not a TIFF, so whether JAI cannot read it or is
            // absent, the red and blue image is drawn and still flipped: blue at 210, red at 490.
            BufferedImage page = drawFlipped(false, handler);
            assertEquals(0x0000ff, rgb(page, 450, 210));
            assertEquals(0xff0000, rgb(page, 450, 490));
        }
    }

    @Test
    void blurSmoothsTheEdgeAndFillsEveryTile() {
        // The left half, x 0..199, is black and the right half white.
        BufferedImage image = filled(400, 400, Color.WHITE, Color.WHITE);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 200, 400);
        g.dispose();
        // the second flipped upside down
        for (double scaleY : new double[]{0.5, -0.5}) {
            // Scaling by 0.5 halves the black edge to x 100. So x 90 stays black, x 99 is blurred
            // to grey, and the right column must be white in every sampled row, meaning every tile
            // was filled. Only the blue channel is checked.
            BufferedImage blurred = ImageInversionHandler.blurTiled(image, AffineTransform.getScaleInstance(0.5, scaleY), null, 2f);
            assertEquals(200, blurred.getWidth());
            assertEquals(0, rgb(blurred, 90, 50) & 0xff);
            int edge = rgb(blurred, 99, 50) & 0xff;
            assertTrue(edge > 0 && edge < 255, "edge " + edge);
            for (int y = 0; y < 200; y += 40) {
                assertEquals(0xffffff, rgb(blurred, 199, y), "right column at y " + y);
            }
        }
    }

    @Test
    void blurKernelSizesFollowSigmaOverScale() {
        // Only the kernel sizes for these argument sets are pinned. A zero last argument gives
        // height 1.
        assertEquals(3, ImageInversionHandler.createBlurKernel(0.5f, 0.5f, 2f).getWidth());
        assertEquals(7, ImageInversionHandler.createBlurKernel(1f, 1f, 5f).getWidth());
        assertEquals(1, ImageInversionHandler.createBlurKernel(-1f, 1f, 0f).getHeight());
        assertEquals(9, ImageInversionHandler.createBlurKernel(0.25f, 1f, 2f).getWidth());
    }
}
