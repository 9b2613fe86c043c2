// Stand-in for a camera, for tests and the start command: the media it streams (H.264 or JPEG pictures, G.711 or AAC sound, SDP).
package camerastub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Builds what the camera streams, without any codec library: a baseline H.264 stream of
 * {@link #WIDTH}x{@link #HEIGHT} pictures made only of I_PCM macroblocks (raw samples, so every
 * picture is a valid IDR of one solid colour), mu-law G.711 sound (a 440 Hz tone) and the SDP
 * that describes both. A stream may instead carry the same pictures as baseline JPEGs (the JDK's
 * encoder, RTP/JPEG type 1 at Q {@link #JPEG_Q}) and silent AAC-LC frames (16 kHz mono).
 */
final class Media {
    static final int WIDTH = 32;
    static final int HEIGHT = 32;
    static final int VIDEO_PT = 96;
    static final int AUDIO_PT = 0;              // static PCMU
    static final int MJPEG_PT = 26;             // static JPEG, no rtpmap
    static final int AAC_PT = 97;
    static final int AAC_RATE = 16000;
    static final int AAC_MS = 1024 * 1000 / AAC_RATE;   // 1024 samples a frame: 64 ms
    static final int JPEG_Q = 75;
    static final int FRAME_MS = 100;            // 10 pictures a second
    static final int AUDIO_MS = 20;             // 160 samples a packet
    static final int VIDEO_TRACK = 1;
    static final int AUDIO_TRACK = 2;

    static final byte[] SPS = sps();
    static final byte[] PPS = pps();

    private Media() {
    }

    /**
     * The SDP of a live stream (length 0) or of a recording that starts at startMs and lasts lengthMs;
     * JPEG instead of H.264 pictures when mjpeg, AAC instead of G.711 sound when aac.
     */
    static String sdp(long startMs, long lengthMs, boolean recording, boolean mjpeg, boolean aac) {
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + startMs + " 1 IN IP4 127.0.0.1");
        line(sdp, "s=Camera stand-in");
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "t=0 0");
        line(sdp, "a=control:*");
        line(sdp, recording ? String.format(Locale.US, "a=range:npt=0-%.3f", lengthMs / 1000.0) : "a=range:npt=0-");
        line(sdp, "a=timestamp:" + startMs);
        if (mjpeg) {
            line(sdp, "m=video 0 RTP/AVP " + MJPEG_PT);
            line(sdp, "a=framesize:" + MJPEG_PT + " " + WIDTH + "-" + HEIGHT);
        } else {
            line(sdp, "m=video 0 RTP/AVP " + VIDEO_PT);
            line(sdp, "a=rtpmap:" + VIDEO_PT + " H264/90000");
            line(sdp, "a=fmtp:" + VIDEO_PT + " packetization-mode=1;profile-level-id="
                    + String.format("%02x%02x%02x", SPS[1], SPS[2], SPS[3])
                    + ";sprop-parameter-sets=" + Base64.getEncoder().encodeToString(SPS) + ","
                    + Base64.getEncoder().encodeToString(PPS));
            line(sdp, "a=x-dimensions:" + WIDTH + "," + HEIGHT);
        }
        line(sdp, "a=control:trackID=" + VIDEO_TRACK);
        if (recording) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            line(sdp, "a=x-interval:" + format.format(new Date(startMs)) + "," + format.format(new Date(startMs + lengthMs)));
        }
        if (aac) {
            // RFC 3640 AAC-hbr; config: AAC-LC, 16 kHz, mono, 1024-sample frames.
            line(sdp, "m=audio 0 RTP/AVP " + AAC_PT);
            line(sdp, "a=rtpmap:" + AAC_PT + " mpeg4-generic/" + AAC_RATE + "/1");
            line(sdp, "a=fmtp:" + AAC_PT + " streamtype=5;profile-level-id=15;mode=AAC-hbr;"
                    + "sizelength=13;indexlength=3;indexdeltalength=3;config=1408");
        } else {
            line(sdp, "m=audio 0 RTP/AVP " + AUDIO_PT);
            line(sdp, "a=rtpmap:" + AUDIO_PT + " PCMU/8000");
        }
        line(sdp, "a=control:trackID=" + AUDIO_TRACK);
        return sdp.toString();
    }

    /**
     * The picture at media time ms as RTP/JPEG carries it: a 4:2:0 baseline JPEG with the standard
     * tables scaled to Q {@link #JPEG_Q}, without its headers (the scan, ending with FF D9).
     */
    static byte[] jpegScan(long ms) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        int luma = 32 + (int) (ms / FRAME_MS * 8 % 192);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) image.setRGB(x, y, luma * 0x010101);
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(JPEG_Q / 100f);     // the JDK scales its tables as RFC 2435 does for Q 1-99
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            writer.dispose();
        }
        byte[] jpeg = out.toByteArray();
        int p = 2;                                      // after SOI: skip segments up to and including SOS
        while (true) {
            int end = p + 2 + (((jpeg[p + 2] & 0xFF) << 8) | (jpeg[p + 3] & 0xFF));
            if ((jpeg[p + 1] & 0xFF) == 0xDA) return Arrays.copyOfRange(jpeg, end, jpeg.length);
            p = end;
        }
    }

    /**
     * One raw AAC-LC frame of silence (1024 samples, mono): a single channel element whose
     * ics_info has max_sfb 0 (no spectral data), then the END element.
     */
    static byte[] aacFrame() {
        Bits bits = new Bits();
        bits.u(3, 0);                   // id_syn_ele: SCE
        bits.u(4, 0);                   // element_instance_tag
        bits.u(8, 100);                 // global_gain
        bits.u(1, 0);                   // ics_reserved_bit
        bits.u(2, 0);                   // window_sequence: ONLY_LONG_SEQUENCE
        bits.u(1, 0);                   // window_shape
        bits.u(6, 0);                   // max_sfb
        bits.u(1, 0);                   // predictor_data_present
        bits.u(1, 0);                   // pulse_data_present
        bits.u(1, 0);                   // tns_data_present
        bits.u(1, 0);                   // gain_control_data_present
        bits.u(3, 7);                   // id_syn_ele: END
        bits.align();
        return bits.out.toByteArray();
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    /** The IDR picture shown at media time ms: its grey level steps with the picture number. */
    static byte[] picture(long ms) {
        long index = ms / FRAME_MS;
        Bits bits = new Bits();
        bits.ue(0);                     // first_mb_in_slice
        bits.ue(7);                     // slice_type: I, all slices
        bits.ue(0);                     // pic_parameter_set_id
        bits.u(4, 0);                   // frame_num (log2_max_frame_num = 4)
        bits.ue((int) (index & 1));     // idr_pic_id: differs between neighbouring IDRs
        bits.u(1, 0);                   // no_output_of_prior_pics_flag
        bits.u(1, 0);                   // long_term_reference_flag
        bits.se(0);                     // slice_qp_delta
        bits.ue(1);                     // disable_deblocking_filter_idc
        int luma = 32 + (int) (index * 8 % 192);
        for (int mb = 0; mb < (WIDTH / 16) * (HEIGHT / 16); mb++) {
            bits.ue(25);                // mb_type I_PCM
            bits.align();
            for (int i = 0; i < 256; i++) bits.u(8, luma);
            for (int i = 0; i < 64; i++) bits.u(8, 96);     // Cb
            for (int i = 0; i < 64; i++) bits.u(8, 160);    // Cr
        }
        return nal(0x65, bits.trailing());
    }

    private static byte[] sps() {
        Bits bits = new Bits();
        bits.u(8, 66);                  // profile_idc: baseline
        bits.u(8, 0xC0);                // constraint_set0/1
        bits.u(8, 10);                  // level_idc 1.0
        bits.ue(0);                     // seq_parameter_set_id
        bits.ue(0);                     // log2_max_frame_num_minus4
        bits.ue(2);                     // pic_order_cnt_type
        bits.ue(1);                     // max_num_ref_frames
        bits.u(1, 0);                   // gaps_in_frame_num_value_allowed_flag
        bits.ue(WIDTH / 16 - 1);
        bits.ue(HEIGHT / 16 - 1);
        bits.u(1, 1);                   // frame_mbs_only_flag
        bits.u(1, 1);                   // direct_8x8_inference_flag
        bits.u(1, 0);                   // frame_cropping_flag
        bits.u(1, 0);                   // vui_parameters_present_flag
        return nal(0x67, bits.trailing());
    }

    private static byte[] pps() {
        Bits bits = new Bits();
        bits.ue(0);                     // pic_parameter_set_id
        bits.ue(0);                     // seq_parameter_set_id
        bits.u(1, 0);                   // entropy_coding_mode_flag: CAVLC
        bits.u(1, 0);                   // bottom_field_pic_order_in_frame_present_flag
        bits.ue(0);                     // num_slice_groups_minus1
        bits.ue(0);                     // num_ref_idx_l0_default_active_minus1
        bits.ue(0);                     // num_ref_idx_l1_default_active_minus1
        bits.u(1, 0);                   // weighted_pred_flag
        bits.u(2, 0);                   // weighted_bipred_idc
        bits.se(0);                     // pic_init_qp_minus26
        bits.se(0);                     // pic_init_qs_minus26
        bits.se(0);                     // chroma_qp_index_offset
        bits.u(1, 1);                   // deblocking_filter_control_present_flag
        bits.u(1, 0);                   // constrained_intra_pred_flag
        bits.u(1, 0);                   // redundant_pic_cnt_present_flag
        return nal(0x68, bits.trailing());
    }

    /** NAL header byte + RBSP with emulation prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(rbsp.length + 16);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** 20 ms of a 440 Hz tone at media time ms, mu-law coded. */
    static byte[] sound(long ms) {
        byte[] out = new byte[8 * AUDIO_MS];
        long first = ms * 8;
        for (int i = 0; i < out.length; i++) {
            double t = (first + i) / 8000.0;
            out[i] = muLaw((int) (6000 * Math.sin(2 * Math.PI * 440 * t)));
        }
        return out;
    }

    /** ITU-T G.711 mu-law coding of one 16-bit sample. */
    static byte muLaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int value = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (value & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (value >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    /** An MSB-first bit writer with Exp-Golomb codes. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int coded = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(coded);
            u(length - 1, 0);
            u(length, coded);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) u(1, 0);
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }
}
