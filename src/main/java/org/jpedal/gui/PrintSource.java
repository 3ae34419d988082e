/*
 * Gives printing its raw bytes, page data and fonts, and clears caches.
 */
package org.jpedal.gui;

import java.util.Map;

import org.jpedal.objects.PdfPageData;

public interface PrintSource {

    byte[] getPrintData();

    PdfPageData getPageData();

    Map getFontList();

    void clearCache();
}
