// Stand-in for the AbsoluteDescriptor of Java Advanced Imaging (JAI), which no registry serves: the
// absolute value of every sample. Tiling hints are not modelled.
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;

public class AbsoluteDescriptor {

    public static RenderedImage create(RenderedImage source, RenderingHints hints) {
        BufferedImage src = PlanarImage.of(source);
        int dataType = src.getSampleModel().getDataType();
        if (dataType == DataBuffer.TYPE_BYTE || dataType == DataBuffer.TYPE_USHORT) {
            // The source's own pixels come back here when it is a BufferedImage, unlike JAI, whose
            // create returns a new RenderedOp.
            return src; // unsigned samples are their own absolute values
        }
        WritableRaster raster = src.copyData(null);
        double[] samples = raster.getPixels(0, 0, raster.getWidth(), raster.getHeight(), (double[]) null);
        for (int i = 0; i < samples.length; i++) {
            samples[i] = Math.abs(samples[i]);
        }
        raster.setPixels(0, 0, raster.getWidth(), raster.getHeight(), samples);
        return new BufferedImage(src.getColorModel(), raster, src.isAlphaPremultiplied(), null);
    }
}
