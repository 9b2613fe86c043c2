package network;

import auth.AuthType;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import f.o0_2;

import interceptor.AuthorizationInterceptor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static void applyAuthorization(AuthType authType, OkHttpClient.Builder builder) {
        builder.a(new AuthorizationInterceptor(authType));
    }

    /**
     * Restricts connections to the host of baseUrl. Any other host is rejected even when its
     * certificate is valid.
     */
    public static void setHostnameVerifier(OkHttpClient.Builder builder, @o0_2 String baseUrl) {
        builder.hostnameVerifier((hostname, sslSession) -> {
            boolean ret = false;
            try {
                String trustedHostString = new URL(baseUrl).getHost();
                // Only the base URL's host is accepted, and its certificate must still match it
                ret = hostname.equals(trustedHostString)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            } catch (MalformedURLException e) {
                // baseUrl is parsed inside the verifier, so an unparsable URL rejects every host
                // at handshake time instead of failing in createClient.
                ret = false;
            }
            return ret;
        });
    }

    /**
     * The same timeoutMillis is passed to all three timeout setters on the builder.
     */
    public static OkHttpClient createClient(String baseUrl, AuthType authType, long timeoutMillis, boolean enableLogging) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .i(timeoutMillis, TimeUnit.MILLISECONDS)
                .J(timeoutMillis, TimeUnit.MILLISECONDS)
                .C(timeoutMillis, TimeUnit.MILLISECONDS);

        setHostnameVerifier(builder, baseUrl);

        applyAuthorization(authType, builder);

        if (enableLogging) {
            builder.a(NetworkUtils.getLoggingInterceptor());
        }

        // Called last, after the verifier, authorization and logging are set; it returns the
        // builder unchanged.
        applyCustomizations(builder);

        return builder.build();
    }

    public static OkHttpClient.Builder applyCustomizations(OkHttpClient.Builder builder) {
        return builder;
    }
}
