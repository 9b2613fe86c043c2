/*
 * Builds a Retrofit CameraService for a camera reached over a specific Android Network. Each
 * getCameraService call assembles a new OkHttp client whose TLS trust comes from an in-memory key
 * store holding one certificate, whose host name check requires the base URL's host, and whose DNS
 * lookups go through the given Network. The client also bypasses any proxy and sends the client
 * secret on every request. The base URL and certificate are fixed at construction, and everything
 * else is rebuilt per call.
 */
package com.zenvalin.mobile_sdk.nubo.network.api;

import android.content.Context;
import android.net.Network;

import com.zenvalin.mobile_sdk.R;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the CameraService for the device at the base URL (DEVICE_BASE_URL by default), reached over the given Network, with
 * a trust store holding only the camera's certificate (the bundled one unless the caller gives one).
 */
public class ServiceClientImpl implements ServiceClient {
    private static final String CERTIFICATE_ALIAS = "ca";
    private static final String DEVICE_BASE_URL = "https://192.168.200.1";
    private static final String TAG = "ServiceClientImpl";
    /**
     * Milliseconds, used for connect, read and write: 120 seconds each.
     */
    private static final int TIMEOUT = 120_000;
    private static final String TLS = "TLS";
    private static final String X_CLIENT_SECRET = "X-ClientSecret";

    private final String _baseUrl;
    private final Certificate _certificate;

    /** Talks to the camera at its access-point address, DEVICE_BASE_URL, trusting the bundled certificate. */
    public ServiceClientImpl() {
        this(DEVICE_BASE_URL, null);
    }

    /**
     * Talks to the camera at baseUrl, trusting only certificate (the bundled one when null); the
     * host of baseUrl must be the one the camera's certificate is made for.
     */
    public ServiceClientImpl(String baseUrl, Certificate certificate) {
        _baseUrl = baseUrl;
        _certificate = certificate;
    }

    /**
     * Both headers are appended with addHeader, so any values already on the request stay
     * alongside them.
     */
    @NonNull
    private Response addHeaderToRequest(Interceptor.Chain chain, String key, String value) throws IOException {
        Request.Builder newBuilder = chain.request().newBuilder();
        newBuilder.addHeader("Accept", "*/*");
        newBuilder.addHeader(key, value);
        return chain.proceed(newBuilder.build());
    }

    /**
     * The certificate given to the constructor, else the bundled one; null if the raw resource
     * does not parse as an X.509 certificate. The stream is closed in either case.
     */
    private Certificate getCertificate(Context context) {
        if (_certificate != null) {
            return _certificate;
        }
        InputStream resourceAsStream = null;
        Certificate certificate = null;

        try {
            resourceAsStream = context.getResources().openRawResource(R.raw.nubo_cam);
            CertificateFactory instance = CertificateFactory.getInstance("X.509");
            certificate = instance.generateCertificate(resourceAsStream);
        } catch (CertificateException e) {
            Log.e(TAG, "getCertificate: ", e);
        }

        try {
            if (resourceAsStream != null) {
                resourceAsStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "getCertificate: ", e);
        }
        return certificate;
    }

    /**
     * An unparseable base URL yields "", which the host name verifier then matches against no real
     * host.
     */
    @NonNull
    private String getHostName() {
        try {
            return new URL(_baseUrl).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * An in-memory store, loaded with null so it starts empty, holds the camera's certificate under
     * the alias "ca". It is null only when the store type cannot be created.
     */
    private KeyStore getKeyStore(Context context) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry(CERTIFICATE_ALIAS, getCertificate(context));
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            Log.e(TAG, "getKeyStore: ", e);
            return keyStore;
        }
        return keyStore;
    }

    /**
     * getSocketFactory and getTrustManager each build their own key store from the same
     * certificate, so both trust the same single entry; NO_PROXY sends traffic straight to the
     * camera.
     */
    @NonNull
    private OkHttpClient getOkHttpClientForCamera(Context context, Network network, String clientSecret) {
        // the three client timeouts, all TIMEOUT milliseconds
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        builder.addInterceptor(chain -> addHeaderToRequest(chain, X_CLIENT_SECRET, clientSecret))
                .sslSocketFactory(getSocketFactory(context), getTrustManager(context))
                .proxy(Proxy.NO_PROXY)
                .dns(new NetworkDns(network))
                .hostnameVerifier(NetworkUtils.getHostnameVerifier(getHostName()));
        if (Log.isLoggingEnabled()) {
            builder.addInterceptor(NetworkUtils.getLoggingInterceptor());
        }
        return builder.build();
    }

    /**
     * createAsync makes calls run through OkHttp's asynchronous enqueue instead of blocking the
     * subscribing thread; Gson converts request and response bodies.
     */
    @NonNull
    private Retrofit getRetrofitForCamera(Context context, Network network, String clientSecret) {
        return new Retrofit.Builder()
                .baseUrl(_baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .client(getOkHttpClientForCamera(context, network, clientSecret))
                .build();
    }

    /**
     * The SSL context gets no key managers, so no client certificate is offered, and the default
     * random source; any failure is logged and yields null.
     */
    private SSLSocketFactory getSocketFactory(Context context) {
        try {
            KeyStore keyStore = getKeyStore(context);
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance.init(keyStore);
            TrustManager[] trustManagers = instance.getTrustManagers();
            SSLContext instance2 = SSLContext.getInstance(TLS);
            instance2.init(null, trustManagers, null);
            return instance2.getSocketFactory();
        } catch (Exception e) {
            Log.e(TAG, "getSocketFactory: ", e);
            return null;
        }
    }

    private X509TrustManager getTrustManager(Context context) {
        try {
            KeyStore keyStore = getKeyStore(context);
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance.init(keyStore);

            // The first manager from the factory is taken as the X.509 manager that OkHttp's
            // sslSocketFactory needs next to the socket factory built from the same key store.
            return (X509TrustManager) instance.getTrustManagers()[0];
        } catch (Exception e) {
            Log.e(TAG, "getTrustManager: ", e);
            return null;
        }
    }

    @Override
    public CameraService getCameraService(Context context, Network network, String clientSecret) {
        // Nothing is cached: each call reads the certificate and builds a client and a Retrofit
        // anew, so a changed Network or secret only needs another call.
        return getRetrofitForCamera(context, network, clientSecret).create(CameraService.class);
    }

    /**
     * Resolves host names on a chosen Network, so requests reach the camera on that network even
     * when it is not the default one; a null Network falls back to the system resolver. The
     * private constructor means only ServiceClientImpl creates instances.
     */
    public static class NetworkDns implements Dns {
        private Network _network;

        private NetworkDns(Network network) {
            _network = network;
        }

        @Override
        @NonNull
        public List<InetAddress> lookup(@NonNull String str) throws UnknownHostException {
            Network network = _network;
            if (network != null) {
                return Arrays.asList(network.getAllByName(str));
            }
            return Dns.SYSTEM.lookup(str);
        }
    }
}
