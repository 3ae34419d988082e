// Stand-in for the PlanarImage of Java Advanced Imaging (JAI), which no registry serves. Here every
// image is a single-tile BufferedImage with its origin at 0,0.
package javax.media.jai;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class PlanarImage extends BufferedImage {

    /**
     * shares the pixels of image
     */
    protected PlanarImage(BufferedImage image) {
        super(image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied(), null);
    }

    public BufferedImage getAsBufferedImage() {
        // Returns this image itself, so writes to the result change it, unlike JAI, which returns
        // a copy.
        return this;
    }

    /**
     * @return the image itself when it is a BufferedImage, else a copy of its pixels moved to 0,0
     */
    public static BufferedImage of(RenderedImage image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        WritableRaster raster = Raster.createWritableRaster(
                image.getSampleModel().createCompatibleSampleModel(image.getWidth(), image.getHeight()),
                new Point(image.getMinX(), image.getMinY()));
        image.copyData(raster);
        return new BufferedImage(image.getColorModel(), raster.createWritableTranslatedChild(0, 0),
                image.getColorModel().isAlphaPremultiplied(), null);
    }
}
