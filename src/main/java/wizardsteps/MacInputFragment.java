/*
 * Reads the camera's MAC address, either typed or taken from a scanned label code, and passes it
 * on in normalised form. A code given through setScannedCode before the view exists is kept in
 * scannedCode and written into the field by onCreateView. submitMac upper-cases the input and
 * checks it against MAC_PATTERN. If it is valid, it strips the separators and calls the listener
 * set through setOnMacEnteredListener.
 */
package wizardsteps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.zxing.integration.android.IntentIntegrator;
import com.norlenex.nubo.R;

import camera.wizard.BaseWizardFragment;

/** Wizard step 8: the camera's MAC address, typed or read from its label's code with the scanner. */
public class MacInputFragment extends BaseWizardFragment {

    /** Twelve hex digits, optionally in pairs separated by colons or dashes. */
    public static final String MAC_PATTERN = "([0-9A-F]{2}[:-]?){5}[0-9A-F]{2}";

    public EditText macField;
    public TextView errorText;
    /**
     * May stay null; submitMac then still validates and hides the error, but delivers the MAC
     * nowhere.
     */
    public Consumer<String> onMacEntered;
    public String scannedCode;

    public static MacInputFragment newInstance() {
        return new MacInputFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.AddCamera;
    }

    @Override
    public int getStep() {
        return 8;
    }

    public void setOnMacEnteredListener(Consumer<String> listener) {
        this.onMacEntered = listener;
    }

    /** Puts a scanned code in the field (kept until the view exists). */
    public void setScannedCode(String code) {
        scannedCode = code;
        // Before onCreateView, macField is null, so the code is only stored. A null code leaves
        // the field unchanged but clears the stored code.
        if (macField != null && code != null) {
            macField.setText(code);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_mac_input, container, false);
        macField = view.findViewById(R.id.et_camera_mac);
        errorText = view.findViewById(R.id.label_camera_mac_error);
        if (scannedCode != null) {
            macField.setText(scannedCode);
        }
        // The scanner's result comes back to the hosting activity's onActivityResult.
        view.findViewById(R.id.button_scan_code).setOnClickListener(v ->
                new IntentIntegrator(requireActivity())
                        .setCaptureActivity(com.norlenex.nubo.feature.setup.cloud_camera.qr_scanner.CapturePortraitActivity.class)
                        .setPrompt(getString(R.string.ScanMacCode)).initiateScan());
        view.findViewById(R.id.button_next).setOnClickListener(v -> submitMac());
        return view;
    }

    public final void submitMac() {
        // Upper-casing comes before matching because the pattern only accepts A-F, so
        // "aa-bb-cc-dd-ee-ff" becomes "AA-BB-CC-DD-EE-FF" and matches. Each separator is optional
        // on its own, so "AABB-CCDDEEFF" also matches.
        String mac = macField.getText().toString().trim().toUpperCase();
        if (!mac.matches(MAC_PATTERN)) {
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        if (onMacEntered != null) {
            // Removing the separators means the listener gets twelve hex digits whatever was
            // typed: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
            onMacEntered.accept(mac.replaceAll("[:-]", ""));
        }
    }
}
