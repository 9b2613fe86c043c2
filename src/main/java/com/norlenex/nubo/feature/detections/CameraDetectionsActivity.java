/*
 * Shows one switch row per detection type a camera supports and sends each switch change to the
 * detection repository. onCreate reads the camera id and a starting bit mask from the launching
 * intent. It then loads the camera's capabilities on an IO thread, and back on the main thread
 * applyDetectionCapabilities reveals and binds only the supported rows. Each bind step copies its
 * bit from the intent mask into the detectionMask field, so the field holds only bits for bound
 * types: sound 1, video 2, PIR 4, doorbell 8. Toggle callbacks update that field, refuse to clear
 * its last remaining bit, and post each change without waiting for the result.
 */
package com.norlenex.nubo.feature.detections;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import dialog.AlertDialogBuilder;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

import logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import detection.DetectionCapabilities;

public class CameraDetectionsActivity extends AppCompatActivity {
    public static final String LOG_TAG = "CameraDetectionsActivit";

    /**
     * Intent extra key for the starting detection bit mask; newIntent writes it and onCreate reads
     * it with a default of 0.
     */
    public static final String EXTRA_MASK = "MASK";

    /**
     * Holds the capabilities subscription started in onCreate so that onPause can cancel it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Camera to configure, read from the "CAMERA_ID" extra; it is -1 when the extra is absent, and
     * that value is passed on to both repositories as is.
     */
    public long cameraId;

    /**
     * Current bits for the bound rows. It starts at 0, is filled by the bind methods, and is
     * afterwards changed only by toggleDetection. It is never sent as a whole: each update passes
     * a single bit or its complement.
     */
    public int detectionMask = 0;

