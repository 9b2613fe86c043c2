package urls;

import android.net.Uri;

import auth.AuthProvider;

/**
 * Class providing video/image url for event clip
 */
public class DefaultUrlProvider implements UrlProvider {
    public static final String EVENTS_PATH = "events";
    public static final String IMAGE_EXT = ".jpg";
    public static final String VIDEO_EXT = ".mp4";
    public String baseUrl;

    public DefaultUrlProvider(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Method for building image download url
     * @param eventId Display event identifier.
     * @return image url
     */
    @Override
    public String getImageUrl(long eventId) {
        // The last path segment is the id plus the extension, for example 42.jpg. The nonce is the
        // current time in milliseconds, so each call gives a different url.
        return Uri.parse(baseUrl).buildUpon().appendPath(EVENTS_PATH).appendPath(String.valueOf(eventId) + IMAGE_EXT)
                .appendQueryParameter("access_token", new AuthProvider().getAccessToken())
                .appendQueryParameter("nonce", String.valueOf(System.currentTimeMillis()))
                .build().toString();
    }

    /**
     * Method for building video download url
     * @param eventId Display event identifier.
     * @return video url
     */
    @Override
    public String getVideoUrl(long eventId) {
        // The last path segment is the id plus the extension, for example 42.mp4. No query
        // parameters are added here.
        return Uri.parse(baseUrl).buildUpon().appendPath(EVENTS_PATH).appendPath(String.valueOf(eventId) + VIDEO_EXT)
                .build().toString();
    }
}
