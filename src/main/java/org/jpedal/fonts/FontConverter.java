/*
 * Validates sfnt data in sfnt, which checks the version tag and that every table record lies
 * inside the data. The data is then handled one of three ways: table checksums are recomputed, the
 * data is returned unchanged, or the tables are repacked into a compressed container. All three
 * read the same directory layout. It is a 12-byte header with the table count at offset 4,
 * followed by one 16-byte record per table holding tag, checksum, offset and length.
 */
package org.jpedal.fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * Turns the embedded fonts of a page into files a browser loads. Only sfnt fonts (TrueType or
 * OpenType) can be converted; other data is refused with an IOException.
 */
public class FontConverter {

    /**
     * @return a copy of the sfnt font with every table checksum recomputed
     */
    public static byte[] repairFont(PdfFont font, String name, byte[] data) throws IOException {
        // Works on a clone, so the caller's array keeps its old checksums.
        byte[] fixed = data.clone();
        ByteBuffer in = sfnt(fixed, name);
        int numTables = in.getShort(4) & 0xffff;
        for (int i = 0; i < numTables; i++) {
            // Record i starts at 12 + 16 * i, with checksum at +4, offset at +8 and length at +12;
            // table 2 starts at 44.
            int rec = 12 + 16 * i, start = in.getInt(rec + 8);
            int adjustment = in.getInt(rec) == 0x68656164 ? in.getInt(start + 8) : 0; // 'head' sums its checkSumAdjustment as 0
            // The 32-bit sum wraps on overflow, as the stored checksum expects.
            in.putInt(rec + 4, checksum(in, start, in.getInt(rec + 12)) - adjustment);
        }
        return fixed;
    }

    /**
     * An sfnt font already is an OpenType file, so it is returned as it is.
     */
    public static byte[] convertToOTF(PdfFont font, String name, byte[] data, String fontType, Map<String, Integer> codes) throws IOException {
        // Called only for its checks, so invalid data throws instead of passing through.
        sfnt(data, name);
        return data;
    }

    /**
     * @return the sfnt font in a WOFF 1.0 wrapper, each table zlib-compressed where that makes it
     * smaller
     */
    public static byte[] convertToWOFF(PdfFont font, String name, byte[] data, String fontType, Map<String, Integer> codes) throws IOException {
        ByteBuffer in = sfnt(data, name);
        int numTables = in.getShort(4) & 0xffff;
        // Starts at the header and directory size; each table then adds its length rounded up to
        // 4, giving the unpacked font size. A 13-byte table adds 16.
        int sfntSize = 12 + 16 * numTables;
        byte[][] tables = new byte[numTables][];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteBuffer dir = ByteBuffer.allocate(20 * numTables);
        // Table data begins after the 44-byte header and the 20-byte entries; with 10 tables that
        // is 244.
        int offset = 44 + 20 * numTables;
        for (int i = 0; i < numTables; i++) {
            int rec = 12 + 16 * i, start = in.getInt(rec + 8), length = in.getInt(rec + 12);
            byte[] table = new byte[length];
            System.arraycopy(data, start, table, 0, length);
            tables[i] = deflate(table);
            // Entry: tag, offset in the output, stored length, original length, and the checksum
            // copied unchanged from the sfnt record.
            dir.putInt(in.getInt(rec)).putInt(offset + body.size()).putInt(tables[i].length).putInt(length).putInt(in.getInt(rec + 4));
            body.write(tables[i]);
            // Pads each table to 4 bytes: a stored length of 13 adds 3 zero bytes, 16 adds none.
            body.write(new byte[(4 - tables[i].length % 4) % 4]);
            sfntSize += (length + 3) & ~3;
        }
        ByteBuffer out = ByteBuffer.allocate(offset + body.size());
        // Header: a fixed first word, the sfnt version copied from the font, total length, table
        // count, a zero short and the unpacked size. Then come major 1 and minor 0, followed by
        // five zero ints for the metadata and private-data fields.
        out.putInt(0x774F4646).putInt(in.getInt(0)).putInt(out.capacity()).putShort((short) numTables).putShort((short) 0)
                .putInt(sfntSize).putShort((short) 1).putShort((short) 0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        out.put(dir.array()).put(body.toByteArray());
        return out.array();
    }

    private static ByteBuffer sfnt(byte[] data, String name) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(data);
        // Data shorter than 12 bytes gets version 0 and is refused, so the header reads below stay
        // in range.
        int version = data.length < 12 ? 0 : in.getInt(0);
        if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) { // 1.0, 'OTTO', 'true'
            throw new IOException("Font " + name + " is not a TrueType or OpenType font");
        }
        int numTables = in.getShort(4) & 0xffff;
        for (int i = 0; i < numTables; i++) {
            int rec = 12 + 16 * i;
            // Each record must fit in the data, with non-negative offset and length. The long sum
            // keeps a large offset plus length from wrapping past the check.
            if (rec + 16 > data.length || in.getInt(rec + 8) < 0 || in.getInt(rec + 12) < 0
                    || (long) in.getInt(rec + 8) + in.getInt(rec + 12) > data.length) {
                throw new IOException("Font " + name + " has a table outside its data");
            }
        }
        return in;
    }

    private static int checksum(ByteBuffer in, int start, int length) {
        int sum = 0;
        // Sums big-endian 32-bit words, padding a partial last word with zero bytes. With length
        // 5, byte 4 is summed as the top byte of a second word.
        for (int i = 0; i < length; i += 4) {
            int word = 0;
            for (int j = 0; j < 4; j++) {
                word = (word << 8) | (i + j < length ? in.get(start + i + j) & 0xff : 0);
            }
            sum += word;
        }
        return sum;
    }

    private static byte[] deflate(byte[] table) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(table);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // end frees the deflater's native memory at once.
        deflater.end();
        // When deflating saves nothing the raw table is kept, and its stored length then equals
        // its original length in the entry.
        return out.size() < table.length ? out.toByteArray() : table;
    }
}
