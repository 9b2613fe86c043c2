/*
 * Lets a user pick a server preset or type server settings by hand, then stores them as the
 * app-wide server configuration. The constructor inflates the layout, fills the fields from the
 * stored configuration and then wires the buttons. Tapping one of the three environment buttons
 * leaves only that button checked and refills the fields from the matching ServerEnvironments
 * preset. Save builds a new ServerConfiguration from the current field text, hands it to the
 * application's server settings and closes the dialog, while cancel closes it without storing
 * anything.
 */
package app.debug;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.config.ServerConfiguration;
import app.config.ServerEnvironments;

import app.databinding.DialogDebugBinding;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

public class ServerConfigDialog extends Dialog {

    public static final int ENV_TYPE_1 = 1;
    public static final int ENV_TYPE_2 = 2;
    public static final int ENV_TYPE_3 = 3;

    /**
     * Holds the inflated views; every other method reads or writes the fields through it, so it
     * must be set before any of them runs.
     */
    public DialogDebugBinding binding;

    public ServerConfigDialog(@NonNull Context context) {
        super(context, R.style.DebugDialog);
        // The binding is created first because loadCurrentConfiguration and bindClickListeners
        // both read its views.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_debug, null, false);
        setContentView(binding.getRoot());
        loadCurrentConfiguration();
        bindClickListeners();
    }

    private void onSelectEnvType1(View view) {
        selectEnvironment(ENV_TYPE_1);
    }

    private void onSelectEnvType2(View view) {
        selectEnvironment(ENV_TYPE_2);
    }

    private void onSelectEnvType3(View view) {
        selectEnvironment(ENV_TYPE_3);
    }

    private void onSaveClicked(View view) {
        saveConfiguration();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Copies all four values from the given configuration into the inputs, overwriting whatever
     * the user had typed.
     */
    public final void bindConfiguration(ServerConfiguration config) {
        binding.serverInput.setText(config.getServerAddress());
        binding.portInput.setText(config.getServerPort());
        binding.accountInput.setText(config.getAccountAddress());
        binding.httpsCheckBox.setChecked(config.isHttpsEnabled());
    }

    /**
     * Production is checked before acceptance, and testing is the fallback, so it is returned both
     * when the testing button is checked and when no button is.
     */
    public final ServerConfiguration getSelectedConfiguration() {
        if (binding.productionButton.isChecked()) {
            return ServerEnvironments.INSTANCE.getProductionConfiguration();
        }
        if (binding.acceptanceButton.isChecked()) {
            return ServerEnvironments.INSTANCE.getAcceptanceConfiguration();
        }
        return ServerEnvironments.INSTANCE.getTestingConfiguration();
    }

    public final void loadCurrentConfiguration() {
        ServerConfiguration config = M2Application.getServerSettings().getConfiguration();
        bindConfiguration(config);
    }

    public final void saveConfiguration() {
        // trim() drops outer whitespace and replaceAll then removes inner spaces, so " my host "
        // becomes "myhost"; the port is only stripped of spaces, so "80 80" becomes "8080".
        String server = binding.serverInput.getText().toString().trim().replaceAll(" ", "");
        String port = binding.portInput.getText().toString().replaceAll(" ", "");
        String account = binding.accountInput.getText().toString().trim().replaceAll(" ", "");
        // The login address is a fixed literal, so editing the fields never changes it.
        ServerConfiguration config = ServerConfiguration.create(server, port, account, "https://login.cloud-portal.example/#/login", binding.httpsCheckBox.isChecked());
        M2Application.getServerSettings().setConfiguration(config);
        dismiss();
    }

    public final void bindClickListeners() {
        binding.testingButton.setOnClickListener(view -> onSelectEnvType1(view));
        binding.acceptanceButton.setOnClickListener(view -> onSelectEnvType2(view));
        binding.productionButton.setOnClickListener(view -> onSelectEnvType3(view));
        binding.saveButton.setOnClickListener(view -> onSaveClicked(view));
        binding.cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    /**
     * Sets every button's checked state explicitly so exactly one matches envType, then loads that
     * preset into the fields; a value other than 1, 2 or 3 unchecks all three, and the testing
     * preset is loaded.
     */
    public final void selectEnvironment(int envType) {
        binding.testingButton.setChecked(envType == ENV_TYPE_1);
        binding.acceptanceButton.setChecked(envType == ENV_TYPE_2);
        binding.productionButton.setChecked(envType == ENV_TYPE_3);
        bindConfiguration(getSelectedConfiguration());
    }
}
