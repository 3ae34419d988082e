/*
 * Turns a tensor-product cubic patch, sixteen control points in a 4 by 4 grid, into a sampled mesh
 * for the shading base class. Points arrive one at a time through addControlPoint, which places
 * each by the inherited pointIndex: first the twelve boundary points, then the four inner ones.
 * buildMesh and getBounds2D build the outline from the boundary points only while path is still
 * null, so all points must be added before either is called. buildMesh then picks a step count
 * from the outline's size, fills samples with surface points and adds one cell per grid square to
 * shapes.
 */
package com.fenrevia.pdf.color.shading;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jpedal.color.GenericColorSpace;

/**
 * Tensor-product patch built from a 4x4 grid of control points
 */
public class TensorPatch extends PatchShading {

    /**
     * Indexed [i][j], where i is weighted by u and j by v reversed in evaluate.
     */
    private final double[][] controlX = new double[4][4];
    private final double[][] controlY = new double[4][4];

    public TensorPatch(final int type, final GenericColorSpace cs) {
        super(type, cs);
    }

    @Override
    public void addControlPoint(final double x, final double y) {

        // Indices 0 to 3 run along i = 0 from j = 3 down to 0, 4 to 6 run down j = 0, 7 to 9 run
        // along i = 3, and 10 and 11 run back up j = 3. Indices 12 to 15 fill the inner four. Any
        // index past 15 is ignored but still counted.
        switch (pointIndex) {
            case 0:
                controlX[0][3] = x;
                controlY[0][3] = y;
                break;
            case 1:
                controlX[0][2] = x;
                controlY[0][2] = y;
                break;

            case 2:
                controlX[0][1] = x;
                controlY[0][1] = y;
                break;
            case 3:
                controlX[0][0] = x;
                controlY[0][0] = y;
                break;

            case 4:
                controlX[1][0] = x;
                controlY[1][0] = y;
                break;
            case 5:
                controlX[2][0] = x;
                controlY[2][0] = y;
                break;
            case 6:
                controlX[3][0] = x;
                controlY[3][0] = y;
                break;
            case 7:
                controlX[3][1] = x;
                controlY[3][1] = y;
                break;
            case 8:
                controlX[3][2] = x;
                controlY[3][2] = y;
                break;
            case 9:
                controlX[3][3] = x;
                controlY[3][3] = y;
                break;

            case 10:
                controlX[2][3] = x;
                controlY[2][3] = y;
                break;
            case 11:
                controlX[1][3] = x;
                controlY[1][3] = y;
                break;
            case 12:
                controlX[1][2] = x;
                controlY[1][2] = y;
                break;
            case 13:
                controlX[1][1] = x;
                controlY[1][1] = y;
                break;
            case 14:
                controlX[2][1] = x;
                controlY[2][1] = y;
                break;
            case 15:
                controlX[2][2] = x;
                controlY[2][2] = y;
                break;
        }

        pointIndex++;
    }

    /**
     * Bernstein helper function (cubic basis polynomial v evaluated at u)
     */
    public static double bernstein(final int v, final double u) {
        switch (v) {
            case 0:
                return Math.pow(1 - u, 3);
            case 1:
                return 3 * u * Math.pow(1 - u, 2);
            case 2:
                return 3 * Math.pow(u, 2) * (1 - u);
            case 3:
                return Math.pow(u, 3);
            default:
                return u;
        }
    }

    /**
     * Sample the Tensor patch at u,v.
     *
     * @param u A value from 0 to 1.
     * @param v A value from 0 to 1.
     * @return The x,y values for the u,v value
     */
    private double[] evaluate(final double u, final double v) {
        double x = 0.0;
        double y = 0.0;

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // j is reversed against v, so (u,v) = (0,0) yields point 0 at [0][3], (1,0) point
                // 9, (0,1) point 3 and (1,1) point 6.
                x += controlX[i][j] * bernstein(i, u) * bernstein(3 - j, v);
                y += controlY[i][j] * bernstein(i, u) * bernstein(3 - j, v);
            }
        }

        return new double[]{x, y};
    }

    private void buildPath() {
        // Starts at [0][0], which is point 3, and runs through the twelve boundary points in float
        // precision; the last curve ends at the start without closePath.
        path = new GeneralPath();

        path.moveTo((float) controlX[0][0], (float) controlY[0][0]);
        path.curveTo((float) controlX[1][0], (float) controlY[1][0], (float) controlX[2][0], (float) controlY[2][0], (float) controlX[3][0], (float) controlY[3][0]);
        path.curveTo((float) controlX[3][1], (float) controlY[3][1], (float) controlX[3][2], (float) controlY[3][2], (float) controlX[3][3], (float) controlY[3][3]);
        path.curveTo((float) controlX[2][3], (float) controlY[2][3], (float) controlX[1][3], (float) controlY[1][3], (float) controlX[0][3], (float) controlY[0][3]);
        path.curveTo((float) controlX[0][2], (float) controlY[0][2], (float) controlX[0][1], (float) controlY[0][1], (float) controlX[0][0], (float) controlY[0][0]);
    }

    @Override
    public void buildMesh() {

        if (path == null) {
            buildPath();
        }

        //Sectional resolution
        int steps = (int) (30 * (path.getBounds2D().getWidth() + path.getBounds2D().getHeight()));

        if (steps < 4) {
            steps = 4;
        }

        if (steps > 40) {
            steps = 40;
        }

        final double estU = 1d / steps;
        final double estV = 1d / steps;

        // True from 8 steps up, that is, for width plus height of about 0.27 or more.
        highQuality = steps > 7;

        this.samples = new double[steps + 1][steps + 1][2];

        for (int iu = 0; iu < steps + 1; iu++) {
            for (int iv = 0; iv < steps + 1; iv++) {
                this.samples[iu][iv] = evaluate(iu * estU, iv * estV);
            }
        }

        // One cell per grid square, steps squared in all, each given the u,v of its lower corner
        // and appended to shapes.
        for (int iu = 0; iu < steps; iu++) {
            for (int iv = 0; iv < steps; iv++) {
                shapes.add(new ShadingCell(iu, iv, cellShape(iu * estU, iv * estV)));
            }
        }
    }

    @Override
    public Rectangle2D getBounds2D() {
        if (path == null) {
            buildPath();
        }
        return path.getBounds2D();
    }
}
