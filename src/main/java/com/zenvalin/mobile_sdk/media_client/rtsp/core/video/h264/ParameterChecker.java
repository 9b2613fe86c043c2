/*
 * Tracks which H.264 sequence and picture parameter set ids have been seen. The NAL header of each
 * byte array sits at _offset, and the ids are read as unsigned Exp-Golomb values through the inner
 * bit reader. check returns true for a new SPS or PPS id, and for other units only once at least
 * one id of each kind is recorded. A PPS naming an unrecorded SPS id throws, and so does a slice
 * naming an unrecorded PPS id in checkSlicePPS. So an SPS must be checked before the PPS that
 * refers to it, and that PPS before its slices.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264;

import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParameterChecker {
    /**
     * Index of the NAL header byte in each array. For frames built by
     * H264RtpUnitParser.createFrame, which prepends three start-code bytes, the header is at index
     * 3.
     */
    private final int _offset;
    private final List<Integer> _sps;
    private final List<Integer> _pps;

    public ParameterChecker(int offset) {
        this._offset = offset;
        this._sps = new ArrayList();
        this._pps = new ArrayList();
    }

    private boolean checkPPS(byte[] frameBytes) throws IOException {
        // The PPS body begins right after the one-byte NAL header, with pic_parameter_set_id first
        // and then seq_parameter_set_id.
        ParameterChecker.Parcer sets = new ParameterChecker.Parcer(frameBytes, this._offset + 1);
        int ppsId = sets.readUE();
        int spsId = sets.readUE();
        if(!this._sps.contains(Integer.valueOf(spsId))) {
            throw new IOException("Non-existing SPS referenced..");
        } else if(!this._pps.contains(Integer.valueOf(ppsId))) {
            this._pps.add(Integer.valueOf(ppsId));
            return true;
        } else {
            return false;
        }
    }

    private boolean checkSPS(byte[] frameBytes) throws IOException {
        // Skips the NAL header plus profile_idc, the constraint-flag byte and level_idc to reach
        // seq_parameter_set_id.
        ParameterChecker.Parcer bits = new ParameterChecker.Parcer(frameBytes, this._offset + 4);
        int spsId = bits.readUE();
        if(!this._sps.contains(Integer.valueOf(spsId))) {
            this._sps.add(Integer.valueOf(spsId));
            return true;
        } else {
            return false;
        }
    }

    public boolean check(byte[] frameBytes) throws IOException {
        H264Frame.NalUnitType nalType = H264Frame.NalUnitType.getFromId(frameBytes[this._offset] & 31);
        // Example: a slice that arrives before any SPS gives false. An SPS with id 0 gives true
        // the first time and false when it repeats.
        return nalType != H264Frame.NalUnitType.SPS && nalType != H264Frame.NalUnitType.PPS && !this._sps.isEmpty() && !this._pps.isEmpty()?true:(nalType == H264Frame.NalUnitType.SPS?this.checkSPS(frameBytes):(nalType == H264Frame.NalUnitType.PPS?this.checkPPS(frameBytes):false));
    }

    public void checkSlicePPS(byte[] frameBytes) throws IOException {
        H264Frame.NalUnitType nalType = H264Frame.NalUnitType.getFromId(frameBytes[this._offset] & 31);
        if(nalType != H264Frame.NalUnitType.IDR_SLICE && nalType != H264Frame.NalUnitType.NON_IDR_SLICE) {
            throw new IOException();
        } else {
            ParameterChecker.Parcer bits = new ParameterChecker.Parcer(frameBytes, this._offset + 1);
            // Skips first_mb_in_slice and slice_type; the third field of a slice header is
            // pic_parameter_set_id.
            bits.readUE();
            bits.readUE();
            int ppsId = bits.readUE();
            if(!this._pps.contains(Integer.valueOf(ppsId))) {
                throw new IOException("Non-existing PPS referenced..");
            }
        }
    }

    /**
     * Reads bits most significant first, starting at offset, with the current and the next byte
     * preloaded. It needs at least two bytes from offset; current is the index of the next byte to
     * load.
     */
    public class Parcer {
        int nBit;
        private int curByte;
        private int nextByte;
        int current;
        protected int bitsRead;
        private byte[] _buffer;

        public Parcer(byte[] data, int offset) throws IOException {
            this._buffer = data;
            this.curByte = data[offset] & 0xFF;
            this.nextByte = data[offset + 1] & 0xFF;
            this.current = offset + 1 + 1;
        }

        private void advance() throws IOException {
            this.curByte = this.nextByte;
            this.nextByte = this._buffer[this.current++] & 0xFF;
            this.nBit = 0;
        }

        private int read1Bit() throws IOException {
            // nBit counts the bits already taken from curByte; after eight, the next byte moves
            // in.
            if(this.nBit == 8) {
                this.advance();
                if(this.curByte == -1) {
                    return -1;
                }
            }

            int res = this.curByte >> 7 - this.nBit & 1;
            ++this.nBit;
            ++this.bitsRead;
            return res;
        }

        private long readNBit(int n) throws IOException {
            if(n > 64) {
                throw new IllegalArgumentException("Can not read more then 64 bit");
            } else {
                long val = 0L;

                for(int i = 0; i < n; ++i) {
                    // Builds the value most significant bit first, so reading 1, 0, 1 gives 5.
                    val = val << 1 | (long)this.read1Bit();
                }

                return val;
            }
        }

        // Unsigned Exp-Golomb code
        private int readUE() throws IOException {
            int len;
            for(len = 0; this.read1Bit() == 0; ++len) {
                ;
            }

            // Counts the leading zeros into len, and the loop also consumes the terminating one
            // bit; then len more bits are added to 2^len - 1. Example: bits 00101 give len 2, then
            // bits 01, so 3 + 1 = 4. A leading 1 gives 0.
            return len > 0?(int)((long)((1 << len) - 1) + this.readNBit(len)):0;
        }
    }
}
