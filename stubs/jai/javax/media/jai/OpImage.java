// Stand-in for the OpImage of Java Advanced Imaging (JAI), which no registry serves: the result of
// an operation on a source image.
package javax.media.jai;

import java.awt.image.RenderedImage;

public abstract class OpImage extends PlanarImage {

    /**
     * compute type of an operation bound by reading its source
     */
    public static final int OP_IO_BOUND = 2;

    protected OpImage(RenderedImage source) {
        // A source that is not a BufferedImage is copied once here; JAI reads tiles from the
        // source when asked.
        super(of(source));
    }
}
