package network;

import android.net.Uri;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import java.util.concurrent.TimeUnit;

import auth.AuthHeaders;
import auth.AuthType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp clients for the REST stacks: one timeout for connect, read and write, the Authorization
 * header of the given type on every request, and only the base URL's host accepted.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    public static OkHttpClient createClient(String baseUrl, AuthType authType, long timeoutMs, boolean logging) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .hostnameVerifier(NetworkUtils.getHostnameVerifier(Uri.parse(baseUrl).getHost()))
                .addInterceptor(chain -> {
                    String authorization = AuthHeaders.create(authType);
                    Request request = chain.request();
                    if (authorization != null && request.header(AuthHeaders.AUTHORIZATION) == null) {
                        request = request.newBuilder().header(AuthHeaders.AUTHORIZATION, authorization).build();
                    }
                    return chain.proceed(request);
                });
        if (logging) {
            builder.addInterceptor(NetworkUtils.getLoggingInterceptor());
        }
        return builder.build();
    }
}
