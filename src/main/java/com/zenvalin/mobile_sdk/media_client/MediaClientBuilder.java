package com.zenvalin.mobile_sdk.media_client;

import android.content.Context;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.zenvalin.mobile_sdk.media_client.mp4.ExoMediaClient;
import com.zenvalin.mobile_sdk.streamer.StreamerItemDecorator;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Builder class to construct {@link MediaClient} objects.
 */

public class MediaClientBuilder {
    private ClientType _clientType = null;
    private ControllerType _controllerType = null;
    private MediaClient.StreamListener _streamListener;
    private final Surface _surface;
    private Context _context;
    private StreamerItemDecorator _streamerItemDecorator;
    private String _accessToken;

    /**
     * Public constructor for {@link MediaClientBuilder}.
     *
     * @param surface A valid {@link Surface} object to display video into.
     */
    public MediaClientBuilder(@NonNull final Surface surface) {
        _surface = surface;
    }

    /**
     * Sets the authentication token to retrieve media data.
     *
     * @param accessToken The token to authorize endpoint operations.
     * @return The {@link MediaClientBuilder} to allow chain assembly.
     */
    public MediaClientBuilder accessToken(final String accessToken) {
        _accessToken = accessToken;
        return this;
    }

    /**
     * Constructs the actual {@link MediaClient}.
     *
     * @return A valid {@link MediaClient} according to the wanted specifications.
     * @throws MobileSdkError           If an error occurs during {@link MediaClient} construction.
     * @throws IOException              If an I/O error occurs during {@link MediaClient} construction.
     * @throws IllegalArgumentException If an argument provided is mandatory but it is null or unsupported.
     */
    public MediaClient build() throws MobileSdkError, IOException, IllegalArgumentException {
        Utils.checkStringArg(_accessToken, "Access token");
        if (_streamerItemDecorator == null) {
            throw new IllegalArgumentException("StreamerItem cannot be null");
        }

        if (_controllerType == ControllerType.MP4) {
            return new ExoMediaClient(_context, _surface, _streamerItemDecorator, _streamListener);
        }

        switch (_controllerType) {
            case RTSP:
                if (_clientType == null) {
                    throw new IllegalArgumentException("Client type cannot be null");
                }
                StreamController streamController = StreamControllerProvider.createStreamController(
                        _streamerItemDecorator, _accessToken);

                switch (_clientType) {
                    case RECORDING:
                        return new PlaybackMediaClient(streamController, _surface, _streamListener);
                    case LIVE:
                        return new LiveMediaClient(streamController, _surface, _streamListener);
                    default:
                        throw new IllegalArgumentException("Unsupported mode: " + _controllerType);
                }
            default:
                throw new IllegalArgumentException("Unsupported type: " + _controllerType);
        }
    }

    /**
     * Sets the {@link Context} required for some operations.
     *
     * @param context The {@link Context} to use.
     * @return The {@link MediaClientBuilder} to allow chain assembly.
     */
    public MediaClientBuilder context(@NonNull final Context context) {
        _context = context;
        return this;
    }

    /**
     * Sets the client type as {@link ClientType#LIVE} (live).
     *
     * @return The {@link MediaClientBuilder} to allow chain assembly.
     */
    public MediaClientBuilder live() {
        _clientType = ClientType.LIVE;
        return this;
    }

    /**
     * Sets the stream type for MP4 video. This method is already provided with the
     * {@link StreamerItemDecorator} to use.
     *
     * @param streamerItemDecorator The {@link StreamerItemDecorator} to use.
     * @return The {@link MediaClientBuilder} to allow chain assembly.
     */
    public MediaClientBuilder mp4(final StreamerItemDecorator streamerItemDecorator) {
        _controllerType = ControllerType.MP4;
        _streamerItemDecorator = streamerItemDecorator;
        return this;
    }

    /**
     * Sets the client type as {@link ClientType#RECORDING} (recording).
     *
     * @return The {@link MediaClientBuilder} to allow chain assembly.
     */
    public MediaClientBuilder recording() {
        _clientType = ClientType.RECORDING;
        return this;
    }

    /**
     * Sets the stream type for RTSP protocol. This method is already provided with the
     * {@link StreamerItemDecorator} to use.
     *
     * @param streamerItemDecorator The {@link StreamerItemDecorator} for an RTSP server object
     * @return The {@link MediaClientBuilder} to allow chain assembly.
     */
    public MediaClientBuilder rtsp(final StreamerItemDecorator streamerItemDecorator) {
        _controllerType = ControllerType.RTSP;
        _streamerItemDecorator = streamerItemDecorator;
        return this;
    }

    /**
     * Sets the listener to handle stream events (such as errors).
     *
     * @param streamListener The {@link MediaClient.StreamListener} to handle stream events.
     * @return The {@link MediaClientBuilder} to allow chain assembly.
     */
    public MediaClientBuilder streamListener(final MediaClient.StreamListener streamListener) {
        _streamListener = streamListener;
        return this;
    }

    /**
     * Defines the possible {@link MediaClient}.
     */
    public enum ClientType {
        /**
         * Live playback.
         */
        LIVE,
        /**
         * Recording playback.
         */
        RECORDING
    }

    /**
     * Defines the possible {@link StreamController}.
     */
    public enum ControllerType {
        /**
         * RTSP controlled playback.
         */
        RTSP,
        /**
         * MP4 controlled playback.
         */
        MP4
    }
}
