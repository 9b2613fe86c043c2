/*
 * Asks a list of image header parsers, in order, for an image's orientation or type and returns
 * the first known answer. Every parser reads from the same start: a stream is marked once and
 * reset after each parser, and a buffer's position is restored. Later parsers therefore never miss
 * input that earlier ones consumed. Null input, or no parser with an answer, yields -1 or UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class a_2 {
    /**
     * Read-ahead limit in bytes passed to mark; a parser that reads past it can make the following
     * reset fail with IOException.
     */
    public static final int a = 5242880;

    public static int a(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable InputStream is,
            @NonNull ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }
        // A stream without mark support is wrapped in a buffered stream backed by the array pool
        // so that reset works. From here on the caller's stream is read only through that wrapper.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(a);
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation;
            try {
                orientation = parser.getOrientation(is, byteArrayPool);
            } finally {
                // Resetting in finally rewinds the stream even when a parser throws, before the
                // exception propagates.
                is.reset();
            }
            // -1 means this parser could not tell, so the next one is tried; an empty parser list
            // returns -1 at once.
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    @NonNull
    public static ImageHeaderParser.ImageType b(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable InputStream is,
            @NonNull ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(a);
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type;
            try {
                type = parser.getType(is);
            } finally {
                is.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @NonNull
    public static ImageHeaderParser.ImageType c(
            @NonNull List<ImageHeaderParser> parsers, @Nullable ByteBuffer via)
            throws IOException {
        if (via == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // The start position is saved so that each parser, and the caller afterwards, sees the
        // buffer from the same place.
        int start = via.position();
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            // Like the stream overloads, the buffer is returned to its start position between parsers.
            ImageHeaderParser.ImageType type;
            try {
                type = parser.getType(via);
            } finally {
                via.position(start);
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
