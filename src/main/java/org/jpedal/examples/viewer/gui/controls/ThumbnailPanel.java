/*
 * Declares the contract for a page-thumbnail component. Rendering can be started, paused, resumed
 * or stopped, and its state queried. Thumbnails can be set up per page with font, tooltip and page
 * data, then selected, removed or read back as images.
 */
package org.jpedal.examples.viewer.gui.controls;

import java.awt.Font;
import java.awt.image.BufferedImage;

import org.jpedal.objects.PdfPageData;
import org.jpedal.utils.repositories.Vector_Object;

public interface ThumbnailPanel {
    boolean isRendering();

    void stopRendering();

    void setIsDisplayedOnscreen(boolean b);

    Object[] getButtons();

    void startRendering();

    void removeThumbnail(int index);

    void setThumbnail(int i, Font font, String tip,
                             PdfPageData pageData);

    void removeAll();


    /**
     * Takes the end page after the rotations array, so callers must pass start, rotations, then
     * end.
     */
    void setPageRange(int startPage, int[] rotations, int endPage);

    void setPageNames(String[] pageNames, Vector_Object bookmarksForPage);

    void selectThumbnail(int page);

    void pauseRendering();

    void resumeRendering();

    void setThumbnailsEnabled(boolean b);

    void updateThumbnails();

    void dispose();

    BufferedImage getThumbnailImage(int page);
}
