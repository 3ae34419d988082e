/*
 * Holds the state shared by file-writing renderers: page number and rotation, object store, image
 * areas and background. Every boolean flag reads false at this level, and all other BaseRenderer
 * methods are left abstract for subclasses.
 */
package org.jpedal.render;

import java.awt.Color;

import org.jpedal.io.ObjectStore;
import org.jpedal.utils.repositories.Vector_Rectangle;

/**
 * Base of the renderers that write a page out to files rather than to the screen.
 */
public abstract class OutputRenderer implements BaseRenderer {

    /**
     * kind of output, set by the subclass
     */
    protected int type;

    protected int pageNumber;

    protected int pageRotation;

    protected ObjectStore objectStore;

    protected boolean previousLine;

    /**
     * areas covered by images on the page
     */
    protected Vector_Rectangle imageAreas;

    protected Color backgroundColor;

    public int getType() {
        return type;
    }

    /**
     * No flags are set at this level.
     */
    @Override
    public boolean getBooleanValue(int flagID) {
        // Any flag ID, known or not, gives false here.
        return false;
    }

    /**
     * Hook for the custom objects held by the decoder's own display; this base writes none.
     *
     * @param alpha stroke alpha of the current graphics state
     */
    protected void drawCustom(BaseRenderer globalDisplay, float alpha) {
    }
}
