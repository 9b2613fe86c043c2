/*
 * Wraps one H.264 NAL unit and classifies it from its header byte, so callers can tell keyframes,
 * image slices and parameter sets apart. The constructors read the NAL type once from byte 3, the
 * first byte after a three-byte prefix, and the query methods answer from that cached type. Static
 * helpers decode a slice type from a slice header and pull the profile and level bytes from an
 * SPS. getDataAnnexB and getDataWithoutLeadingBytes add or drop start-code bytes around the stored
 * payload.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Describes an H264 frame.
 * 
 */
public class H264Frame extends VideoFrame {

    public enum NalUnitType {
        NON_IDR_SLICE(1), IDR_SLICE(5), SEI(6), SPS(7), PPS(8), AUD(9);
        private static final Map<Integer, NalUnitType> _nalUnits = new TreeMap<>();
        static {
            for (NalUnitType nal : NalUnitType.values()) {
                _nalUnits.put(nal._id, nal);
            }
        }
        /**
         * The NAL unit type is the low five bits of the header byte at offset; a type not declared
         * here, such as 2, returns null.
         */
        public static NalUnitType getFromData(byte[] data, int offset) {
            return getFromId(data[offset] & 0x1f);
        }

        public static NalUnitType getFromId(int id) {
            if (_nalUnits.containsKey(id)) {
                return _nalUnits.get(id);
            } else {
                return null;
            }
        }

        private int _id;

        private NalUnitType(int id) {
            this._id = id;
        }
    }

    private static final String LOG_TAG = "H264Frame";

    public enum SliceType {
        P(0), B(1), I(2), SP(3), SI(4);

        private static final Map<Integer, SliceType> _slices = new TreeMap<>();
        static {
            for (SliceType slice : SliceType.values()) {
                _slices.put(slice._id, slice);
            }
        }

        /**
         * Slice type values 5 to 9 mean the same types as 0 to 4, so 7 maps to 2 and yields I.
         * Values above 9 stay above 4 after the shift and return null.
         */
        public static SliceType getFromId(int id) {
            if (id > 4) {
                id -= 5;
            }
            if (_slices.containsKey(id)) {
                return _slices.get(id);
            } else {
                return null;
            }
        }
        private int _id;

        private SliceType(int id) {
            this._id = id;
        }
    }

    /**
     * Expects an SPS that starts at its NAL header byte, so bytes 1 to 3 are the profile,
     * constraint-flag and level bytes.
     */
    public static byte[] getProfileLevelAsBytes(byte[] data) throws IOException {
        byte[] res = new byte[3];
        res[0] = data[1];
        res[1] = data[2];
        res[2] = data[3];
        return res;
    }

    public static String getProfileLevelAsHexStr(byte[] sps) throws IOException {
        byte[] profileLevels = H264Frame.getProfileLevelAsBytes(sps);
        String res = "";
        // Each byte is masked to 0..255 and padded to two lowercase hex digits, so bytes 0x42,
        // 0x00 and 0x1E give "42001e".
        for (int i = 0; i < 3; i++) {
            String word = Integer.toHexString(profileLevels[i] & 0xFF);
            // pad with 0 if needed
            if (word.length() == 1) {
                word = "0" + word;
            }
            res += word;
        }
        return res;
    }

    /**
     * Data of 3 bytes or fewer has no header byte at index 3 and gets a null type. That makes
     * hasImage, isPropertySet and, unless the frame is forced, isKeyFrame false.
     */
    private static NalUnitType parseNalUnitType(byte[] data) {
        NalUnitType type = null;
        if (data.length > 3) {
            type = NalUnitType.getFromId(data[3] & 0x1F);
        }
        return type;
    }

