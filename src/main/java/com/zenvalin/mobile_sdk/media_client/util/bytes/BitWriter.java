package com.zenvalin.mobile_sdk.media_client.util.bytes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs bits into bytes most significant first. Call flush() when done, because the last byte is
 * still buffered until then.
 */
public class BitWriter {
    private OutputStream out;
    private int buffer;
    private int nextBit;

    public BitWriter(OutputStream out) {
        this.out = out;
        reset();
    }

    public void flush() throws IOException
    {
        // nextBit of 7 means nothing is buffered. A partial byte goes out padded with zero low
        // bits.
        if (nextBit != 7) {
            out.write(buffer);
            reset();
        }
    }

    public void reset ( ) {
        buffer = 0;
        nextBit = 7;
    }

    public synchronized void writeBit(boolean i) throws IOException
    {
        writeBit(i ? 1 : 0);
    }

    /**
     * Writes the lowest 'count' bits of 'bits', most significant first.
     * @param bits number with encoded bits that will be written to bit array
     * @param count bits count. If count equal to 0, no bits are written.
     */
    public synchronized void writeBits(int bits, int count) throws IOException {
        while (count > 0) {
            count--;
            writeBit((bits >> count) & 1);
        }
    }

    public synchronized void writeBit(int i) throws IOException
    {
        if (out == null) throw new IOException("Already closed");
        // A full byte is written only when a ninth bit arrives, so eight bits reach the stream
        // only after another write or flush().
        if (nextBit == -1) {
            flush();
        }
        // Only the lowest bit of i is used.
        buffer |= (i & 1) << nextBit;
        nextBit--;
    }
}
