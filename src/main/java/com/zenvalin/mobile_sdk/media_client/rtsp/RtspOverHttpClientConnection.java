/*
 * Tunnels RTSP over two HTTP legs that share a random session cookie. createConnections first
 * sends a GET through HttpURLConnection and, only on a 200 reply, turns its response body into the
 * inherited _inputStream; then reopenPostConnection opens a raw socket (direct, TLS with handshake
 * and hostname check, or to the proxy) and writes a POST header by hand. Later post calls
 * Base64-encode each message and stream it as that POST body through the inherited plain write.
 * closeConnections closes the inherited output stream and socket, then the POST socket.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import android.util.Base64;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/** Creates two connections over HTTP -- one for inputStream and one for outputStream of data. */
public class RtspOverHttpClientConnection extends RtspOverTcpClientConnection{

	private static final String LOG_TAG = "RtspOverHttpClientConn";

	private final Proxy _proxy;

	/**
	 * Regenerated on each createConnections call and sent as x-sessioncookie on both the GET and
	 * the POST, so it is the one value the two requests have in common.
	 */
	private String _cookie;		// cookie shared between two connections.
	/**
	 * Socket under the POST leg; null until reopenPostConnection runs and replaced every time it
	 * runs.
	 */
	private Socket _outgoingSocket;

	public RtspOverHttpClientConnection(URI url, String accessToken) throws MobileSdkError{
		this(url, null, accessToken);
	}

	public RtspOverHttpClientConnection(URI url, Proxy proxy, String accessToken) throws MobileSdkError {
		super(url, accessToken);
		_proxy = proxy;
		_cookie = null;
	}

	/**
	 * Closes all the open connections and sets appropriate fields to null.
	 */
	@Override
	public void closeConnections(){
		// The inherited close handles _outputStream, which here wraps this socket's stream; the
		// inherited _socket is never set by this class and stays null.
		super.closeConnections();
		if (_outgoingSocket != null){
			try {
				_outgoingSocket.close();
				// Nulled only after a successful close, so a failed close keeps the reference.
				_outgoingSocket = null;
			} catch (Exception e) {
				Log.e(LOG_TAG, "closeConnections()::Failed to close socket", e);
			}
		}
	}

	/**
	 * This establishes RTSP over HTTP connection.
	 * @param url used for the GET and POST connections.
	 */
	public void createConnections(URI url) throws IOException{
		// compareAndSet makes a repeated or concurrent call fail instead of opening a second pair
		// of legs.
		if(!_isCreatingConnections.compareAndSet(false,true)){
			throw new IOException("Connection is being created or have already been created.");
		}

		// A random decimal below 10000000; for example Math.random() of 0.1234567 gives "1234567".
		_cookie = Integer.toString((int) (Math.random() * 10000000));

		HttpURLConnection subscriptionConnection;

		if(url.toString().startsWith(PROTOCOL_HTTP)) {
			subscriptionConnection = (HttpURLConnection) (_proxy == null ?
					url.toURL().openConnection() : url.toURL().openConnection(_proxy));
		} else if(url.toString().startsWith(PROTOCOL_HTTPS)) {
			subscriptionConnection = (HttpsURLConnection) (_proxy == null ?
					url.toURL().openConnection() : url.toURL().openConnection(_proxy));
		} else {
			throw new IOException("Protocol not supported: " + url.toURL().getProtocol());
		}

		subscriptionConnection.setUseCaches(false);
		subscriptionConnection.setConnectTimeout(15000);
		subscriptionConnection.setReadTimeout(15000);
		subscriptionConnection.setRequestProperty("x-sessioncookie", _cookie);
		subscriptionConnection.addRequestProperty("Authorization", "Bearer " + _accessToken);
		subscriptionConnection.addRequestProperty("Accept", "application/x-rtsp-tunnelled");
		Log.d(LOG_TAG, "createConnections()::Sending cookie = " + _cookie);

		// getResponseCode sends the GET and waits within the 15 s timeouts. Only a non-200 reply
		// clears the flag so a later call can retry; any exception thrown before that leaves it
		// set.
		if (subscriptionConnection.getResponseCode() != 200) {
			int responseCode = subscriptionConnection.getResponseCode();
			subscriptionConnection.disconnect();
			_isCreatingConnections.set(false);
			throw new IOException("Server response code = " + responseCode);
		}

		_inputStream = new CombinedDataInputStream(subscriptionConnection.getInputStream());
		Log.d(LOG_TAG, "createConnections()::GET connection established");

		// The POST leg opens only after the GET was accepted, to the same _url.
		reopenPostConnection();
	}

