/*
 * Shows a bottom sheet of download, share and delete actions for one camera event. The constructor
 * inflates the layout, sets each button's state and listener from the event and the current user
 * rights, and dims the window behind the sheet. Each click handler passes to a public action
 * method, which starts the work and usually dismisses the sheet. The delete request keeps its
 * subscription in a field so that its result callbacks can dispose it. Sharing needs a finished
 * download; without one, an explanatory dialog appears instead.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;

import androidx.annotation.NonNull;

import app.databinding.EventMoreMenuDialogBinding;

import dialog.AlertDialogBuilder;

import camera.event.download.EventDownloader;

import logging.Logger2;

import rights.UserRights;

import tasks.TaskRunner;

import permission.PermissionDialogs;
import permission.PermissionGate;

import util.ColorResolver;
import util.StorageDirs;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class EventMoreMenuDialog extends BottomSheetDialog {
    public static final String TAG = "EventMoreMenuDialog";

    public final CameraEvent event;
    public final EventMoreMenuDialogBinding binding;

    /**
     * Set in deleteEvent and disposed by whichever result callback runs.
     */
    public Disposable subscription;

    public EventMoreMenuDialog(@NonNull Context context, @NonNull CameraEvent event) {
        super(context, R.style.CenterScreenDialog);
        this.event = event;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_event_more_menu, null, false);
        setContentView(binding.getRoot());

        initViews();
        setCanceledOnTouchOutside(true);

        configureWindow();
    }

    private void onDownloadClicked(View view) {
        startDownload();
    }

    private void onDeleteClicked(View view) {
        deleteEvent();
    }

    /**
     * On a completed server delete, the local copy is removed through the background runner, then
     * the subscription is released.
     */
    private void onDeleteSuccess() throws Exception {
        Logger2.info(TAG, "onDeleteEvent()::Success");

        removeEventInBackground();

        if (subscription != null) {
            subscription.dispose();
        }
    }

    private void onDeleteFailed(Throwable throwable) throws Exception {
        Logger2.error(TAG, "onDeleteEvent()::Failed: " + throwable.getMessage());

        if (subscription != null) {
            subscription.dispose();
        }
    }

    private void removeEventLocally() {
        M2Application.getEventRepository().removeEvent(event.getId());
    }

    private void onShareClicked(View view) {
        shareEvent();
    }

    public final void deleteEvent() {
        // The sheet is dismissed without waiting for the result, so the callbacks touch only the
        // repository, the log and the subscription.
        subscription = M2Application.getApiClient().getEventApi().deleteEvent(event.getId())
                .subscribe(
                        () -> onDeleteSuccess(),
                        e -> onDeleteFailed(e)
                );

        dismiss();
    }

    public final void startDownload() {
        Activity activity = findActivity(getContext());
        PermissionGate permissionGate = new PermissionGate(activity);

        // When permissions are granted, the event is marked Downloading under its id before the
        // downloader starts. The downloader gets the application context, so it does not depend on
        // the sheet that is dismissed right after.
        if (permissionGate.requestPermissions(true)) {
            event.setDownloadProgress(new DownloadProgress(EventDownloader.DownloadStatus.Downloading, event.getId()));

            EventDownloader eventDownloader = new EventDownloader(getContext().getApplicationContext(), event);
            eventDownloader.start();
        } else if (getOwnerActivity() != null) {
            PermissionDialogs.createPermissionDialog(getOwnerActivity()).show();
        }

        dismiss();
    }

    public final void shareEvent() {
        DownloadProgress downloadProgress = event.getDownloadProgress();

        // Sharing proceeds only when the status is Completed. The stored file name is used if
        // present, else the fallback name. In any other case the sheet stays open under the
        // download-required dialog.
        if (downloadProgress != null
                && downloadProgress.getStatus() == EventDownloader.DownloadStatus.Completed) {
            if (event.getFileName() != null) {
                shareFile(event.getFileName());
            } else {
                shareFile(event.getFallbackFileName());
            }

            dismiss();
        } else {
            showDownloadRequiredDialog();
        }
    }

    public final void shareFile(String fileName) {
        // FileProvider turns the file in the download directory into a content URI under the
        // authority named by the file_provider string. It throws IllegalArgumentException if the
        // file lies outside the provider's configured paths.
        File videoFile = new File(StorageDirs.getDownloadDir(getContext()), fileName);

        Context context = getContext();
        Uri videoURI = FileProvider.getUriForFile(context, context.getString(R.string.file_provider), videoFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.ShareMenuTitle));

        shareIntent.setType("video/*");
        // The read grant lets the app picked in the chooser open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);

        context.startActivity(chooserIntent);
    }

    public final void showDownloadRequiredDialog() {
        Context context = getContext();
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.setTitle(context.getString(R.string.VideoIsNotDownloadedYet))
                .setMessage(context.getString(R.string.PleaseDownloadTheVideo))
                .setButtonText(context.getString(R.string.Continue))
                .create()
                .build()
                .show();
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity. A null context returns null,
     * and a chain that ends in a non-Activity context makes the cast throw ClassCastException.
     */
    public static Activity findActivity(Context context) {
        Context currentContext = context;

        while (!(currentContext instanceof Activity)
                && currentContext instanceof ContextWrapper) {
            currentContext = ((ContextWrapper) currentContext).getBaseContext();
        }

        return (Activity) currentContext;
    }

    public final void removeEventInBackground() {
        TaskRunner.runInBackground(() -> removeEventLocally());
    }

    /**
     * Makes the view unclickable and disabled, then tints its background light gray; SRC_IN keeps
     * the drawable's alpha shape and replaces its colors.
     */
    public final void disableView(View view) {
        view.setClickable(false);
        view.setEnabled(false);

        view.getBackground().setColorFilter(ColorResolver.resolve(R.color.light_gray), PorterDuff.Mode.SRC_IN);
    }

    public final void configureWindow() {
        Window window = getWindow();

        if (window != null) {
            // Dims what lies behind the sheet to half; FLAG_DIM_BEHIND is what makes dimAmount
            // take effect.
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public final void initViews() {
        // The delete button is hidden whatever the rights below allow; disabling it later only
        // changes its state while it stays gone.
        binding.deleteButton.setVisibility(View.GONE);

        // Disable download and share buttons for remote-only events
        if (event.isRemoteOnly()) {
            disableView(binding.downloadButton);
            disableView(binding.shareButton);
        }

        UserRights rights = M2Application.getUserRightsManager().getUserRights();

        // Disable delete button if the user has no rights to delete events
        if (!rights.canDelete()) {
            disableView(binding.deleteButton);
        }

        // Disable share button if the user has no rights to share
        if (!rights.canShare()) {
            disableView(binding.shareButton);
        }

        // Listeners go on every button, disabled ones included; a disabled view does not deliver
        // clicks, so taps never reach those handlers.
        binding.shareButton.setOnClickListener(v -> onShareClicked(v));
        binding.downloadButton.setOnClickListener(v -> onDownloadClicked(v));
        binding.deleteButton.setOnClickListener(v -> onDeleteClicked(v));
    }
}
