/*
 * Reads the camera id, setting number, option values and current value that createIntent packed,
 * then shows either a radio list or a slider whose positions are indexes into the option list.
 * Picking a value other than the current one calls save, which asks saveRequest for a Completable
 * chosen by the setting number. Video and footage settings are fetched, changed in one field and
 * written back whole, while the recording mode is sent directly and then copied into the cached
 * Camera. On success the screen finishes; on failure it logs, shows a toast and stays open.
 * Requests still pending are cleared in onDestroy.
 */
package com.norlenex.nubo.feature.camerasettings.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.CameraRepository;
import app.camera2.Camera;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;
import options.OptionLabels;

/**
 * Lets the user pick one value of a camera setting, from a list or on a slider, and saves it:
 * 1 rotation, 2 exposure, 3 backlight, 4 nightview (video settings), 5 recording mode (camera mode),
 * 6 resolution, 7 brightness, 8 exposure level (footage settings).
 */
public class VideoSettingDetailsActivity extends BaseTrackedActivity {

    private static final String TAG = "VideoSettingDetails";
    private static final String EXTRA_CAMERA_ID = "CAMERA_ID";
    private static final String EXTRA_SETTING = "SETTING";
    private static final String EXTRA_OPTIONS = "OPTIONS";
    private static final String EXTRA_CURRENT = "CURRENT";
    private static final String EXTRA_USE_SLIDER = "USE_SLIDER";

    /**
     * Holds the save requests in flight; clearing it in onDestroy drops their callbacks, so finish
     * or a toast never run for a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private long cameraId;
    private int setting;
    private List<String> options;
    /**
     * The value the camera has now; save compares each pick against it to skip unchanged values.
     */
    private String current;

    public static Intent createIntent(Context context, long cameraId, int setting, List<String> options,
            String current, boolean useSlider) {
        Intent intent = new Intent(context, VideoSettingDetailsActivity.class);
        intent.putExtra(EXTRA_CAMERA_ID, cameraId);
        intent.putExtra(EXTRA_SETTING, setting);
        // Copied into an ArrayList because putStringArrayListExtra takes only that type.
        intent.putStringArrayListExtra(EXTRA_OPTIONS, new ArrayList<>(options));
        intent.putExtra(EXTRA_CURRENT, current);
        intent.putExtra(EXTRA_USE_SLIDER, useSlider);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting_details);
        cameraId = getIntent().getLongExtra(EXTRA_CAMERA_ID, -1L);
        setting = getIntent().getIntExtra(EXTRA_SETTING, 0);
        options = getIntent().getStringArrayListExtra(EXTRA_OPTIONS);
        // A missing list becomes empty: the radio list then shows no buttons and the slider gets a
        // maximum of 0.
        if (options == null) {
            options = new ArrayList<>();
        }
        current = getIntent().getStringExtra(EXTRA_CURRENT);
        findViewById(R.id.button_back).setOnClickListener(v -> onBackPressed());
        if (getIntent().getBooleanExtra(EXTRA_USE_SLIDER, false)) {
            showSlider();
        } else {
            showOptionList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    private void showOptionList() {
        RadioGroup group = findViewById(R.id.option_list);
        group.setVisibility(View.VISIBLE);
        for (int i = 0; i < options.size(); i++) {
            String value = options.get(i);
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(label(value));
            // Only the option equal to current starts checked; when current is null or not among
            // the options, none is checked.
            button.setChecked(value.equals(current));
            // A click listener rather than a checked-change listener, so tapping the already
            // checked option still calls save, which returns early.
            button.setOnClickListener(v -> save(value));
            group.addView(button);
        }
    }

    private void showSlider() {
        SeekBar slider = findViewById(R.id.option_slider);
        TextView valueText = findViewById(R.id.text_value);
        slider.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);
        // Positions 0 to size - 1 map to option indexes; for example, 5 options give a maximum of
        // 4. Math.max keeps the maximum at 0 when the list is empty.
        slider.setMax(Math.max(options.size() - 1, 0));
        int index = options.indexOf(current);
        // When current is not among the options, indexOf gives -1 and the thumb starts at 0.
        slider.setProgress(Math.max(index, 0));
        if (!options.isEmpty()) {
            // Guarded because options.get would throw on an empty list.
            valueText.setText(label(options.get(slider.getProgress())));
        }
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb while it is dragged; nothing is saved until the
                // touch ends.
                valueText.setText(label(options.get(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the value under the thumb when the user lets go; if it equals current, no
                // request is made.
                save(options.get(seekBar.getProgress()));
            }
        });
    }

