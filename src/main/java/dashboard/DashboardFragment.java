/*
 * Lists one zone's cameras, plays them inline or in a full-screen live dialog, and reacts to
 * connectivity and firmware events. onCreate reads the zone, camera and stream arguments and
 * builds a ZoneCameras source. That source is attached in onResume, detached in onPause, and feeds
 * list updates back through the DashboardView callbacks. The first list update scrolls to a
 * requested camera and subscribes to each camera's firmware records; onPause clears those
 * schedules and subscriptions, so the next update subscribes again. Stream stops and dialog
 * opening run on a single-thread executor that lives from onAttach to onDetach, while orientation
 * follows streaming state.
 */
package dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.recyclerview.layoutmanagers.CustomLinearLayoutManager;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import adapter.CameraAdapter;

import armmode.ArmModeRequest;

import app.contract.DialogHelper;

import app.callback.OnItemClickListener;

import app.camera2.Camera;

import databinding.DashboardBinding;

import decoration.SpacingDecoration;

import dialog.AlertDialogBuilder;

import logging.Logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.FirmwareUpdateEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.contract.ScheduleRepository;

import permission.PermissionGate;

import ui.liveplayer.LivePlayDialog;

import status.CameraStatus;

import util.Navigator;

import scroll.ScrollUtils;

import app.ui.camera.CameraViewHolder;

import zone.OnItemLongClickListener;
import zone.ZoneCameras;

import crash.CrashReporter;

import androidx.core.content.ContextCompat;

public class DashboardFragment extends Fragment implements DashboardView {

    public static final String START_STREAM_ARG = "START_STREAM";
    public static final String LOG_TAG = "DashboardFragment";
    /**
     * Handed to the adapter so streaming can keep the screen on; onPause always turns it off.
     */
    public final ScreenAwakeListener screenAwakeListener = this::applyKeepScreenOn;
    /**
     * Holds one firmware-record subscription per camera. A size of zero is what tells
     * onCameraListUpdate to subscribe again, so onPause must clear it.
     */
    public final CompositeDisposable cameraSubscriptions = new CompositeDisposable();
    /**
     * Subscriptions that live only while resumed: streaming-state changes and arm-mode requests.
     */
    public final CompositeDisposable viewSubscriptions = new CompositeDisposable();
    public DashboardBinding binding;
    public ZoneCameras zoneCameras;
    /**
     * Defaults to -1 when the ZONE_ID argument is missing.
     */
    public long zoneId;
    /**
     * Camera to scroll to once the list has loaded; reset to -1 after scrolling. selectCamera also
     * sets it so a dismissed playing dialog scrolls back to that camera.
     */
    public long cameraId;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public CameraAdapter adapter;
    public DialogHelper cameraController;
    /**
     * Ensures the pending-camera scroll is posted only for the first list update.
     */
    public boolean cameraListLoaded;
    public Dialog errorDialog;
    public LivePlayDialog cameraDialog;
    /**
     * Whether the pending-camera scroll should also start inline playback.
     */
    public boolean startStream;
    public ExecutorService executor;
    public ScheduleRepository cameraConnections;

    /**
     * Error path of the arm-mode request in handleItemClick; only logs, so the row is not
     * refreshed on failure.
     */
    public static void logArmModeError(Throwable throwable) throws Exception {
        Logger.exception(LOG_TAG, "Failed to switch arm mode", throwable);
    }

    /**
     * Error path of each camera's firmware-record stream; only the message is logged.
     */
    public static void logFirmwareError(Throwable throwable) throws Exception {
        Logger.error(LOG_TAG, "getFirmwareUpgradeFlowable()::Failed: " + throwable.getMessage());
    }

    /**
     * Click handler for the no-internet retry button; the view argument is unused.
     */
    public static void retryNetworkCheck(View view) {
        NetworkChangeReceiver.checkConnection();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recreated on every attach because onDetach shuts it down and a shut-down executor
        // rejects new tasks.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The navigation bar colour is reapplied on every configuration change.
        getActivity().getWindow().setNavigationBarColor(getContext().getResources().getColor(R.color.dark));

        // With the live dialog open, a return to portrait leaves the dialog in charge.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isCameraDialogShowing()) {
            return;
        }

