/*
 * Loads a PDF from disk, renders the requested page to an image and closes the document again, so
 * every call reads the file anew and no document is kept open between calls.
 */
package id.vida.sign.desktop.preview;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Renders one page of a PDF for the stamp previews.
 */
public class Pdf2Image {

    /**
     * Page is 1-based. The image is rendered at 72 dpi, so one pixel is one PDF point.
     */
    public BufferedImage getImageForPage(int page, String pdfPath, String password) {
        try (PDDocument document = Loader.loadPDF(new File(pdfPath), password)) {
            // The 1-based page becomes the renderer's 0-based index, so page 3 renders index 2.
            return new PDFRenderer(document).renderImage(page - 1, 1f);
        } catch (IOException e) {
            // Load and render failures, such as a wrong password, come out unchecked, so callers
            // need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
