package com.zenvalin.mobile_sdk.camera_core.auth;

/** Supplies the OAuth access token that the SDK sends to the cloud and the camera streams. */
public interface AccessTokenProvider {

    /** The current access token, or null/empty when the user is not logged in. */
    String getAccessToken();
}