	/** Get path for outgoing connection. */
	public String getPostConnectionPath(URI postUrl){
		return (_proxy == null)?postUrl.getPath():postUrl.toString();
	}

	/** {@inheritDoc} */
	@Override
	public void openConnections() throws IOException {
		createConnections(_url);
	}

	/** {@inheritDoc} */
	@Override
	public void post(String data) throws IOException{
		Log.d(LOG_TAG, "post()::Data = " + data);
		// Base64 with NO_WRAP puts each message on the POST body as one unbroken ASCII run.
		super.post(new String(Base64.encode(data.getBytes(), Base64.NO_WRAP)));
	}

	/** Reopen the POST connection to the RTSP over HTTP server.
	  * @throws IOException if some error occurs when creating the connection
	  */
	public void reopenPostConnection(URI location) throws IOException {

		// Closing the old POST stream may fail; that is only logged so the reopen still goes
		// ahead.
		if(_outputStream != null){
			try {
				_outputStream.close();
			} catch (Exception e) {
				Log.e(LOG_TAG, "reopenPostConnection()::Failed to close output stream");
			}
		}
		// This connection is never connected; it only tells HTTPS from HTTP and lends its SSL
		// socket factory and hostname verifier.
		HttpURLConnection sendingConnection = (HttpURLConnection)(_proxy == null?location.toURL().openConnection():location.toURL().openConnection(_proxy));
		String accessInfo = "Bearer " + _accessToken;

		Log.d(LOG_TAG, "reopenPostConnection()::Proxy = " + _proxy);
		// With a proxy, a plain socket goes to the proxy address and no TLS is set up on this leg,
		// even for an https URL.
		if(_proxy != null){
			String proxyHostName = ((InetSocketAddress)_proxy.address()).getAddress().getHostAddress();
			int proxyPort = ((InetSocketAddress)_proxy.address()).getPort();
			_outgoingSocket = new Socket(proxyHostName, proxyPort);
		}else{
			int connectionPort = location.getPort();
			// Falls back to the scheme default, for example 443 for https or 80 for http.
			if(connectionPort == -1)connectionPort = location.toURL().getDefaultPort();
			if(sendingConnection instanceof HttpsURLConnection){
				Log.d(LOG_TAG, "reopenPostConnection()::About to create socket for HTTPS");
				HttpsURLConnection httpsConnection = (HttpsURLConnection)sendingConnection;
				SSLSocket sslSocket = (SSLSocket) httpsConnection.getSSLSocketFactory().createSocket(location.getHost(), connectionPort);
				try {
					// Forcing the handshake now makes the session available for the hostname
					// check; the socket is closed on failure so it does not leak.
					sslSocket.startHandshake();
				} catch (IOException e) {
					sslSocket.close();
					throw e;
				}
				// SSLSocket does not verify the hostname itself, so it is checked here against the
				// connection's verifier.
				if (!httpsConnection.getHostnameVerifier().verify(location.getHost(), sslSocket.getSession())) {
					sslSocket.close();
					throw new SSLPeerUnverifiedException("Hostname " + location.getHost() + " not verified");
				}
				_outgoingSocket = sslSocket;
			}else{
				Log.d(LOG_TAG, "reopenPostConnection()::About to create socket for HTTP");
				_outgoingSocket = new Socket(location.getHost(), connectionPort);
			}
		}
		_outputStream = new BufferedOutputStream(_outgoingSocket.getOutputStream());
		String preliminaryPostPath = getPostConnectionPath(location);
		// A fixed Content-Length of 32767 keeps the body open for later posts; no response to this
		// POST is ever read.
		_outputStream.write((
		"POST " + preliminaryPostPath + " HTTP/1.0\r\n" +
		"Authorization: " + accessInfo + "\r\n" +							// Authenticate the sub-connection
		"x-sessioncookie: " + _cookie + "\r\n" +							// Sync both sub-connections
		"Content-Length: 32767\r\n" +
		"Content-Type: application/x-rtsp-tunnelled\r\n" +
		"\r\n").getBytes());
		_outputStream.flush();
		Log.d(LOG_TAG, "reopenPostConnection()::POST connection established");

	}

	@Override
	public void reopenPostConnection() throws IOException {
		reopenPostConnection(_url);
	}
}
