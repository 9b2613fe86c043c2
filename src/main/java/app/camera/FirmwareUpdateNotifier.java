/*
 * Offers a firmware install for a set of upgradable cameras one dialog at a time, and shows
 * success or failure dialogs when an update reports back. showSelection takes one camera out of
 * the set and skips it if an update is running or its dialog is already pending; otherwise it
 * shows a dialog whose dismiss listener calls handleDialogResult. That method either ends the walk
 * after "Not now for all" or calls showSelection again with the smaller set, at once or after a
 * delay. The button handlers write handledCameras and skipAllFlag, which the dismiss path then
 * reads, and start() resets all three sets of state.
 */
package app.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.camera2.Camera;

import dialog.AlertDialogBuilder;

import event.FirmwareUpdateEvent;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.contract.DialogHelper;

import util.ColorResolver;
import viewutils.TextStyler;

/**
 * Shows firmware upgrade dialogs one camera at a time and reports
 * success/failure of an applied update.
 */
public class FirmwareUpdateNotifier implements DialogHelper {

    /** Delay before showing the next dialog when an update was started
     *  for the current camera (ms). */
    public static final long DIALOG_DELAY_MS = 3000L;

    /**
     * Ids of cameras whose upgrade dialog is built and showing. showSelection skips an id found
     * here and handleDialogResult removes it on dismiss, so a camera offered twice before its
     * dialog closes gets one dialog.
     */
    public final Set<Long>       pendingCameras = new HashSet<>();
    /**
     * Set to true by the "Not now for all my cameras" button and consumed, by compareAndSet back
     * to false, in the next handleDialogResult call.
     */
    public final AtomicBoolean   skipAllFlag    = new AtomicBoolean();
    /**
     * Ids the user has answered with install, not now, or not now for all. A Success event for the
     * camera removes its id again.
     */
    public final Set<Long>       handledCameras = new HashSet<>();

