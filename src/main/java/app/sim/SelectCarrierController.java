/*
 * Runs the carrier and APN selection screen for a camera's SIM. Setup fills the country, carrier
 * and APN spinners from one of three sources: the SIM card already held in cameraPropertiesHolder,
 * a fetched current SIM, or, if that fetch fails, the full carrier list. If the carrier list also
 * fails, manual APN entry is switched on. Saving builds a SimCardUpdate from the spinners or the
 * manual fields and sends it either to the device or through the SIM repository. When the
 * screenChanger is at SCREEN_58 or SCREEN_56, a failure moves it to SCREEN_60, while success
 * starts a connection check that picks SCREEN_64 or SCREEN_60.
 */
package app.sim;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.setup.SetupActivity;

import logging.Logger2;

import androidx.annotation.NonNull;

import sim.Apn;
import sim.Carrier;
import sim.CarrierList;
import extras.CameraExtras;
import sim.SimCardUpdate;

import help.HelpLinks;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import tasks.TaskRunner;

import app.tasks.MobileConnectionCheckTask;

import app.connection.ConnectionInfo;

import util.ColorResolver;
import navigation.Navigator;
import util.NetworkUtils2;
import util.SpanUtils;

import api.ApiCallback;

import app.player.MediaPlayer;
import app.player.Pausable;

/**
 * Displays interface for selecting your carrier.
 */
public class SelectCarrierController implements Pausable {

    public static final String TAG = "SelectCarrierController";

    public SwitchCompat manualSwitch;
    public Spinner countrySpinner;
    public Spinner carrierSpinner;
    public Spinner apnSpinner;
    public TextInputLayout apnInput;
    public TextInputLayout usernameInput;
    public TextInputLayout passwordInput;
    public LoadingButtonView saveButton;
    /**
     * Decides which of two layouts inside the passed view becomes container, and whether the title
     * is shown.
     */
    public boolean hasMultipleApns;
    /**
     * Set from cameraPropertiesHolder at construction and, only if still null, from the first
     * loaded SIM card; saveSimCard needs it for the IMSI.
     */
    public CameraExtras simCard;
    /**
     * Replaced in pause() because a disposed CompositeDisposable would at once dispose any later
     * fetch or update added to it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public MediaPlayer screenChanger;
    public ConnectionInfo cameraPropertiesHolder;
    public View container;
    public View manualSettingsContainer;
    /**
     * Backs all three spinners and is reassigned by each load, holding either the full carrier
     * list or just the SIM card's own carrier.
     */
    public CarrierList carriers;

    public SelectCarrierController(View container, MediaPlayer screenChanger, ConnectionInfo cameraPropertiesHolder, boolean hasMultipleApns) {
        this.screenChanger = screenChanger;
        this.hasMultipleApns = hasMultipleApns;
        this.screenChanger.reset();
        this.cameraPropertiesHolder = cameraPropertiesHolder;
        // Every later findViewById searches only inside the chosen child container, so each id
        // must exist in that layout.
        if (this.hasMultipleApns) {
            this.container = container.findViewById(R.id.select_carrier_container);
        } else {
            this.container = container.findViewById(R.id.select_other_carrier_container);
        }
        // Read before setupViews, because setupSpinners decides from this value whether a network
        // fetch is needed.
        this.simCard = cameraPropertiesHolder.getSimCard();
        setupViews();
    }

    public final void fetchCarriers() {
        // Query the API for the list of carriers
        Disposable carrierDisposable = M2Application.getInstance()
                .getSimRepository()
                .getCarriers()
                .observeOn(Schedulers.computation())
                .subscribe(
                        this::onCarriersLoaded,
                        this::onCarriersError
                );
        disposables.add(carrierDisposable);
    }

    public final void fetchCurrentSim() {
        Disposable simDisposable = M2Application
                .getInstance()
                .getSimRepository()
                .getCurrentSimCard(cameraPropertiesHolder.getCameraId())
                .observeOn(Schedulers.computation())
                .subscribe(
                        this::onSimCardLoaded,
                        this::onCurrentSimError
                );
        disposables.add(simDisposable);
    }

