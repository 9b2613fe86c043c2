package com.zenvalin.mobile_sdk.network_provider.error;

import com.google.gson.annotations.SerializedName;

/** The JSON error body of a failed server request. */
public class RequestError {
    @SerializedName("code")
    public Integer code;
    @SerializedName("title")
    public String title;

    public Integer getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
