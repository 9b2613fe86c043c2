package controller;

import com.norlenex.nubo.application.M2Application;

import contract.MicrophoneContract;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import logging.Logger2;

/** Reads a camera's microphone state from the cloud while the microphone screen is shown. */
public class StreamController {

    private static final String LOG_TAG = "StreamController";

    private final long cameraId;
    private Disposable request;

    public StreamController(long cameraId) {
        this.cameraId = cameraId;
    }

    /** Asks the cloud for the microphone state and reports it to the view on the main thread. */
    public void start(MicrophoneContract view) {
        stop();
        request = M2Application.getApiClient()
                .getVehicleApi()
                .getMicrophone(cameraId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        microphone -> view.onMicrophoneStateChanged(microphone.isEnabled()),
                        throwable -> {
                            Logger2.error(LOG_TAG, "getMicrophone()::Failed: " + throwable.getMessage());
                            view.showErrorDialog();
                        });
    }

    /** Drops a pending request, so no result reaches a view that is no longer shown. */
    public void stop() {
        if (request != null) {
            request.dispose();
            request = null;
        }
    }
}
