package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtpChannel;
import com.zenvalin.mobile_sdk.media_client.util.Brand;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class PlaybackRtspController extends AbstractRtspController{

	/**
	 * Constructor for PlaybackRtspController. It is passed the connection
	 * it will use to converse with the server.
	 *
	 * @param connection connection to use for communication
	 * @param incomingKeepAlivePeriod the number of milliseconds over which we
	 * 			expect to see a command from the client, otherwise we shut the
	 * 			connection down.
	 * @throws MobileSdkError on error
	 */
	public PlaybackRtspController(AbstractRtspClientConnection connection, int incomingKeepAlivePeriod,
			                      int outgoingKeepAlivePeriod, boolean autodetectingFramingErrors,
			                      boolean forceTcpTransport, Brand connectedCameraBrand, String accessToken) throws MobileSdkError, IOException {
		super(connection, incomingKeepAlivePeriod, outgoingKeepAlivePeriod, autodetectingFramingErrors,
                                                        false, forceTcpTransport, connectedCameraBrand, accessToken);
	}

	@Override
	public void configureRtpChannel(RtpChannel rtpChannel){
		if (getSessionTimestamp() >= 0) {
			rtpChannel.setInitialTimestamp(getSessionTimestamp());
		}
	}
	/**
	 * Sends NEXT_FRAME command to the server to play the next frame.
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public void nextFrame() throws IOException, TimeoutException{
		for(RtpChannel channel : _rtpChannels){
			channel.setDirection(true);
		}
		sendRequest("NEXT_FRAME", null, null, _rtpChannels.get(0), true);
	}

	/**
	 * Sends PREV_FRAME command to the server to play the previous frame.
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public void prevFrame() throws IOException, TimeoutException{
		for(RtpChannel channel : _rtpChannels){
			channel.setDirection(false);
		}
		sendRequest("PREV_FRAME", null, null, _rtpChannels.get(0), true);
	}
}
