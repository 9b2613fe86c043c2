/*
 * Each onResume binds the back button, switch and remove button, then loads the zone's area and
 * asks the repository whether geofencing is on for the camera. The answer picks one of three
 * layouts: configured (map with circle and home/away radios), not configured (switch shown but
 * off), or unconfigured (no switch, a set-area button). The map arrives asynchronously through
 * onMapReady(), which arms drawAreaCircle() for when tiles finish loading. Radio view ids and arm
 * modes are translated both ways through two static SparseArrays. Every subscription goes into one
 * CompositeDisposable, which onPause clears together with the map reference and any open dialog.
 */
package app.setarea;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import logging.Logger2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.databinding.GeofencingSettingsBinding;
import app.extras.IntentExtras;

import dialog.AlertDialogBuilder;

import area.Area;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import app.contract.DeviceRepository;

import app.camera2.Camera;

import util.AreaCameraUtils;
import util.ColorResolver;

/**
 * Geofencing settings for one camera in a zone: whether geofencing is on, the area drawn on a map,
 * and the home and away arm modes. The map object arrives through onMapReady().
 */
public class GeofencingSettingsFragment extends Fragment implements OnMapReadyCallback {

    public static final String LOG_TAG = "GeofencingSettingsFragm";
    public static final boolean DEBUG_FLAG = true;
    public static final boolean TRACE_FLAG = false;
    /**
     * Matches the five entries placed in each radio map.
     */
    public static final int INITIAL_CAPACITY = 5;

    /**
     * Carries area-button clicks to observeEnabled() subscribers; as a PublishSubject it replays
     * nothing, so clicks before subscription are lost.
     */
    public final PublishSubject<Boolean> geofenceEnabledSubject = PublishSubject.create();

    /**
     * Holds every repository subscription so onPause can cancel them in one call.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static and filled once at class load, so all instances share these maps; keys are radio view
     * ids, values arm modes.
     */
    public static final SparseArray<Camera.ArmMode> HOME_MODE_BY_RADIO_ID = new SparseArray<>(INITIAL_CAPACITY);
    public static final SparseArray<Camera.ArmMode> AWAY_MODE_BY_RADIO_ID = new SparseArray<>(INITIAL_CAPACITY);

    static {
        // Each mode appears once per map, so the reverse lookup by value in
        // checkHomeModeRadio/checkAwayModeRadio finds a single radio id.
        HOME_MODE_BY_RADIO_ID.put(R.id.radio_home_armed, Camera.ArmMode.Armed);
        HOME_MODE_BY_RADIO_ID.put(R.id.radio_home_silent, Camera.ArmMode.Silent);
        HOME_MODE_BY_RADIO_ID.put(R.id.radio_home_disarmed, Camera.ArmMode.Disarmed);
        HOME_MODE_BY_RADIO_ID.put(R.id.radio_home_scheduled, Camera.ArmMode.Custom);
        HOME_MODE_BY_RADIO_ID.put(R.id.radio_home_nothing, Camera.ArmMode.Private);
        AWAY_MODE_BY_RADIO_ID.put(R.id.radio_away_armed, Camera.ArmMode.Armed);
        AWAY_MODE_BY_RADIO_ID.put(R.id.radio_away_silent, Camera.ArmMode.Silent);
        AWAY_MODE_BY_RADIO_ID.put(R.id.radio_away_disarmed, Camera.ArmMode.Disarmed);
        AWAY_MODE_BY_RADIO_ID.put(R.id.radio_away_scheduled, Camera.ArmMode.Custom);
        AWAY_MODE_BY_RADIO_ID.put(R.id.radio_away_nothing, Camera.ArmMode.Private);
    }

    /**
     * Set in onCreateView; every view method assumes it is non-null.
     */
    public GeofencingSettingsBinding binding;
    public DeviceRepository repository;
    /**
     * Kept in a field so the dialog's own buttons and onPause can dismiss it.
     */
    public Dialog dialog;
    /**
     * Written by onAreaLoaded; drawAreaCircle and removeArea read it.
     */
    public Area areaInfo;
    public long zoneId;
    public long cameraId;
    /**
     * Set by onMapReady and nulled in onPause, so after a resume showConfiguredState always
     * requests a fresh map.
     */
    public GoogleMap googleMap;

