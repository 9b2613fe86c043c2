/*
 * Loads one camera's daily summary through a presenter and shows it, then lets the user start a
 * transfer of it to a local file. onCreate finds the views, reads the route from the intent,
 * builds the presenter from the summary API and the route's camera id, attaches this activity as
 * its view and requests the summary for the route's timestamp. The presenter reports back through
 * showSummary, showError, showAuthorizationError and showDownloadProgress. Each of these posts its
 * view changes to the main thread. The download button and showErrorText together stop a second
 * transfer while one runs. onDestroy detaches the presenter again.
 */
package com.norlenex.nubo.feature.summary;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import java.io.File;

import app.summary.DailySummaryRoute;
import auth.AuthHeaders;
import auth.AuthType;
import up.DailySummaryPresenter;
import up.DailySummaryView;

/** The daily summary of a camera: asks the cloud to summarise the day before the route's time, shows the result and downloads it. */
public class DailySummaryActivity extends BaseTrackedActivity implements DailySummaryView {

    /**
     * The percent at which showDownloadProgress treats the transfer as finished: 100 hides the bar
     * and relabels the button, while 99 only moves the bar.
     */
    public static final int PROGRESS_DONE = 100;

    public DailySummaryRoute route;
    public DailySummaryPresenter presenter;

    public ProgressBar loadingProgress;
    public TextView summaryText;
    public TextView errorText;
    public Button downloadButton;
    public ProgressBar downloadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_summary);

        loadingProgress = findViewById(R.id.summary_loading);
        summaryText = findViewById(R.id.summary_text);
        errorText = findViewById(R.id.summary_error);
        downloadButton = findViewById(R.id.summary_download);
        downloadProgress = findViewById(R.id.summary_download_progress);
        downloadButton.setOnClickListener(this::onDownloadClick);

        // The route is read before the presenter is built because the presenter needs its camera
        // id, and getSummaryFile later uses both the camera id and the timestamp.
        route = DailySummaryRoute.fromIntent(getIntent());
        presenter = new DailySummaryPresenter(M2Application.getApiClient().getSummaryApi(), route.getCameraId());
        // Attach comes before requestSummary so that the presenter has a view to report to when
        // the result arrives.
        presenter.attach(this);
        presenter.requestSummary(route.getTimestamp());
    }

    @Override
    protected void onDestroy() {
        // Undoes the attach from onCreate before the activity is torn down.
        presenter.detach();
        super.onDestroy();
    }

    private void onDownloadClick(View view) {
        // Stays disabled until showDownloadProgress reaches PROGRESS_DONE or showErrorText runs,
        // so a second click cannot start another transfer meanwhile.
        downloadButton.setEnabled(false);
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.VISIBLE);
        presenter.uploadSummary(getSummaryFile(), AuthHeaders.getHeaders(AuthType.User));
    }

    /** App-specific downloads folder; internal storage when external storage is not available. */
    public final File getSummaryFile() {
        // getExternalFilesDir returns null when shared storage is unavailable, which is the case
        // the internal files folder covers.
        File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = getFilesDir();
        }
        // The name comes only from camera and timestamp, so camera 7 at timestamp 1234 always maps
        // to "summary_7_1234" and a repeat transfer reuses that path.
        return new File(folder, "summary_" + route.getCameraId() + "_" + route.getTimestamp());
    }

    /** Job updates and errors may arrive off the main thread; they are shown on it. */
    @Override
    public void showSummary(String summary) {
        runOnUiThread(() -> bindSummary(summary));
    }

    /**
     * Must run on the main thread. It also hides any earlier error, so a later success replaces
     * it.
     */
    public final void bindSummary(String summary) {
        loadingProgress.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        summaryText.setText(summary);
        summaryText.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        runOnUiThread(() -> showErrorText(R.string.SomethingWentWrong));
    }

    @Override
    public void showAuthorizationError() {
        runOnUiThread(() -> showErrorText(R.string.SummaryAuthorizationError));
    }

    /**
     * Besides showing the message, this resets the download state (bar hidden, button enabled), so
     * the user can retry after a failed transfer. An already shown summary stays visible.
     */
    public final void showErrorText(int messageId) {
        loadingProgress.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        downloadButton.setEnabled(true);
        errorText.setText(messageId);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDownloadProgress(int percent) {
        runOnUiThread(() -> {
            downloadProgress.setProgress(percent);
            // Uses >= rather than ==, so a reported value above 100 also ends the transfer.
            if (percent >= PROGRESS_DONE) {
                downloadProgress.setVisibility(View.GONE);
                downloadButton.setEnabled(true);
                downloadButton.setText(R.string.SummaryDownloaded);
            }
        });
    }
}
