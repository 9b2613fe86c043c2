package image.cache;

import android.content.Context;

import com.norlenex.nubo.application.M2Application;

import java.io.File;

import auth.AuthType;
import network.HttpClientFactory;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

/** The HTTP client for camera snapshots: user-authorized like the REST calls, with a disk cache the requests' cache-control can use. */
public final class PicassoConfig {

    public static final String CACHE_DIR = "picasso-cache";
    public static final long TIMEOUT_MS = 60_000L;

    private PicassoConfig() {
    }

    /** A client whose disk cache (in the app's cache folder) holds up to {@code maxCacheBytes}. */
    public static OkHttpClient createPicassoClient(Context context, long maxCacheBytes) {
        Cache cache = new Cache(new File(context.getCacheDir(), CACHE_DIR), maxCacheBytes);
        return HttpClientFactory.createClient(M2Application.getServerUrl(), AuthType.User, TIMEOUT_MS, false)
                .newBuilder()
                .cache(cache)
                .build();
    }
}
