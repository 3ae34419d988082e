// Stand-in for the KernelJAI of Java Advanced Imaging (JAI), which no registry serves: a
// convolution kernel, here the JDK's Kernel.
package javax.media.jai;

import java.awt.image.Kernel;

public class KernelJAI extends Kernel {

    public KernelJAI(int width, int height, float[] data) {
        // Origin is ((width-1)/2, (height-1)/2) as in Kernel; JAI's KernelJAI uses (width/2,
        // height/2).
        super(width, height, data);
    }
}
