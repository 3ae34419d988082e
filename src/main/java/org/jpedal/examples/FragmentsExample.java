/*
 * Drives a set of PDF decoder pieces outside the decoder itself. It builds its own inputs: a
 * PDFBox page with a red image, in-memory bitmaps, a hand-made text matrix, a stub image state and
 * patch control points. Each step passes its input to one handler or renderer, writes any image or
 * HTML to the output folder and prints a value that shows the result. The steps share only that
 * folder and the filled helper. main starts the JavaFX platform before the first step and exits it
 * in finally.
 */
package org.jpedal.examples;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import com.fenrevia.pdf.color.shading.CoonsPatch;
import com.fenrevia.pdf.color.shading.TensorPatch;
import javafx.application.Platform;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.jpedal.PdfDecoderFX;
import org.jpedal.color.DeviceRGBColorSpace;
import org.jpedal.examples.handlers.ImageInversionHandler;
import org.jpedal.examples.handlers.RemovedImageHandler;
import org.jpedal.external.Options;
import org.jpedal.font.ImageState;
import org.jpedal.font.ImageStateValues;
import org.jpedal.font.PdfFontFactory;
import org.jpedal.fonts.PdfFont;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.output.FontAttributes;
import org.jpedal.render.output.HtmlPageRenderer;
import org.jpedal.render.output.TextRun;

/**
 * Plays the part of the PDF decoder these fragments plug into: makes its own input, hands it to
 * each of them as the decoder would and prints what comes out. Files go to the folder given as
 * the first argument (default target/fragments-example). Needs a display for the JavaFX decoder.
 */
public class FragmentsExample {

    public static void main(String[] args) throws Exception {
        File out = new File(args.length > 0 ? args[0] : "target/fragments-example");
        // Its return value is ignored, so an existing folder is reused without error.
        out.mkdirs();
        // Platform.startup may run only once per JVM and throws if the toolkit is already up; the
        // empty runnable only brings it up.
        Platform.startup(() -> {
        });
        try {
            removeImage(out);
            invertImage(out);
            blurImage(out);
            createFonts();
            mergeText();
            writeHtml(out);
            loadImageState();
            shadePatches();
        } finally {
            // In finally, so the JavaFX threads end and the JVM can exit even after a step throws.
            Platform.exit();
        }
    }

