package id.vida.sign.desktop.utils;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class PdfUtils {

    /**
     * Tries no password, then an empty one, then aPassword. Only the last attempt's failure
     * reaches the caller. The caller owns the returned reader and must close it.
     */
    public static PdfReader getPdfReader(String aFileName, byte[] aPassword) throws IOException {
        PdfReader pdfReader = null;
        try {
            // Attempt to read the PDF without a password
            pdfReader = new PdfReader(aFileName);
        } catch (Exception e) {
            try {
                pdfReader = new PdfReader(aFileName, new byte[0]);
            } catch (Exception e2) {
                // If opening with no password fails, attempt with the given password
                pdfReader = new PdfReader(aFileName, aPassword);
            }
        }
        return pdfReader;
    }

    /**
     * Same three-step order as the file-name overload, applied to bytes already held in memory.
     */
    public static PdfReader getPdfReader(byte[] content, byte[] aPassword) throws IOException {
        PdfReader pdfReader = null;
        try {
            // Attempt to read the PDF without a password
            pdfReader = new PdfReader(content);
        } catch (Exception e) {
            try {
                pdfReader = new PdfReader(content, new byte[0]);
            } catch (Exception e2) {
                // If opening with no password fails, attempt with the given password
                pdfReader = new PdfReader(content, aPassword);
            }
        }
        return pdfReader;
    }
}
