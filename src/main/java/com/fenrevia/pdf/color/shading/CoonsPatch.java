/*
 * Approximates the color anywhere inside a four-sided patch whose edges are four cubic curves.
 * Twelve control points define the closed outline, and four corner colors, tied to points 0, 3, 6
 * and 9, are blended across it. On first use colorAt builds a grid of straight-edged quads by
 * sampling the curved edges and blending them with the Coons formula. It then finds the quad
 * holding the point and refines it through colorAtDepth into ever smaller sub-quads. The control
 * point array is the caller's own, kept by reference, so transform rewrites it for the caller too,
 * and the quads are rebuilt on the next lookup.
 */
package com.fenrevia.pdf.color.shading;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class CoonsPatch {

    /**
     * Closed outline; transform changes it in place and then reads its segments back into
     * controlPoints.
     */
    private final GeneralPath shape;
    /**
     * Expected to hold four colors: index 0 belongs to point 0, 1 to point 3, 2 to point 6 and 3
     * to point 9, as the blend in buildQuads shows.
     */
    private final Color[] cornerColors;
    private final Point2D[] controlPoints;
    /**
     * Samples per edge for both the quad grid and the length estimate; updateSubdivisions sets it
     * to 4 or 10.
     */
    private int subdivisions = 10;
    /**
     * Cell cache filled by buildQuads; an empty list is what makes colorAt build it.
     */
    private final List<ColorQuad> quads = new ArrayList<>();
    /**
     * Quad that held the previous lookup, tried first by colorAt; null after a miss or a
     * transform.
     */
    private ColorQuad lastQuad = null;

    /**
     * Needs at least twelve points and four colors; the fourth curve ends back at point 0, so the
     * outline closes on its start. Edge lengths for the subdivision choice are measured with the
     * default of 10 samples.
     */
    public CoonsPatch(final Point2D[] points, final Color[] cornerColors) {
        this.controlPoints = points;
        this.cornerColors = cornerColors;

        shape = new GeneralPath();
        shape.moveTo(points[0].getX(), points[0].getY());
        shape.curveTo(points[1].getX(), points[1].getY(), points[2].getX(), points[2].getY(), points[3].getX(), points[3].getY());
        shape.curveTo(points[4].getX(), points[4].getY(), points[5].getX(), points[5].getY(), points[6].getX(), points[6].getY());
        shape.curveTo(points[7].getX(), points[7].getY(), points[8].getX(), points[8].getY(), points[9].getX(), points[9].getY());
        shape.curveTo(points[10].getX(), points[10].getY(), points[11].getX(), points[11].getY(), points[0].getX(), points[0].getY());
        shape.closePath();

        updateSubdivisions();
    }

    public GeneralPath getShape() {
        return shape;
    }

    /**
     * The transformed path yields one moveTo, four curveTo and one close, counted by cnt. The
     * moveTo gives point 0 and each of the first three curves gives three points. The fourth curve
     * gives points 10 and 11, while its end, point 0 again, is skipped. The close falls outside
     * the switch.
     */
    public void transform(final AffineTransform transform) {
        shape.transform(transform);
        final double[] pathPoint = new double[6];

        int cnt = 0;
        final PathIterator iterator = shape.getPathIterator(null);
        while (!iterator.isDone()) {
            iterator.currentSegment(pathPoint);

            switch (cnt) {
                case 0:
                    controlPoints[0] = new Point2D.Double(pathPoint[0], pathPoint[1]);
                    break;
                case 1:
                    controlPoints[1] = new Point2D.Double(pathPoint[0], pathPoint[1]);
                    controlPoints[2] = new Point2D.Double(pathPoint[2], pathPoint[3]);
                    controlPoints[3] = new Point2D.Double(pathPoint[4], pathPoint[5]);
                    break;
                case 2:
                    controlPoints[4] = new Point2D.Double(pathPoint[0], pathPoint[1]);
                    controlPoints[5] = new Point2D.Double(pathPoint[2], pathPoint[3]);
                    controlPoints[6] = new Point2D.Double(pathPoint[4], pathPoint[5]);
                    break;
                case 3:
                    controlPoints[7] = new Point2D.Double(pathPoint[0], pathPoint[1]);
                    controlPoints[8] = new Point2D.Double(pathPoint[2], pathPoint[3]);
                    controlPoints[9] = new Point2D.Double(pathPoint[4], pathPoint[5]);
                    break;
                case 4:
                    controlPoints[10] = new Point2D.Double(pathPoint[0], pathPoint[1]);
                    controlPoints[11] = new Point2D.Double(pathPoint[2], pathPoint[3]);
                    break;
            }
            cnt++;
            iterator.next();
        }

        // Edge lengths change with the transform, so the sample count is recomputed, and the
        // quads of the old geometry are dropped for colorAt to build afresh.
        updateSubdivisions();
        quads.clear();
        lastQuad = null;
    }

    public Point2D[] getPointsArray() {
        return controlPoints;
    }

    /**
     * Length of the closing edge, point 9 back to point 0.
     */
    private double getC1Length() {
        return curveLength(controlPoints[9], controlPoints[10], controlPoints[11], controlPoints[0], subdivisions);
    }

    /**
     * Length of the first edge, point 0 to point 3.
     */
    private double getD1Length() {
        return curveLength(controlPoints[0], controlPoints[1], controlPoints[2], controlPoints[3], subdivisions);
    }

    /**
     * Sums steps chords, starting from a, through the points Bezier.point gives for t = 1/steps,
     * 2/steps up to 1; with steps 4 that is four chords. More steps give a longer, closer
     * estimate.
     */
    private static double curveLength(final Point2D a, final Point2D b, final Point2D c, final Point2D d, final int steps) {
        Point2D last = a;
        double total = 0d;
        for (int i = 1; i <= steps; i++) {
            final float t = 1f / steps * i;
            final Point2D current = Bezier.point(t, a, b, c, d);
            total += last.distance(current);
            last = current;
        }
        return total;
    }

    /**
     * Returns details + 1 samples, with a itself first and the t = 1 sample last, so index k
     * matches parameter k/details.
     */
    private static Point2D[] bezierPoints(final Point2D a, final Point2D b, final Point2D c, final Point2D d, final int details) {
        final Point2D[] points = new Point2D[details + 1];

        points[0] = a;
        for (int i = 1; i <= details; i++) {
            points[i] = Bezier.point(1f / details * i, a, b, c, d);
        }

        return points;
    }

    /**
     * Returns steps + 1 evenly spaced points from a to b, so with steps 2 the points sit at 0, 0.5
     * and 1 of the way; with a and b the same, all are a.
     */
    private static Point2D[] linePoints(final Point2D a, final Point2D b, final int steps) {

        final Point2D[] points = new Point2D[steps + 1];

        for (int i = 0; i <= steps; i++) {
            final double ratio = (double) i / steps;

            final double x = ratio * b.getX() + (1.0 - ratio) * a.getX();
            final double y = ratio * b.getY() + (1.0 - ratio) * a.getY();
            points[i] = new Point2D.Double(x, y);
        }

        return points;
    }

    /**
     * The edges are ordered so the four arrays share corners. c1 runs from point 0 to 9 over the
     * closing edge reversed, c2 from 3 to 6, d1 from 0 to 3, and d2 from 9 to 6 over the third
     * edge reversed. Thus c1 starts where d1 starts, c1 ends where d2 starts, c2 starts where d1
     * ends, and c2 ends where d2 ends.
     */
    private Point2D[] getC1Points() {
        return bezierPoints(controlPoints[0], controlPoints[11], controlPoints[10], controlPoints[9], subdivisions);
    }

    private Point2D[] getC2Points() {
        return bezierPoints(controlPoints[3], controlPoints[4], controlPoints[5], controlPoints[6], subdivisions);
    }

    private Point2D[] getD1Points() {
        return bezierPoints(controlPoints[0], controlPoints[1], controlPoints[2], controlPoints[3], subdivisions);
    }

    private Point2D[] getD2Points() {
        return bezierPoints(controlPoints[9], controlPoints[8], controlPoints[7], controlPoints[6], subdivisions);
    }

    /**
     * Samples a square grid of subdivisions + 1 points per side and cuts it into cells, 100 quads
     * with 10 subdivisions or 16 with 4. Earlier quads are discarded.
     */
    public void buildQuads() {
        quads.clear();

        final Point2D[] c1 = getC1Points();
        final Point2D[] c2 = getC2Points();
        final Point2D[] d1 = getD1Points();
        final Point2D[] d2 = getD2Points();

        final int subX = c1.length;
        final int subY = d1.length;

        final Point2D[][] points = new Point2D[subY][subX];
        final Color[][] colors = new Color[subY][subX];


        // u and v start one step below zero because each loop adds the step before use, so the
        // first row and column sit at 0 and the last at 1, up to rounding.
        double v = -1d / (subY - 1);
        final double vStep = 1d / (subY - 1);
        double u = -1d / (subX - 1);
        final double uStep = 1d / (subX - 1);

        final int colorVals = 4;
        final float[][] colorComponentsNormalized = new float[4][colorVals];
        // Each channel, alpha included, is scaled to 0..1, so 255 becomes 1.0 and 51 becomes 0.2.
        for (int i = 0; i < 4; i++) {
            final float[] components = new float[]{cornerColors[i].getRed(), cornerColors[i].getGreen(), cornerColors[i].getBlue(), cornerColors[i].getAlpha()};

            for (int j = 0; j < 4; j++) {
                colorComponentsNormalized[i][j] = 1 / 255f * components[j];
            }
        }

        for (int cv = 0; cv < subY; cv++) {
            v += vStep;
            u = -uStep;
            for (int cu = 0; cu < subX; cu++) {
                u += uStep;

                //Native POINTS
                final double vX = (1 - v) * c1[cu].getX() + v * c2[cu].getX();
                final double vY = (1 - v) * c1[cu].getY() + v * c2[cu].getY();

                final double uX = (1 - u) * d1[cv].getX() + u * d2[cv].getX();
                final double uY = (1 - u) * d1[cv].getY() + u * d2[cv].getY();

                // Coons surface: the blend between c1 and c2, plus the blend between d1 and d2,
                // minus the bilinear blend of the corners that both sums count. At u = 0, v = 0
                // every term is point 0, so that grid corner lands exactly on it; at u = 1, v = 0
                // every term is point 9.
                final double bilinearX = (1 - v) * ((1 - u) * c1[0].getX() + u * c1[c1.length - 1].getX()) + v * ((1 - u) * c2[0].getX() + u * c2[c2.length - 1].getX());
                final double bilinearY = (1 - v) * ((1 - u) * c1[0].getY() + u * c1[c1.length - 1].getY()) + v * ((1 - u) * c2[0].getY() + u * c2[c2.length - 1].getY());

                points[cv][cu] = new Point2D.Float((float) (vX + uX - bilinearX), (float) (vY + uY - bilinearY));

                float[] colorComponents = new float[4];
                for (int k = 0; k < 4; k++) {
                    // Colors are blended bilinearly in u and v, not by position. So u = 0, v = 0
                    // takes color 0, u = 1, v = 0 color 3, u = 0, v = 1 color 1, and u = 1, v = 1
                    // color 2.
                    colorComponents[k] = (float) ((1 - v) * ((1 - u) * colorComponentsNormalized[0][k] + u * colorComponentsNormalized[3][k])
                            + v * ((1 - u) * colorComponentsNormalized[1][k] + u * colorComponentsNormalized[2][k]));
                }

                colors[cv][cu] = new Color(colorComponents[0], colorComponents[1], colorComponents[2], colorComponents[3]);
            }
        }

        // Each cell lists its corners going around it, (v,u), (v,u+1), (v+1,u+1), (v+1,u), with
        // each color at the same index as its point.
        final int maxV = points.length - 1;
        final int maxU = points[0].length - 1;

        for (int v1 = 0; v1 < maxV; v1++) {
            for (int u1 = 0; u1 < maxU; u1++) {

                final Point2D[] cPoints = new Point2D[4];
                cPoints[0] = points[v1][u1];
                cPoints[1] = points[v1][u1 + 1];
                cPoints[2] = points[v1 + 1][u1 + 1];
                cPoints[3] = points[v1 + 1][u1];

                final Color[] cellColors = new Color[4];
                cellColors[0] = colors[v1][u1];
                cellColors[1] = colors[v1][u1 + 1];
                cellColors[2] = colors[v1 + 1][u1 + 1];
                cellColors[3] = colors[v1 + 1][u1];

                quads.add(new ColorQuad(cPoints, cellColors));
            }
        }
    }


    /**
     * Returns null when no quad contains the point, such as a point outside the outline. A miss on
     * lastQuad falls back to a linear scan, which resets lastQuad at each quad it passes, so
     * lastQuad ends null if nothing matched.
     */
    public Color colorAt(final Point2D point) {

        if (quads.isEmpty()) {
            buildQuads();
        }

        Color color = null;

        if (lastQuad != null && lastQuad.getPath().contains(point)) {
            final Color[] colors = lastQuad.getColors();
            color = colorAtDepth(point, lastQuad.getPoints(), colors, new ArrayList<>());
        } else {
            for (ColorQuad quad : quads) {

                if (quad.getPath().contains(point)) {
                    lastQuad = quad;
                    final Color[] colors = quad.getColors();

                    color = colorAtDepth(point, quad.getPoints(), colors, new ArrayList<>());
                    return color;
                } else {
                    lastQuad = null;
                }
            }
        }

        return color;
    }

    /**
     * returns the color at the point by using a recursive system which splits the quad in several steps
     *
     * @param point   the point to look up
     * @param cPoints the four corners of the quad
     * @param colors  the colors at the four corners
     * @param depth   the depth of recursion
     * @return the new color
     */
    public Color colorAtDepth(final Point2D point, final Point2D[] cPoints, final Color[] colors, final ArrayList<Integer> depth) {

        // depth is used only for its size, one entry per level already entered. With max 2, the
        // quad is split three times before the size exceeds 2, and each split halves both sides.
        // The result is the corner 0 color of a cell an eighth of the starting quad's width and
        // height, not a blend within it.
        final int max = 2;

        if (depth.size() > max) {
            return colors[0];
        }

        // Each side is halved with linePoints, giving a 3 by 3 point grid and 4 cells. Here c1
        // runs from corner 0 to corner 3, so the axes are swapped against the outer grid, yet each
        // color stays with its point: at u = 1, v = 0 the point is cPoints[3] and the color is
        // colors[3].
        final Point2D[] c1 = linePoints(cPoints[0], cPoints[3], 2);
        final Point2D[] c2 = linePoints(cPoints[1], cPoints[2], 2);
        final Point2D[] d1 = linePoints(cPoints[0], cPoints[1], 2);
        final Point2D[] d2 = linePoints(cPoints[3], cPoints[2], 2);

        final int subX = c1.length;
        final int subY = d1.length;

        final Point2D[][] points = new Point2D[subY][subX];
        final Color[][] subcolors = new Color[subY][subX];

        double v = -1d / (subY - 1);
        final double vStep = 1d / (subY - 1);
        double u = -1d / (subX - 1);
        final double uStep = 1d / (subX - 1);

        // get the corner colors in RGBA format
        final int colorVals = 4;
        final float[][] colorComponentsNormalized = new float[4][colorVals];
        for (int i = 0; i < 4; i++) {
            final float[] storage = new float[]{colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue(), colors[i].getAlpha()};

            for (int j = 0; j < 4; j++) {

                colorComponentsNormalized[i][j] = 1 / 255f * storage[j];
            }
        }

        // surface interpolation using the corner colors
        for (int cv = 0; cv < subY; cv++) {
            v += vStep;
            u = -uStep;
            for (int cu = 0; cu < subX; cu++) {
                u += uStep;

                //Native POINTS
                final double vX = (1 - v) * c1[cu].getX() + v * c2[cu].getX();
                final double vY = (1 - v) * c1[cu].getY() + v * c2[cu].getY();

                final double uX = (1 - u) * d1[cv].getX() + u * d2[cv].getX();
                final double uY = (1 - u) * d1[cv].getY() + u * d2[cv].getY();

                // With straight edges, the Coons sum here comes down to plain bilinear
                // interpolation of the four corners.
                final double bilinearX = (1 - v) * ((1 - u) * c1[0].getX() + u * c1[c1.length - 1].getX()) + v * ((1 - u) * c2[0].getX() + u * c2[c2.length - 1].getX());
                final double bilinearY = (1 - v) * ((1 - u) * c1[0].getY() + u * c1[c1.length - 1].getY()) + v * ((1 - u) * c2[0].getY() + u * c2[c2.length - 1].getY());

                points[cv][cu] = new Point2D.Float((float) (vX + uX - bilinearX), (float) (vY + uY - bilinearY));

                float[] colorComponents = new float[4];
                for (int k = 0; k < 4; k++) {
                    colorComponents[k] = (float) ((1 - v) * ((1 - u) * colorComponentsNormalized[0][k] + u * colorComponentsNormalized[3][k])
                            + v * ((1 - u) * colorComponentsNormalized[1][k] + u * colorComponentsNormalized[2][k]));
                }

                subcolors[cv][cu] = new Color(colorComponents[0], colorComponents[1], colorComponents[2], colorComponents[3]);
            }
        }

        final int maxV = points.length - 1;
        final int maxU = points[0].length - 1;

        //get the color at the given point
        final ArrayList<ColorQuad> subHelperQuads = new ArrayList<>();

        for (int v1 = 0; v1 < maxV; v1++) {
            for (int u1 = 0; u1 < maxU; u1++) {

                final Point2D[] cPoints1 = new Point2D[4];
                cPoints1[0] = points[v1][u1];
                cPoints1[1] = points[v1][u1 + 1];
                cPoints1[2] = points[v1 + 1][u1 + 1];
                cPoints1[3] = points[v1 + 1][u1];


                final Color[] cellColors1 = new Color[4];
                cellColors1[0] = subcolors[v1][u1];
                cellColors1[1] = subcolors[v1][u1 + 1];
                cellColors1[2] = subcolors[v1 + 1][u1 + 1];
                cellColors1[3] = subcolors[v1 + 1][u1];

                subHelperQuads.add(new ColorQuad(cPoints1, cellColors1));
            }
        }

        // The first sub-cell containing the point wins; if none does, the current quad's corner 0
        // color is returned.
        for (ColorQuad quad : subHelperQuads) {
            if (quad.getPath().contains(point)) {
                depth.add(1);
                return colorAtDepth(point, quad.getPoints(), quad.getColors(), depth);
            }
        }

        return colors[0];
    }

    private void updateSubdivisions() {
        // The cast applies to the longer of the first and closing edges before the test, so 3.9
        // becomes 3 and gives 4 samples, while 4.2 becomes 4 and gives 10. The lengths are
        // measured with the current subdivisions value.
        subdivisions = (int) Math.max(getC1Length(), getD1Length()) < 4 ? 4 : 10;
    }

    /**
     * Inner class pairing four corners with their colors and a closed polygon through them in that
     * order, used for containment tests; both arrays are kept as given.
     */
    public class ColorQuad {
        private final GeneralPath path;
        private final Color[] colors;
        private final Point2D[] points;

        public ColorQuad(Point2D[] points, Color[] colors) {
            this.colors = colors;
            this.points = points;

            //Construct a GeneralPath from the quad points
            path = new GeneralPath();
            path.moveTo(points[0].getX(), points[0].getY());
            path.lineTo(points[1].getX(), points[1].getY());
            path.lineTo(points[2].getX(), points[2].getY());
            path.lineTo(points[3].getX(), points[3].getY());
            path.closePath();
        }

        public GeneralPath getPath() {
            return path;
        }

        public Color[] getColors() {
            return colors;
        }

        public Point2D[] getPoints() {
            return points;
        }
    }
}
