// Stand-in for the NullOpImage of Java Advanced Imaging (JAI), which no registry serves: passes
// its source through unchanged.
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.util.Map;

public class NullOpImage extends OpImage {

    /**
     * @param layout        tiling is not modelled here, so it is not used
     * @param configuration not used
     * @param computeType   not used
     */
    public NullOpImage(RenderedImage source, ImageLayout layout, Map configuration, int computeType) {
        super(source);
    }
}
