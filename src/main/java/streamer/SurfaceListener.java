/*
 * Passes a TextureView's surface texture to one consumer as soon as it becomes available. Size
 * changes and frame updates are ignored.
 */
package streamer;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;
import logging.Logger2;

/** Hands a TextureView's surface texture to the consumer once it is available. */
public class SurfaceListener implements TextureView.SurfaceTextureListener {

    public static final String TAG = "SurfaceListener";

    private final Consumer<SurfaceTexture> onAvailable;

    public SurfaceListener(Consumer<SurfaceTexture> onAvailable) {
        this.onAvailable = onAvailable;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // Consumer.accept may throw any Exception, so a failure is logged here instead of being
        // thrown back into the view's callback.
        try {
            onAvailable.accept(surface);
        } catch (Exception e) {
            Logger2.error(TAG, "onSurfaceTextureAvailable()::Failed", e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning true lets the TextureView release the texture itself once the surface is
     * destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}
