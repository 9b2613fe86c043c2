package com.zenvalin.mobile_sdk.wizard;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/** Told how adding a camera to the account ended; called on a background thread. */
public interface CameraWizardListener {

    void onAdded(long cameraId);

    /** device is the one being added, or null when it was added by MAC address. */
    void onError(Device device, MobileSdkError error);
}
