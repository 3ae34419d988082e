/*
 * Abstracts where output files go; DefaultImageWriter writes each one at once, and
 * hasPendingImages lets an implementation report writes still outstanding.
 */
package org.jpedal.render.output.io;

import java.awt.image.BufferedImage;

/**
 * Writes the image and font files of the output.
 */
public interface OutputImageWriter {

    /**
     * @param name path below dir, without the file suffix
     * @return name with the suffix added, as the output refers to the file
     */
    String writeImage(String dir, String name, BufferedImage image);

    void writeFile(String path, byte[] data);

    /**
     * @return suffix of the image files written, such as ".png"
     */
    String getImageTypeUsed();

    boolean hasPendingImages();
}
