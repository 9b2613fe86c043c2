/*
 * Offers a choice of ways to add a camera as tappable containers and publishes the tapped mode's
 * code on a subject that the host reads through getModeSelections. The modes to show arrive as an
 * integer list in the arguments. onCreate reads that list, and onCreateView makes a container
 * visible for each listed mode. The fragment reports its own toolbar settings: a title resource,
 * back shown and cancel hidden.
 */
package com.norlenex.nubo.feature.setup.cloud_camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlenex.nubo.R;

import logging.Logger2;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import camera.wizard.BaseWizardFragment;

public class AddCameraModeFragment extends BaseWizardFragment {
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraMode {
        int CLOUD = 0;
        int NUBO = 1;
        int MANUAL = 2;
        int CLOUD_INFO = 3;
        int DOORBELL = 4;
        int MAC = 5;
        int MAC_INFO = 6;
    }

    public static final String TAG = "WizardAddCameraModeFrag";

    public static final String EXTRA_SUPPORTED_MODES = "SUPPORTED_MODES";

    /**
     * Publish subject: a tap made before anyone subscribes is lost, and each subscriber sees only
     * taps made after it subscribed.
     */
    public final PublishSubject<Integer> modeSubject = PublishSubject.create();
    /**
     * Null until onCreate reads the arguments, and stays null if there are none.
     */
    public List<Integer> supportedModes;

    /**
     * The list goes into the arguments bundle, so it is read back in onCreate also when the
     * framework recreates the fragment.
     */
    public static AddCameraModeFragment newInstance(final ArrayList<Integer> supportedModes) {
        final Bundle args = new Bundle();

        args.putIntegerArrayList(EXTRA_SUPPORTED_MODES, supportedModes);

        final AddCameraModeFragment fragment = new AddCameraModeFragment();

        fragment.setArguments(args);

        return fragment;
    }

    private void onCloudClicked(final View view) {
        selectMode(CameraMode.CLOUD);
    }

    private void onNuboClicked(final View view) {
        selectMode(CameraMode.NUBO);
    }

    private void onDoorbellClicked(final View view) {
        selectMode(CameraMode.DOORBELL);
    }

    private void onMacClicked(final View view) {
        selectMode(CameraMode.MAC);
    }

    private void onManualClicked(final View view) {
        selectMode(CameraMode.MANUAL);
    }

    /**
     * Info taps use the same stream as mode choices, so subscribers receive 3 or 6 here and decide
     * what to do with them.
     */
    private void onCloudInfoClicked(final View view) {
        selectMode(CameraMode.CLOUD_INFO);
    }

    private void onMacInfoClicked(final View view) {
        selectMode(CameraMode.MAC_INFO);
    }

    public final void selectMode(@CameraMode int mode) {
        modeSubject.onNext(mode);
    }

    @Override
    public int getTitleResId() {
        return R.string.AddNewCloudCam;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isCancelEnabled() {
        return false;
    }

    @Override
    public int getStep() {
        return -1;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            supportedModes = getArguments().getIntegerArrayList(EXTRA_SUPPORTED_MODES);
        }
    }

    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View contentView = inflater.inflate(R.layout.fragment_wizard_add_camera_mode, container, false);

        final View cloudContainer = contentView.findViewById(R.id.container_cloud);
        cloudContainer.setOnClickListener(this::onCloudClicked);

        final View nuboContainer = contentView.findViewById(R.id.container_nubo);
        nuboContainer.setOnClickListener(this::onNuboClicked);

        final View doorbellContainer = contentView.findViewById(R.id.container_doorbell);
        doorbellContainer.setOnClickListener(this::onDoorbellClicked);

        final View macContainer = contentView.findViewById(R.id.container_mac);
        macContainer.setOnClickListener(this::onMacClicked);

        final View manualContainer = contentView.findViewById(R.id.container_manual);
        manualContainer.setOnClickListener(this::onManualClicked);

        // The two info views get listeners but no visibility change in the loop below.
        final View cloudInfoView = contentView.findViewById(R.id.view_cloud_info);
        cloudInfoView.setOnClickListener(this::onCloudInfoClicked);

        final View macInfoView = contentView.findViewById(R.id.view_mac_info);
        macInfoView.setOnClickListener(this::onMacInfoClicked);

        // Visibility is only ever set to VISIBLE here, so a container not in the list keeps
        // whatever the layout gave it; for [0, 4] only cloud and doorbell are changed. CLOUD_INFO,
        // MAC_INFO and unknown codes reach the default branch and are only logged.
        for (Integer mode : supportedModes) {
            switch (mode) {
                case CameraMode.CLOUD:
                    cloudContainer.setVisibility(View.VISIBLE);
                    break;
                case CameraMode.NUBO:
                    nuboContainer.setVisibility(View.VISIBLE);
                    break;
                case CameraMode.MANUAL:
                    manualContainer.setVisibility(View.VISIBLE);
                    break;
                case CameraMode.MAC:
                    macContainer.setVisibility(View.VISIBLE);
                    break;
                case CameraMode.DOORBELL:
                    doorbellContainer.setVisibility(View.VISIBLE);
                    break;

                default:
                    Logger2.log(TAG, "Unsupported mode: " + mode);
                    break;
            }
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Exposed as Observable so callers can subscribe but cannot push modes.
     */
    public Observable<Integer> getModeSelections() {
        return modeSubject;
    }
}
