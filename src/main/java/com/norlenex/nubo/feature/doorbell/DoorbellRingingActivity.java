/*
 * Rings the phone's default ringtone for a doorbell call, which then times out, is declined or is
 * answered; answering marks the camera as in a call, takes it from the camera store (or fetches
 * it) and shows it in a live-view dialog whose dismissal ends the screen. One main-thread handler
 * carries both the ring timeout and the talk poll. onDestroy stops the ringtone, drops pending
 * posts and subscriptions, and clears the in-call mark.
 */
package com.norlenex.nubo.feature.doorbell;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.push.ActionClickedReceiver;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import app.camera2.Camera;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;
import ui.liveplayer.LivePlayDialog;

/** The doorbell ringing screen: shows the ringing camera with answer and decline; answering opens its live view. */
public class DoorbellRingingActivity extends BaseTrackedActivity {

    public static final String TAG = "DoorbellRingingActivity";

    public static final String EXTRA_CAMERA_ID = "CAMERA_ID";
    public static final String EXTRA_CAMERA_NAME = "CAMERA_NAME";
    public static final String EXTRA_ANSWER = "ANSWER";
    public static final String EXTRA_TALK = "TALK";

    /** The screen rings as long as the call notification does, then closes as a missed call. */
    public static final long RING_TIMEOUT_MS = 30000L;
    public static final long TALK_POLL_INTERVAL_MS = 100L;

    /**
     * Runs on the main looper, so the finish and the live-dialog checks it posts run on the UI
     * thread; stopRinging clears every post on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CompositeDisposable disposables = new CompositeDisposable();

    public long cameraId;
    public String cameraName;
    public boolean talk;
    /**
     * Set once by answer; it stops a second answer and tells onDestroy to clear the in-call mark.
     */
    public boolean answered;
    public Ringtone ringtone;
    public LivePlayDialog liveDialog;

    /**
     * @param answer open the live view at once instead of ringing
     * @param talk   start talking to the door once the live view plays
     */
    public static Bundle createCallArguments(long cameraId, String cameraName, boolean answer, boolean talk) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CAMERA_ID, cameraId);
        bundle.putString(EXTRA_CAMERA_NAME, cameraName);
        bundle.putBoolean(EXTRA_ANSWER, answer);
        bundle.putBoolean(EXTRA_TALK, talk);
        return bundle;
    }

    public static Intent createIntent(Context context, long cameraId, String cameraName, boolean answer, boolean talk) {
        Intent intent = new Intent(context, DoorbellRingingActivity.class);
        intent.putExtras(createCallArguments(cameraId, cameraName, answer, talk));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_ringing);

        Intent intent = getIntent();
        // -1 when the extra is absent.
        cameraId = intent.getLongExtra(EXTRA_CAMERA_ID, -1L);
        cameraName = intent.getStringExtra(EXTRA_CAMERA_NAME);
        talk = intent.getBooleanExtra(EXTRA_TALK, false);

        // Opened from a call notification: the notification's part of the call ends here.
        if (intent.hasExtra(ActionClickedReceiver.EXTRA_NOTIFICATION_ID)) {
            ActionClickedReceiver.dismissCall(this, intent.getIntExtra(ActionClickedReceiver.EXTRA_NOTIFICATION_ID, -1));
        }

        ((TextView) findViewById(R.id.doorbell_camera_name)).setText(cameraName);
        findViewById(R.id.doorbell_answer).setOnClickListener(v -> answer());
        findViewById(R.id.doorbell_decline).setOnClickListener(v -> decline());

        // With the answer extra the ringtone never starts and the live view opens at once.
        if (intent.getBooleanExtra(EXTRA_ANSWER, false)) {
            answer();
        } else {
            startRinging();
        }
    }

    @Override
    protected void onDestroy() {
        stopRinging();
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        if (liveDialog != null && liveDialog.isShowing()) {
            // The listener is removed first so that dismissing here does not call finish again on
            // a screen already being destroyed.
            liveDialog.setOnDismissListener(null);
            liveDialog.dismiss();
        }
        if (answered) {
            // Undoes the setNotify(true) of answer, so rings from this camera show again after the
            // call.
            M2Application.getNotificationRepository().setNotify(cameraId, false);
        }
        super.onDestroy();
    }

    public final void startRinging() {
        Logger2.info(TAG, "startRinging()::" + cameraId + "::" + cameraName);
        ringtone = RingtoneManager.getRingtone(this,
                RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
        // getRingtone may return null; the timeout is posted either way, so a silent screen still
        // closes after RING_TIMEOUT_MS.
        if (ringtone != null) {
            ringtone.play();
        }
        handler.postDelayed(this::finish, RING_TIMEOUT_MS);
    }

    public final void stopRinging() {
        // Removing every callback cancels the pending timeout, which is what keeps an answered
        // call from closing after 30 s.
        handler.removeCallbacksAndMessages(null);
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /** Marks the camera as in a call, so further rings from it are not shown, and opens its live view. */
    public final void answer() {
        // Both the button and the answer extra lead here, and taps can repeat, so only the first
        // call goes on.
        if (answered) {
            return;
        }
        Logger2.info(TAG, "answer()::" + cameraId);
        stopRinging();
        answered = true;
        M2Application.getNotificationRepository().setNotify(cameraId, true);

        Camera camera = M2Application.getCameraStore().getCamera(cameraId);
        if (camera != null) {
            openLiveView(camera);
        } else {
            // A camera not yet in the store is fetched; success opens the live view and failure
            // closes the screen with a toast.
            disposables.add(M2Application.getCameraStore().fetchDevice(cameraId)
                    .subscribe(this::openLiveView, this::onCameraError));
        }
    }

    public final void decline() {
        Logger2.info(TAG, "decline()::" + cameraId);
        stopRinging();
        finish();
    }

    /** Opened as the dashboard opens it; the call ends when the live view closes. */
    public final void openLiveView(Camera camera) {
        // The fetch can finish after a decline or the timeout; no dialog is shown on a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        liveDialog = new LivePlayDialog(this, camera);
        liveDialog.show();
        liveDialog.setOnDismissListener(this::onLiveViewDismissed);
        if (talk) {
            startTalkWhenPlaying();
        }
    }

    private void onLiveViewDismissed(DialogInterface dialog) {
        finish();
    }

    private void onCameraError(Throwable throwable) {
        Logger2.exception(TAG, "answer()::Failed to load camera " + cameraId, throwable);
        Toast.makeText(this, R.string.SomethingWentWrong, Toast.LENGTH_LONG).show();
        finish();
    }

    /** Talking needs the stream, so it starts once the live view reports playing. */
    public final void startTalkWhenPlaying() {
        // Polling stops on its own once the dialog is closed or gone.
        if (liveDialog == null || !liveDialog.isShowing()) {
            return;
        }
        if (liveDialog.isPlaying()) {
            liveDialog.onTalkToggled();
        } else {
            // Checks every 100 ms: a stream that starts playing 250 ms in is caught by the check
            // at 300 ms, which toggles talk on.
            handler.postDelayed(this::startTalkWhenPlaying, TALK_POLL_INTERVAL_MS);
        }
    }
}
