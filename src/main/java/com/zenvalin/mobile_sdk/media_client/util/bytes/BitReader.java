package com.zenvalin.mobile_sdk.media_client.util.bytes;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bits most significant first within each byte. The stream must support mark/reset, because
 * construction and reset() rewind to its start. Beyond 1024 bytes read, that rewind depends on the
 * stream honouring a larger limit.
 */
public class BitReader {
    private InputStream in;
    private int buffer;
    private int nextBit;
    private int count;

    public BitReader (InputStream in) throws IOException {
        this.in = in;
        in.mark(1024);
        reset();
    }

    public BitReader (byte[] buffer) throws IOException {
        this(new ByteArrayInputStream(buffer));
    }

    public void close() throws IOException {
        in.close();
        in = null;
    }

    public int getCount() {
        return count;
    }

    public synchronized int readBit() throws IOException {
        if (in == null) throw new IOException("Already closed");
        // nextBit of -1 means the buffered byte is used up.
        if (nextBit == -1) {
            buffer = in.read();
            if (buffer == -1)  throw new EOFException();
            nextBit = 7;
        }
        int b = buffer & (1 << nextBit);
        nextBit--;
        count++;
        return b == 0 ? 0 : 1;
    }

    /**
     * Bits combine most significant first, so 1,0,1 gives 5; a count of 0 returns 0.
     */
    public int readBits (final int count) throws IOException {
        int res = 0;
        for (int i = 0; i < count ; i++) {
            int t = readBit();
            res = res * 2 + t;
        }
        return res;
    }

    public void reset() throws IOException {
        count = 0;
        buffer = 0;
        nextBit = -1;
        in.reset();
    }

}
