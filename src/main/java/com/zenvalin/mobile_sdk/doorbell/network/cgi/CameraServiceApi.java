/*
 * Retrofit declaration of the doorbell's CGI endpoints, resolved against the base URL given to
 * CgiRetrofitFactory; Single methods run through the RxJava2 call adapter, and Call methods are
 * enqueued by CameraServiceRetroImpl.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CameraServiceApi {
    //Network activity
    @GET("cgi-bin/configManager.cgi?action=getConfig&name=Network")
    Single<ResponseBody> getNetworkConfig();

    @GET("cgi-bin/netApp.cgi?action=getInterfaces")
    Call<ResponseBody> getNetworkInterfaces();

    @GET("cgi-bin/configManager.cgi?action=getConfig&name=WLan")
    Single<ResponseBody> getWlanConfig();

    @GET("cgi-bin/wlan.cgi?action=scanWlanDevices")
    Single<ResponseBody> scanAvailableNetworks();

    /**
     * The fixed WLan flags stay in the path, and Retrofit appends the SSID, encryption and key as
     * URL-encoded query parameters.
     */
    @POST("cgi-bin/configManager.cgi?action=setConfig&WLan.eth2.Enable=true&WLan.eth2.LinkEnable=true&WLan.eth2.KeyFlag=true&WLan.eth2.ConnectEnable=true")
    Call<ResponseBody> setNetworkConfig(@Query("WLan.eth2.SSID") String wlanSsid, @Query("WLan.eth2.Encryption") String wlanEncryption, @Query("WLan.eth2.Keys[0]") String wlanPassword);
}
