/*
 * Adapts Picasso's Target callbacks to two plain callbacks: a loaded bitmap goes to the consumer,
 * and a failure runs the error runnable. Nothing happens while the load is being prepared.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import callback.ValueConsumer;

public class BitmapTarget implements Target {

    public ValueConsumer<Bitmap> consumer;
    /**
     * Run with no arguments; the error drawable Picasso passes is not used.
     */
    public Runnable errorCallback;

    public BitmapTarget(ValueConsumer<Bitmap> bitmapConsumer, Runnable onErrorRunnable) {
        this.consumer = bitmapConsumer;
        this.errorCallback = onErrorRunnable;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        consumer.accept(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        errorCallback.run();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