    /**
     * setupSpinners must run before setupManualFields, since showCarrierSelection enables the
     * spinner fields that setupSpinners assigns.
     */
    public final void setupViews() {
        setupTitle();
        setupSpinners();
        setupManualFields();
        setupManualSwitch();
        setupBottomText();
        setupSaveButton();
    }

    public final void setupTitle() {
        View title = this.container.findViewById(R.id.select_carrier_title);
        title.setVisibility(this.hasMultipleApns ? View.VISIBLE : View.GONE);
    }

    public final void setupManualFields() {
        this.manualSettingsContainer = this.container.findViewById(R.id.manual_settings_container);
        this.apnInput = this.container.findViewById(R.id.select_carrier_apn_input);
        this.usernameInput = this.container.findViewById(R.id.select_carrier_username_input);
        this.passwordInput = this.container.findViewById(R.id.select_carrier_password_input);
        // Initially, we are hidden.
        showCarrierSelection();
    }

    public final void setupManualSwitch() {
        this.manualSwitch = container.findViewById(R.id.select_carrier_manual_switch);
        manualSwitch.setOnCheckedChangeListener(this::onManualSwitchChanged);
    }

    public final void setupBottomText() {
        TextView bottomText = this.container.findViewById(R.id.select_carrier_bottom_text);
        // The prefix and the link text come from string resources and are joined; only the link
        // part is colored below.
        String notSureText = container.getResources().getString(R.string.DontKnowApnSettings);
        String buttonText = container.getResources().getString(R.string.ApnGuidelines);
        // Create entire text
        String text = notSureText + buttonText;
        // Get start index of button text
        int index = text.indexOf(buttonText);
        SpannableString stringLink = new SpannableString(text);
        SpanUtils.setColorSpan(stringLink, index, buttonText.length(), ColorResolver.getColor(R.color.light));
        bottomText.setText(stringLink);
        // The whole TextView opens the guidelines page, and the application context is used rather
        // than the view's.
        bottomText.setOnClickListener(SelectCarrierController::openApnGuidelines);
    }

    public static void openApnGuidelines(View v) {
        Context context = M2Application.getAppContext();
        String url = HelpLinks.getUrl(context, 9);
        Navigator.openUrl(context, url);
    }

    public final void setupSaveButton() {
        saveButton = container.findViewById(R.id.select_carrier_button);
        saveButton.setOnClickListener(this::onSaveClicked);
    }

    public final void setupSpinners() {
        countrySpinner = container.findViewById(R.id.select_carrier_country_spinner);
        carrierSpinner = container.findViewById(R.id.select_carrier_carrier_spinner);
        apnSpinner = container.findViewById(R.id.select_carrier_apn_spinner);
        // A held SIM card with a carrier skips the network fetch, and onSimCardLoaded then runs on
        // the constructor's thread.
        if (simCard != null && simCard.getCarrier() != null) {
            this.onSimCardLoaded(simCard);
        } else {
            this.fetchCurrentSim();
        }
    }

    public final boolean isSimErrorState() {
        // Every screen transition after a save is gated on this: getDuration must equal SCREEN_58
        // or SCREEN_56.
        return this.screenChanger.getDuration() == SetupActivity.SCREEN_58 || this.screenChanger.getDuration() == SetupActivity.SCREEN_56;
    }

    private void onSimUpdateFailure(Throwable t) throws Exception {
        Logger2.error(TAG, "updateSim()::Failed: " + t.getMessage());

        // Outside those two states the failure is only logged.
        if (isSimErrorState()) {
            this.screenChanger.setSpeed(SetupActivity.SCREEN_60);
        }
    }

    private void onSimUpdateSuccess(CameraExtras simCard) throws Exception {
        Logger2.info(TAG, "updateSim()::Success: SimCard = " + simCard);
        onSimReady();
    }


    /**
     * The APN list comes from CarrierList for the given country and the carrier's own APNs.
     * Selecting index 0 gives getSelectedSimCardUpdate an item to read whenever the list is
     * non-empty.
     */
    public final void loadApnSpinner(String country, Carrier carrier) {
        ArrayAdapter<Apn> apnArrayAdapter = new ArrayAdapter<>(
                this.apnSpinner.getContext(),
                android.R.layout.simple_spinner_item,
                this.carriers.getApns(country, carrier.getApns())
        );
        apnArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        apnSpinner.setAdapter(apnArrayAdapter);
        apnSpinner.setSelection(0);
    }

