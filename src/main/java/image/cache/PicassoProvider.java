package image.cache;

import android.content.Context;

import com.squareup.picasso.Picasso;

import app.imagecache.ImageDownloader;

/** The one Picasso of the app for cloud images: it loads through the user-authorized, disk-cached client. */
public class PicassoProvider {

    private static final long MAX_CACHE_BYTES = ImageDownloader.MAX_DISK_CACHE_SIZE;

    private final Context context;
    private Picasso picasso;

    public PicassoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(context)
                    .downloader(new ImageDownloader(PicassoConfig.createPicassoClient(context, MAX_CACHE_BYTES)))
                    .build();
        }
        return picasso;
    }
}