    /**
     * The ids travel as fragment arguments, which the framework keeps across recreation; onCreate
     * reads them back.
     */
    public static GeofencingSettingsFragment newInstance(long zoneId, long cameraId) {
        Bundle bundle = new Bundle();
        bundle.putLong(IntentExtras.ZONE_ID_KEY, zoneId);
        bundle.putLong(IntentExtras.CAMERA_ID_KEY, cameraId);

        GeofencingSettingsFragment fragment = new GeofencingSettingsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public Flowable<Boolean> observeEnabled() {
        // LATEST keeps only the newest click value if a subscriber falls behind.
        return geofenceEnabledSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Hides the map until loading finishes. The area is stored first, then
     * repository.isGeofencingEnabled(cameraId) picks the layout; a failure in either step shows the
     * unconfigured state.
     */
    public final void subscribeToArea() {
        // Hidden first so no stale map shows while the area loads.
        binding.mapContainer.setVisibility(View.GONE);

        // onAreaLoaded runs before observeOn, on whatever thread getZoneArea emits; only the final
        // layout change is moved to the main thread.
        disposables.add(repository
                .getZoneArea(zoneId)
                .flatMap(this::onAreaLoaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyEnabledState, this::onAreaLoadFailed)
        );
    }

    /**
     * Stores the area as a side effect, then chains into the enabled check, so the enabled flag is
     * only known once an area exists.
     */
    private SingleSource<Boolean> onAreaLoaded(Area area) throws Exception {
        this.areaInfo = area;

        return repository.isGeofencingEnabled(cameraId);
    }

    /**
     * Same branching as onGeofencingSet: true shows the map and modes, false shows the switch off.
     */
    private void applyEnabledState(Boolean enabled) throws Exception {
        if (enabled) {
            showConfiguredState();
        } else {
            showNotConfigured();
        }
    }

    /**
     * Shows the map with a spinner until the circle is drawn. Without a held map, a new map
     * fragment is added and drawing waits for onMapReady() and the map's load callback.
     */
    public final void showConfiguredState() {
        // The switch is set checked here because this layout means geofencing is on.
        binding.geofencingLabel.setVisibility(View.VISIBLE);
        binding.geofencingSwitch.setVisibility(View.VISIBLE);
        binding.geofencingSwitch.setSwitchChecked(true);
        binding.areaLabel.setVisibility(View.VISIBLE);
        binding.mapContainer.setVisibility(View.VISIBLE);
        // The progress overlay stays up until drawAreaCircle finishes the circle.
        binding.mapProgress.progressLayout.setVisibility(View.VISIBLE);
        startMapSpinner();

        // Looked up in the activity's fragment manager, not this fragment's child manager, under
        // the container_map id.
        SupportMapFragment fragment =
                (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container_map);

        // Reuses the map only when both the fragment and a live map reference exist; otherwise any
        // old map fragment is replaced.
        if (fragment == null || googleMap == null) {
            fragment = SupportMapFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_map, fragment).commit();

            // onMapReady() will store the map and register drawAreaCircle as its load callback.
            fragment.getMapAsync(this);
        } else {
            // Removes the previous circle so repeated calls do not stack circles.
            googleMap.clear();
            drawAreaCircle();
        }
        // Switches the area button to its modify look: no add icon, dark title, arrow without
        // tint.
        binding.areaButton.addIcon.setVisibility(View.GONE);
        binding.areaButton.title.setText(R.string.ModifyArea);
        binding.areaButton.title.setTextColor(ColorResolver.getColor(R.color.dark));
        binding.areaButton.arrowIcon.clearColorFilter();

        binding.areaButton.getRoot().setVisibility(View.VISIBLE);
        binding.areaButton.getRoot().setOnClickListener(this::onModifyAreaClicked);

        binding.homeModeLabel.setVisibility(View.VISIBLE);
        binding.homeModeGroup.setVisibility(View.VISIBLE);
        // Home and away radios are loaded from the repository each time this layout is shown.
        loadHomeMode();

        binding.awayModeLabel.setVisibility(View.VISIBLE);
        binding.awayModeGroup.setVisibility(View.VISIBLE);
        loadAwayMode();
        binding.removeAreaButton.setVisibility(View.VISIBLE);
    }

    @SuppressLint("MissingPermission")
    public final void drawAreaCircle() {
        // Without a map there is nothing to draw; the spinner stops but the call returns early.
        if (googleMap == null) {
            stopMapSpinner();
            return;
        }

        // Move the camera to the area
        googleMap.moveCamera(AreaCameraUtils.createCameraUpdate(areaInfo, getResources().getDimensionPixelSize(R.dimen.standard_12dp)));

        // CircleOptions takes the radius in metres and the stroke width in screen pixels.
        LatLng areaCenter = new LatLng(areaInfo.getLatitude(), areaInfo.getLongitude());

        CircleOptions circleOptions = new CircleOptions()
                .center(areaCenter)
                .radius(areaInfo.getRadius())
                .fillColor(ColorResolver.getColor(R.color.light_transparent))
                .strokeColor(ColorResolver.getColor(R.color.light))
                .strokeWidth(8.0F);

        googleMap.addCircle(circleOptions);

        // Hidden only after the circle is added, so the overlay covers the map until drawing
        // completes.
        binding.mapProgress.progressLayout.setVisibility(View.GONE);

        stopMapSpinner();
    }

    /**
     * Assumes the progress image's drawable is an AnimationDrawable; it is made visible, then
     * start() runs the frames.
     */
    public final void startMapSpinner() {
        binding.mapProgress.progressImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) binding.mapProgress.progressImage.getDrawable()).setVisible(true, false);
        ((AnimationDrawable) binding.mapProgress.progressImage.getDrawable()).start();
    }

    /**
     * Stops the frames and marks the drawable invisible so it is no longer scheduled.
     */
    public final void stopMapSpinner() {
        binding.mapProgress.progressImage.setVisibility(View.GONE);
        ((AnimationDrawable) binding.mapProgress.progressImage.getDrawable()).stop();
        ((AnimationDrawable) binding.mapProgress.progressImage.getDrawable()).setVisible(false, false);
    }

    /**
     * Any failure in the chain lands here, including a failed enabled check after the area loaded.
     */
    private void onAreaLoadFailed(Throwable t) throws Exception {
        showUnconfiguredState();
    }

    /**
     * Geofencing off with an area present: switch visible and unchecked, everything area-related
     * hidden.
     */
    public final void showNotConfigured() {
        binding.geofencingLabel.setVisibility(View.VISIBLE);
        binding.geofencingSwitch.setVisibility(View.VISIBLE);
        binding.geofencingSwitch.setSwitchChecked(false);
        binding.areaLabel.setVisibility(View.GONE);
        binding.mapContainer.setVisibility(View.GONE);
        binding.areaButton.getRoot().setVisibility(View.GONE);
        binding.homeModeLabel.setVisibility(View.GONE);
        binding.homeModeGroup.setVisibility(View.GONE);
        binding.awayModeLabel.setVisibility(View.GONE);
        binding.awayModeGroup.setVisibility(View.GONE);
        binding.removeAreaButton.setVisibility(View.GONE);
    }

    /**
     * No usable area: the switch itself is hidden and the area button turns into a tinted set-area
     * prompt.
     */
    public final void showUnconfiguredState() {
        binding.geofencingLabel.setVisibility(View.GONE);
        binding.geofencingSwitch.setVisibility(View.GONE);
        binding.areaLabel.setVisibility(View.VISIBLE);
        binding.mapContainer.setVisibility(View.GONE);
        binding.areaButton.addIcon.setVisibility(View.VISIBLE);
        binding.areaButton.title.setText(R.string.SetAreaForThisZone);
        binding.areaButton.title.setTextColor(ColorResolver.getColor(R.color.light));
        binding.areaButton.arrowIcon.setColorFilter(ColorResolver.getColor(R.color.light));

        binding.areaButton.getRoot().setVisibility(View.VISIBLE);
        // Replaces the modify-area listener set by showConfiguredState.
        binding.areaButton.getRoot().setOnClickListener(this::onSetAreaClicked);

        binding.homeModeLabel.setVisibility(View.GONE);
        binding.homeModeGroup.setVisibility(View.GONE);
        binding.awayModeLabel.setVisibility(View.GONE);
        binding.awayModeGroup.setVisibility(View.GONE);
        binding.removeAreaButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is expected from newInstance; a missing key reads as 0.
        zoneId = getArguments().getLong(IntentExtras.ZONE_ID_KEY);
        cameraId = getArguments().getLong(IntentExtras.CAMERA_ID_KEY);

        // The repository is fetched once per fragment instance from the application component.
        repository = M2Application.getAppComponent().getDeviceRepository();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_geofencing_settings, container, false);

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Prevents the remove dialog from outliving the paused screen.
        if (dialog != null) {
            dialog.dismiss();
        }

        // Drops the map so a stale reference is not reused; the next configured state builds a new
        // map fragment.
        googleMap = null;

        // clear() rather than dispose(): the container stays usable, so onResume can add fresh
        // subscriptions to it.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // All listeners and loads are redone on every resume, pairing with the clear in onPause.
        bindBackButton();
        bindSwitchListener();
        subscribeToArea();
        bindRemoveButton();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Stored before configuring so drawAreaCircle, fired later by the load callback, finds it.
        this.googleMap = googleMap;

        // The user's location dot is shown, but its button is hidden and all gestures are off,
        // leaving a fixed preview.
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);

        // Drawing waits until tiles load, so the camera move and circle apply to a ready map.
        this.googleMap.setOnMapLoadedCallback(this::drawAreaCircle);
    }

    public final void loadHomeMode() {
        // loadDevice emits the camera's home arm mode, which selects the matching radio; failures
        // are only logged.
        disposables.add(repository.loadDevice(cameraId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::checkHomeModeRadio,
                        GeofencingSettingsFragment::onHomeModeLoadError)
        );
    }

    /**
     * Static, so these method references hold no fragment instance; they only log.
     */
    public static void onHomeModeError(Throwable throwable) throws Exception {
        Logger2.errorWithCause(LOG_TAG, "setHomeModeForCamera()::", throwable);
    }

    public static void onHomeModeSet() throws Exception {
        Logger2.info(LOG_TAG, "setHomeModeForCamera()::");
    }

    public static void onHomeModeLoadError(Throwable throwable) throws Exception {
        Logger2.error(LOG_TAG, "getHomeMode()::Failed: " + throwable.getMessage());
    }

    public static void onGeofencingError(Throwable throwable) throws Exception {
        Logger2.error(LOG_TAG, "setGeofencingEnabled()::Failed: " + throwable.getMessage());
    }

    public final void loadAwayMode() {
        // loadConfig emits the away arm mode; failures are only logged and the radios stay as they
        // were.
        disposables.add(repository.loadConfig(cameraId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::checkAwayModeRadio,
                        GeofencingSettingsFragment::onAwayModeLoadError)
        );
    }

    public static void onAwayModeError(Throwable throwable) throws Exception {
        Logger2.errorWithCause(LOG_TAG, "setAwayModeForCamera()::", throwable);
    }

    public static void onAwayModeSet() throws Exception {
        Logger2.info(LOG_TAG, "setAwayModeForCamera()::");
    }

    public static void onAwayModeLoadError(Throwable throwable) throws Exception {
        Logger2.error(LOG_TAG, "getAwayMode()::Failed: " + throwable.getMessage());
    }

    /**
     * indexOfValue finds the entry holding this mode (compared with ==, which matches enum
     * constants), and keyAt turns that index into the radio's view id.
     */
    private void checkAwayModeRadio(Camera.ArmMode mode) throws Exception {
        ((RadioButton) binding.getRoot().findViewById(
                AWAY_MODE_BY_RADIO_ID.keyAt(AWAY_MODE_BY_RADIO_ID.indexOfValue(mode))
        )).setChecked(true);
    }

    private void onSetAreaClicked(View view) {
        // Emits true to observeEnabled() subscribers.
        geofenceEnabledSubject.onNext(true);
    }

    private void onModifyAreaClicked(View view) {
        // Emits false to observeEnabled() subscribers.
        geofenceEnabledSubject.onNext(false);
    }

    public final void bindBackButton() {
        binding.backButton.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Same reverse lookup as checkAwayModeRadio, over the home map.
     */
    private void checkHomeModeRadio(Camera.ArmMode mode) throws Exception {
        ((RadioButton) binding.getRoot().findViewById(
                HOME_MODE_BY_RADIO_ID.keyAt(HOME_MODE_BY_RADIO_ID.indexOfValue(mode))
        )).setChecked(true);
    }

    public final void bindSwitchListener() {
        binding.geofencingSwitch.setSwitchListener(this::onSwitchToggled);
    }

    /**
     * Passes the new checked state straight to the repository.
     */
    private void onSwitchToggled(CompoundButton compoundButtonn, boolean checked) {
        setGeofencingEnabled(checked);
    }

    public final void setGeofencingEnabled(boolean enabled) {
        // The layout changes only after the repository completes; on error it is only logged, and
        // the switch keeps its toggled position.
        disposables.add(repository.setGeofencingEnabled(cameraId, enabled)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onGeofencingSet(enabled),
                        GeofencingSettingsFragment::onGeofencingError)
        );
    }

    private void onGeofencingSet(boolean enabled) throws Exception {
        if (enabled) {
            showConfiguredState();
        } else {
            showNotConfigured();
        }
    }

    public final void bindRemoveButton() {
        binding.removeAreaButton.setOnClickListener(this::onRemoveAreaClicked);
    }

    private void onRemoveAreaClicked(View view) {
        // The message states that the area is removed for every camera in the zone, not just this
        // one.
        dialog = new AlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.AreYouSureYouWantToRemoveArea))
                .setMessage(getString(R.string.TheAreaWillBeRemovedForAllCamerasInTheZone))
                .setPositiveText(getString(R.string.RemoveCam))
                .setOnPositiveClick(this::onRemoveAreaConfirmed)
                .addPositiveButton()
                .enableNegativeButton()
                .setNegativeText(getString(R.string.Cancel))
                .setOnNegativeClick(this::onRemoveAreaCancelled)
                .addNegativeButton()
                .build();

        dialog.show();
    }

    private void onRemoveAreaCancelled() {
        // Dismissing is the only action on cancel; nothing is sent.
        dialog.dismiss();
    }

    private void onRemoveAreaConfirmed() {
        // Dismissed before the request so the dialog does not stay up while it runs.
        dialog.dismiss();

        removeArea();
    }

    /**
     * Deletes the area by the loaded area's id, which the dialog warns affects all cameras in
     * the zone. areaInfo must already be loaded.
     */
    public final void removeArea() {
        // On completion the screen drops to the unconfigured state; on error the message is shown
        // in a toast.
        disposables.add(repository.deleteByName(areaInfo.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUnconfiguredState,
                        this::showRemoveError)
        );
    }

    private void showRemoveError(Throwable t) throws Exception {
        // Shows the throwable's raw message for a long duration.
        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void setAwayMode(int checkedId) {
        // SparseArray.get returns null for an id not in the map, and that null is passed on as the
        // mode.
        updateAwayMode(AWAY_MODE_BY_RADIO_ID.get(checkedId));
    }

    public final void updateHomeMode(Camera.ArmMode mode) {
        // No observeOn: both handlers only log, so they run on whatever thread updateConfig
        // completes on.
        disposables.add(repository.updateConfig(cameraId, mode).subscribe(
                GeofencingSettingsFragment::onHomeModeSet,
                GeofencingSettingsFragment::onHomeModeError
        ));
    }

    public final void updateAwayMode(Camera.ArmMode mode) {
        // Same as updateHomeMode but through storeConfig and the away log handlers.
        disposables.add(repository.storeConfig(cameraId, mode).subscribe(
                GeofencingSettingsFragment::onAwayModeSet,
                GeofencingSettingsFragment::onAwayModeError
        ));
    }

    public void setHomeMode(int checkedId) {
        // Same lookup as setAwayMode, using the home map.
        updateHomeMode(HOME_MODE_BY_RADIO_ID.get(checkedId));
    }
}
