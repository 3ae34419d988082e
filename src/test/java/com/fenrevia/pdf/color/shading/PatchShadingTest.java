/*
 * Tests two patch shadings by sampling them. A Coons patch is built from a twelve-point boundary
 * ring and four corner colours, then read at corners, the centre, a point outside and a bulged
 * edge, and again after a translation. A tensor patch is built from sixteen control points on an
 * even grid, and the test checks how many cells its mesh is cut into and how big one cell is. The
 * square and flat helpers let each test change only the bulge or the size.
 */
package com.fenrevia.pdf.color.shading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jpedal.color.DeviceRGBColorSpace;
import org.junit.jupiter.api.Test;

class PatchShadingTest {

    /** boundary of a 100x100 square from 0,0 up to 0,100, across to 100,100, down to 100,0 and back */
    static Point2D[] square(double bulge) {
        // Corners sit at indices 0, 3, 6 and 9, each with two edge points between them. The bulge
        // moves only the two middle points of the left edge to x = -bulge, so a bulge of 0 gives a
        // plain square and 40 makes the left edge bow outward past x = 0.
        double[][] ring = {{0, 0}, {-bulge, 33}, {-bulge, 67}, {0, 100}, {33, 100}, {67, 100}, {100, 100}, {100, 67}, {100, 33}, {100, 0}, {67, 0}, {33, 0}};
        Point2D[] points = new Point2D[12];
        for (int i = 0; i < 12; i++) {
            points[i] = new Point2D.Double(ring[i][0], ring[i][1]);
        }
        return points;
    }

    /**
     * These colours are matched to the ring's corners in order, as the samples below confirm: red
     * at 0,0, green at 0,100, blue at 100,100 and white at 100,0.
     */
    static final Color[] CORNERS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};

    static void assertNear(Color expected, Color actual) {
        // Each channel may differ by up to 7. Points taken half a unit in from a corner already
        // carry a little of the other colours.
        assertTrue(Math.abs(expected.getRed() - actual.getRed()) < 8 && Math.abs(expected.getGreen() - actual.getGreen()) < 8
                && Math.abs(expected.getBlue() - actual.getBlue()) < 8, expected + " but was " + actual);
    }

    @Test
    void coonsColoursBlendFromTheCornersToTheCentre() {
        CoonsPatch patch = new CoonsPatch(square(0), CORNERS);
        assertEquals(Color.RED, patch.colorAt(new Point2D.Double(1, 1)));
        assertNear(Color.GREEN, patch.colorAt(new Point2D.Double(1, 99.5)));
        assertNear(Color.BLUE, patch.colorAt(new Point2D.Double(99.5, 99.5)));
        assertNear(Color.WHITE, patch.colorAt(new Point2D.Double(99.5, 1)));
        // The centre mixes all four corners equally. Red is (255+0+0+255)/4 = 127.5, and green and
        // blue work out the same, so the expected grey is about 128.
        assertNear(new Color(128, 128, 128), patch.colorAt(new Point2D.Double(50.5, 50.5)));
        assertNull(patch.colorAt(new Point2D.Double(150, 50)));

        // moved 200 to the right, the colours move with it
        patch.transform(AffineTransform.getTranslateInstance(200, 0));
        assertEquals(Color.RED, patch.colorAt(new Point2D.Double(201, 1)));
        assertNear(Color.WHITE, patch.colorAt(new Point2D.Double(299.5, 1)));
        // The transform moves the patch itself, so its old centre now lies outside and gives null.
        assertNull(patch.colorAt(new Point2D.Double(50.5, 50.5)));
    }

    @Test
    void coonsEdgesFollowTheirCurves() {
        CoonsPatch patch = new CoonsPatch(square(40), CORNERS);
        assertTrue(patch.getShape().contains(-25, 50));
        Color bulge = patch.colorAt(new Point2D.Double(-25, 50));
        // The point -25,50 lies in the bulge halfway down the red-to-green edge. Red and green
        // should both be well above 100 there, with almost no blue.
        assertTrue(bulge != null && bulge.getRed() > 100 && bulge.getGreen() > 100 && bulge.getBlue() < 30, String.valueOf(bulge));
    }

    /** tensor patch whose net is the grid i/3, (3-j)/3 scaled by size: a flat square */
    static TensorPatch flat(double size) {
        TensorPatch patch = new TensorPatch(7, new DeviceRGBColorSpace());
        // The twelve boundary points come first in ring order, then the four inner points. Every
        // point sits on the even i/3 grid, so the patch is the flat square from 0 to size.
        int[][] net = {{0, 3}, {0, 2}, {0, 1}, {0, 0}, {1, 0}, {2, 0}, {3, 0}, {3, 1}, {3, 2}, {3, 3}, {2, 3}, {1, 3}, {1, 2}, {1, 1}, {2, 1}, {2, 2}};
        for (int[] ij : net) {
            patch.addControlPoint(size * ij[0] / 3, size * (3 - ij[1]) / 3);
        }
        return patch;
    }

    @Test
    void tensorMeshSamplesThePatchIntoCells() {
        TensorPatch patch = flat(1);
        patch.buildMesh();
        assertEquals(new Rectangle2D.Double(0, 0, 1, 1), patch.getBounds2D());
        assertTrue(patch.highQuality);
        // 41 samples per side split the side into 40 steps, giving 40 x 40 = 1600 cells.
        assertEquals(41, patch.samples.length);
        assertEquals(1600, patch.shapes.size());
        // Cells are stored 40 to a row, so index 41 is row 1, column 1. That cell runs from 0.025
        // to 0.05 on both axes, because 1/40 = 0.025.
        ShadingCell cell = patch.shapes.get(41);
        assertEquals(1, cell.u);
        assertEquals(1, cell.v);
        Rectangle2D bounds = cell.shape.getBounds2D();
        assertEquals(0.025, bounds.getX(), 1e-9);
        assertEquals(0.025, bounds.getY(), 1e-9);
        assertEquals(0.025, bounds.getWidth(), 1e-9);
        assertEquals(0.025, bounds.getHeight(), 1e-9);
    }

    @Test
    void smallTensorPatchesGetTheLeastSteps() {
        TensorPatch patch = flat(0.05);
        patch.buildMesh();
        // A 0.05 square falls back to low quality and gives only 16 cells, 4 x 4.
        assertFalse(patch.highQuality);
        assertEquals(16, patch.shapes.size());
    }
}
