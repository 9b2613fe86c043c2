package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

/** 
 * Base class for RTSP client connections.
 */
public abstract class AbstractRtspClientConnection{
	/** URI of the RTSP server. */
	protected URI _url;

	/** Access token used for authorization. */
	protected String _accessToken;

	/** Connection rtsp://. */
	public static final String PROTOCOL_RTSP = "rtsp://";
	/** Connection rtspSsl://. */
	public static final String PROTOCOL_RTSP_SSL = "rtspSsl://";
	/** Connection rtspHttp://. */
	public static final String PROTOCOL_RTSP_HTTP = "rtspHttp://";
	/** Connection rtspHttps://. */
	public static final String PROTOCOL_RTSP_HTTPS = "rtspHttps://";
	/** Connection http://. */
	public static final String PROTOCOL_HTTP = "http://";
	/** Connection https://. */
	public static final String PROTOCOL_HTTPS = "https://";

	/** Default port for RTSP protocol */
	public static final int PORT_RTSP = 554;
	/** Default port for RTSP & HTTP protocol */
	public static final int PORT_HTTP = 80;
	/** Default port for RTSP & HTTPS protocol */
	public static final int PORT_HTTPS = 443;


	protected CombinedDataInputStream _inputStream;

	/** Guards against the connections being created more than once. */
    protected AtomicBoolean _isCreatingConnections = new AtomicBoolean();

	/**
	 * Post data to the outputStream/POST stream of the connection. Implementation can fail if
	 * connection with outputStream/POST stream is not established.
	 * @param data the data to be sent
	 */
	public abstract void post (String data) throws IOException;

	/**
	 * Creates connections with type specific settings.
	 * @throws IOException connection is being created or have already been created.
	 */
	public abstract void openConnections () throws IOException;

	/**
	 * Closes all the established connections.
	 */
	public abstract void closeConnections ();

	/**
	 * Reopens the outputStream/POST connection.
	 * @throws IOException Some error occurs.
	 */
	public abstract void reopenPostConnection () throws IOException;

	/** 
	 * Gets the URI of the RTSP server. 
	 *
	 */
	public URI getUrl () {
		return _url;
	}

	/**
	 * Delegate function
	 * @throws EOFException
	 */
	public int readByte () throws IOException {
		return this.readFully(1)[0];
	}
	/**
	 * Delegate function
	 * @throws EOFException
	 * @param amount The amount to read.
	 */
	public byte[] readFully ( final int amount ) throws IOException {
		return this._inputStream.readFully( amount );
	}

	/**
	 * Delegate function
	 */
	public int readInt () throws IOException {
		return this._inputStream.readInt();
	}
	/**
	 * Delegate function
	 */
	public String readNextLine ( ) throws IOException {
		return this._inputStream.readNextLine();
	}

	/**
	 * Delegate function
	 */
	public short readShort () throws IOException {
		return (short) ByteOperations.toInt2(_inputStream.readFully(2));
	}
	/**
	 * Delegate function
	 */
	public long readTimestamp ( )
	throws IOException {
		return this._inputStream.readTimestamp();
	}
	/**
	 * Delegate function
	 */
	public void skipReally ( final int bytesToSkip )
	throws IOException {
		this._inputStream.skipReally( bytesToSkip );
	}

	/**
	 * Get the CombinedDataInputStream to communicate using RTSP
	 */
	public CombinedDataInputStream getInputStream(){
		return _inputStream;
	}

	/**
	 * Get the amount of bytes received from connection for monitoring and reset the counter
	 */
	public long getReceivedBytesMonitoredAndReset() {
		return this._inputStream.getBytesMonitoredAndReset();
	}

	/**
	 * Delegate function
	 */
	public void readFully(byte [] readArray) throws IOException{
		_inputStream.readFully(readArray);
	}

	/**
	 * Delegate function
	 */
	public void readFully(byte[] readArray, int messageOffset, int bytesToRead) throws IOException{
		_inputStream.readFully(readArray, messageOffset, bytesToRead);
	}

}