        // Rotating to landscape during an inline stream moves that camera into the full-screen
        // dialog, off the main thread.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && adapter.hasActiveStream()) {
            executor.execute(this::reopenCameraIfNeeded);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            zoneId = getArguments().getLong("ZONE_ID", -1);
            cameraId = getArguments().getLong("CAMERA_ID", -1);
            // CAMERA_ID and START_STREAM are consumed so a later onCreate with the same arguments
            // does not scroll or auto-play again; ZONE_ID is kept.
            getArguments().remove("CAMERA_ID");
            startStream = getArguments().getBoolean(START_STREAM_ARG, false);
            getArguments().remove(START_STREAM_ARG);
        }

        zoneCameras = new ZoneCameras(M2Application.getCameraRepository(), zoneId);
        Logger.debug(LOG_TAG, "onCreate: ZONE " + zoneId);
        cameraConnections = M2Application.getAppComponent().scheduleRepository();
        cameraController = M2Application.getAppComponent().dialogHelper();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A rebuilt view, for example after reattachFragment, reuses the existing binding so the
        // adapter and listeners are not created twice.
        if (binding != null) {
            return binding.getRoot();
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_dashboard, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        // Queued tasks still run, but later execute calls would be rejected, which is why
        // setUserVisibleHint checks isShutdown.
        executor.shutdown();
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.verbose(LOG_TAG, "onPause: isVisible " + isVisible());

        super.onPause();
        // Detaching first stops list updates from arriving while paused.
        zoneCameras.detach();

        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.onSaveInstanceState();
        }

        // Stopping the stream runs on the executor rather than the main thread.
        executor.execute(this::stopAdapterUpdates);

        viewSubscriptions.clear();

        if (adapter != null) {
            for (Camera camera : adapter.getCameras()) {
                cameraConnections.clearSchedule(camera.getId());
            }
        }

        // Cleared after the schedules stop, leaving size zero so the next list update
        // resubscribes.
        cameraSubscriptions.clear();

        // Leaving the screen restores portrait and lets the screen turn off.
        setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        screenAwakeListener.setScreenAwake(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.recordResume(LOG_TAG, System.currentTimeMillis());
        // Attaching makes the source push list and status updates into this view.
        zoneCameras.attach(this);

        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.pauseDisplay();
        }
        // Relies on adapter having been built by setupViews in onCreateView before onResume.
        viewSubscriptions.add(adapter.observeStreaming()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateOrientation));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Exceptions while saving state are reported instead of crashing the app.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            Navigator.recordStateSaveFailure(LOG_TAG, System.currentTimeMillis());
            // log it and move on
            CrashReporter.getInstance().recordException(e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible rebuilds the view through a detach/attach; becoming hidden forces
        // portrait. In both cases inline streaming stops.
        if (isVisibleToUser) {
            reattachFragment();
        } else {
            setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The executor is null before onAttach and shut down after onDetach; in both states the
        // stop is skipped.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(this::stopAdapterUpdatesAsync);
        }
    }

    @Override
    public void setOnlineStatus(boolean isOnline) {
        if (isOnline) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onCameraListUpdate(List<Camera> newCameraList) {
        Log.d(LOG_TAG, "onCameraListUpdate():: newCameraList: " + (newCameraList != null ? newCameraList.size() : "null"));

        adapter.setCameras(newCameraList);

        // Keeps an open dialog in sync by looking up a fresh copy by id, falling back to the
        // dialog's own camera if it has left the zone.
        if (isCameraDialogShowing()) {
            Camera dialogCamera = cameraDialog.getCamera();
            Camera freshCamera = zoneCameras.findCamera(dialogCamera.getId());
            cameraDialog.updateCameraAsync(freshCamera != null ? freshCamera : dialogCamera);
        }

        // postOnAnimation waits for the list to lay out the new items before scrolling.
        if (!cameraListLoaded) {
            cameraListLoaded = true;
            // Post on animation to scroll to camera after list has been updated
            binding.cameraList.postOnAnimation(this::scrollToPendingCamera);
        }

        // Subscribe to firmware updates of every camera once
        if (cameraSubscriptions.size() == 0) {
            // Each camera's schedule is started before its records are observed, and events are
            // handled on the main thread. Cameras that appear in later updates get no subscription
            // until onPause empties the set.
            for (final Camera camera : newCameraList) {
                cameraConnections.startSchedule(camera.getId());
                cameraSubscriptions.add(cameraConnections.observeRecords(camera.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(firmwareUpdateEvent -> handleCameraStatus(camera, firmwareUpdateEvent),
                                DashboardFragment::logFirmwareError)
                );
            }
        }
    }

    @Override
    public void showUpgradableCameras(List<Camera> camera) {
        // Also returns early when the fragment is hidden, since isDialogShowing counts that case.
        if (isDialogShowing()) {
            return;
        }
        // The HashSet collapses duplicate cameras; the callback scrolls to the chosen camera
        // without starting a stream.
        cameraController.showSelection(getActivity(), new HashSet<>(camera), true, this::scrollToCameraIfNeeded);
    }

    /**
     * Starts inline playback at a list position. The holder may be null if that row is not laid
     * out yet; a holder of another type is logged and ignored.
     */
    public final void scrollRecyclerViewToPosition(RecyclerView recyclerView, int itemPosition) {
        try {
            CameraViewHolder camHolder = (CameraViewHolder) recyclerView.findViewHolderForAdapterPosition(itemPosition);
            adapter.playAt(itemPosition, camHolder);
        } catch (ClassCastException e) {
            Logger.exception(LOG_TAG, "scrollRecyclerViewToPosition  ", e);
        }
    }

    /**
     * True when either dialog is open or the fragment is not visible to the user, so callers that
     * gate dialogs on it show nothing off-screen.
     */
    public final boolean isDialogShowing() {
        return !getUserVisibleHint()
                || ((cameraDialog != null && cameraDialog.isShowing())
                || (errorDialog != null && errorDialog.isShowing())
        );
    }

    /**
     * Runs on the executor; the null check covers calls made before the view is created.
     */
    private void stopAdapterUpdates() {
        if (adapter != null) {
            adapter.stopStreaming();
        }
    }

    private void stopAdapterUpdatesAsync() {
        if (adapter != null) {
            adapter.stopStreaming();
        }
    }

    /**
     * The active camera is read before streaming stops. showCameraIfConnected then opens it only
     * if it is connected and nothing blocks a dialog.
     */
    private void reopenCameraIfNeeded() {
        Camera camera = adapter.getActiveCamera();
        adapter.stopStreaming();
        if (camera != null) {
            showCameraIfConnected(camera);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space.
     */
    public final void showNoInternet() {
        binding.cameraList.setVisibility(View.INVISIBLE);
        binding.noInternetView.setVisibility(View.VISIBLE);
    }

    public final void hideNoInternet() {
        binding.noInternetView.setVisibility(View.INVISIBLE);
        binding.cameraList.setVisibility(View.VISIBLE);
    }

    /**
     * The pending camera stays pending if it is not in the list yet or the fragment is detached.
     * Example: cameraId 42 at index 3, startStream true and streaming not blocked scrolls to 3,
     * plays after 500 ms, and sets cameraId to -1.
     */
    public final void scrollToPendingCamera() {
        if (cameraId > 0) {
            int cameraIndex = indexOfCamera(cameraId);
            if (cameraIndex > -1 && isAdded()) {
                boolean doStart = !M2Application.getStreamSettings().isStreamBlocked(cameraId);
                scrollToCamera(binding.cameraList, cameraIndex, doStart && startStream);
                cameraId = -1;
            }
        }
    }

    /**
     * Callback from the upgrade selection; scrolls only, never starts a stream.
     */
    private void scrollToCameraIfNeeded(long cameraId, boolean shouldScroll) {
        if (shouldScroll) {
            int cameraPosition = indexOfCamera(cameraId);
            if (cameraPosition > -1) {
                scrollToCamera(binding.cameraList, cameraPosition, false);
            }
        }
    }

    public final boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public final void setupViews() {
        setupRecyclerView();
        setupNoInternetButton();
    }

    public final void setupRecyclerView() {
        // The initial list comes straight from the repository for this zone, before ZoneCameras
        // sends any update.
        adapter = new CameraAdapter(M2Application.getCameraRepository().getCamerasInZone(zoneId), getItemClickListener(), screenAwakeListener, getLongClickListener());
        RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(M2Application.getAppContext(), LinearLayoutManager.VERTICAL, false);
        binding.cameraList.setLayoutManager(layoutManager);
        binding.cameraList.setAdapter(adapter);
        binding.cameraList.addItemDecoration(new SpacingDecoration(Navigator.dpToPx(8.0F, requireContext())));
        // With no item animator, notifyItemChanged redraws a row without a change animation.
        binding.cameraList.setItemAnimator(null);

        // Both permission flags are read once here and not refreshed later.
        adapter.setStoragePermissionGranted(hasStoragePermission());
        adapter.setRecordAudioPermissionGranted(hasRecordAudioPermission());
        ScrollUtils.setUp(binding.cameraList, 0);
    }

    public final void setupNoInternetButton() {
        View noInternetButton = binding.getRoot().findViewById(R.id.no_internet_button);
        noInternetButton.setOnClickListener(DashboardFragment::retryNetworkCheck);
    }

    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Created lazily and reused, so the adapter always receives the same listener instance.
     */
    public final OnItemClickListener getItemClickListener() {
        if (itemClickListener == null) {
            itemClickListener = this::handleItemClick;
        }
        return itemClickListener;
    }

    public final OnItemLongClickListener getLongClickListener() {
        if (itemLongClickListener == null) {
            itemLongClickListener = this::handleItemLongClick;
        }
        return itemLongClickListener;
    }

    /**
     * Ignored while the live dialog is open. The camera is resolved from the adapter's item id,
     * then the action is chosen by the id of the clicked child view.
     */
    private void handleItemClick(View v, int position) {
        if (isCameraDialogShowing()) {
            return;
        }

        int vid = v.getId();

        Camera camera = getCameraAt(position);

        if (vid == R.id.full_screen_view) {
            // Opening full screen first stops inline streaming, so it runs on the executor.
            executor.execute(() -> selectCamera(camera));
            return;
        }
        if (vid == R.id.troubleshoot_view) {
            openCameraSettings(position);
            return;
        }
        if (vid == R.id.timeline_view) {
            openTimeline(camera);
            return;
        }
        if (vid == R.id.text_enable_camera) {
            // Restores the camera's previous arm mode and redraws its row on success.
            viewSubscriptions.add(M2Application.getCameraRepository()
                            .setArmMode(camera.getId(), camera.getPreviousArmMode())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> refreshItem(position),
                                    DashboardFragment::logArmModeError)
            );
        }
    }

    /**
     * If permissions are already granted and the camera is streaming, the long click is consumed.
     * Otherwise it asks again with the flag set to true, starts the stream on the given texture,
     * and returns false.
     */
    private boolean handleItemLongClick(TextureView textureView, Camera camera) {
        PermissionGate permissionGate = new PermissionGate(requireActivity());
        boolean permissionsGranted = permissionGate.requestPermissions(false);
        boolean streaming = adapter.isStreaming(camera.getId());
        if (permissionsGranted && streaming) {
            return true;
        }
        permissionGate.requestPermissions(true);
        adapter.startStream(textureView, camera);
        return false;
    }

    private void refreshItem(int position) throws Exception {
        binding.cameraList.getAdapter().notifyItemChanged(position);
    }

    /**
     * Linear scan of the adapter's list; returns -1 when the id is absent.
     */
    public final int indexOfCamera(long cameraId) {
        List<Camera> itemList = adapter.getCameras();
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getId() == cameraId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The stable item id is narrowed to int for the lookup; callers handle a null result.
     */
    public final Camera getCameraAt(int position) {
        long cameraId = adapter.getItemId(position);
        return zoneCameras.findCamera((int) cameraId);
    }

    public final void openTimeline(final Camera camera) {
        // No activity or no camera means no navigation.
        if ((getActivity() == null) || (camera == null)) {
            return;
        }
        startActivity(TimelineActivity.createIntent(getActivity(), camera.getId()));
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.do_nothing);
    }

    /**
     * Runs on the executor: stops inline streaming, remembers the id for the scroll after
     * dismissal, then hands off to showCameraIfConnected.
     */
    private void selectCamera(Camera camera) {
        adapter.stopStreaming();
        if (camera != null) {
            cameraId = camera.getId();
            showCameraIfConnected(camera);
        }
    }

    public final void reattachFragment() {
        try {
            // Runs only while resumed and added; detach and attach in one transaction rebuild the
            // view. An IllegalStateException from the commit is logged and dropped.
            if (getFragmentManager() != null && isResumed() && isAdded()) {
                Logger.info(LOG_TAG, "reattachFragment()::Resumed, re-attaching...");
                getFragmentManager().beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
            }
        } catch (IllegalStateException ise) {
            Logger.exception(LOG_TAG, "reattachFragment()::Failed", ise);
        }
    }

    /**
     * The scroll happens at once; playback waits 500 ms so the target row's holder has been laid
     * out.
     */
    public final void scrollToCamera(final RecyclerView recyclerView, int itemPosition, boolean shouldStartStream) {
        recyclerView.getLayoutManager().scrollToPosition(itemPosition);

        if (shouldStartStream) {
            binding.contentLayout.postOnAnimationDelayed(() -> {
                scrollRecyclerViewToPosition(recyclerView, itemPosition);
            }, 500);
        }
    }

    public final void updateOrientation(Boolean streaming) {

        FragmentActivity activity = getActivity();

        // Example: streaming true and auto-rotate on gives SENSOR; streaming false, a null
        // activity or auto-rotate off gives PORTRAIT.
        setOrientation(activity, (streaming && (activity != null) && isAutoRotateEnabled(activity))
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public final boolean isAutoRotateEnabled(final FragmentActivity activity) {
        // A value of 1 means system auto-rotate is on; a missing setting reads as 0.
        return android.provider.Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    private void applyKeepScreenOn(boolean isOn) {
        // Ignored when the fragment has no activity or window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (isOn) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void handleCameraStatus(Camera camera, FirmwareUpdateEvent event) throws Exception {
        // An available upgrade opens a details dialog unless another dialog or a hidden fragment
        // blocks it. Otherwise the camera's row is redrawn, and a -1 index is skipped.
        if (event.isUpgradeAvailable()) {
            if (!isDialogShowing()) {
                cameraController.showDetails(getActivity(), event, camera.getName());
            }
        } else {
            int position = adapter.indexOf(event.getCameraId());
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Dismissal always returns to portrait. If the dialog was still playing, the list scrolls
        // back to the camera that was selected.
        setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (cameraDialog != null && cameraDialog.isPlaying()) {
            binding.contentLayout.postOnAnimation(this::scrollToPendingCamera);
        }
    }

    public final boolean isCameraDialogShowing() {
        return cameraDialog != null && cameraDialog.isShowing();
    }

    /**
     * A null activity is skipped, which covers calls after detach.
     */
    public final void setOrientation(Activity activity, int orientation) {
        if (activity != null) {
            Logger.info(LOG_TAG, "setOrientation()::orientation = " + orientation);
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Returns silently unless no dialog is open, the fragment is visible, an activity exists, and
     * the camera is non-null and Connected. Dialog creation is posted to the UI thread because
     * callers run on the executor.
     */
    public final void showCameraIfConnected(Camera camera) {
        if (isCameraDialogShowing()) {
            return;
        }

        if (!isDialogShowing() && getActivity() != null) {
            if (camera == null) {
                return;
            }

            if (camera.getStatus() != CameraStatus.Connected) {
                return;
            }

            getActivity().runOnUiThread(() -> showCameraDialog(camera));
        }
    }

    private void showCameraDialog(Camera camera) {
        // Rechecked on the UI thread because two posted calls could both pass the earlier check.
        if (isCameraDialogShowing()) {
            return;
        }
        cameraDialog = new LivePlayDialog(getActivity(), camera);
        cameraDialog.show();
        cameraDialog.setOnDismissListener(this::onDialogDismissed);
    }

    public final void showError() {
        // No error dialog is stacked on another dialog or shown while the fragment is hidden.
        if (isDialogShowing()) {
            return;
        }

        errorDialog = new AlertDialogBuilder(getContext())
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.SomethingWentWrong))
                .setPositiveButton(getString(R.string.Continue))
                .build();

        errorDialog.show();
    }

    /**
     * A missing camera shows the error dialog. A camera that is both arm-required and a doorbell
     * triggers both actions; one that is neither does nothing.
     */
    public final void openCameraSettings(int position) {
        Camera camera = getCameraAt(position);
        if (camera == null) {
            showError();
            return;
        }

        if (camera.isArmRequired()) {
            new ArmModeRequest(zoneId, camera.getId(), true)
                    .send(this.getActivity());
        }
        if (camera.isDoorbell()) {
            Intent intent = DoorbellWizardActivity.createIntent(this.getActivity(), zoneId, camera.getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Lets the adapter switch the window's keep-screen-on flag without holding the fragment.
     */
    public interface ScreenAwakeListener {
        void setScreenAwake(boolean isAwake);
    }
}
