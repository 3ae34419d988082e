/*
 * Checks page counting with PDFInfo and page rendering with Pdf2Image on two-page A4 PDFs written
 * with the com.lowagie API, one plain and one password-encrypted. Rendered pages are expected to
 * measure A4 in PDF points, 595 by 842, which means one pixel per point.
 */
package id.vida.sign.desktop.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import id.vida.sign.desktop.utils.PDFInfo;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pdf2ImageTest {

    @TempDir
    Path dir;

    private String makePdf(String name, String password) throws Exception {
        // The file lives in the per-test temporary directory, so each test gets fresh files.
        String path = dir.resolve(name).toString();
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
        // A null password writes an unencrypted file; otherwise the argument becomes the user
        // password and the owner password is fixed.
        if (password != null) {
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        document.add(new Paragraph("first"));
        document.newPage();
        document.add(new Paragraph("second"));
        document.close();
        return path;
    }

    @Test
    void pageCountAndPageImageInPdfPoints() throws Exception {
        String pdf = makePdf("plain.pdf", null);
        // An unencrypted file is counted whatever password is passed.
        assertEquals(2, new PDFInfo().getNumberOfPages(pdf, "wrong"));

        // Pages are numbered from 1, so 2 is the second, last page.
        BufferedImage page = new Pdf2Image().getImageForPage(2, pdf, "");
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
    }

    @Test
    void passwordProtectedPdfNeedsItsPassword() throws Exception {
        String pdf = makePdf("locked.pdf", "secret");
        assertEquals(2, new PDFInfo().getNumberOfPages(pdf, "secret"));
        // A wrong password makes getNumberOfPages return -1 instead of throwing, whereas rendering
        // with it throws.
        assertEquals(-1, new PDFInfo().getNumberOfPages(pdf, "wrong"));

        assertEquals(842, new Pdf2Image().getImageForPage(1, pdf, "secret").getHeight());
        assertThrows(RuntimeException.class, () -> new Pdf2Image().getImageForPage(1, pdf, "wrong"));
    }
}
