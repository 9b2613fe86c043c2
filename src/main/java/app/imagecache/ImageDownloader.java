package app.imagecache;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/** A {@link Downloader} which uses OkHttp to download images. */
public final class ImageDownloader implements Downloader {
    public static final String CACHE_DIR_NAME = "picasso-cache";
    public static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    public static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    public final Call.Factory client;
    public final Cache cache;

    /** Create new downloader that uses OkHttp as the default HTTP client. */
    public ImageDownloader(Context context) {
        this(createDefaultCacheDir(context));
    }

    /** Create new downloader that uses OkHttp as the default HTTP client. */
    public ImageDownloader(final File cacheDir) {
        this(cacheDir, calculateDiskCacheSize(cacheDir));
    }

    /** Create new downloader that uses OkHttp as the default HTTP client. */
    public ImageDownloader(Context context, long maxSize) {
        this(createDefaultCacheDir(context), maxSize);
    }

    /** Create new downloader that uses OkHttp as the default HTTP client. */
    public ImageDownloader(final File cacheDir, long maxSize) {
        this(createClient(cacheDir, maxSize));
    }

    /**
     * Create new downloader that uses the specified OkHttp instance. A response cache will not be
     * automatically configured.
     */
    public ImageDownloader(OkHttpClient client) {
        this.client = client;
        // The cache is taken from the client and is null if the client has none, so shutdown then
        // does nothing.
        this.cache = client.cache();
    }

    /** Create new downloader that uses the specified {@link Call.Factory} instance. */
    public ImageDownloader(Call.Factory client) {
        this.client = client;
        this.cache = null;
    }

    /**
     * Sizes the disk cache at 2% of the volume's total space, clamped to 5–50 MB. A 1 GiB volume
     * gives 1073741824 / 50 = 21474836 bytes (about 20 MB); a 32 GiB volume is capped at 50 MB. If
     * StatFs rejects the path, the 5 MB minimum is used.
     */
    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            //noinspection deprecation
            long blockCount =  statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            // This is total space, not free space. Both factors are long, so large volumes do not
            // overflow.
            long available = blockCount * blockSize;
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    public static Cache createDefaultCache(Context context) {
        File dir = createDefaultCacheDir(context);
        long size = calculateDiskCacheSize(dir);
        return new Cache(dir, size);
    }

    public static OkHttpClient createClient(File cacheDir, long maxSize) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, maxSize))
                .build();
        return client;
    }

    public static File createDefaultCacheDir(Context context) {
        // Uses the application context's cache directory. A failed mkdirs is ignored and only
        // shows up later when the cache is used.
        File cache = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_NAME);
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    @Override public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 adds no cache directive, so normal HTTP caching rules apply.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // FORCE_CACHE never goes to the network. When nothing is cached, OkHttp answers
                // 504, which the status check below turns into a ResponseException.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();
        if (responseCode >= 300) {
            // The body is closed before throwing so the connection is released.
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy,
                    responseCode);
        }

        // True whenever the cache took part, including a cached copy revalidated with the server.
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // The caller owns this stream and must close it. The length is -1 when the server sends
        // none.
        return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
