/*
 * Carries RTSP in both directions over one plain TCP socket. openConnections connects to the URL's
 * host and port (554 when none is given), wraps the input in a CombinedDataInputStream as
 * _inputStream and the output in a buffered stream that post writes and flushes. closeConnections
 * closes both; _isCreatingConnections is never cleared here, so an instance opens only once.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.network.CombinedDataInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

/**
 * RTSP connection over a plain TCP socket.
 */
public class RtspOverTcpClientConnection extends AbstractRtspClientConnection{

    private static final String LOG_TAG = "RtspOverTcpClientConn";

    protected Socket _socket;

    protected BufferedOutputStream _outputStream;

    protected static final int DEFAULT_SOCKET_PORT = 554;

    public RtspOverTcpClientConnection(URI url, String accessToken){
        _url = url;
        _accessToken = accessToken;
        // Only warns; openConnections supplies the default port later.
        if (_url.getPort() == -1) {
            Log.w(LOG_TAG,"camera URL has no port specified: " + getUrl().getHost() + getUrl().getPath() + " port:"
                    + getUrl().getPort());
        }
    }

    /** Closes all the open connections and sets the appropriate fields to null. */
    @Override
    public void closeConnections() {
        // The output stream is closed before the socket, so buffered bytes get a chance to be
        // written; each reference is nulled only if its close succeeded.
        if (_outputStream != null) {
            try {
                _outputStream.close();
                _outputStream = null;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to close output stream: " + e.getMessage());
            }
        }
        if (_socket != null) {
            try {
                _socket.close();
                _socket = null;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to close socket: " + e.getMessage());
            }
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void openConnections() throws IOException {
        // A second or concurrent call fails here, even after closeConnections.
        if (!_isCreatingConnections.compareAndSet(false, true)) {
            throw new IOException("connections are being created or have already been created");
        }
        int port = _url.getPort();
        String host = _url.getHost();
        if (port == -1) {
            Log.w(LOG_TAG, "openConnections()::URL has no port specified - using default one");
            port = DEFAULT_SOCKET_PORT;
        }
        Log.d(LOG_TAG, "openConnections()::About to open socket=" + host
                + ":" + port);
        _socket = new Socket(host, port);
        Log.d(LOG_TAG, "openConnections()::About to open input stream");
        _inputStream = new CombinedDataInputStream(_socket.getInputStream());
        Log.d(LOG_TAG, "openConnections()::About to open output stream");
        _outputStream = new BufferedOutputStream(_socket.getOutputStream());
        Log.d(LOG_TAG, "openConnections()::DONE");
    }
    /**
     * @see AbstractRtspClientConnection#post(String)
     */
    @Override
    public void post(String data) throws IOException {
        if (_outputStream != null) {
            // getBytes uses the platform default charset, and the flush sends each message at once
            // rather than leaving it in the buffer.
            _outputStream.write(data.getBytes());
            _outputStream.flush();
        } else {
            // A post before openConnections or after closeConnections is dropped with only a
            // warning.
            Log.w(LOG_TAG, "post()::Trying to send data while the stream is closed.");
        }
    }
    @Override
    public void reopenPostConnection() throws IOException {
        // One socket carries both directions, so there is no separate POST leg to reopen.
        throw new IOException("Unsupported for this type of connection");
    }

}
