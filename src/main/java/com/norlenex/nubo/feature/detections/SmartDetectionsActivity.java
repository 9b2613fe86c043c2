/*
 * Lets the user turn smart detection on or off for one camera and, while it is on, choose between
 * person and object detection. onCreate reads the camera id and a bit mask from the intent. Bit 16
 * sets the switch and the visibility of the detection-type container and its two info texts, and
 * bit 32 selects the person radio, otherwise object. Each change is sent straight to the detection
 * repository as a single value: 16 or -17 for the switch and 32 or -33 for the type, where -17
 * equals ~16 and -33 equals ~32. No mask is kept after onCreate.
 */
package com.norlenex.nubo.feature.detections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

import logging.Logger2;

import io.reactivex.disposables.CompositeDisposable;

public class SmartDetectionsActivity extends AppCompatActivity {
    public static final String LOG_TAG = "SmartDetectionsActivity";

    /**
     * Key for the bit mask extra, the same text as in CameraDetectionsActivity. It is read with a
     * default of 0, which shows smart detection off and object selected.
     */
    public static final String EXTRA_MASK = "MASK";

    public final CompositeDisposable disposables = new CompositeDisposable();

    public long cameraId;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_detections);

        findViewById(R.id.ic_back).setOnClickListener(this::onBackClicked);
        // It is -1 when the extra is absent, and that value is passed to the repository unchanged.
        cameraId = getIntent().getLongExtra("CAMERA_ID", -1);

        int detectionMask = getIntent().getIntExtra(EXTRA_MASK, 0);

        bindSmartDetectionRow(detectionMask);

        // The radio state comes only from the intent mask; later choices are not written back into
        // any mask.
        if ((detectionMask & 32) == 32)
            ((RadioButton) findViewById(R.id.radio_person)).setChecked(true);
        else
            ((RadioButton) findViewById(R.id.radio_object)).setChecked(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    public final void bindSmartDetectionRow(int detectionMask) {
        // The views start in the state that matches bit 16, so they agree with the switch before
        // any toggle.
        boolean smartDetectionsActive = ((detectionMask) & 16) == 16;
        View detectionContainer = findViewById(R.id.container_detection_types);
        TextView text_smart_detections_info = findViewById(R.id.text_smart_detections_info);
        TextView text_person_detection_info = findViewById(R.id.text_person_detection_info);

        detectionContainer.setVisibility(smartDetectionsActive ? View.VISIBLE : View.GONE);
        text_smart_detections_info.setVisibility(smartDetectionsActive ? View.VISIBLE : View.GONE);
        text_person_detection_info.setVisibility(smartDetectionsActive ? View.VISIBLE : View.GONE);

        SettingsButton rowSmartDetectionsButton = findViewById(R.id.row_smart_detections_switch);
        rowSmartDetectionsButton.setSwitchChecked(smartDetectionsActive);
        // The lambda captures the three views found above so the toggle handler can change their
        // visibility without looking them up again.
        rowSmartDetectionsButton.setSwitchListener((view, isChecked) -> onSmartDetectionToggled(detectionContainer,
                                                                                               text_smart_detections_info,
                                                                                               text_person_detection_info,
                                                                                               view,
                                                                                               isChecked));
    }

    /**
     * Same fire-and-log call as in CameraDetectionsActivity; it is not held in disposables, so
     * onPause does not cancel it.
     */
    public final void updateDetectionMask(int updatedDetectionMask) {
        M2Application.getDetectionRepository()
                .setLevel(cameraId, updatedDetectionMask)
                .subscribe(SmartDetectionsActivity::onUpdateSuccess, SmartDetectionsActivity::onUpdateFailure);
    }

    //region UI event callbacks
    public void onTypeChosen(View v) {
        // Acts only when the clicked button ends up checked, and an id other than the two radios
        // sends nothing. Object sends -33 (~32) and person sends 32.
        if (((RadioButton) v).isChecked()) {
            int id = v.getId();
            if (id == R.id.radio_object)
                updateDetectionMask(-33);
            else if (id == R.id.radio_person)
                updateDetectionMask(32);
        }
    }

    private void onSmartDetectionToggled(View detectionContainer,
                                         TextView text_smart_detections_info,
                                         TextView text_person_detection_info,
                                         CompoundButton v,
                                         boolean isChecked) {
        // The update is sent before the views change, and visibility follows isChecked even if the
        // update later fails.
        updateDetectionMask(isChecked ? 16 : -17);
        final int visibility = isChecked ? View.VISIBLE : View.GONE;
        detectionContainer.setVisibility(visibility);
        text_smart_detections_info.setVisibility(visibility);
        text_person_detection_info.setVisibility(visibility);
    }

    /**
     * Static, so the subscriber references capture no reference to the activity.
     */
    public static void onUpdateSuccess() throws Exception {
        Logger2.info(LOG_TAG, "updateDetectionProperties()::Success");
    }

    public static void onUpdateFailure(Throwable throwable) throws Exception {
        Logger2.error(LOG_TAG, "updateDetectionProperties()::Failure", throwable);
    }

    private void onBackClicked(View v) {onBackPressed();}
    //endregion

    public static Intent newIntent(Context context, long cameraId, int detectionMask) {
        // These extra keys must match the ones onCreate reads.
        Intent intent = new Intent(context, SmartDetectionsActivity.class);
        intent.putExtra("CAMERA_ID", cameraId);
        intent.putExtra(EXTRA_MASK, detectionMask);
        return intent;
    }


}
