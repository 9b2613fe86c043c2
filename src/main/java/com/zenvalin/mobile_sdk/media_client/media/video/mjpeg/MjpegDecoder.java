/*
 * Decodes each whole JPEG image passed to decode into a Bitmap and draws it, stretched to fill the
 * canvas, onto the Surface given at construction. No codec state is kept, so configure and flush
 * do nothing, and release releases that Surface, which decode needs for every frame.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MjpegDecoder extends VideoDecoder {

    private static final String TAG = "MjpegDecoder";
    /**
     * decode returns this for null data, an undecodable image, a failed canvas lock or a null
     * canvas, so any negative result means nothing was drawn.
     */
    private static final int NEGATIVE_RESULT = -1;
    /**
     * decode returns this only after a frame has been posted to the surface.
     */
    private static final int POSITIVE_RESULT = 0;

    private final Surface _surface;
    private final int _bgColor;

    public MjpegDecoder(Surface surface, int bgColor) {
        _surface = surface;
        _bgColor = bgColor;
    }

    @Override
    public void configure(String formatInfo) throws IOException { }

    @Override
    public int decode(byte[] data) {
        if (data == null) {
            return NEGATIVE_RESULT;
        }
        InputStream in = new ByteArrayInputStream(data);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        // undecodable frame: nothing to draw
        if (bitmap == null) {
            return NEGATIVE_RESULT;
        }
        Canvas canvas;
        try {
            // A null dirty rect asks for the whole surface; an IllegalArgumentException from
            // lockCanvas is reported as a failed decode rather than thrown.
            canvas = _surface.lockCanvas(null);
        } catch (IllegalArgumentException e) {
            return NEGATIVE_RESULT;
        }
        if (canvas != null) {
            Rect destRect = new Rect();
            destRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            Log.d(TAG, "decode()::destRect = " + destRect);
            // Painting the background first replaces what the previous frame left, so transparent
            // pixels of this frame show _bgColor.
            canvas.drawColor(_bgColor);
            // A null source rect takes the whole bitmap and destRect covers the whole canvas, so a
            // 640x480 frame on a 1080x1920 canvas is stretched without keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, destRect, null);
            // Every successful lockCanvas must be matched by this post, which also puts the frame
            // on screen.
            _surface.unlockCanvasAndPost(canvas);
            return POSITIVE_RESULT;
        }
        Log.e(TAG, "decode()::Canvas is NULL");
        return NEGATIVE_RESULT;
    }

    @Override
    public void flush() {
        // do nothing
    }

    @Override
    public void release() {
        _surface.release();
        Log.v(TAG, "release()::Done");
    }
}
