package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

/** The cloud's answer to adding a camera: the new camera's id. */
public class AddedCamera {

    @SerializedName("id")
    public long id;
}
