// Stand-in for the TiledImage of Java Advanced Imaging (JAI), which no registry serves: a writable
// image covering minX,minY to minX+width,minY+height, held as one tile.
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

public class TiledImage extends PlanarImage {

    private final int minX, minY;

    /**
     * @param tileGridXOffset not used: the image is one tile
     * @param tileGridYOffset not used
     * @param tileSampleModel sample model of a tile, widened to the whole image
     */
    public TiledImage(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
                      SampleModel tileSampleModel, ColorModel colorModel) {
        // The raster sits at 0,0, so getMinX and getMinY give 0 here, not minX and minY as in JAI.
        super(new BufferedImage(colorModel, Raster.createWritableRaster(tileSampleModel.createCompatibleSampleModel(width, height), null),
                colorModel.isAlphaPremultiplied(), null));
        this.minX = minX;
        this.minY = minY;
    }

    /**
     * @return graphics drawing in the image's own coordinates, so minX,minY lands on the first pixel
     */
    @Override
    public Graphics2D createGraphics() {
        Graphics2D g2 = super.createGraphics();
        g2.translate(-minX, -minY);
        return g2;
    }
}
