/*
 * Implements CameraService over the doorbell's CGI API: the constructors build the Retrofit proxy
 * once, and each method turns one HTTP call into an RxJava Single or Completable. The WLan config
 * read and the Wi-Fi scan use the RxJava2 adapter and move the blocking request onto the io
 * scheduler. Interface listing and Wi-Fi setup wrap a Retrofit Call callback by hand. Replies are
 * text that CgiParser splits into per-entry strings for the model parsers.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi;

import com.zenvalin.mobile_sdk.doorbell.model.CgiParser;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi;
import com.zenvalin.mobile_sdk.doorbell.network.CameraService;
import com.zenvalin.mobile_sdk.doorbell.network.cgi.retrofit.CgiRetrofitFactory;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CameraServiceRetroImpl implements CameraService {
    private static final String DEFAULT_BASE_URL = "http://192.168.3.10:80";
    /**
     * Group 1 captures the numeric index and group 2 the rest of the line; CgiParser.parseArray
     * uses these to split a reply into entries.
     */
    private static final Pattern NETWORK_INTERFACE_PATTERN = Pattern.compile("netInterface\\[([0-9]+)](.*)");
    private static final Pattern VISIBLE_WIFI_PATTERN = Pattern.compile("wlanDevice\\[([0-9]+)](.*)");

    private final CameraServiceApi _api;

    /**
     * Talks to the doorbell at its setup address, http://192.168.3.10:80.
     */
    public CameraServiceRetroImpl(String username, String password) {
        this(DEFAULT_BASE_URL, username, password);
    }

    /**
     * Every call goes to baseUrl, and the credentials are passed to CgiRetrofitFactory.
     */
    public CameraServiceRetroImpl(String baseUrl, String username, String password) {
        // Built once per instance, so every call through _api shares one OkHttp client carrying
        // these credentials.
        Retrofit retrofit = CgiRetrofitFactory.getRetrofit(baseUrl, username, password);
        _api = retrofit.create(CameraServiceApi.class);
    }

    @Override
    public Single<String> getConnectedWifi() {
        // The adapter from RxJava2CallAdapterFactory.create() runs the request on the subscribing
        // thread, so subscribeOn(io) keeps it off the caller's thread; the raw body text is
        // returned unparsed.
        return _api.getWlanConfig()
                .subscribeOn(Schedulers.io())
                .map(ResponseBody::string);
    }

    @Override
    public Single<List<DoorbellNetworkInterface>> getNetworkInterfaces() {
        return Single.create(emitter ->
            _api.getNetworkInterfaces().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        List<DoorbellNetworkInterface> networkInterfaces = new ArrayList<>();
                        // Retrofit leaves body() null for non-2xx replies, so an error status
                        // surfaces as "Response is null" rather than as an empty list.
                        if (response.body() != null) {
                            List<String> networkInterfacesInput = CgiParser.parseArray(response.body().string(), NETWORK_INTERFACE_PATTERN);
                            for (String input : networkInterfacesInput) {
                                DoorbellNetworkInterface networkInterface = DoorbellNetworkInterface.parseInput(input);
                                networkInterfaces.add(networkInterface);
                            }

                            // An emitter disposed before the reply arrives gets nothing, and
                            // calling onError after disposal would instead reach the RxJava global
                            // error handler.
                            if (!emitter.isDisposed()) {
                                emitter.onSuccess(networkInterfaces);
                            }
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(new IllegalStateException("Response is null"));
                        }
                    } catch (IOException ex) {
                        // Reading the body with string() can throw; the error goes downstream
                        // rather than out of the callback.
                        if (!emitter.isDisposed()) {
                            emitter.onError(ex);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(t);
                    }
                }
            })
        );
    }

    @Override
    public Single<List<DoorbellVisibleWifi>> scanAvailableNetworks() {
        return _api.scanAvailableNetworks()
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // string() reads the whole body and closes it, and an IOException here is
                    // delivered through onError by map.
                    String output = response.string();
                    List<DoorbellVisibleWifi> networks = new ArrayList<>();
                    List<String> networksInput = CgiParser.parseArray(output, VISIBLE_WIFI_PATTERN);
                    for (String networkInput : networksInput) {
                        // Each entry string becomes one DoorbellVisibleWifi, in the order
                        // CgiParser returns them.
                        DoorbellVisibleWifi wifi = DoorbellVisibleWifi.parseInput(networkInput);
                        networks.add(wifi);
                    }
                    return networks;
                });
    }

    @Override
    public Completable setNetworkInterfaces(WifiNetwork network) {
        // Completes on a successful HTTP response. Error statuses and transport failures reach
        // onError.
        return Completable.create(emitter -> _api
                .setNetworkConfig(network.getEssid(), network.getEncryption(), network.getPassword())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Checked once ahead of both branches, so neither completion nor error
                        // reaches a disposed observer.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            emitter.onComplete();
                        } else {
                            // Only the status code is kept, so a 401 status yields "HTTP 401", and
                            // the error body is not read.
                            emitter.onError(new IllegalStateException("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(t);
                        }
                    }
                })
        );
    }
}
