// Stand-in for the InterpolationBicubic of Java Advanced Imaging (JAI), which no registry serves:
// selects bicubic interpolation for the "affine" operation of JAI.create.
package javax.media.jai;

/**
 * Extends no Interpolation class, unlike JAI's.
 */
public class InterpolationBicubic {

    /**
     * @param subsampleBits precision of the subsample position; the JDK's bicubic filter has its own
     */
    public InterpolationBicubic(int subsampleBits) {
    }
}
