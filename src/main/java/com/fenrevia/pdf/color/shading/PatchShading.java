/*
 * Base for shading patches that take control points one at a time and are then sampled into a grid
 * of x,y points held in samples; shapes collects ShadingCell entries for the mesh. The calls go in
 * order: addControlPoint for each point, then buildMesh, and only after that can cellShape read
 * samples.
 */
package com.fenrevia.pdf.color.shading;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jpedal.color.GenericColorSpace;

/**
 * A shading patch: control points are added one by one, then buildMesh samples the patch into
 * cells.
 */
public abstract class PatchShading {

    /**
     * shading type from the PDF (6 Coons, 7 tensor-product)
     */
    protected final int type;

    protected final GenericColorSpace colorSpace;

    /**
     * number of control points added so far
     */
    protected int pointIndex;

    /**
     * outline of the patch
     */
    protected GeneralPath path;

    protected boolean highQuality;

    /**
     * samples[iu][iv] is the x,y point at u = iu / steps, v = iv / steps
     */
    protected double[][][] samples;

    protected final List<ShadingCell> shapes = new ArrayList<>();

    protected PatchShading(final int type, final GenericColorSpace colorSpace) {
        this.type = type;
        this.colorSpace = colorSpace;
    }

    public abstract void addControlPoint(double x, double y);

    public abstract void buildMesh();

    public abstract Rectangle2D getBounds2D();

    /**
     * @return the quad of the four samples around the cell whose lower corner is at u,v
     */
    protected Shape cellShape(final double u, final double v) {
        // samples holds steps + 1 grid lines per axis, so 5 rows give steps = 4.
        final int steps = samples.length - 1;
        // Rounding maps a fraction back to its grid index despite floating error: u = 0.5 with
        // steps 4 gives iu = 2. u and v must stay below 1, because the cell also reads index iu +
        // 1 and iv + 1.
        final int iu = (int) Math.round(u * steps);
        final int iv = (int) Math.round(v * steps);

        final GeneralPath quad = new GeneralPath();
        // Corners are taken in the order (iu,iv), (iu+1,iv), (iu+1,iv+1), (iu,iv+1), so the
        // outline goes round the cell.
        quad.moveTo(samples[iu][iv][0], samples[iu][iv][1]);
        quad.lineTo(samples[iu + 1][iv][0], samples[iu + 1][iv][1]);
        quad.lineTo(samples[iu + 1][iv + 1][0], samples[iu + 1][iv + 1][1]);
        quad.lineTo(samples[iu][iv + 1][0], samples[iu][iv + 1][1]);
        quad.closePath();
        return quad;
    }
}
