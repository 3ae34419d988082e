// Stand-in for the JAI operation registry of Java Advanced Imaging, which no registry serves. It
// runs the two operations ImageInversionHandler asks for with the JDK: "affine" (AffineTransformOp)
// and "convolve" (ConvolveOp).
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.RenderedImage;

public class JAI {

    /**
     * Only the key exists: create takes no hints, so a layout given under it changes nothing.
     */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    };

    /**
     * @param params for "affine" the AffineTransform and the interpolation, for "convolve" the
     *               KernelJAI
     * @return for "affine" the transformed image from 0,0 to its far corner, for "convolve" the image
     * filtered with the kernel, edges copied
     */
    public static PlanarImage create(String operation, RenderedImage source, Object... params) {
        BufferedImage src = PlanarImage.of(source);
        switch (operation) {
            case "affine": {
                // Any interpolation but bicubic falls to nearest neighbour here, whereas JAI also
                // applies bilinear.
                int interpolation = params.length > 1 && params[1] instanceof InterpolationBicubic
                        ? AffineTransformOp.TYPE_BICUBIC : AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
                return new PlanarImage(new AffineTransformOp((AffineTransform) params[0], interpolation).filter(src, null));
            }
            case "convolve":
                return new PlanarImage(new ConvolveOp((KernelJAI) params[0], ConvolveOp.EDGE_NO_OP, null).filter(src, null));
            default:
                throw new IllegalArgumentException("Operation " + operation + " not supported");
        }
    }
}
