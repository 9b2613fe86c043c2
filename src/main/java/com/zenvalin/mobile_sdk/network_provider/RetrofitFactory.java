/*
 * Builds a Retrofit instance for a base URL: the scalars converter plus an XML or JSON converter
 * chosen by content type, RxJava 2 call adapters, and an OkHttp client that sets the Accept,
 * Authorization and Content-Type headers, accepts only the base URL's host, and applies the
 * timeout in seconds to connecting and reading. Each call builds a new client; nothing is cached.
 */
package com.zenvalin.mobile_sdk.network_provider;

import android.text.TextUtils;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitFactory {

    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_XML = "application/xml";
    private static final String ACCEPT = "Accept";
    private static final String AUTHORIZATION = "Authorization";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String WILD_CARD = "*/*";

    /**
     * Gives "" for a malformed URL; because the verifier compares host names exactly, no non-empty
     * host passes then.
     */
    private static String getHostName(String baseUrl) {
        try {
            URL url = new URL(baseUrl);
            return url.getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public static Retrofit getRetrofit(final String baseUrl,
                                       final String authorization,
                                       final String contentType,
                                       long requestTimeout) {

        // Checked first, so a null or empty URL fails here with a plain message instead of inside
        // Retrofit.Builder.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl cannot be null or empty");
        }

        // Retrofit asks converters in the order added, so the scalars converter handles String and
        // primitive bodies ahead of the XML or JSON converter added below.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl);

        // The empty check keeps a null contentType out of the switch; any type other than the two
        // constants gets no object converter.
        if (!TextUtils.isEmpty(contentType)) {
            switch (contentType) {
                case APPLICATION_XML:
                    builder.addConverterFactory(SimpleXmlConverterFactory.create());
                    break;

                case APPLICATION_JSON:
                    builder.addConverterFactory(GsonConverterFactory.create());
                    break;

                default:
                    break;
            }
        }

        // header interceptor, host name check and both timeouts in seconds
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
                .addInterceptor(new HeaderInterceptor(authorization, contentType))
                .hostnameVerifier(NetworkUtils.getHostnameVerifier(getHostName(baseUrl)))
                .connectTimeout(requestTimeout, TimeUnit.SECONDS)
                .readTimeout(requestTimeout, TimeUnit.SECONDS);

        // Added after the header interceptor, so it sees the headers already set.
        if (Log.isLoggingEnabled()) {
            clientBuilder.addInterceptor(NetworkUtils.getLoggingInterceptor());
        }
        builder.client(clientBuilder.build());

        return builder.build();
    }

    public static class HeaderInterceptor implements Interceptor {

        private final String _authorization;
        private final String _contentType;

        public HeaderInterceptor(String authorization, String contentType) {
            _authorization = authorization;
            _contentType = contentType;
        }

        @Override
        @NonNull
        public Response intercept(@NonNull Chain chain)
                throws IOException {

            Request original = chain.request();
            // Request customization: add request headers
            Request.Builder builder = original.newBuilder()
                    .header(ACCEPT, WILD_CARD);

            if (!TextUtils.isEmpty(_authorization)) {
                builder.header(AUTHORIZATION, _authorization);
            }

            if (!TextUtils.isEmpty(_contentType)) {
                builder.header(CONTENT_TYPE, _contentType);
            }
            return chain.proceed(builder.build());
        }
    }
}
