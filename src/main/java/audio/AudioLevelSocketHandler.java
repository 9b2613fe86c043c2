/*
 * Streams live audio levels for one camera over a long-lived HTTP GET and hands each parsed
 * reading to a callback. start() clears the stop flag and runs run() on TaskRunner; run() opens
 * the connection with user auth headers, checks the status, then reads lines until the stream ends
 * or stop() sets cancelled. A 401 triggers auto-login, whose success calls start() again unless
 * stopped. I/O or JSON errors and failed logins reach the error callback as one disconnect
 * exception.
 */
package audio;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norlenex.nubo.application.M2Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

import callback.Callback2;
import logging.Logger2;
import tasks.TaskRunner;

public class AudioLevelSocketHandler {

    public static final String LOG_TAG = "AudioLevelSocketHandler";

    public String url;

    /**
     * Volatile because run() writes it on a worker thread; it points at the current run's
     * connection.
     */
    public volatile HttpURLConnection connection;

    public static class UnauthorizedException extends Exception {
    }

    public Callback2<app.camera2.AudioLevel> audioLevelListener;
    public Callback2<Exception> exceptionListener;

    /**
     * Volatile so a stop() from another thread is seen by the reading loop.
     */
    public volatile boolean cancelled = false;

    /**
     * Built once at class load from the server URL; %d takes the camera id.
     */
    public static final String URL_FORMAT = M2Application.getServerUrl() + "/rest/v1/camera/%d/detection/audio/live";

    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_OK = 200;
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String MIME_ANY = "*/*";
    public static final String MIME_JSON = "application/json";
    public static final String DISCONNECTED_MESSAGE = "Disconnected from socket";
    public static final String ERROR_RESPONSE_PREFIX = "Response cde not good: ";
    public static final String METHOD_GET = "GET";

    public AudioLevelSocketHandler(int cameraId, Callback2<app.camera2.AudioLevel> handler, Callback2<Exception> errorHandler) {
        // Locale.ENGLISH keeps the id in ASCII digits whatever the device locale.
        url = String.format(Locale.ENGLISH, URL_FORMAT, cameraId);

        this.audioLevelListener = handler;
        this.exceptionListener = errorHandler;
    }

    /**
     * Runs as the autoLogin callback; the cancelled check keeps a stop() made during login from
     * being undone.
     */
    private void onLoginResult(auth.LoginStatus status) {
        if (status == auth.LoginStatus.LoginSuccess) {
            if (!cancelled) {
                start();
            }
        } else {
            Logger2.error(LOG_TAG, "onResult: " + status);
            exceptionListener.accept(new Exception(DISCONNECTED_MESSAGE));
        }
    }

    /**
     * On 401 this starts a token refresh, whose success calls start() again, and throws
     * UnauthorizedException. Any other non-200 code throws IOException.
     */
    public final void checkResponseCode(HttpURLConnection con) throws IOException, UnauthorizedException {
        // getResponseCode sends the request, so connecting and the status check both happen here.
        int responseCode = con.getResponseCode();
        if (responseCode == HTTP_UNAUTHORIZED) {
            M2Application.getAuthManager().autoLogin(this::onLoginResult);
            throw new UnauthorizedException();
        } else if (responseCode != HTTP_OK) {
            throw new IOException(ERROR_RESPONSE_PREFIX + responseCode);
        }
    }

    public final void addHeaders(URLConnection connection) {
        Map<String, String> authHeaders = auth.AuthHeaders.getHeaders(auth.AuthType.User);

        for (Map.Entry<String, String> entry : authHeaders.entrySet()) {
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }

        // Set after the auth headers with setRequestProperty, so these replace any same-named
        // value from the auth map.
        connection.setRequestProperty(HEADER_ACCEPT, MIME_ANY);
        connection.setRequestProperty(HEADER_CONTENT_TYPE, MIME_JSON);
    }

    public final HttpURLConnection openConnection() throws IOException {
        URL soc = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) soc.openConnection();

        connection.setRequestMethod(METHOD_GET);
        addHeaders(connection);

        // 60 s to connect; a read gap over 120 s raises an IOException that ends the stream.
        connection.setConnectTimeout(60 * 1000);
        connection.setReadTimeout(120 * 1000);

        return connection;
    }

    public final app.camera2.AudioLevel parseAudioLevel(String event) {
        // A new Gson per line; malformed JSON throws a JsonParseException subclass, which run()
        // catches.
        Gson gson = new Gson();
        return gson.fromJson(event, app.camera2.AudioLevel.class);
    }

    public void run() {
        HttpURLConnection con = null;
        try {
            con = openConnection();
            connection = con;

            checkResponseCode(con);

            InputStream stream = con.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));

            // A non-null start value lets the loop run its first batch.
            String line = "";

            // cancelled is checked only between batches, and readLine blocks, so stop() takes
            // effect after the next five lines or a read timeout.
            while (line != null && !cancelled) {
                // Only the last of every five lines read is parsed
                for (int i = 0; i < 5; i++) {
                    line = in.readLine();
                }
                if (line == null) break;
                app.camera2.AudioLevel event = parseAudioLevel(line);
                audioLevelListener.accept(event);
            }
        } catch (IOException | JsonParseException e) {
            Logger2.error(LOG_TAG, e.toString());
            exceptionListener.accept(new Exception(DISCONNECTED_MESSAGE));
        } catch (UnauthorizedException ex) {
            Logger2.error(LOG_TAG, ex.toString());
        } finally {
            if (con != null) {
                con.disconnect();
                // Clears the shared field only if no newer run has replaced it.
                if (connection == con) {
                    connection = null;
                }
            }
        }
    }

    public void start() {
        // Reset so a restart after stop() can read; each call launches another run().
        cancelled = false;
        TaskRunner.execute(this::run);
    }

    public void stop() {
        // Only sets the flag; the open connection is not closed here.
        cancelled = true;
    }

}