    /** a one-page PDF with a red 260x100 image at 50,100 */
    static byte[] pdfWithImage() throws Exception {
        BufferedImage red = filled(260, 100, Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The document is closed after save; the bytes stay in the buffer.
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(400, 300));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                // The image covers x 50..310 and y 100..200 in page points. At scale 1 the pixel
                // 180,150 sampled by removeImage lies inside it whichever way y runs, since 300 -
                // 150 = 150.
                content.drawImage(LosslessFactory.createFromImage(doc, red), 50, 100, 260, 100);
            }
            doc.save(bytes);
        }
        return bytes.toByteArray();
    }

    /** the page of the PDF as PdfDecoderFX renders it, with the image handler if one is given */
    static BufferedImage decodePage(byte[] pdf, Object imageHandler) throws Exception {
        // A fresh decoder for each call, so a handler registered in one call never affects the
        // next.
        PdfDecoderFX decoder = new PdfDecoderFX();
        if (imageHandler != null) {
            decoder.addExternalHandler(imageHandler, Options.ImageHandler);
        }
        decoder.openPdfArray(pdf);
        try {
            // Page numbers are 1-based here. closePdfFile runs in finally even if rendering
            // throws.
            return decoder.getPageAsImage(1);
        } finally {
            decoder.closePdfFile();
        }
    }

    static void removeImage(File out) throws Exception {
        byte[] pdf = pdfWithImage();
        // The same pixel from a render without the handler is the baseline to compare with.
        BufferedImage plain = decodePage(pdf, null);
        BufferedImage removed = decodePage(pdf, new RemovedImageHandler());
        ImageIO.write(removed, "png", new File(out, "removed.png"));
        // & 0xffffff drops the alpha byte so %06x prints just RGB; pure red prints as ff0000.
        System.out.printf("RemovedImageHandler: pixel in the image area %06x without the handler, %06x with it%n",
                plain.getRGB(180, 150) & 0xffffff, removed.getRGB(180, 150) & 0xffffff);
    }

    static void invertImage(File out) throws Exception {
        // a 900x300 image, red above blue, cached as the decoder caches it
        BufferedImage image = filled(900, 300, Color.BLUE);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 900, 150);
        g.dispose();
        // The key Im1 under which the image is saved is the same name later passed to the handler
        // together with the store.
        ObjectStore store = new ObjectStore();
        store.saveStoredImage("Im1", image, false, false, "tif");
        // the store keeps PNG bytes under the .tif name, which a TIFF decoder refuses: put a TIFF there
        ImageIO.write(image, "tiff", new File(store.getFileForCachedImage("Im1")));

        // The matrix maps image x to x + 50 and y to 500 - y, so the 900x300 image covers x
        // 50..950 and y 200..500. Drawn as the matrix alone says, the red rows 0..150 land at y
        // 350..500 and the blue on top. The samples at y 210 and 490 show whether the handler
        // turned it over.
        BufferedImage page = filled(1000, 600, Color.WHITE);
        Graphics2D g2 = page.createGraphics();
        // drawn with y flipped at 50,500; options 3 ask for the image to be turned right way up
        new ImageInversionHandler().drawImageOnscreen(image, 3, new AffineTransform(1, 0, 0, -1, 50, 500), "Im1", g2, false, store, false);
        g2.dispose();
        store.flush();
        ImageIO.write(page, "png", new File(out, "flipped.png"));
        System.out.printf("ImageInversionHandler: image drawn at y 200..500, top %06x, bottom %06x%n",
                page.getRGB(450, 210) & 0xffffff, page.getRGB(450, 490) & 0xffffff);
    }

    static void blurImage(File out) throws Exception {
        // Left half black (x 0..199), right half white, so the only edge is at x 200.
        BufferedImage image = filled(400, 400, Color.WHITE);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 200, 400);
        g.dispose();
        // At the 0.5 scale the edge at x 200 falls at x 100, so the sampled columns 97..102 sit
        // around it.
        BufferedImage blurred = ImageInversionHandler.blurTiled(image, AffineTransform.getScaleInstance(0.5, 0.5), null, 2f);
        ImageIO.write(blurred, "png", new File(out, "blurred.png"));
        StringBuilder row = new StringBuilder();
        for (int x = 97; x <= 102; x++) {
            // & 0xff keeps the blue byte, which equals the grey level of a black and white blend:
            // 0 is black, 255 white.
            row.append(' ').append(blurred.getRGB(x, 50) & 0xff);
        }
        System.out.println("ImageInversionHandler.blurTiled: " + blurred.getWidth() + "x" + blurred.getHeight()
                + ", grey across the edge at x 97..102:" + row);
    }

    static void createFonts() {
        // The loop only prints which PdfFont subclass the factory returns for each id as it
        // stands, under the font name F1.
        PdfObjectReader reader = new PdfObjectReader();
        StringBuilder types = new StringBuilder();
        for (int id : new int[]{1217103210, -1684566726, -1684566724, 1228944677, 1228944679, 0}) {
            types.append(' ').append(id).append('=').append(PdfFontFactory.create(id, reader, "F1", false).getClass().getSimpleName());
        }
        System.out.println("PdfFontFactory:" + types);
    }

    /**
     * Fixed attributes: family Roboto (Roboto-Regular when the full name is asked for), normal
     * weight and style, no size adjustment. The same instance goes to the run's constructor and to
     * every matchesStyle call.
     */
    static final FontAttributes ROBOTO = new FontAttributes() {
        public String getFamilyName(boolean full) {
            return full ? "Roboto-Regular" : "Roboto";
        }

        public String getWeight() {
            return "normal";
        }

        public String getStyle() {
            return "normal";
        }

        public int getFontSizeAdjustment() {
            return 0;
        }
    };

    static void mergeText() {
        // size 10 glyphs 5 wide, spaces 5 wide: "Hello" from x 10, "world" from x 40 after a gap of one space
        float[][] trm = {{10, 0, 0}, {0, 10, 0}, {10, 100, 1}};
        Rectangle page = new Rectangle(0, 0, 400, 300);
        TextRun run = new TextRun("H", 10, ROBOTO, trm, 10, 100, 5, 0, 5, page, trm, -1, -1, 10, 100, 0);
        String rest = "ello world";
        float x = 15;
        for (char c : rest.toCharArray()) {
            // Spaces are never appended. The run has to infer the space from the 5-unit gap
            // between the end of o at 35 and w at 40.
            if (c != ' ' && run.matchesStyle(10, ROBOTO, trm, 0)) {
                run.tryAppend(String.valueOf(c), 5, x, 100, true, false, x, 100);
            }
            // x advances for spaces too, which is what leaves that gap.
            x += 5;
        }
        // After the loop x is 65. The ! sits at y 88, 12 below the baseline, and the returned flag
        // shows whether the run took a glyph from another line.
        boolean nextLine = run.tryAppend("!", 5, x, 88, true, false, x, 88);
        System.out.println("TextRun: [" + run.getDisplayText(false) + "], a glyph 12 lower joins it: " + nextLine);
    }

    /** the HTML output the decoder drives; it shows what the renderer made as HTML and CSS */
    static class PageWriter extends HtmlPageRenderer {

        /**
         * Page 1 with bounds 0,0,400,300 and its midpoint 200,150, matching the 400x300 page that
         * writeHtml sets up.
         */
        PageWriter(ObjectStore store) {
            super(1, new Point2D.Double(200, 150), new Rectangle2D.Double(0, 0, 400, 300), false, 4, store, null);
        }

        /**
         * Reads the inherited imagePath and imageBounds, taking the bounds as left, top, width,
         * height; writeHtml calls it right after drawImage.
         */
        String image() {
            return "<img src=\"" + imagePath + "\" style=\"position:absolute;left:" + imageBounds[0] + "px;top:" + imageBounds[1]
                    + "px;width:" + imageBounds[2] + "px;height:" + imageBounds[3] + "px\">";
        }

        /** a shape filled with the shading colour space, which the renderer writes as an image */
        void drawShading(Shape shape, GraphicsState gs) {
            // The flag is true only around this one drawShape call and is reset right after, so
            // later shapes are drawn without it.
            drawAsShading = true;
            drawShape(shape, gs, 0);
            drawAsShading = false;
        }

        String shade() {
            return "<img src=\"" + shadePath + "\" style=\"position:absolute;left:" + shadeBounds[0] + "px;top:" + shadeBounds[1]
                    + "px;width:" + shadeBounds[2] + "px;height:" + shadeBounds[3] + "px\">";
        }

        /**
         * Looks up the rule by family name; writeHtml calls it only after SAVE_EMBEDDED_FONT and
         * finishDecoding.
         */
        String fontFace(String name) {
            return fontFaceRules.get(name).toString();
        }
    }

    static void writeHtml(File out) throws Exception {
        ObjectStore store = new ObjectStore();
        PageWriter writer = new PageWriter(store);
        // Files go under out plus "/" with page as the base name; the paths printed at the end,
        // such as page/img/1.png, follow from that.
        writer.setOutputDir(out.getPath() + "/", "page", null);
        // Called before any drawing, with the same 400x300 size, no rotation and a white
        // background.
        writer.init(400, 300, 0, Color.WHITE);
        PdfPageData pageData = new PdfPageData();
        pageData.setMediaBox(new float[]{0, 0, 400, 300});
        pageData.setCropBox(new float[]{0, 0, 400, 300});
        // The page data gets media and crop boxes and checkSizeSet(1) before it reaches the
        // renderer under PAGE_DATA.
        pageData.checkSizeSet(1);
        writer.writeCustom(HtmlPageRenderer.PAGE_DATA, pageData);

        // an image of 130x50 drawn 260x100 at 50,100 (PDF space, y up)
        GraphicsState gs = new GraphicsState();
        gs.CTM = new float[][]{{260, 0, 0}, {0, 100, 0}, {50, 100, 1}};
        // The 130x50 bitmap is half the drawn 260x100, so it has to be scaled by 2 in each
        // direction.
        writer.drawImage(1, filled(130, 50, Color.ORANGE), gs, false, "Im1", 0, 0);
        String img = writer.image();

        // a shading filling 100,220 to 300,280
        GraphicsState shadingGs = new GraphicsState();
        DeviceRGBColorSpace rgb = new DeviceRGBColorSpace();
        // Three components in the 0..1 range: no red, half green, full blue.
        rgb.setColor(new float[]{0f, 0.5f, 1f}, 3);
        shadingGs.nonstrokeColorSpace = rgb;
        writer.drawShading(new Rectangle(100, 220, 200, 60), shadingGs);
        String shade = writer.shade();

        // an embedded TrueType font
        PdfFont font = new PdfFont();
        font.resetNameForHTML("Roboto");
        byte[] ttf;
        // Font bytes come from a classpath resource; when it is absent, getResourceAsStream gives
        // null and readAllBytes throws.
        try (InputStream in = FragmentsExample.class.getResourceAsStream("/com/jfoenix/assets/font/roboto/Roboto-Regular.ttf")) {
            ttf = in.readAllBytes();
        }
        // The payload order is font, raw bytes, type "ttf" and font key F1; the line printed at
        // the end compares the size of Roboto.woff with the ttf length.
        writer.writeCustom(HtmlPageRenderer.SAVE_EMBEDDED_FONT, new Object[]{font, ttf, "ttf", "F1"});
        writer.finishDecoding();
        // Read only after finishDecoding, which ends the page.
        String css = writer.fontFace("Roboto");

        // The style block comes before the elements so the p element can use the family that the
        // font-face rule declares.
        String html = "<html><head><style>\n" + css + "p{position:absolute;left:50px;top:40px;font-family:Roboto}</style></head>\n<body>\n"
                + img + '\n' + shade + "\n<p>Roboto from the page's own font</p>\n</body></html>\n";
        // Encoded as UTF-8 explicitly, not in the platform charset.
        Files.write(new File(out, "page.html").toPath(), html.getBytes("UTF-8"));
        System.out.println("HtmlPageRenderer: wrote " + out + "/page/img/1.png, page/shade/1.png, page/fonts/Roboto.woff ("
                + new File(out, "page/fonts/Roboto.woff").length() + " bytes from " + ttf.length + ") and page.html:\n" + html);
    }

    static void loadImageState() {
        // Stub state: object key 1 gives an iterator over Im1 and Im2, key 4 the stream name, any
        // other key null; booleans are true only for keys 1, 16 and -1.
        ImageStateValues values = new ImageStateValues() {
            public Object getObject(int key) {
                return key == 1 ? List.of("Im1", "Im2").iterator() : key == 4 ? "Im1 stream" : null;
            }

            public boolean getBoolean(int key) {
                return key == 1 || key == 16 || key == -1;
            }
        };
        ImageState state = new ImageState();
        state.load(values, true);
        // The printed flags can be set against the stub's true keys 1 and 16 and its false key 32.
        System.out.println("ImageState: finished " + state.getFlag(1) + ", fully processed " + state.getImagesProcessedFully()
                + ", pending " + state.getFlag(16) + ", cached " + state.getFlag(32) + ", stream '" + state.getStreamName(4)
                + "', next image " + state.getIterator(1).next() + ", extra " + state.getExtraFlag());
    }

    static void shadePatches() {
        // straight-edged 100x100 square, corners red (0,0), green (0,100), blue (100,100), white (100,0)
        Point2D[] points = new Point2D[12];
        // Twelve points walk the square's edge: up from 0,0 to 0,100, across to 100,100, down to
        // 100,0 and back. The thirds at 33 and 67 lie on each side, so every edge stays straight.
        double[][] ring = {{0, 0}, {0, 33}, {0, 67}, {0, 100}, {33, 100}, {67, 100}, {100, 100}, {100, 67}, {100, 33}, {100, 0}, {67, 0}, {33, 0}};
        for (int i = 0; i < 12; i++) {
            points[i] = new Point2D.Double(ring[i][0], ring[i][1]);
        }
        // The corners are ring points 0, 3, 6 and 9, taken in the order of the colours.
        CoonsPatch coons = new CoonsPatch(points, new Color[]{Color.RED, Color.GREEN, Color.BLUE, Color.WHITE});
        // At the centre each corner weighs a quarter, so each channel is about (255 + 0 + 0 + 255)
        // / 4, nearly 128; at 1,1 red dominates.
        System.out.println("CoonsPatch: colour at 50,50 " + coons.colorAt(new Point2D.Double(50, 50))
                + ", near 0,0 " + coons.colorAt(new Point2D.Double(1, 1)));

        // The anonymous subclass only exposes the inherited shapes list so the mesh cells can be
        // counted.
        var tensor = new TensorPatch(7, new DeviceRGBColorSpace()) {
            int cells() {
                return shapes.size();
            }
        };
        // net point [i][j] at i/3, (3-j)/3 in the order the patch takes them: a flat unit square
        int[][] net = {{0, 3}, {0, 2}, {0, 1}, {0, 0}, {1, 0}, {2, 0}, {3, 0}, {3, 1}, {3, 2}, {3, 3}, {2, 3}, {1, 3}, {1, 2}, {1, 1}, {2, 1}, {2, 2}};
        // Each pair i,j becomes point i/3, (3-j)/3: {0,3} gives 0,0 and {3,0} gives 1,1, all 16 on
        // an even grid over the unit square.
        for (int[] ij : net) {
            tensor.addControlPoint(ij[0] / 3d, (3 - ij[1]) / 3d);
        }
        // Built only after all 16 points are in. They span 0..1 in x and y, so the bounds are
        // expected to be the unit square.
        tensor.buildMesh();
        System.out.println("TensorPatch: bounds " + tensor.getBounds2D() + ", mesh of " + tensor.cells() + " cells");
    }

    /**
     * TYPE_INT_RGB has no alpha, so getRGB on these images always reports alpha ff, which the
     * callers mask off.
     */
    static BufferedImage filled(int w, int h, Color color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }
}
