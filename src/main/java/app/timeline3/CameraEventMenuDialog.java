/*
 * A bottom-sheet menu for one camera event that offers three actions: open the home feed scoped to
 * the zone holding the event's camera, share the event's downloaded video, or start its download.
 * The constructor inflates the binding, wires and styles the buttons in setupButtons and dims the
 * window behind the sheet. Download and share are greyed out when the event is download
 * restricted, and share also when the share feature is off. openTimeline and startDownload dismiss
 * the sheet straight away. shareOrDownload dismisses it only after a share; otherwise it shows a
 * prompt to download first.
 */
package app.timeline3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.home.view.HomeActivity;

import androidx.annotation.NonNull;

import camera.event.download.EventDownloader;

import dialog.AlertDialogBuilder;

import logging.Logger2;

import permission.PermissionDialogs;
import permission.PermissionGate;

import app.databinding.DialogTimelineEventMenuBinding;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import util.ColorResolver;
import util.StorageDirs;

public class CameraEventMenuDialog extends BottomSheetDialog {
    public static final String TAG = "EventMoreMenuDialog";

    public final DialogTimelineEventMenuBinding binding;
    public final CameraEvent cameraEvent;

    /**
     * Holds the one-shot zone-list subscription from openTimeline; disposeSubscription disposes it
     * once that stream completes.
     */
    public Disposable disposable;

    public CameraEventMenuDialog(@NonNull Context context, @NonNull CameraEvent event) {
        super(context, R.style.CenterScreenDialog);

        cameraEvent = event;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_timeline_event_menu, null, false);
        setContentView(binding.getRoot());
        setupButtons();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        dimBackground();
    }

    private void disposeSubscription() throws Exception {
        disposable.dispose();
    }

    /**
     * When no zone lists the event's camera, the intent is built with -1 and an empty title.
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from the dialog's context, which may not be an
     * Activity.
     */
    private void openHomeWithZone(List<Zone> zoneList) throws Exception {
        String title = "";
        long cameraId = -1;
        Zone zone = findZone(zoneList, cameraEvent.getCameraId());
        if (zone != null) {
            cameraId = zone.getId();
            title = zone.getName();
        }
        Intent intent = HomeActivity.createEventIntent(getContext(), HomeActivity.TAB_FEED, cameraEvent, false, cameraId, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    // Walks up the ContextWrapper chain to the hosting Activity
    public static Activity unwrapActivity(Context context) {
        // The loop stops at the first Activity, or at a context that is not a ContextWrapper,
        // whose value is then cast as is.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private void onTimelineClick(View view) {
        openTimeline();
    }

    private void onShareClick(View view) {
        shareOrDownload();
    }

    private void onDownloadClick(View view) {
        startDownload();
    }

    /**
     * take(1) acts only on the current zone list, after which the stream completes and
     * doOnComplete disposes the subscription. dismiss runs right after subscribing, before the
     * list may have arrived.
     */
    public final void openTimeline() {
        disposable = M2Application.getZoneRepository()
                .observeZoneList()
                .take(1)
                .doOnComplete(() -> CameraEventMenuDialog.this.disposeSubscription())
                .subscribe(list -> CameraEventMenuDialog.this.openHomeWithZone(list),
                        throwable -> Logger2.error(TAG, "observeZoneList()::Failure", throwable));
        dismiss();
    }

    public final void startDownload() {
        Activity activity = unwrapActivity(getContext());
        PermissionGate permissionHelper = new PermissionGate(activity);
        // The boolean from requestPermissions decides the path. When it is false and an owner
        // activity is known, the permission dialog is shown instead.
        if (permissionHelper.requestPermissions(true)) {
            // Progress is marked Downloading for this event before the downloader starts.
            cameraEvent.setDownloadProgress(new DownloadProgress(EventDownloader.DownloadStatus.Downloading, cameraEvent.getId()));
            new EventDownloader(getContext().getApplicationContext(), cameraEvent).start();
        } else if (getOwnerActivity() != null) {
            PermissionDialogs.createPermissionDialog(getOwnerActivity()).show();
        }
        dismiss();
    }

    public final void shareOrDownload() {
        DownloadProgress progress = cameraEvent.getDownloadProgress();
        // Only a Completed status allows sharing; a null or any other status shows the download
        // prompt and keeps the sheet open.
        if (progress == null || progress.getStatus() != EventDownloader.DownloadStatus.Completed) {
            showDownloadPrompt();
            return;
        }
        // The downloaded file name takes priority; the event's own file name is the fallback.
        if (cameraEvent.getDownloadedFileName() != null) {
            shareVideo(cameraEvent.getDownloadedFileName());
        } else {
            shareVideo(cameraEvent.getFileName());
        }
        dismiss();
    }

    public final void shareVideo(String filename) {
        // The file is resolved inside the app's video directory and converted to a content URI
        // through the FileProvider authority in R.string.file_provider. The read grant lets the
        // chosen app open that URI.
        File videoFile = new File(StorageDirs.getVideoDir(getContext()), filename);
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getString(R.string.file_provider), videoFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.ShareMenuTitle));
        getContext().startActivity(chooser);
    }

    public final void showDownloadPrompt() {
        new AlertDialogBuilder(getContext())
                .setButtonText(getContext().getString(R.string.Continue))
                .setMessage(getContext().getString(R.string.PleaseDownloadTheVideo))
                .setTitle(getContext().getString(R.string.VideoIsNotDownloadedYet))
                .setDefaultStyle()
                .build()
                .show();
    }

    /**
     * Besides disabling input, the background is tinted light gray with SRC_IN, so the view needs
     * a non-null background.
     */
    public final void disableView(View view) {
        view.setClickable(false);
        view.setEnabled(false);
        view.getBackground().setColorFilter(ColorResolver.getColor(R.color.light_gray), PorterDuff.Mode.SRC_IN);
    }

    public final void dimBackground() {
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added next.
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Returns the first zone in list order that contains the camera, or null. For zones A with
     * cameras 1 and 2 and B with camera 2, camera 2 gives A.
     */
    public final Zone findZone(List<Zone> zonesList, long cameraId) {
        for (Zone zone : zonesList) {
            for (long id : zone.getCameraIds()) {
                if (id == cameraId) {
                    return zone;
                }
            }
        }
        return null;
    }

    public final void setupButtons() {
        if (cameraEvent.isDownloadRestricted()) {
            // Share is disabled when either the event restricts downloads or the share feature is
            // off.
            disableView(binding.downloadView);
            disableView(binding.shareView);
        }
        if (!M2Application.getConfig().getFeatures().isShareEnabled()) {
            disableView(binding.shareView);
        }
        binding.activityFeedView.setOnClickListener(view -> CameraEventMenuDialog.this.onTimelineClick(view));
        binding.shareView.setOnClickListener(view -> CameraEventMenuDialog.this.onShareClick(view));
        binding.downloadView.setOnClickListener(view -> CameraEventMenuDialog.this.onDownloadClick(view));
        // getCompoundDrawables returns null for sides without a drawable, so those are skipped
        // before tinting.
        for (Drawable drawable : binding.activityFeedView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(ColorResolver.getColor(R.color.dark), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
