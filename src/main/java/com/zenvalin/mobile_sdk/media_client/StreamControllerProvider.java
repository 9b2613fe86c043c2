package com.zenvalin.mobile_sdk.media_client;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.AbstractRtspClientConnection;
import com.zenvalin.mobile_sdk.media_client.rtsp.PlaybackRtspController;
import com.zenvalin.mobile_sdk.media_client.rtsp.RtspOverHttpClientConnection;
import com.zenvalin.mobile_sdk.media_client.rtsp.RtspOverTcpClientConnection;
import com.zenvalin.mobile_sdk.media_client.rtsp.RtspOverTcpSslClientConnection;
import com.zenvalin.mobile_sdk.media_client.util.Brand;
import com.zenvalin.mobile_sdk.streamer.StreamerItemDecorator;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Internal factory for {@link StreamController}.
 */
class StreamControllerProvider {
    private static final String LOG_TAG = "StreamControllerProvide";

    /**
     * Private, because the class is used only through its static methods.
     */
    private StreamControllerProvider() {

    }

    /**
     * Errors from choosing the connection propagate unchanged to the caller.
     */
    public static StreamController createStreamController(final StreamerItemDecorator streamerItem, final String accessToken)
            throws MobileSdkError, IOException {
        String url = streamerItem.getStreamUrl();
        AbstractRtspClientConnection streamConnection = getRtspClientConnection(url, accessToken);

        // These arguments are the same for every controller; only the connection differs between
        // URLs.
        return new PlaybackRtspController(
                streamConnection,
                1920, 1080, false, true,
                Brand.Cameramanager, "0");
    }

    private static AbstractRtspClientConnection getRtspClientConnection(final String url, final String accessToken)
            throws MobileSdkError {
        try {
            URI uri;
            if (url.startsWith("rtsp://")) { // the port selects the transport for rtsp:// URLs
                uri = new URI(url);
                // `URI.getPort` returns -1 when the URL has no explicit port.
                int port = uri.getPort();
                Log.d(LOG_TAG, "getRtspClientConnection()::Port = " + port);
                if (port == 80) { // rtsp-over-http
                    uri = new URI(url.replace("rtsp://", "http://"));
                    Log.d(LOG_TAG, "getRtspClientConnection()::Transport = HTTP; URL = " + uri.toString());
                    return new RtspOverHttpClientConnection(uri, accessToken);
                } else if (port == 554 || port == -1) {
                    Log.d(LOG_TAG, "getRtspClientConnection()::Transport = RTSP; URL = " + uri.toString());
                    return new RtspOverTcpClientConnection(uri, accessToken);
                } else { // rtsp-over-https
                    // Any other port, such as 8443, is switched to https. It uses the same HTTP
                    // connection class as port 80, and only the scheme differs.
                    uri = new URI(url.replace("rtsp://", "https://"));
                    Log.d(LOG_TAG, "getRtspClientConnection()::Transport = HTTPS; URL = " + uri.toString());
                    return new RtspOverHttpClientConnection(uri, accessToken);
                }
            } else if (url.startsWith("rtspSsl://")) {
                uri = new URI(url);
                return new RtspOverTcpSslClientConnection(uri, accessToken);
            } else if (url.startsWith("rtspHttp://")) {
                // `String.replace` rewrites every occurrence of the prefix text, not only the
                // leading one.
                uri = new URI(url.replace("rtspHttp://", "http://"));
                Log.d(LOG_TAG, "getRtspClientConnection()::RtspOverHttp; URL = " + uri.toString());
                return new RtspOverHttpClientConnection(uri, accessToken);
            } else if (url.startsWith("rtspHttps://")) {
                uri = new URI(url.replace("rtspHttps://", "https://"));
                Log.d(LOG_TAG, "getRtspClientConnection()::RtspOverHttps; URL = " + uri.toString());
                return new RtspOverHttpClientConnection(uri, accessToken);
            } else {
                throw MobileSdkErrorFactory.getErrorByCode(
                        2,
                        "Unsupported protocol: " + url);
            }
        } catch (URISyntaxException e) {
            // A parse failure in any branch is turned into the same error code as an unsupported
            // protocol, with a different message.
            throw MobileSdkErrorFactory.getErrorByCode(
                    2,
                    "Malformed URI: " + url);
        }
    }

}
