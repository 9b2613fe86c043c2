/*
 * Opens the same single-socket RTSP connection over TLS. The socket comes from the default
 * SSLSocketFactory, the handshake is forced and the host is checked with the default
 * HttpsURLConnection verifier before any stream is wrapped. post and closeConnections are
 * inherited unchanged, and port 554 is still the default.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * RTSP connection over an SSL/TLS socket.
 */
public class RtspOverTcpSslClientConnection extends RtspOverTcpClientConnection {
	private static final String TAG = "RtspOverTcpSslClientCon";

	public RtspOverTcpSslClientConnection(URI url, String accessToken) {
		super(url, accessToken);
	}

	@Override
	public void openConnections() throws IOException {
		if (!_isCreatingConnections.compareAndSet(false, true)) {
			throw new IOException("connections are being created or have already been created");
		}
		int port = _url.getPort();
		String host = _url.getHost();
		if (port == -1) {
			Log.w(TAG, "openConnections()::URL has no port specified - using default one");
			port = RtspOverTcpClientConnection.DEFAULT_SOCKET_PORT;
		}
		SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		Log.d(TAG, "openConnections()::About to open socket=" + host
		+ ":" + port);
		SSLSocket sslSocket = (SSLSocket) sslsocketfactory.createSocket(host, port);
		try {
			// The handshake must finish before getSession is used below; on failure the socket is
			// closed so it does not leak.
			sslSocket.startHandshake();
		} catch (IOException e) {
			sslSocket.close();
			throw e;
		}
		// SSLSocket does not check the hostname itself, so a certificate for another host is
		// refused here.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
			sslSocket.close();
			throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
		}
		// Assigned only after both checks pass, so a failed open leaves _socket and the streams
		// unset.
		_socket = sslSocket;
		Log.d(TAG, "openConnections()::About to open input stream");
		_inputStream = new CombinedDataInputStream((_socket).getInputStream());
		Log.d(TAG, "openConnections()::About to open output stream");
		_outputStream = new BufferedOutputStream(_socket.getOutputStream());
		Log.d(TAG, "openConnections()::DONE");
	}

}
