package com.zenvalin.mobile_sdk.sniffer;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/** Told what a camera search found; called on a background thread. */
public interface CameraSnifferListener {

    void onError(MobileSdkError error);

    /** The camera at the address the user entered answered and was identified. */
    void onFoundManually(Device device);
}
