/*
 * Runs a barcode scan screen with its own layout by handing a DecoratedBarcodeView to a
 * CaptureManager. It forwards the activity's lifecycle, state saving, permission results and key
 * presses to them. decode() starts a single scan, not a continuous one. Both the back button and
 * the manual-entry text just leave the screen.
 */
package com.norlenex.nubo.feature.setup.cloud_camera.qr_scanner;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

public class CapturePortraitActivity extends Activity {

    public CaptureManager capture;
    public DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view must exist before the manager is built, since the manager wraps it.
        barcodeView = createBarcodeView();

        capture = new CaptureManager(this, barcodeView);
        // Reads scan options from the launching intent and any saved state before decoding starts.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        findViewById(R.id.btn_toolbar_go_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.text_manually).setOnClickListener(this::onManualClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onManualClicked(View view) {
        // Manual entry leaves the scanner the same way back does.
        onBackPressed();
    }

    public DecoratedBarcodeView createBarcodeView() {
        // Sets the whole layout here, so the toolbar views looked up in onCreate exist only after
        // this call.
        setContentView(R.layout.container_zxing_capture);

        return findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key press; keys it does not handle fall
        // through to the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