    /** The label shown for a value: the option set's label, or the recording mode's name. */
    private String label(String value) {
        // Recording mode values are enum names and are shown by their translated name; a name the
        // enum does not know is shown as it is.
        if (setting == 5) {
            try {
                return getString(Camera.RecordingMode.valueOf(value).getTranslatedId());
            } catch (IllegalArgumentException e) {
                return value;
            }
        }
        // Resolution and brightness values are shown as they are.
        if (setting == 6 || setting == 7) {
            return value;
        }
        // For the other settings the label comes from OptionLabels, and a value without a label is
        // shown as it is.
        Map<String, String> labels = OptionLabels.get(this, setting, options);
        String label = labels.get(value);
        return label != null ? label : value;
    }

    private void save(String value) {
        // An unchanged value sends no request and leaves the screen open.
        if (value.equals(current)) {
            return;
        }
        // observeOn moves the result to the main thread, because finish and the toast touch the
        // UI.
        disposables.add(saveRequest(value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    current = value;
                    finish();
                }, throwable -> {
                    Logger2.error(TAG, "save()::Failed: " + throwable.getMessage());
                    Toast.makeText(this, R.string.AnErrorOccuredPleaseTryAgain, Toast.LENGTH_LONG).show();
                }));
    }

    private Completable saveRequest(String value) {
        // Every request goes through the repository of the application's API client.
        CameraRepository cameras = M2Application.getApiClient().getVehicleApi();
        switch (setting) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Settings 1 to 4 fetch the current video settings and change one field, so the
                // update sends the other fields back unchanged.
                return cameras.getVideoSettings(cameraId).flatMapCompletable(settings -> {
                    // Rotation is parsed to an Integer; a parse failure thrown inside
                    // flatMapCompletable reaches the error callback in save.
                    if (setting == 1) settings.rotation = Integer.valueOf(value);
                    else if (setting == 2) settings.exposure = value;
                    else if (setting == 3) settings.backlight = value;
                    else settings.nightview = value;
                    return cameras.updateVideoSettings(cameraId, settings);
                });
            case 5:
                // The value is parsed as an enum name, and null is passed for the second argument
                // of the mode update.
                Camera.RecordingMode mode = Camera.RecordingMode.valueOf(value);
                // Only after the server accepts the mode is the cached Camera updated, so other
                // screens see the new mode without reloading; a camera missing from the store is
                // skipped.
                return cameras.updateCameraMode(cameraId, null, mode).doOnComplete(() -> {
                    Camera camera = M2Application.getCameraStore().getCamera(cameraId);
                    if (camera != null) camera.setRecordingMode(mode);
                });
            default:
                // Every other setting number ends here; the footage settings are read, one option
                // is changed, and the whole object is written back, with brightness and exposure
                // parsed as int.
                return cameras.getFootageSettings(cameraId).flatMapCompletable(footage -> {
                    if (setting == 6) footage.getOptions().resolution = value;
                    else if (setting == 7) footage.getOptions().brightness = Integer.parseInt(value);
                    else footage.getOptions().exposure = Integer.parseInt(value);
                    return cameras.updateFootageSettings(cameraId, footage);
                });
        }
    }
}
