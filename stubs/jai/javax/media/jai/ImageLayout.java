// Stand-in for the ImageLayout of Java Advanced Imaging (JAI), which no registry serves. It only
// names a tile layout: the images of this stand-in are single tiles, so nothing reads it.
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

public class ImageLayout {

    /**
     * The arguments are dropped, whereas JAI's ImageLayout records each of them.
     */
    public ImageLayout(int minX, int minY, int tileWidth, int tileHeight, SampleModel sampleModel, ColorModel colorModel) {
    }
}
