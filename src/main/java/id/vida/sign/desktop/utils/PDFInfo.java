package id.vida.sign.desktop.utils;

import com.lowagie.text.pdf.PdfReader;

public class PDFInfo {

    /**
     * Tries the given password, then an empty one, then none; returns -1 if all three fail. A null
     * password throws inside the first attempt and falls through to the empty one. The reader is
     * always closed.
     */
    public int getNumberOfPages(String inputFile, String password) {
        int numPages = -1;
        PdfReader reader = null;

        try {
            // First try with the provided password
            try {
                reader = new PdfReader(inputFile, password.getBytes());
            } catch (Exception e) {
                // If failed with provided password, try with empty password
                try {
                    reader = new PdfReader(inputFile, new byte[]{});
                } catch (Exception e2) {
                    // Try without password
                    reader = new PdfReader(inputFile);
                }
            }

            numPages = reader.getNumberOfPages();
        } catch (Exception e) {
            // unreadable document: report -1
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore close failure
                }
            }
        }

        return numPages;
    }
}
