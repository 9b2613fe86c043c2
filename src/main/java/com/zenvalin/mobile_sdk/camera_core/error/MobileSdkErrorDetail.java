package com.zenvalin.mobile_sdk.camera_core.error;

import com.google.gson.annotations.SerializedName;

/** The JSON detail that an error message may carry. */
public class MobileSdkErrorDetail {
    @SerializedName("detail")
    public String detail;

    public String getDetail() {
        return detail;
    }
}
