/*
 * Evaluates one point of a cubic Bezier curve by weighting its four points with the Bernstein
 * cubics in t and 1 - t.
 */
package com.fenrevia.pdf.color.shading;

import java.awt.geom.Point2D;

public class Bezier {

    /**
     * @return the point at t (0 to 1) on the cubic curve from a to d with controls b and c
     */
    public static Point2D point(final double t, final Point2D a, final Point2D b, final Point2D c, final Point2D d) {
        final double s = 1 - t;
        // At t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8, which sum to one.
        final double wa = s * s * s, wb = 3 * s * s * t, wc = 3 * s * t * t, wd = t * t * t;
        return new Point2D.Double(wa * a.getX() + wb * b.getX() + wc * c.getX() + wd * d.getX(),
                wa * a.getY() + wb * b.getY() + wc * c.getY() + wd * d.getY());
    }
}