    public static SliceType parseSliceType(byte[] data) throws IOException {
        /*
         * Escaped Golomb can be used to parse slice header for determination of
         * I or P slices. Unescape data should be passed here! first we need to
         * pass src through first Exp-Golomb to get raw macro block address
         * second skip it, first Exp-Golomb uint32_t next uint8_t which contains
         * sltye can be easily fetched from it.
         */
        int bitOffset;
        // skip raw macro block address
        bitOffset = ByteOperations.fromExpGolombToInt(data, 32).getBitOffset();

        // get slice type
        int sliceType = ByteOperations.fromExpGolombToInt(data, bitOffset).getValue();
        // Decoding starts at bit 32, past a three-byte prefix and the NAL header byte. The first
        // Exp-Golomb code is first_mb_in_slice, which is skipped by starting the second decode at
        // the bit offset the first one reports; that second code is slice_type.
        SliceType st = SliceType.getFromId(sliceType);

        Log.d(LOG_TAG, "Slice type: " + st);
        return st;
    }

    public H264Frame(byte[] data) {
        this(data, -1, -1);
    }

    public H264Frame(byte[] data, int width, int height) {
        // Duration is -1 and the timestamp is the current wall-clock time in milliseconds.
        this(data, width, height, -1, System.currentTimeMillis());
    }

    public H264Frame(byte[] data, int width, int height, int duration, long timestamp) {
        this(data, width, height, duration, timestamp, false);
    }

    public H264Frame(byte[] data, int width, int height, int duration, long timestamp, boolean forceAsKeyframe) {
        super(data, duration, timestamp);
        this._width = width;
        this._height = height;
        _type = parseNalUnitType(_data);
        this._forceAsKeyframe = forceAsKeyframe;
    }

    public H264Frame(H264Frame frame) {
        super(frame._data, frame._duration, frame._timestamp);
        this._width = frame._width;
        this._height = frame._height;
        this._type = frame._type;
        this._forceAsKeyframe = frame._forceAsKeyframe;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    public byte[] getDataAnnexB() {
        byte[] rawFrameData = this.getData();
        // Counts leading zero bytes, then pads them to a start code. None gives 00 00 00 01 in
        // front, and one or two are topped up to three zeros, so 00 00 01 65 becomes 00 00 00 01
        // 65. Three or more are returned unchanged.
        int firstDiffByte = 0;
        for (; rawFrameData[firstDiffByte] == 0; firstDiffByte++)
            ;
        // 0 leading bytes
        if (firstDiffByte == 0) {
            byte[] dataWithAnnexB = new byte[rawFrameData.length + 4];
            for (int i = 0; i < 3; i++) {
                dataWithAnnexB[i] = 0;
            }
            dataWithAnnexB[3] = 1;
            System.arraycopy(rawFrameData, 0, dataWithAnnexB, 4, rawFrameData.length);
            rawFrameData = dataWithAnnexB;
        } else if (firstDiffByte > 0 && firstDiffByte < 3) {
            // 1 or 2 leading bytes
            byte[] dataWithAnnexB = new byte[rawFrameData.length + 3 - firstDiffByte];
            for (int i = 0; i < 3 - firstDiffByte; i++) {
                dataWithAnnexB[i] = 0;
            }
            System.arraycopy(rawFrameData, 0, dataWithAnnexB, 3 - firstDiffByte, rawFrameData.length);
            rawFrameData = dataWithAnnexB;
        }
        return rawFrameData;
    }

    public byte[] getDataWithoutLeadingBytes() {
        // Drops the first three bytes whatever they hold, so the payload must be at least three
        // bytes long.
        byte[] res = new byte[_data.length - 3];
        System.arraycopy(_data, 3, res, 0, _data.length - 3);
        return res;
    }

    public NalUnitType getNalUnitType() {
        return _type;
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.H264;
    }

    public boolean hasImage() {
        return _type == NalUnitType.IDR_SLICE || _type == NalUnitType.NON_IDR_SLICE;
    }

    @Override
    public boolean isKeyFrame() {
        // The forced flag lets a non-IDR frame count as a keyframe, and the copy constructor
        // carries it over.
        return (this._forceAsKeyframe || _type == NalUnitType.IDR_SLICE);
    }

    @Override
    public boolean isPropertySet() {
        return _type == NalUnitType.PPS || _type == NalUnitType.SPS;
    }

    private boolean _forceAsKeyframe;
    private NalUnitType _type;

    private static final String CONTENT_TYPE = "image/h264";
}
