/*
 * Creates OkHttp clients with 30-second connect, read and write timeouts, an always-on logging
 * interceptor, and a hostname verifier bound to one URL.
 */
package com.zenvalin.mobile_sdk.doorbell.network.onvif;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class Connector {

    /**
     * Passes only if the TLS hostname equals the host of url and the platform default verifier
     * also accepts the session; a malformed url rejects every host.
     */
    private static boolean verifyHostname(String hostname, SSLSession session, String url) {
        try {
            URL url1 = new URL(url);
            return hostname.equals(url1.getHost())
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        } catch (MalformedURLException ignore) {
            return false;
        }
    }

    public static OkHttpClient createClient(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        addHostnameVerifier(builder, url);
        // Unlike CgiRetrofitFactory, logging here does not depend on Log.isLoggingEnabled.
        builder.addInterceptor(NetworkUtils.getLoggingInterceptor());
        return builder.build();
    }

    private static void addHostnameVerifier(OkHttpClient.Builder builder, String url) {
        builder.hostnameVerifier((hostname, session) -> verifyHostname(hostname, session, url));
    }
}
