/*
 * Turns a manual camera search into an RxJava Single. A device found at the searched address
 * succeeds it and a search error fails it. Only these two sniffer callbacks are overridden, and
 * nothing is emitted once the subscriber has disposed.
 */
package com.norlenex.nubo.feature.setup.cloud_camera;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

import io.reactivex.SingleEmitter;

import camerasearch.SnifferAdapter;

public class SniffEmitterListener extends SnifferAdapter {

    private final WizardCameraActivity activity;
    private final SingleEmitter emitter;

    public SniffEmitterListener(final WizardCameraActivity activity, final SingleEmitter emitter) {
        super();
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onError(MobileSdkError error) {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        }
    }

    @Override
    public void onFoundManually(Device device) {
        if (!emitter.isDisposed()) {
            // A Single takes only one terminal signal, so later finds after the first success have
            // no effect.
            emitter.onSuccess(device);
        }
    }
}
