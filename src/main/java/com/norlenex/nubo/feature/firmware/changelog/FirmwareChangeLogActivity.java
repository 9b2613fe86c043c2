/*
 * Shows a firmware changelog, passed in as HTML, in a WebView, titled with the new firmware
 * version, above a button that starts the upgrade. createIntent packs the changelog, the version
 * and the camera id into extras, and onCreate reads them back by the same keys. A
 * FirmwareUpdatePresenter exists only between onResume and onStop. An install click records in the
 * preference store that an upgrade was requested, shows progress on the button and asks that
 * presenter to start the upgrade. finish hides the button's progress again.
 */
package com.norlenex.nubo.feature.firmware.changelog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import app.firmware3.FirmwareChangelogView;
import app.firmware3.FirmwareUpdatePresenter;
import app.firmware3.FirmwareUpdatePresenterImpl;

import widget.ActionButton;

/**
 * Activity for displaying firmware changelog and firmware upgrade button.
 */
public class FirmwareChangeLogActivity extends BaseTrackedActivity implements FirmwareChangelogView
{
    /**
     * getChangeLog and setupViews read these two keys back; the camera id travels under the
     * separate literal key "camera id".
     */
    public static final String EXTRA_CHANGE_LOG = "ChangeLog";
    public static final String EXTRA_NEW_FIRMWARE = "NewFirmware";
    public static final String MIME_TYPE_HTML = "text/html";
    public static final String ENCODING_UTF8 = "utf-8";

    public WebView webView;
    public ActionButton continueButton;
    public FirmwareUpdatePresenter presenter;
    public int cameraId;

    /**
     * Factory function to create firmware change log intent.
     *
     * @param context   the context.
     * @param changeLog the html formatted changelog.
     * @return the intent.
     */
    public static Intent createIntent(Context context, String changeLog, String newFirmware,
                                      long cameraId)
    {
        Intent intent = new Intent(context, FirmwareChangeLogActivity.class);
        intent.putExtra(EXTRA_CHANGE_LOG, changeLog);
        intent.putExtra(EXTRA_NEW_FIRMWARE, newFirmware);
        // This literal key must match the one read in onCreate, and it is stored as a long, so it
        // has to be read with getLongExtra.
        intent.putExtra("camera id", cameraId);
        return intent;
    }
	
	@Override
    public void finish()
    {
        // Clears the progress indicator that onInstallClick turned on, so the button is not left
        // spinning while the activity closes.
        super.finish();
        continueButton.hideProgress(true);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_changelog);
        // the camera id is put into the intent as a long
        cameraId = (int) getIntent().getLongExtra("camera id", 0L);

        setupViews();
        loadChangeLog();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new presenter is created on resume when none is running and stopped in onStop.
        // onInstallClick uses this presenter, so install clicks need resume to have run.
        if (presenter == null)
        {
            presenter = new FirmwareUpdatePresenterImpl(this, cameraId);
            presenter.start();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Nulling the presenter after stopping it is what makes the null check in onResume build a
        // new one next time.
        presenter.stop();
        presenter = null;
    }

    public final void loadChangeLog()
    {
        // A null base URL means the HTML comes only from the intent extra; the MIME type and
        // encoding constants tell the WebView how to read the string.
        webView.loadDataWithBaseURL(null, getChangeLog(), MIME_TYPE_HTML, ENCODING_UTF8, null);
        // Overview mode zooms the page out to fit its width, and zoom is turned off, so the
        // changelog keeps a fixed scale.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
    }

    public final String getChangeLog()
    {
        Intent intent = getIntent();
        return intent.getStringExtra(EXTRA_CHANGE_LOG);
    }

    public final void setupViews()
    {
        String newFirmware = getIntent().getStringExtra(EXTRA_NEW_FIRMWARE);
        TextView title = (TextView) findViewById(R.id.text_footer_title);
        // The WhatsNew string is a format with the new firmware version as its argument; if that
        // extra is missing, String.format writes "null" into the title.
        title.setText(String.format(getString(R.string.WhatsNew), newFirmware));

        // The WebView is looked up under the text_footer_message id, which is the view
        // loadChangeLog fills.
        webView = (WebView) findViewById(R.id.text_footer_message);

        // ActionButton wraps the button_continue container, giving one object for the title, the
        // click listener and the progress state.
        continueButton = new ActionButton((ViewGroup) findViewById(R.id.button_continue));
        continueButton.setTitle(getString(R.string.InstallNewFirmware));
        continueButton.setOnClickListener(this::onInstallClick);

    }

    private void onInstallClick(View view)
    {
        // The request flag is stored per camera before the upgrade is started, keyed by the int id
        // that onCreate cut down from the long extra.
        M2Application.getPreferenceStore().setFirmwareUpgradeRequested(cameraId, true);
        continueButton.showProgress();
        // The presenter is non-null only between onResume and onStop, so this relies on the click
        // arriving while the activity is resumed.
        presenter.startUpgrade();
    }
}
