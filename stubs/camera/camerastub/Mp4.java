// Stand-in for a camera, for tests and the start command: recording chunks as MP4 files.
package camerastub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A minimal MP4 muxer for one H.264 track: ftyp, moov (one avc1 sample entry with avcC, all
 * samples in one chunk, every sample a sync sample), then mdat with the pictures of
 * {@link Media#picture} as length-prefixed NAL units.
 */
final class Mp4 {
    private static final int TIMESCALE = 90000;
    private static final int DELTA = TIMESCALE / 1000 * Media.FRAME_MS;

    private Mp4() {
    }

    /** The pictures from media time fromMs, one each {@link Media#FRAME_MS}, for lengthMs. */
    static byte[] chunk(long fromMs, long lengthMs) {
        List<byte[]> samples = new ArrayList<>();
        for (long ms = fromMs; ms < fromMs + lengthMs; ms += Media.FRAME_MS) {
            byte[] nal = Media.picture(ms);
            samples.add(concat(int32(nal.length), nal));
        }
        byte[] ftyp = box("ftyp", ascii("isom"), int32(0x200), ascii("isomiso2avc1mp41"));
        int mdatSize = 8;
        for (byte[] sample : samples) mdatSize += sample.length;
        byte[] moov = moov(samples, 0);
        moov = moov(samples, ftyp.length + moov.length + 8);    // same size, now with the real offset
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ftyp);
        out.writeBytes(moov);
        out.writeBytes(int32(mdatSize));
        out.writeBytes(ascii("mdat"));
        for (byte[] sample : samples) out.writeBytes(sample);
        return out.toByteArray();
    }

    private static byte[] moov(List<byte[]> samples, int dataOffset) {
        int count = samples.size();
        int durationMs = count * Media.FRAME_MS;
        byte[] matrix = concat(int32(0x10000), new byte[12], int32(0x10000), new byte[12], int32(0x40000000));
        byte[] mvhd = fullBox("mvhd", 0, new byte[8], int32(1000), int32(durationMs), int32(0x10000),
                int16(0x100), new byte[10], matrix, new byte[24], int32(2));
        byte[] tkhd = fullBox("tkhd", 3, new byte[8], int32(1), new byte[4], int32(durationMs), new byte[8],
                new byte[8], matrix, int32(Media.WIDTH << 16), int32(Media.HEIGHT << 16));
        // Creation and modification times in mvhd and tkhd are left at zero, which ISO BMFF
        // allows, so a chunk from this stub carries no wall-clock time of its own, unlike a file
        // that fills these fields in.
        byte[] mdhd = fullBox("mdhd", 0, new byte[8], int32(TIMESCALE), int32(count * DELTA), int16(0x55C4), new byte[2]);
        byte[] hdlr = fullBox("hdlr", 0, new byte[4], ascii("vide"), new byte[12], ascii("VideoHandler\0"));
        byte[] vmhd = fullBox("vmhd", 1, new byte[8]);
        byte[] dinf = box("dinf", fullBox("dref", 0, int32(1), fullBox("url ", 1)));
        byte[] avcC = box("avcC", new byte[]{1, Media.SPS[1], Media.SPS[2], Media.SPS[3], (byte) 0xFF, (byte) 0xE1},
                int16(Media.SPS.length), Media.SPS, new byte[]{1}, int16(Media.PPS.length), Media.PPS);
        byte[] avc1 = box("avc1", new byte[6], int16(1), new byte[16], int16(Media.WIDTH), int16(Media.HEIGHT),
                int32(0x480000), int32(0x480000), new byte[4], int16(1), new byte[32], int16(0x18), int16(0xFFFF), avcC);
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] sample : samples) sizes.writeBytes(int32(sample.length));
        byte[] stbl = box("stbl",
                fullBox("stsd", 0, int32(1), avc1),
                fullBox("stts", 0, int32(1), int32(count), int32(DELTA)),
                fullBox("stsc", 0, int32(1), int32(1), int32(count), int32(1)),
                fullBox("stsz", 0, int32(0), int32(count), sizes.toByteArray()),
                fullBox("stco", 0, int32(1), int32(dataOffset)));
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", vmhd, dinf, stbl))));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(int32(8 + body.length), ascii(type), body);
    }

    private static byte[] fullBox(String type, int flags, byte[]... parts) {
        return box(type, int32(flags), concat(parts));    // version 0, 24-bit flags
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    private static byte[] int32(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] int16(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