    /**
     * Last dialog built by showUnableToDisableDialog; it is null until then, which is why onPause
     * checks it.
     */
    public Dialog dialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the finishing transition uses the slide-to-right animations
        // instead of the default one.
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detections);

        findViewById(R.id.ic_back).setOnClickListener(this::onBackClicked);
        cameraId = getIntent().getLongExtra("CAMERA_ID", -1);

        // This local shadows the field, and the lambda below captures it; the field stays 0 until
        // the bind methods fill it from this value.
        int detectionMask = getIntent().getIntExtra(EXTRA_MASK, 0);

        SettingsButton rowVideoType = findViewById(R.id.row_video_type);
        SettingsButton rowPirType = findViewById(R.id.row_pir_type);
        SettingsButton rowSoundType = findViewById(R.id.row_sound_type);
        SettingsButton rowDoorbellType = findViewById(R.id.row_doorbell_type);
        View dividerVideo = findViewById(R.id.divider_video);
        View dividerPir = findViewById(R.id.divider_pir);
        View dividerSound = findViewById(R.id.divider_sound);

        // Capabilities are fetched on an IO thread and applied on the main thread because binding
        // touches views. On failure only a log line is written and no rows are bound.
        disposables.add(M2Application.getSubscriptionRepository()
                .getDetectionCapabilities(cameraId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detectionCapabilities -> applyDetectionCapabilities(detectionMask,
                                                                               rowVideoType,
                                                                               dividerVideo,
                                                                               rowPirType,
                                                                               dividerPir,
                                                                               rowSoundType,
                                                                               dividerSound,
                                                                               rowDoorbellType,
                                                                               detectionCapabilities),
                           throwable -> Logger2.error(LOG_TAG, "getDetectionCapabilities()::Failure", throwable)));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
        // clear() cancels a pending capabilities load, and leaves the container usable for later
        // adds. Updates are not held here, so they still reach the camera.
        disposables.clear();
    }

    /**
     * Binds rows in the fixed order video, PIR, sound, doorbell. Each divider is shown only when
     * some type further down that order is also supported, so the last visible row never gets a
     * divider below it. Example: video and sound supported, PIR and doorbell not: dividerVideo is
     * shown because sound follows, while dividerSound is left as laid out because doorbell is
     * absent.
     */
    private void applyDetectionCapabilities(int detectionMask,
                                            SettingsButton rowVideoType,
                                            View dividerVideo,
                                            SettingsButton rowPirType,
                                            View dividerPir,
                                            SettingsButton rowSoundType,
                                            View dividerSound,
                                            SettingsButton rowDoorbellType,
                                            DetectionCapabilities detectionCapabilities)
            throws Exception {
        // Computed once and passed to every bind call, so all bound rows share the same enabled
        // state.
        boolean singleDetectionPossible = isSingleDetection(detectionCapabilities);

        if (singleDetectionPossible)
            showSingleDetectionText();

        if (detectionCapabilities.isVideoMotionSupported()) {
            bindVideoRow(detectionMask, rowVideoType, singleDetectionPossible);
            if (detectionCapabilities.isInfraredSupported() || detectionCapabilities.isSoundSupported() || detectionCapabilities.hasDoorbellDetection())
                dividerVideo.setVisibility(View.VISIBLE);
        }

        if (detectionCapabilities.isInfraredSupported()) {
            bindPirRow(detectionMask, rowPirType, singleDetectionPossible);
            if (detectionCapabilities.isSoundSupported() || detectionCapabilities.hasDoorbellDetection())
                dividerPir.setVisibility(View.VISIBLE);
        }

        if (detectionCapabilities.isSoundSupported()) {
            bindSoundRow(detectionMask, rowSoundType, singleDetectionPossible);
            if (detectionCapabilities.hasDoorbellDetection())
                dividerSound.setVisibility(View.VISIBLE);
        }

        if (detectionCapabilities.hasDoorbellDetection())
            bindDoorbellRow(detectionMask, rowDoorbellType, singleDetectionPossible);
    }

    /**
     * Counts the four supported flags and returns true only for exactly one. With zero supported
     * types it returns false, no rows are bound and the hint text stays hidden.
     */
    public final boolean isSingleDetection(DetectionCapabilities detectionCapabilities) {
        int detectionCount = 0;

        if (detectionCapabilities.isSoundSupported())
            detectionCount++;
        if (detectionCapabilities.hasDoorbellDetection())
            detectionCount++;
        if (detectionCapabilities.isInfraredSupported())
            detectionCount++;
        if (detectionCapabilities.isVideoMotionSupported())
            detectionCount++;

        return detectionCount == 1;
    }

    public final void showSingleDetectionText() {
        findViewById(R.id.text_single_detection).setVisibility(View.VISIBLE);
    }

    /**
     * Reads bit 2 from the intent mask, ORs it into the field and shows the row. Example: intent
     * mask 6 (bits 2 and 4) gives a checked row and sets bit 2 in the field. The row is disabled
     * when video is the only supported type, so that single detection cannot be switched off here.
     */
    public final void bindVideoRow(int detectionMask, SettingsButton rowVideoType,
                                   boolean singleDetectionPossible) {
        boolean videoDetectionIsActive = ((detectionMask) & 2) == 2;

        this.detectionMask = this.detectionMask | (videoDetectionIsActive ? 2 : 0);

        rowVideoType.setSwitchChecked(videoDetectionIsActive);
        rowVideoType.setSwitchListener(this::onVideoToggled);
        rowVideoType.setVisibility(View.VISIBLE);

        rowVideoType.setEnabled(!singleDetectionPossible);
    }

    /**
     * Same steps as bindVideoRow, using bit 4.
     */
    public final void bindPirRow(int detectionMask, SettingsButton rowPirType,
                                 boolean singleDetectionPossible) {
        boolean pirDetectionIsActive = ((detectionMask) & 4) == 4;

        this.detectionMask = this.detectionMask | (pirDetectionIsActive ? 4 : 0);

        rowPirType.setSwitchChecked(pirDetectionIsActive);
        rowPirType.setSwitchListener(this::onPirToggled);
        rowPirType.setVisibility(View.VISIBLE);

        rowPirType.setEnabled(!singleDetectionPossible);
    }

    /**
     * Same steps as bindVideoRow, using bit 1.
     */
    public final void bindSoundRow(int detectionMask, SettingsButton rowSoundType,
                                   boolean singleDetectionPossible) {
        boolean soundDetectionIsActive = ((detectionMask) & 1) == 1;

        this.detectionMask = this.detectionMask | (soundDetectionIsActive ? 1 : 0);

        rowSoundType.setSwitchChecked(soundDetectionIsActive);
        rowSoundType.setSwitchListener(this::onSoundToggled);
        rowSoundType.setVisibility(View.VISIBLE);

        rowSoundType.setEnabled(!singleDetectionPossible);
    }

    /**
     * Same steps as bindVideoRow, using bit 8.
     */
    public final void bindDoorbellRow(int detectionMask, SettingsButton rowDoorbellType,
                                      boolean singleDetectionPossible) {
        boolean videoDetectionIsActive = ((detectionMask) & 8) == 8;

        this.detectionMask = this.detectionMask | (videoDetectionIsActive ? 8 : 0);

        rowDoorbellType.setSwitchChecked(videoDetectionIsActive);
        rowDoorbellType.setSwitchListener(this::onDoorbellToggled);
        rowDoorbellType.setVisibility(View.VISIBLE);

        rowDoorbellType.setEnabled(!singleDetectionPossible);
    }

    /**
     * Fires the repository call with no scheduler and without adding it to disposables. Success
     * and failure are only logged, and the switch is not changed back on failure.
     */
    public final void updateDetectionMask(int updatedDetectionMask) {
        M2Application.getDetectionRepository()
                .setLevel(cameraId, updatedDetectionMask)
                .subscribe(CameraDetectionsActivity::onUpdateSuccess, CameraDetectionsActivity::onUpdateFailure);
    }

    //region UI event callbacks
    private void onVideoToggled(CompoundButton v, boolean isChecked) {
        // Bit 2 is set when the switch is checked; its complement ~2 clears it when unchecked.
        toggleDetection(v, isChecked, 2, ~2);
    }

    private void onPirToggled(CompoundButton v, boolean isChecked) {
        toggleDetection(v, isChecked, 4, ~4);
    }

    private void onSoundToggled(CompoundButton v, boolean isChecked) {
        toggleDetection(v, isChecked, 1, ~1);
    }

    private void onDoorbellToggled(CompoundButton v, boolean isChecked) {
        toggleDetection(v, isChecked, 8, ~8);
    }

    // Refuses to turn off the last active detection and re-checks the switch instead.
    public final void toggleDetection(CompoundButton v, boolean isChecked, int isCheckedMask,
                                      int isNotCheckedMask) {
        // Checking always goes through: the bit is ORed into the field and the bit itself is sent.
        if (isChecked) {
            detectionMask |= isCheckedMask;
            updateDetectionMask(isCheckedMask);
        } else if ((detectionMask & isNotCheckedMask) != 0) {
            // Reached only when some other bound bit stays set. Example: with field 3 (sound and
            // video), unchecking video gives 3 & ~2 = 1, so the field becomes 1 and ~2 (-3) is
            // sent.
            detectionMask &= isNotCheckedMask;
            updateDetectionMask(isNotCheckedMask);
        } else {
            // Here the bit was the last one set. Example: with field 2, unchecking video gives 2 &
            // ~2 = 0. The field is left unchanged and the switch is set back to checked so that it
            // matches the field.
            showUnableToDisableDialog();
            v.setChecked(true);
        }
    }

    /**
     * Static, so the method references in updateDetectionMask capture no reference to the
     * activity.
     */
    public static void onUpdateSuccess() throws Exception {
        Logger2.info(LOG_TAG, "updateDetectionProperties()::Success");
    }

    public static void onUpdateFailure(Throwable throwable) throws Exception {
        Logger2.error(LOG_TAG, "updateDetectionProperties()::Failure", throwable);
    }

    public final void showUnableToDisableDialog() {
        // The dialog cannot be cancelled and has only the positive button, so it closes through
        // GotIt (which calls dismissDialog) or through onPause.
        dialog = new AlertDialogBuilder(this)
                .setTitle(getString(R.string.UnableToTurnOffAllDetections))
                .setMessage(getString(R.string.ByTurningOffAllDetectionsYourCameraWillNotDetectAnything))
                .setPositiveButton(getString(R.string.GotIt))
                .setOnPositiveClick(this::dismissDialog)
                .setCancelable(false)
                .withoutNegativeButton()
                .withoutCloseButton()
                .build();

        dialog.show();
    }

    /**
     * Relies on dialog already being assigned by showUnableToDisableDialog, the only place that
     * wires this callback.
     */
    private void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Routes the back icon through onBackPressed so it plays the same exit animation.
     */
    private void onBackClicked(View v) {onBackPressed();}
    //endregion

    public static Intent newIntent(Context context, long cameraId, int detectionMask) {
        // These extra keys must match the ones onCreate reads.
        Intent intent = new Intent(context, CameraDetectionsActivity.class);
        intent.putExtra("CAMERA_ID", cameraId);
        intent.putExtra(EXTRA_MASK, detectionMask);
        return intent;
    }
}