    public final void loadCarrierSpinner(String country) {
        ArrayAdapter<Carrier> carrierArrayAdapter = new ArrayAdapter<>(
                this.carrierSpinner.getContext(),
                android.R.layout.simple_spinner_item,
                this.carriers.getCarriers(country));
        carrierArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carrierSpinner.setAdapter(carrierArrayAdapter);
        carrierSpinner.setSelection(0);
        // A new listener is installed each time a country is chosen. Picking a carrier rebuilds
        // the APN spinner for that country and carrier.
        carrierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Carrier carrier = (Carrier) carrierArrayAdapter.getItem(position);
                loadApnSpinner(country, carrier);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public final void setupCountrySpinner() {
        ArrayAdapter<String> countryArrayAdapter = new ArrayAdapter<>(
                this.countrySpinner.getContext(),
                android.R.layout.simple_spinner_item,
                this.carriers.getCountries()
        );
        countryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryArrayAdapter);
        countrySpinner.setSelection(0);
        // A Spinner also reports its initial selection, so installing the country adapter cascades
        // into loading carriers and then APNs.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The country is looked up again by position in getCountries(), which must keep
                // the same order as the adapter built from it.
                String country = carriers.getCountries().get(position);
                loadCarrierSpinner(country);
                // The save button is enabled whether or not a country ends up selected.
                saveButton.setButtonEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                saveButton.setButtonEnabled(true);
            }
        });
    }

    public final void onCarriersLoaded(Carrier[] carriers) {
        // Runs on a computation thread; only the spinner work is posted to the main thread.
        this.carriers = new CarrierList(carriers);
        TaskRunner.runOnMainThread(this::setupCountrySpinner);
    }

    private void onCarriersError(Throwable error) throws Exception {
        Logger2.error(TAG, "getCarriers()::Failed: " + error.getMessage());
        // With no carrier list available, the switch is turned on, and its listener then shows the
        // manual fields.
        TaskRunner.runOnMainThread(() -> manualSwitch.setChecked(true));
    }

    public final void onSimCardLoaded(CameraExtras simCard) {
        // The first-held SIM card is kept; a later one only supplies the carrier.
        if (this.simCard == null) {
            this.simCard = simCard;
        }
        Carrier[] carrierAsArray = new Carrier[1];
        carrierAsArray[0] = simCard.getCarrier();
        // Only the SIM card's own carrier is offered for selection
        this.carriers = new CarrierList(carrierAsArray);
        TaskRunner.runOnMainThread(this::setupCountrySpinner);
    }

    private void onCurrentSimError(Throwable error) throws Exception {
        Logger2.error(TAG, "getCurrentSimCard()::Failed: " + error.getMessage());
        // If the current SIM cannot be fetched, the code falls back to the full carrier list.
        this.fetchCarriers();
    }

    public final void showManualFields() {
        this.manualSettingsContainer.setVisibility(View.VISIBLE);
        // The spinners are disabled while manual entry is on, but saveSimCard decides by the
        // switch state, not by which controls are enabled.
        this.countrySpinner.setEnabled(false);
        this.carrierSpinner.setEnabled(false);
        this.apnSpinner.setEnabled(false);
    }

    public final void showCarrierSelection() {
        // INVISIBLE rather than GONE keeps the manual fields' layout space reserved.
        this.manualSettingsContainer.setVisibility(View.INVISIBLE);
        this.countrySpinner.setEnabled(true);
        this.carrierSpinner.setEnabled(true);
        this.apnSpinner.setEnabled(true);
    }

    private void onSimCardChecked(Boolean hasValidSimCard) {
        // A check result that arrives after the screen has left SCREEN_58 or SCREEN_56 is ignored.
        if (!isSimErrorState()) {
            return;
        }
        if (hasValidSimCard) {
            this.screenChanger.setSpeed(SetupActivity.SCREEN_64);
        } else {
            this.screenChanger.setSpeed(SetupActivity.SCREEN_60);
        }
    }

    public final void startPolling() {
        MobileConnectionCheckTask task = new MobileConnectionCheckTask(
                120000, // 2 minutes
                this.cameraPropertiesHolder.getCameraId(),
                this::onSimCardChecked
        );
        // run() is called directly instead of going through TaskRunner.execute, so it runs on
        // whatever thread called startPolling.
        task.run();
    }

    @Override
    public void stop() {
        // Stop re-enables saving, while pause disables it and cancels pending fetches and updates.
        this.saveButton.setButtonEnabled(true);
    }

    @Override
    public void pause() {
        this.saveButton.setButtonEnabled(false);
        this.disposables.dispose();
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void resume() {

    }

    /**
     * Polling starts only in the error states; otherwise a successful save leads to no screen
     * change here.
     */
    public final void onSimReady() {
        if (isSimErrorState()) {
            this.startPolling();
        }
    }

    @NonNull
    public final ApiCallback<CameraExtras> createSimListener() {
        // Used only on the device path; the network path in updateSimViaNetwork has handlers that
        // behave the same way.
        return new ApiCallback<CameraExtras>() {
            @Override
            public void onFailure() {
                if (isSimErrorState()) {
                    screenChanger.setSpeed(SetupActivity.SCREEN_60);
                }
            }

            @Override
            public void onSuccess(CameraExtras simCard) {
                Logger2.info(TAG, "onSuccess() called with: simCard = [" + simCard + "]");
                onSimReady();
            }
        };
    }

    public final SimCardUpdate getSelectedSimCardUpdate() {
        // getSelectedItem returns null when the APN spinner has no items, and the update then
        // carries a null Apn.
        Apn apn = (Apn) apnSpinner.getSelectedItem();
        return new SimCardUpdate(apn, "Confirmed");
    }

    public final SimCardUpdate getManualSimCard() {
        // Field values are taken exactly as typed, so empty fields give empty strings.
        Apn apn = new Apn(
                apnInput.getEditText().getText().toString(),
                usernameInput.getEditText().getText().toString(),
                passwordInput.getEditText().getText().toString()
        );
        return new SimCardUpdate(apn, "Confirmed");
    }

    private void onManualSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            showManualFields();
        } else {
            showCarrierSelection();
        }
    }

    private void onSaveClicked(View v) {
        this.saveButton.showLoading();
        this.saveSimCard();
    }

    public final void saveSimCard() {
        SimCardUpdate request;
        // The switch, not which fields are visible, picks where the settings are read from.
        if (this.manualSwitch.isChecked()) {
            request = this.getManualSimCard();
        } else {
            request = this.getSelectedSimCardUpdate();
        }
        long cameraId = cameraPropertiesHolder.getCameraId();
        ApiCallback<CameraExtras> callback = this.createSimListener();
        // Without a SIM card there is no IMSI, so the failure path runs at once and changes the
        // screen only in an error state.
        if (simCard == null) {
            Logger2.error(TAG, "saveSimCard()::Failed: no SIM card");
            callback.onFailure();
            return;
        }
        String imsi = simCard.getImsi();
        Context context = M2Application.getAppContext();
        if (NetworkUtils2.isDirectConnection(context)) {
            this.updateSimOnDevice(imsi, request, callback);
        } else {
            this.updateSimViaNetwork(cameraId, imsi, request);
        }
    }

    public final void updateSimViaNetwork(long cameraId, String imsi, SimCardUpdate request) {
        // There is no observeOn here, so the success and failure handlers run on whatever thread
        // updateSim emits on.
        Disposable d = M2Application
                .getInstance()
                .getSimRepository()
                .updateSim(cameraId, imsi, request)
                .subscribe(
                        SelectCarrierController.this::onSimUpdateSuccess,
                        SelectCarrierController.this::onSimUpdateFailure
                );
        disposables.add(d);
    }

    public final void updateSimOnDevice(String imsi, SimCardUpdate request, ApiCallback<CameraExtras> callback) {
        // The device API reports back through the ApiCallback built by createSimListener rather
        // than through an Rx subscription.
        M2Application.getApiClient().device().updateSimCard(imsi, request, callback);
    }
}
