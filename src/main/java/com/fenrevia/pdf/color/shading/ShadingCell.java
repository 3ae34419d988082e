/*
 * Immutable pair of a patch cell's u and v step indices with the outline to fill for that cell.
 */
package com.fenrevia.pdf.color.shading;

import java.awt.Shape;

/**
 * One cell of a patch mesh: its u and v step and its outline.
 */
public class ShadingCell {

    public final int u;
    public final int v;
    public final Shape shape;

    public ShadingCell(final int u, final int v, final Shape shape) {
        this.u = u;
        this.v = v;
        this.shape = shape;
    }
}
