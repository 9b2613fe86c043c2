/*
 * Wraps another stream and writes each array write as one HTTP/1.1 chunked-transfer chunk: the
 * length in hex, CRLF, the bytes, then CRLF. Writing an empty array emits "0\r\n\r\n", the
 * zero-length chunk that ends a chunked body.
 */
package com.zenvalin.mobile_sdk.input.audio.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DirectChunkedOuputStream extends OutputStream {

    private final OutputStream _outputStream;
    private static final byte[] CRLF = new byte[]{13,10};
    private static final byte[] ENDCHUNK = CRLF;

    public DirectChunkedOuputStream(OutputStream outputStream) throws IOException {
        _outputStream = outputStream;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        // Routed through the three-argument write so the whole array becomes a single chunk.
        this.write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        byte[] chunkHeader;
        // The chunk size is the hex of len; e.g. 26 bytes produce the header "1a\r\n".
        chunkHeader = getAsciiBytes(Integer.toHexString(len) + "\r\n");
        _outputStream.write(chunkHeader, 0, chunkHeader.length);
        _outputStream.write(bytes, off, len);
        _outputStream.write(ENDCHUNK, 0, ENDCHUNK.length);
    }

    @Override
    public void write(int oneByte)  throws IOException {
        throw new IOException("Single byte writes are not supported for this class");
    }

    public static byte[] getAsciiBytes(String data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        return data.getBytes(Charset.forName("US-ASCII"));
    }
}
