/*
 * Describes an AAC-LC stream and converts it to and from the MPEG-4 AudioSpecificConfig bit
 * layout. The layout is a 5-bit object type, a 4-bit sampling frequency index (followed by a
 * 24-bit explicit rate when the index is 15) and a 4-bit channel configuration. Three
 * GASpecificConfig bits follow, of which only the frame-length flag is kept. parseConfig and
 * writeConfig mirror each other through the two lookup tables. The class also carries three
 * bit-length parameters, returned by the getMimeParam getters and defaulting to 13, 3 and 3.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;
import com.zenvalin.mobile_sdk.media_client.media.audio.VariableRateAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.util.bytes.BitReader;
import com.zenvalin.mobile_sdk.media_client.util.bytes.BitWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AacLcAudioFormatInfo extends VariableRateAudioFormatInfo{
    private static final int SIZE_LENGTH = 13;
    private static final int INDEX_LENGTH = 3;
    private static final int INDEX_DELTA_LENGTH = 3;

    /**
     * The array position is the 4-bit code, so code 4 means 44100 Hz. With 13 entries, codes 13
     * and 14 are rejected when parsing.
     */
    private static final int SAMPLING_FREQUENCY_INDEX[] = new int[] {
            96000, 88200, 64000, 48000,
            44100, 32000, 24000, 22050,
            16000, 12000, 11025,  8000,
            7350
    };

    // channel counts indexed by channelConfiguration
    private static final int CHANNEL_CONFIGURATION_INDEX[] = new int[] {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            8
    };

    /**
     * Used only to warn when writeConfig must encode a rate that is not in the table.
     */
    private static final Logger _logger = Logger.getLogger(AacLcAudioFormatInfo.class.getName());

    private static AacLcAudioFormatInfo decodeGASpecificConfig(BitReader hr, int samplingFrequency, int channelConfiguration) throws IOException {
        // A frame-length flag of 0 means 1024 samples per frame and 1 means 960. The next two bits
        // are read and discarded, and nothing after them is parsed.
        int framePoints = hr.readBit() == 0 ? 1024 : 960;
        hr.readBit();   // dependsOnCoreCoder
        hr.readBit();   // extensionFlag

        return new AacLcAudioFormatInfo(framePoints, samplingFrequency, channelConfiguration);
    }

    /**
     * For example, the bits 00010 0100 0010 0 give object type 2, code 4 = 44100 Hz, code 2 = 2
     * channels and 1024 samples per frame.
     */
    public static AacLcAudioFormatInfo parseConfig(byte[] data) throws IOException {
        BitReader hr = new BitReader(data);
        int audioObjectType = hr.readBits(5);

        // Ids missing from the enum map to NULL, so every object type other than 2 throws here.
        if (MpegAudioObjectType.parse(audioObjectType) != MpegAudioObjectType.AAC_LC) {
            throw new IOException("audio codec not implemented with ID: " + audioObjectType);
        }

        int samplingFrequencyIndex = hr.readBits(4);
        int samplingFrequency;
        if (samplingFrequencyIndex >= 0 && samplingFrequencyIndex < SAMPLING_FREQUENCY_INDEX.length) {
            samplingFrequency = SAMPLING_FREQUENCY_INDEX[samplingFrequencyIndex];
        }
        else if (samplingFrequencyIndex == 15) {
            // Index 15 means the rate is stored explicitly in the next 24 bits instead of through
            // the table.
            samplingFrequency = hr.readBits(24);
        }
        else {
            throw new IOException("Unknown samplingFrequencyIndex value: " + samplingFrequencyIndex);
        }

        int channelConfigurationIndex = hr.readBits(4);
        int channelConfiguration;
        // Codes 0 to 7 map to channel counts, with code 7 meaning 8 channels and code 0 giving 0
        // channels. Codes 8 to 15 throw.
        if (channelConfigurationIndex >= 0 && channelConfigurationIndex < CHANNEL_CONFIGURATION_INDEX.length) {
            channelConfiguration = CHANNEL_CONFIGURATION_INDEX[channelConfigurationIndex];
        }
        else {
            throw new IOException("Unknown channelConfiguration value: " + channelConfigurationIndex);
        }

        return decodeGASpecificConfig(hr, samplingFrequency, channelConfiguration);
    }

    private final int _samplesPerFrame;
    private final int _sizeLength;
    private final int _indexLength;
    private final int _indexDeltaLength;

    public AacLcAudioFormatInfo(int samplesPerFrame, int sampleRate, int channels){
        this(samplesPerFrame, sampleRate, channels, SIZE_LENGTH, INDEX_LENGTH, INDEX_DELTA_LENGTH);
    }

    public AacLcAudioFormatInfo(int samplesPerFrame, int sampleRate, int channels, int sizeLength, int indexLength, int indexDeltaLength) {
        super(sampleRate, channels);
        _samplesPerFrame = samplesPerFrame;
        _sizeLength = sizeLength;
        _indexLength = indexLength;
        _indexDeltaLength = indexDeltaLength;
    }

    @Override
    public AudioMode getAudioMode() {
        return AudioMode.AAC_LC;
    }

    public int getMimeParamIndexDeltaLength() {
        return _indexDeltaLength;
    }

    public int getMimeParamIndexLength() {
        return _indexLength;
    }

    public int getMimeParamSizeLength() {
        return _sizeLength;
    }

    public int getSampleDuration() {
        // Returns the frame duration in whole milliseconds, truncated. For example, 1024 / 44100 *
        // 1000 = 23.2 becomes 23, and 1024 / 48000 gives 21. A rate of 0 makes the float division
        // infinite, which the cast turns into Integer.MAX_VALUE.
        return (int)((float)getSamplesPerBlock() / (float)getSampleRate() * 1000.0f);
    }

    public int getSamplesPerBlock() {
        return _samplesPerFrame;
    }

    @Override
    public String toString(){
        String result = "AAC LC Audio Info \n";
        result = result.concat(super.toString());
        result = result.concat("Samples per frame: " + getSamplesPerBlock() + "\n");
        return result;
    }

    private void writeGASpecificConfig(BitWriter hw) throws IOException {
        // Only 960 and 1024 can be encoded because the frame-length flag has just two values. Any
        // other value makes writeConfig throw.
        switch (getSamplesPerBlock()) {
            case 1024:
                hw.writeBit(false);
                break;
            case 960:
                hw.writeBit(true);
                break;
            default:
                throw new IOException(String.format(
                        "Unable to encode samples per frame (%d) since we can only encode 1024 and 960.", getSamplesPerBlock()));
        }

        // Both flags are always written as 0, matching how parseConfig ignores them.
        hw.writeBit(false); // dependsOnCoreCoder
        hw.writeBit(false); // extensionFlag
    }

    /**
     * A table rate gives 5 + 4 + 4 + 3 = 16 bits, which is two bytes and matches the two-byte
     * length that AacDecoderImpl accepts. An explicit rate adds 24 bits, for 40 bits in total.
     */
    public byte[] writeConfig() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BitWriter hw = new BitWriter(bos);

        /* byte 1 */
        hw.writeBits(MpegAudioObjectType.AAC_LC.getTypeId(), 5);

        // The value 15 is the escape code, kept when the loop finds no exact rate match. For
        // example, 45000 Hz is written out in full.
        int samplingFrequencyIndex = 15;
        for(int i = 0; i < SAMPLING_FREQUENCY_INDEX.length; i++) {
            if(SAMPLING_FREQUENCY_INDEX[i] == getSampleRate()) {
                samplingFrequencyIndex = i;
                break;
            }
        }
        hw.writeBits(samplingFrequencyIndex, 4);

        if (samplingFrequencyIndex == 15) {
            _logger.log(Level.WARNING, "Unable to encode sample rate as using index, so encoding full value");
            hw.writeBits(getSampleRate(), 24);
        }

        // The channel count must appear in the table. For example, 7 channels has no code and
        // throws.
        int channelConfiguration = -1;
        for(int i = 0; i < CHANNEL_CONFIGURATION_INDEX.length; i++) {
            if(CHANNEL_CONFIGURATION_INDEX[i] == getChannels()) {
                channelConfiguration = i;
                break;
            }
        }
        if (channelConfiguration == -1) {
            throw new IOException(String.format(
                    "Unable to encode nr of channels (%d) using channel index table.", getChannels()));
        }
        hw.writeBits(channelConfiguration, 4);

        writeGASpecificConfig(hw);

        hw.flush();
        return bos.toByteArray();
    }
}
