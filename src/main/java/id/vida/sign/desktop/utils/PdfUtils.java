package id.vida.sign.desktop.utils;

import com.lowagie.text.pdf.bv;

import java.io.IOException;

public class PdfUtils {

    /**
     * Tries no password, then an empty one, then aPassword. Only the last attempt's failure
     * reaches the caller. The caller owns the returned reader and must close it.
     */
    public static bv getPdfReader(String aFileName, byte[] aPassword) throws IOException {
        bv pdfReader = null;
        try {
            // Attempt to read the PDF without a password
            pdfReader = new bv(aFileName);
        } catch (Exception e) {
            try {
                pdfReader = new bv(aFileName, new byte[0]);
            } catch (Exception e2) {
                // If opening with no password fails, attempt with the given password
                pdfReader = new bv(aFileName, aPassword);
            }
        }
        return pdfReader;
    }

    /**
     * Same three-step order as the file-name overload, applied to bytes already held in memory.
     */
    public static bv getPdfReader(byte[] content, byte[] aPassword) throws IOException {
        bv pdfReader = null;
        try {
            // Attempt to read the PDF without a password
            pdfReader = new bv(content);
        } catch (Exception e) {
            try {
                pdfReader = new bv(content, new byte[0]);
            } catch (Exception e2) {
                // If opening with no password fails, attempt with the given password
                pdfReader = new bv(content, aPassword);
            }
        }
        return pdfReader;
    }
}
