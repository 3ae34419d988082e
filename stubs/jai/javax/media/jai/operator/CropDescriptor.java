// Stand-in for the CropDescriptor of Java Advanced Imaging (JAI), which no registry serves: the
// part of the image in the given rectangle, moved to 0,0.
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;

import javax.media.jai.PlanarImage;

public class CropDescriptor {

    /**
     * @param hints not used
     */
    public static RenderedImage create(RenderedImage source, float x, float y, float width, float height, RenderingHints hints) {
        // x and y count from the source's minX,minY here; JAI takes them as image coordinates.
        return PlanarImage.of(source).getSubimage((int) x, (int) y, (int) width, (int) height);
    }
}