    /**
     * Created here and again by stop(), shut down by start() and release(). handleDialogResult
     * needs it set when it delays the next dialog.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Resets per-session state; the scheduler is shut down here but not replaced.
     */
    @Override
    public void start() {
        pendingCameras.clear();
        skipAllFlag.set(false);
        handledCameras.clear();
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    public void stop() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void release() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * True once the camera's dialog was answered in this session and no Success event has cleared
     * it since.
     */
    @Override
    public boolean isChecked(long cameraId) {
        return handledCameras.contains(cameraId);
    }

    @Override
    public void showError(Context activity, String cameraName) {
        // buildSuccessDialog registers this same key as its do-not-show-again key, so once it is
        // true no success dialog appears.
        if (M2Application.getPreferences()
                .getBoolean("FIRMWARE_SUCCESS_MESSAGE", false)) {
            return;
        }

        // Posted to the UI thread so the dialog can be shown whatever thread the caller is on.
        ThreadUtils.runOnUiThread(() -> showUpdateSuccessDialog(activity, cameraName));
    }

    @Override
    public void showDetails(Context activity, FirmwareUpdateEvent event, String cameraName) {
        // Success removes the camera from handledCameras and then shows the success dialog; Error
        // and ClientError show the failure dialog; any other state does nothing.
        switch (event.getState()) {
            case Success:
                handledCameras.remove(event.getCameraId());
                showError(activity, cameraName);
                break;
            case Error:
            case ClientError:
                showMessage(activity, cameraName);
                break;
        }
    }

    @Override
    public void showMessage(Context activity, String cameraName) {
        ThreadUtils.runOnUiThread(() -> showUpdateFailedDialog(activity, cameraName));
    }

    @Override
    public Dialog createDialog(Context activity, Camera camera, boolean skipAllEnabled) {
        // The button actions are created before the Dialog exists, so they read it through this
        // reference, which is filled right after build() and before any click.
        AtomicReference<Dialog> ref = new AtomicReference<>();
        AlertDialogBuilder builder = buildUpgradeDialog(activity, camera, ref, skipAllEnabled);
        ref.set(builder.build());
        return ref.get();
    }

    @Override
    public void showSelection(
            final Context activity,
            final Set<Camera> upgradableCameras,
            final boolean skipAllEnabled,
            final ToggleCallback listener) {

        // Each call removes one camera from the caller's set, so the recursion stops once the set
        // is drained.
        if (upgradableCameras.isEmpty()) {
            return;
        }

        // The set's iteration order decides which camera comes first, and the caller's own set is
        // changed here.
        Camera camera = upgradableCameras.iterator().next();
        upgradableCameras.remove(camera);
        final long cameraId = camera.getId();

        // A camera already updating, or already showing a dialog, is dropped and the next one is
        // tried at once.
        if (M2Application.getFirmwareManager().isUpdating(cameraId)) {
            showSelection(activity, upgradableCameras, skipAllEnabled, listener);
            return;
        }

        if (pendingCameras.contains(cameraId)) {
            showSelection(activity, upgradableCameras, skipAllEnabled, listener);
            return;
        }

        pendingCameras.add(cameraId);

        Dialog dialog = createDialog(activity, camera, skipAllEnabled);
        // Defer the next dialog until this one dismisses.
        final Runnable showNext = () -> showNextDialog(activity, upgradableCameras, skipAllEnabled, listener);
        dialog.setOnDismissListener(d ->
                onDialogDismissed(cameraId, upgradableCameras, listener, showNext, d));
        dialog.show();
    }

    /* ------------------------------------------------------------------ */
    /*  Helpers                                                           */
    /* ------------------------------------------------------------------ */

    private void showNextDialog(
            Context context,
            Set<Camera> remaining,
            boolean showSkipAll,
            ToggleCallback listener) {
        showSelection(context, remaining, showSkipAll, listener);
    }

    private void onDialogDismissed(
            long cameraId,
            Set<Camera> remaining,
            ToggleCallback listener,
            Runnable showNext,
            DialogInterface dialog) {
        handleDialogResult(cameraId, remaining, listener, showNext);
    }

    private void showUpdateFailedDialog(Context context, String cameraName) {
        Dialog dialog = buildFailedDialog(context, cameraName).build();
        dialog.show();
    }

    private void showUpdateSuccessDialog(Context context, String cameraName) {
        Dialog dialog = buildSuccessDialog(context, cameraName).build();
        dialog.show();
    }

    /**
     * Formats the camera name into the resource string and highlights the name's text in the light
     * colour.
     */
    public final SpannableString buildStyledMessage(String format, String cameraName) {
        return TextStyler.highlight(
                String.format(format, cameraName),
                cameraName,
                ColorResolver.getColor(R.color.light));
    }

    public final AlertDialogBuilder buildUpgradeDialog(
            Context activity, Camera camera, AtomicReference<Dialog> dialogRef, boolean skipAllEnabled) {

        long cameraId = camera.getId();
        SpannableString message = buildStyledMessage(
                activity.getString(R.string.UpdateFirmwareInfoTextCM),
                camera.getName());

        // Not cancelable, so the dialog closes only through a button, and each button ends in
        // dismiss, which reaches the dismiss listener set in showSelection.
        AlertDialogBuilder builder = new AlertDialogBuilder(activity)
                .applyDefaultStyle()
                .setTitle(activity.getString(R.string.PleaseUpdateFirmware))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveText(activity.getString(R.string.Install))
                .setPositiveAction(() -> onInstallClicked(cameraId, activity, dialogRef))
                .showNegativeButton()
                .setNegativeText(activity.getString(R.string.NotNow))
                .setNegativeAction(() -> onNotNowClicked(cameraId, dialogRef))
                .stackButtons();

        // The third button appears only when the caller enables it, and it is the only place
        // skipAllFlag becomes true.
        if (skipAllEnabled) {
            builder.addExtraButton(
                    activity.getString(R.string.NotNowForAllMyCameras),
                    () -> onNotNowForAllClicked(cameraId, dialogRef));
        }

        return builder;
    }

    public final AlertDialogBuilder buildFailedDialog(Context activity, String cameraName) {
        SpannableString message = buildStyledMessage(
                activity.getString(R.string.FirmwareUpdateFailedText),
                cameraName);

        return new AlertDialogBuilder(activity)
                .applyDefaultStyle()
                .setTitle(activity.getString(R.string.FirmwareUpdateFailedTitle))
                .setMessage(message)
                .setPositiveText(activity.getString(R.string.GotIt));
    }

    public final AlertDialogBuilder buildSuccessDialog(Context activity, String cameraName) {
        SpannableString message = buildStyledMessage(
                activity.getString(R.string.SuccessFirmwareInfo),
                cameraName);

        return new AlertDialogBuilder(activity)
                .applyDefaultStyle()
                .setTitle(activity.getString(R.string.NewFirmwareInstalled))
                .setMessage(message)
                .setPositiveText(activity.getString(R.string.GotIt))
                .setDoNotShowAgainKey("FIRMWARE_SUCCESS_MESSAGE");
    }

    /**
     * Each button records the camera as handled before closing the dialog, so isChecked reports it
     * even if the install request later fails.
     */
    private void onInstallClicked(long cameraId, Context context, AtomicReference<Dialog> ref) {
        handledCameras.add(cameraId);
        installFirmware(context, ref.get(), cameraId);
    }

    private void onNotNowClicked(long cameraId, AtomicReference<Dialog> ref) {
        handledCameras.add(cameraId);
        ref.get().dismiss();
    }

    private void onNotNowForAllClicked(long cameraId, AtomicReference<Dialog> ref) {
        handledCameras.add(cameraId);
        skipAllFlag.set(true);
        ref.get().dismiss();
    }

    /**
     * Marks the upgrade as requested locally before the request goes out, and dismisses without
     * waiting for the server; a failed start is only logged.
     */
    public final void installFirmware(Context activity, Dialog dialog, long cameraId) {
        M2Application.getFirmwareManager().setFirmwareUpgradeRequested(cameraId, true);
        M2Application.getApiClient().getHomeApi().startUpdate(cameraId).subscribe(
                () -> { }, error -> logging.Logger2.error("FirmwareUpdateNotifier",
                        "startUpdate()::Failed: " + error.getMessage()));
        dialog.dismiss();
    }

    /**
     * Called after a dialog is dismissed.  Either marks the remaining
     * cameras as handled (if the user chose "Not now for all") or shows
     * the next dialog, after {@link #DIALOG_DELAY_MS} when an update is
     * running for this camera.
     */
    public final void handleDialogResult(
            long cameraId,
            Set<Camera> upgradableCameras,
            ToggleCallback listener,
            Runnable showDialogRunnable) {

        // Removed first, so the camera can be offered again in a later walk even when this walk
        // ends here.
        pendingCameras.remove(cameraId);

        // "Not now for all" clicked — mark every camera as handled.
        if (skipAllFlag.compareAndSet(true, false)) {
            // Only the cameras still in the set are added here; the dismissed one was added by its
            // button handler. Example: set {A,B,C}, A's dialog closed by Not now for all leaves
            // {B,C}, so A, B and C all end up handled and no further dialog appears.
            java.util.List<Long> ids = Observable.fromIterable(upgradableCameras)
                    .map(Camera::getId)
                    .toList()
                    .blockingGet();
            handledCameras.addAll(ids);
            return;
        }

        boolean alreadyOnServer = M2Application.getFirmwareManager().isUpdating(cameraId);
        // The listener learns whether an update is running for the camera after its dialog closed;
        // a null listener is allowed.
        if (listener != null) {
            listener.onToggle(cameraId, alreadyOnServer);
        }

        if (alreadyOnServer) {
            // Waits DIALOG_DELAY_MS, 3000 ms, on the scheduler thread, then shows the next dialog
            // on the UI thread.
            scheduler.schedule(() -> ThreadUtils.runOnUiThread(showDialogRunnable),
                    DIALOG_DELAY_MS, TimeUnit.MILLISECONDS);
        } else {
            // With no update running, the next dialog follows at once on the thread that ran the
            // dismiss listener.
            showDialogRunnable.run();
        }
    }
}
