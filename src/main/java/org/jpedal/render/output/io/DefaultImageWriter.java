/*
 * Writes images and byte files synchronously, so nothing is ever pending; IO failures are logged
 * and swallowed, not thrown.
 */
package org.jpedal.render.output.io;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jpedal.utils.LogWriter;

/**
 * Writes each image at once as a PNG file.
 */
public class DefaultImageWriter implements OutputImageWriter {

    @Override
    public String writeImage(String dir, String name, BufferedImage image) {
        // The returned name carries .png even when the write below failed.
        String fileName = name + getImageTypeUsed();
        try {
            // dir is joined to the name as plain text, so it must end with a separator.
            ImageIO.write(image, "png", new File(dir + fileName));
        } catch (IOException e) {
            LogWriter.writeLog("Exception: " + e.getMessage());
        }
        return fileName;
    }

    @Override
    public void writeFile(String path, byte[] data) {
        try {
            Files.write(new File(path).toPath(), data);
        } catch (IOException e) {
            LogWriter.writeLog("Exception: " + e.getMessage());
        }
    }

    @Override
    public String getImageTypeUsed() {
        return ".png";
    }

    @Override
    public boolean hasPendingImages() {
        // Always false, since each write finishes before its method returns.
        return false;
    }
}
