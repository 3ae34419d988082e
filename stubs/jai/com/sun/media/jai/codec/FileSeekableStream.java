// Stand-in for the FileSeekableStream of Java Advanced Imaging (JAI codec), which no registry serves:
// a seekable stream over a file, here the JDK's FileImageInputStream.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;

/**
 * Extends FileImageInputStream instead of JAI's SeekableStream.
 */
public class FileSeekableStream extends FileImageInputStream {

    public FileSeekableStream(File file) throws IOException {
        super(file);
    }
}
