/*
 * Checks that MjpegRtpUnitParser rebuilds a full, decodable JPEG from RTP/JPEG payloads that carry
 * only entropy-coded scan data. referenceJpeg encodes a two-colour picture, segmentEnd finds where
 * its scan begins, and packet wraps slices of that scan behind the 8-byte main header. quantTable
 * pulls DQT tables out of both the reference and the parser's output so they can be compared. The
 * first test spreads the scan over two packets and leaves the parser to derive the tables from Q
 * 75; the second sends Q 255 and carries the tables in band in a single packet.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import org.junit.Test;

/**
 * RFC 2435 RTP/JPEG: the parser must rebuild the JPEG headers the sender left out. The reference is
 * a JPEG written by the JDK's encoder with the standard tables, sent as its bare scan data.
 */
public class MjpegRtpUnitParserTest {

    /**
     * 16 is a multiple of 8, because the main header gives width and height in 8-pixel units (16 /
     * 8 = 2). It also fills exactly one 16x16 MCU of a 4:2:0 image.
     */
    private static final int SIZE = 16;

    /** A 16x16 JPEG (4:2:0, standard Huffman tables) at IJG quality 75, i.e. RTP/JPEG Q 75. */
    private static byte[] referenceJpeg() throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // The colour edge at x = 8 lies on a block boundary, so each 8x8 luma block is
                // flat.
                image.setRGB(x, y, x < 8 ? 0xC03020 : 0x2040C0);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Explicit mode must be set before setCompressionQuality; 0.75 gives the quality-75 tables
        // that RTP/JPEG Q 75 also describes.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(0.75f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.setOutput(ImageIO.createImageOutputStream(out));
        writer.write(null, new IIOImage(image, null, null), param);
        writer.dispose();
        return out.toByteArray();
    }

    /** Offset just past the first segment with the given marker (its 2 length bytes included). */
    private static int segmentEnd(byte[] jpeg, int marker) {
        // Starts at 2 to skip SOI, which has no length field. p always sits on a marker's FF byte,
        // and the big-endian length counts its own two bytes but not the marker's, so the next
        // marker is at p + 2 + length. For an SOS with length 12 at p, the result is p + 14, the
        // first scan byte. Segments must follow one another without fill bytes, and a missing
        // marker runs past the end of the array.
        int p = 2;
        while ((jpeg[p + 1] & 0xFF) != marker) {
            p += 2 + (((jpeg[p + 2] & 0xFF) << 8) | (jpeg[p + 3] & 0xFF));
        }
        return p + 2 + (((jpeg[p + 2] & 0xFF) << 8) | (jpeg[p + 3] & 0xFF));
    }

    /** 8-byte RTP/JPEG main header followed by a piece of the scan. */
    private static byte[] packet(int fragmentOffset, int type, int q, byte[] scan, int from, int to) {
        // Byte 0 (type-specific) stays 0. Bytes 1-3 hold the 24-bit fragment offset big-endian,
        // and each byte cast keeps only the low 8 bits of its shift.
        byte[] p = new byte[8 + to - from];
        p[1] = (byte) (fragmentOffset >> 16);
        p[2] = (byte) (fragmentOffset >> 8);
        p[3] = (byte) fragmentOffset;
        p[4] = (byte) type;
        p[5] = (byte) q;
        p[6] = SIZE / 8;
        p[7] = SIZE / 8;
        System.arraycopy(scan, from, p, 8, to - from);
        return p;
    }

    /** The 64 table bytes of the DQT segment that holds table number id. */
    private static byte[] quantTable(byte[] jpeg, int id) {
        // FF DB cannot occur inside entropy-coded data, where a data FF is always followed by 00,
        // so a byte-by-byte scan finds only real DQT markers. p + 4 is the byte after the 2-byte
        // length; matching it against id also requires precision 0, and only a table placed first
        // in its segment is found.
        for (int p = 2; p + 4 < jpeg.length; p++) {
            if ((jpeg[p] & 0xFF) == 0xFF && (jpeg[p + 1] & 0xFF) == 0xDB && jpeg[p + 4] == id) {
                return Arrays.copyOfRange(jpeg, p + 5, p + 5 + 64);
            }
        }
        throw new AssertionError("no DQT " + id);
    }

    @Test
    public void fragmentedScanBecomesADecodableJpegWithTablesDerivedFromQ() throws IOException {
        byte[] reference = referenceJpeg();
        byte[] scan = Arrays.copyOfRange(reference, segmentEnd(reference, 0xDA), reference.length); // ends FF D9
        // The second packet's fragment offset is half, the position of its first byte within the
        // frame's scan.
        int half = scan.length / 2;
        // 26 is the static RTP payload type for JPEG, and 90000 is the 90 kHz video clock.
        MjpegRtpUnitParser parser = new MjpegRtpUnitParser(26, 90000, null);

        // The first fragment is held back and gives no frame. Only the second call, with offset
        // half and 1 instead of 0 as its fourth argument, yields one.
        assertTrue(parser.parseRtpUnit(packet(0, 1, 75, scan, 0, half), 0, 0, 0, 500, false).isEmpty());
        List<Frame> frames = parser.parseRtpUnit(packet(half, 1, 75, scan, half, scan.length), 0, 0, 1, 500, false);

        assertEquals(1, frames.size());
        byte[] jpeg = frames.get(0).getData();
        // The timestamp argument, 500 here, comes back unchanged on the frame.
        assertEquals(500, frames.get(0).getTimestamp());
        assertArrayEquals(quantTable(reference, 0), quantTable(jpeg, 0));
        assertArrayEquals(quantTable(reference, 1), quantTable(jpeg, 1));
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(SIZE, decoded.getWidth());
        assertEquals(SIZE, decoded.getHeight());
        BufferedImage original = ImageIO.read(new ByteArrayInputStream(reference));
        // Both images are decoded by the same ImageIO reader from the same scan data. Any header
        // difference in size, sampling, Huffman or quantization tables would therefore show up as
        // a differing pixel.
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                assertEquals(original.getRGB(x, y), decoded.getRGB(x, y));
            }
        }
    }

    @Test
    public void inBandQuantizationTablesOfTheFirstPacketAreUsed() throws IOException {
        byte[] reference = referenceJpeg();
        byte[] scan = Arrays.copyOfRange(reference, segmentEnd(reference, 0xDA), reference.length);
        byte[] luma = quantTable(reference, 0);
        byte[] chroma = quantTable(reference, 1);
        // The quantization table header is one MBZ byte, one precision byte and a 2-byte length;
        // 128 covers two 8-bit tables of 64 bytes each.
        byte[] tables = new byte[4 + 128];
        tables[3] = (byte) 128; // MBZ, precision 0 (8 bit), length 128
        System.arraycopy(luma, 0, tables, 4, 64);
        System.arraycopy(chroma, 0, tables, 68, 64);
        // Q 255 lies in the range 128 to 255, where the first packet of a frame carries its own
        // tables. A zero-length slice gives just the 8-byte main header.
        byte[] head = packet(0, 1, 255, scan, 0, 0);
        // The single packet is laid out as main header, table header, luma and chroma tables, then
        // the whole scan.
        byte[] first = new byte[head.length + tables.length + scan.length];
        System.arraycopy(head, 0, first, 0, head.length);
        System.arraycopy(tables, 0, first, head.length, tables.length);
        System.arraycopy(scan, 0, first, head.length + tables.length, scan.length);

        List<Frame> frames = new MjpegRtpUnitParser(26, 90000, null).parseRtpUnit(first, 0, 0, 1, 40, false);

        byte[] jpeg = frames.get(0).getData();
        assertArrayEquals(luma, quantTable(jpeg, 0));
        assertArrayEquals(chroma, quantTable(jpeg, 1));
        assertEquals(SIZE, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
    }
}
