// Stand-in for the ImageCodec of Java Advanced Imaging (JAI codec), which no registry serves: finds
// the decoder of a format by name.
package com.sun.media.jai.codec;

public class ImageCodec {

    /**
     * @param name  format name such as "tiff"
     * @param param decoding options; none are used
     */
    public static ImageDecoder createImageDecoder(String name, FileSeekableStream src, Object param) {
        // param is ignored here; JAI passes it to the format's decoder.
        return new ImageDecoder(name, src);
    }
}
