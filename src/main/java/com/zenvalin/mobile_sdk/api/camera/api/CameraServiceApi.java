/*
 * Declares the Retrofit endpoints called on a camera over HTTP: a device type query, two XML
 * device descriptions at different paths, and a configuration write. The plain calls return a Call
 * of the raw body. The XML calls return a Single parsed into UpnpDeviceDescription.
 */
package com.zenvalin.mobile_sdk.api.camera.api;

import com.zenvalin.mobile_sdk.api.camera.model.UpnpDeviceDescription;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CameraServiceApi {
    @GET("cgi-bin/magicBox.cgi?action=getDeviceType")
    Call<ResponseBody> getDeviceType();

    @GET("/upnpdevicedesc.xml")
    Single<UpnpDeviceDescription> getUpnpAlibiDeviceDescription();

    @GET("/upnp_device_desc.xml")
    Single<UpnpDeviceDescription> getUpnpDeviceDescription();

    /**
     * The fixed settings sit in the path, and Retrofit appends each annotated argument as a
     * further query parameter.
     */
    @POST("cgi-bin/configManager.cgi?action=setConfig&panasonic.Kind1.Kind=1&panasonic.Kind1.NextKind=2&panasonic.Kind1.RHttpEnable=1&panasonic.Kind1.RKeepTime=60000&panasonic.Kind1.RRetryCount=3&panasonic.Kind1.RSaveEnable=0")
    Call<ResponseBody> setPnpSettings(
            @Query("panasonic.Kind1.RFileName") String fileName,
            @Query("panasonic.Kind1.RHttpHost") String serverIp,
            @Query("panasonic.Kind1.RHttpPort") int serverPort,
            @Query("panasonic.Kind1.RHttpMode") int upnpSendMode,
            @Query("panasonic.Kind1.RID") long userId,
            @Query("panasonic.Kind1.RPassword") String password,
            @Query("panasonic.Kind1.RRetryTime") int retryTime
    );
}
