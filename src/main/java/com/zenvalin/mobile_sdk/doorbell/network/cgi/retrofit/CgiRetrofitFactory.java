/*
 * Builds a Retrofit instance for the doorbell CGI API on a fresh OkHttp client with digest
 * authentication, a hostname verifier tied to the base URL's host, and RxJava2 call adaptation.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi.retrofit;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CgiRetrofitFactory {
    private static String getHostName(String baseUrl) {
        try {
            return new URL(baseUrl).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public static Retrofit getRetrofit(@NonNull String baseUrl, @NonNull String username, @NonNull String password) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl);

        // OkHttp asks the authenticator only after a 401 challenge, so the credentials go out on
        // the retried request.
        OkHttpClient.Builder builderClient = new OkHttpClient().newBuilder()
                .authenticator(new DigestAuthenticator(username, password))
                .hostnameVerifier(NetworkUtils.getHostnameVerifier(getHostName(baseUrl)));

        if (Log.isLoggingEnabled()) {
            builderClient.addInterceptor(NetworkUtils.getLoggingInterceptor());
        }
        builder.client(builderClient.build());
        return builder.build();
    }
}
