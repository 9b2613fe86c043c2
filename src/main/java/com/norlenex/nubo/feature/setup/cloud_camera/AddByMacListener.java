/*
 * Turns the camera wizard's add-by-MAC callbacks into an RxJava Completable. A successful add
 * completes the emitter, and an SDK error fails it with that error. After the subscriber has
 * disposed, each callback only logs a warning.
 */
package com.norlenex.nubo.feature.setup.cloud_camera;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.wizard.CameraWizardListener;

import logging.Logger2;

import io.reactivex.CompletableEmitter;

public class AddByMacListener implements CameraWizardListener {

    private final CompletableEmitter emitter;
    private final WizardCameraActivity activity;

    public AddByMacListener(final WizardCameraActivity activity, final CompletableEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onAdded(long cameraId) {
        // The camera id is dropped, because the Completable only signals that adding finished; the
        // activity reads its state elsewhere.
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        } else {
            Logger2.warn("WizardCameraActivity", "addCameraByMac()::Disposed");
        }
    }

    @Override
    public void onError(Device device, MobileSdkError error) {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        } else {
            Logger2.warn("WizardCameraActivity", "onError()::Disposed");
        }
    }
}
