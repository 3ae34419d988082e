// Stand-in for the ImageDecoder of Java Advanced Imaging (JAI codec), which no registry serves:
// decodes one page of the stream with the JDK's ImageIO reader for the format (TIFF is built in).
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageDecoder {

    private final String format;
    private final FileSeekableStream src;

    ImageDecoder(String format, FileSeekableStream src) {
        this.format = format;
        this.src = src;
    }

    /**
     * Reads the page fully into a BufferedImage with ImageIO; JAI returns its own RenderedImage
     * classes.
     */
    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
        if (!readers.hasNext()) {
            throw new IOException("No decoder for " + format);
        }
        ImageReader reader = readers.next();
        try {
            reader.setInput(src);
            return reader.read(page);
        } finally {
            reader.dispose();
        }
    }
}
