/*
 * Lets the user pick an area on a map and save it for a zone. The map centers on, in order of
 * preference, a place chosen in the autocomplete box, the zone's stored area, or the device
 * location. onResume wires the buttons, map, save handler and search box, and onMapReady
 * configures the map and waits for it to load before moveToLatestLocation positions the camera.
 * Device location chains a settings check, a last-known-location read and, when no fix is cached,
 * a single location update that moves the camera itself. RxJava subscriptions share
 * compositeDisposable, which onPause clears together with the chosen place and any pending
 * location callback.
 */
package app.setarea;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.contract.DeviceRepository;

import app.databinding.SetAreaBinding;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import logging.Logger2;

import area.Area;

import app.services.ApiKeyProvider;
import util.AreaCameraUtils;

/**
 * Displays a map and a search box.
 */
public class SetAreaFragment extends Fragment implements OnMapReadyCallback {
    public static final String TAG = "SetAreaFragment";
    // Amsterdam as default location.
    public static final double AMSTERDAM_LAT = 52.3702;
    public static final double AMSTERDAM_LNG = 4.8952;

    // Roughly 10% of the screen width.
    public static final float WIDTH_RATIO = 0.099999994F;
    public static final float SCALE_FACTOR = 0.8f;
    // By default, the radius MUST be the 40% of the width.
    public static final float RADIUS_FACTOR = 0.4f;
    // Default zoom value, zoomed in, but not too much.
    public static final float DEFAULT_ZOOM = 17;
    // Maximum zoom preference of the map.
    public static final float MAX_ZOOM = 18;
    // Minimum zoom preference of the map.
    public static final float MIN_ZOOM = 10;
    /**
     * Argument key for the create-new-area flag, written by newInstance and read back in onCreate.
     */
    public static final String EXTRA_CREATE_NEW_AREA = "CREATE_NEW_AREA";

    /**
     * Set in onCreateView; every method that touches views assumes it is already inflated.
     */
    public SetAreaBinding binding;
    /**
     * Stays null until onMapReady, and initMapUi checks it to decide whether a new map fragment is
     * needed.
     */
    public GoogleMap googleMap;
    public AutocompleteSupportFragment searchFragment;
    public long zoneId;
    public long cameraId;
    public boolean createNewArea;
    public String selectedAddress;
    /**
     * Set by a place selection and consumed by moveToLatestLocation; onPause resets it, so a
     * resumed screen falls back to the zone's area.
     */
    public LatLng selectedLatLng;
    /**
     * Cleared rather than disposed in onPause, so the same container keeps accepting subscriptions
     * after the next resume.
     */
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * As a PublishSubject it only delivers places selected after a subscriber attaches; nothing is
     * replayed.
     */
    public final PublishSubject<Place> placeSubject = PublishSubject.create();
    public DeviceRepository areaRepository;
    public FusedLocationProviderClient locationClient;
    /**
     * Kept so onPause can unregister updates that are still pending when the screen pauses.
     */
    private LocationCallback locationCallback;

    /**
     * The keys written here must match the ones onCreate reads; a missing key there yields 0 or
     * false.
     */
    public static SetAreaFragment newInstance(final long zoneId, final long cameraId,
                                              final boolean createNewArea) {
        final Bundle args = new Bundle();
        args.putLong("ZONE_ID", zoneId);
        args.putLong("CAMERA_ID", cameraId);
        args.putBoolean(EXTRA_CREATE_NEW_AREA, createNewArea);
        final SetAreaFragment fragment = new SetAreaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hide loading progress and enable buttons.
     */
    public final void hideLoading() {
        binding.loadingLayout.loadingOverlay.setVisibility(View.GONE);
        binding.contentView.setVisibility(View.VISIBLE);
        binding.saveButton.setEnabled(true);
        binding.myLocationButton.setEnabled(true);
        stopLoadingAnimation();
    }

    /**
     * Truncates toward zero, so a 1000 px wide screen gives (int) 99.999994 = 99. The result is
     * handed to AreaCameraUtils.createCameraUpdate when a zone area is shown.
     */
    public final int getWidthPixelsFraction() {
        final int screenWidth;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        return (int) (screenWidth * WIDTH_RATIO);
    }

    /**
     * The same default request serves both the settings check and startLocationUpdates, so the
     * check covers exactly what is later requested.
     */
    public final LocationRequest createLocationRequest() {
        return new LocationRequest();
    }

    public final LocationCallback createLocationCallback() {
        return new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult result) {
                if (result == null) {
                    Logger2.warn(TAG, "onLocationResult()::Result is NULL");
                    return;
                }
                final Location location = result.getLastLocation();
                final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                moveCamera(latLng, null);

                // Stop listening after a location update.
                Logger2.debug(TAG, "stopLocationUpdates()::");
                // Unregisters itself after the first result, so only one fix ever moves the camera
                // per startLocationUpdates call.
                locationClient.removeLocationUpdates(this);
            }
        };
    }

    @SuppressLint("MissingPermission")
    public final Single<LatLng> getLastLocationSingle() {
        // The emitter is handed to requestLastLocation on subscription; observeOn(io) moves the
        // emission off the main thread, and goToMyLocation switches back to the main thread before
        // touching the map.
        return Single.create(this::requestLastLocation)
                .observeOn(Schedulers.io());
    }

    private void requestLastLocation(final SingleEmitter<LatLng> emitter) throws Exception {
        // Returns right away; the Single only settles when the task listener calls
        // onLastLocationResult.
        locationClient.getLastLocation()
                .addOnCompleteListener(task -> onLastLocationResult(emitter, task));
    }

    public Flowable<Place> getPlaceStream() {
        // LATEST keeps only the newest place when a subscriber falls behind, dropping older
        // selections.
        return placeSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    public final void moveToLatestLocation() {
        // A searched place wins; otherwise the zone's stored area is loaded, and any error loading
        // it falls through to the device location via retryLocation.
        if (selectedLatLng != null) {
            moveCamera(selectedLatLng, selectedAddress);
        } else {
            // Show the zone's area, or fall back to the device location.
            compositeDisposable.add(areaRepository.getZoneArea(zoneId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAreaLoaded, this::retryLocation));
        }
    }

    public void goToLatestLocation() {
        Log.d(TAG, "goToLatestLocation()");
        moveToLatestLocation();
    }

    public final void moveCamera(final LatLng latLng, final String address) {
        // Always uses DEFAULT_ZOOM (17), which lies inside the 10 to 18 range set in onMapReady.
        applyCameraUpdate(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM), address);
    }

    /**
     * Also hides the loading overlay and re-enables the save and locate buttons, so saving only
     * becomes possible after the first camera move. The search text is only replaced when an
     * address is given; the location paths pass null and leave it unchanged.
     */
    public final void applyCameraUpdate(final CameraUpdate cameraUpdate, final String address) {
        googleMap.moveCamera(cameraUpdate);
        hideLoading();
        if (searchFragment != null && !TextUtils.isEmpty(address)) {
            searchFragment.setText(address);
        }
    }

    private void onLastLocationResult(final SingleEmitter<LatLng> emitter, final Task task) {
        // Once the subscription is gone, for example after onPause cleared it, the late task
        // result is dropped instead of being emitted.
        if (emitter.isDisposed()) {
            return;
        }
        if (task.isSuccessful()) {
            final LatLng latLng;
            final Location location = (Location) task.getResult();
            if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                latLng = new LatLng(AMSTERDAM_LAT, AMSTERDAM_LNG);
                startLocationUpdates();
            }
            emitter.onSuccess(latLng);
        } else {
            final Exception exception = task.getException();
            // onError needs a non-null Throwable, so a failed task without an exception gets a
            // substitute IOException.
            emitter.onError(exception != null
                    ? exception : new IOException("Failed to get last known location"));
        }
    }

    public final Completable requestLocationSettings() {
        // The settings check starts on an io thread; the result arrives through the task listener
        // in onLocationSettingsResult.
        return Completable.create(this::checkLocationSettings)
                .subscribeOn(Schedulers.io());
    }

    private void checkLocationSettings(final CompletableEmitter emitter) throws Exception {
        final LocationRequest request = createLocationRequest();
        final LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .build();
        LocationServices.getSettingsClient(requireActivity())
                .checkLocationSettings(settingsRequest)
                .addOnCompleteListener(task -> onLocationSettingsResult(emitter, task));
    }

    private void onLocationSettingsResult(final CompletableEmitter emitter,
                                          final Task task) {
        if (emitter.isDisposed()) {
            return;
        }
        if (task.isSuccessful()) {
            emitter.onComplete();
        } else {
            final Exception exception = task.getException();
            // A resolvable failure opens the system prompt, but the Completable still errors
            // below, so the location chain stops here and the user has to tap locate again after
            // enabling location.
            if (exception instanceof ResolvableApiException) {
                try {
                    final ResolvableApiException apiException = (ResolvableApiException) exception;
                    // Ask the user to enable location settings.
                    apiException.startResolutionForResult(requireActivity(), 632);
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
            // A SendIntentException is swallowed above, and the original exception is still
            // reported here.
            emitter.onError(exception != null ? exception
                    : new IOException("Failed to check Location Settings"));
        }
    }

    /**
     * Runs on every resume, so the place fields and listener are re-applied to the same child
     * fragment each time.
     */
    public final void initSearchFragment() {
        searchFragment = (AutocompleteSupportFragment) getChildFragmentManager()
                .findFragmentById(R.id.search_places_fragment);
        // Throws if the layout has no search fragment. LAT_LNG and ADDRESS must be requested
        // because the listener reads both (location and formatted address).
        Objects.requireNonNull(searchFragment).setPlaceFields(Arrays.asList(Place.Field.LOCATION,
                Place.Field.FORMATTED_ADDRESS));
        searchFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull final Place place) {
                Logger2.info(TAG, "PlaceAutocompleteFragment::onPlaceSelected()::"
                        + place.getFormattedAddress());
                // Selecting a place does not move the camera here; it stores the choice for the
                // next moveToLatestLocation and publishes it to getPlaceStream subscribers.
                selectedLatLng = place.getLocation();
                selectedAddress = place.getFormattedAddress();
                placeSubject.onNext(place);
            }

            @Override
            public void onError(@NonNull final Status status) {
                Logger2.error(TAG, "PlaceAutocompleteFragment::onError()::Failed: " + status.getStatusMessage());
            }
        });
    }

    private void onLocateClick(final View view) {
        goToMyLocation();
    }

    /**
     * The error from loading the zone area is dropped; the device location is tried instead.
     */
    private void retryLocation(final Throwable error) throws Exception {
        goToMyLocation();
    }

    public final void onAreaLoaded(final Area area) {
        // The camera is fitted to the stored area using the screen-width fraction; passing null
        // keeps the current search text.
        applyCameraUpdate(AreaCameraUtils.createCameraUpdate(area, getWidthPixelsFraction()), null);
    }

    private void onCurrentLocation(final LatLng latLng) throws Exception {
        moveCamera(latLng, null);
    }

    public static void logLocationError(final Throwable error) throws Exception {
        // Failures from either the settings check or the last-location read end here and are only
        // logged.
        Logger2.failure(TAG, "goToMyLocation()::Failed", error);
    }

    public final void goToMyLocation() {
        // andThen subscribes to the last-location Single only after the settings check completes,
        // so a settings error means no location request is made.
        compositeDisposable.add(requestLocationSettings().andThen(getLastLocationSingle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCurrentLocation, SetAreaFragment::logLocationError));
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        Logger2.debug(TAG, "startLocationUpdates()::");
        // Replaces any earlier callback reference; onPause removes whichever one is stored last.
        locationCallback = createLocationCallback();
        locationClient.requestLocationUpdates(createLocationRequest(), locationCallback,
                null);
    }

    private void onSaveClick(final View view) {
        // Display loading button.
        binding.saveButton.startLoading();
        // Saves the map centre (the camera target) with a radius taken from the current zoom. The
        // Single's String result is passed on to onAreaNameCreated, and the rest of the chain
        // decides what follows the save.
        compositeDisposable.add(areaRepository.saveLocation(zoneId, googleMap.getCameraPosition().target,
                computeRadiusMeters()).flatMapCompletable(this::onAreaNameCreated)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaveSuccess, this::onSaveError));
    }

    /**
     * The radius follows the current zoom. It is the visible width (near-left to near-right corner)
     * scaled by RADIUS_FACTOR, so 500 m between them saves a 200 m radius.
     */
    public final float computeRadiusMeters() {
        final VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        final float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]; the near corners span
        // the bottom edge of the visible map.
        Location.distanceBetween(visibleRegion.nearLeft.latitude, visibleRegion.nearLeft.longitude,
                visibleRegion.nearRight.latitude, visibleRegion.nearRight.longitude, distance);
        return distance[0] * RADIUS_FACTOR;
    }

    /**
     * The name is ignored; what follows the save depends only on createNewArea.
     */
    private CompletableSource onAreaNameCreated(final String name) throws Exception {
        return createAreaCompletable();
    }

    public final Completable createAreaCompletable() {
        // For a new area, geofencing is turned on before its notifications, because concatArray
        // subscribes in order. An existing area only needs the save.
        if (createNewArea) {
            return Completable.concatArray(areaRepository.setGeofencingEnabled(cameraId, true),
                    areaRepository.setGeofencingActive(cameraId, true));
        }
        return Completable.complete();
    }

    public final void onSaveSuccess() {
        binding.saveButton.stopLoading(true);
        // Leaves the screen only after the whole chain, including any geofencing calls, has
        // completed.
        requireActivity().onBackPressed();
    }

    public final void onSaveError(final Throwable error) {
        // The fragment stays open after an error, so the user can adjust the map and save again.
        binding.saveButton.stopLoading(true);
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void onCancelClick(final View view) {
        requireActivity().onBackPressed();
    }

    public final void initSetAreaUi() {
        Log.d(TAG, "initSetAreaUi()");
        binding.saveButton.setOnClickListener(this::onSaveClick);
    }

    public final void startLoadingAnimation() {
        binding.loadingLayout.loadingImage.setVisibility(View.VISIBLE);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        final AnimationDrawable animationDrawable =
                (AnimationDrawable) binding.loadingLayout.loadingImage.getDrawable();
        animationDrawable.setVisible(true, false);
        animationDrawable.start();
    }

    public final void stopLoadingAnimation() {
        binding.loadingLayout.loadingImage.setVisibility(View.GONE);
        final AnimationDrawable animationDrawable =
                (AnimationDrawable) binding.loadingLayout.loadingImage.getDrawable();
        animationDrawable.stop();
        animationDrawable.setVisible(false, false);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(@NonNull final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Needs the location permission, hence the SuppressLint; the built-in location button is
        // hidden because the layout supplies its own myLocationButton.
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setMaxZoomPreference(MAX_ZOOM);
        this.googleMap.setMinZoomPreference(MIN_ZOOM);
        // Waiting for the map to load, not just become ready, lets the camera and the later
        // projection reads work on a laid-out map.
        this.googleMap.setOnMapLoadedCallback(this::moveToLatestLocation);
    }

    public final void initMapUi() {
        Log.d(TAG, "initMapUi()");
        // The overlay is shown on every resume and hidden again by applyCameraUpdate once the
        // camera moves.
        binding.loadingLayout.loadingOverlay.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        final SupportMapFragment mapFragment = (SupportMapFragment) requireActivity()
                .getSupportFragmentManager().findFragmentById(R.id.container_map);
        // A new map fragment is created when the container holds none or no map has been delivered
        // yet; otherwise the existing map is recentred right away.
        if (mapFragment == null || googleMap == null) {
            final SupportMapFragment fragment = SupportMapFragment.newInstance();
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_map, fragment).commit();
            fragment.getMapAsync(this);
        } else {
            moveToLatestLocation();
        }
        binding.myLocationButton.setOnClickListener(this::onLocateClick);
    }

    public final void initButtons() {
        binding.cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys match those written by newInstance.
        zoneId = requireArguments().getLong("ZONE_ID");
        cameraId = requireArguments().getLong("CAMERA_ID");
        createNewArea = requireArguments().getBoolean(EXTRA_CREATE_NEW_AREA);
        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        areaRepository = M2Application.getInstance().getDeviceRepository();
        // Places is initialized once per process, before initSearchFragment uses the autocomplete
        // fragment in onResume.
        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(requireContext(), ApiKeyProvider.getPlacesApiKey(requireContext()));
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_set_area,
                container, false);
        // Disable buttons until the map is ready and user location is loaded.
        binding.saveButton.setEnabled(false);
        // Both buttons stay disabled until hideLoading runs after the first camera move.
        binding.myLocationButton.setEnabled(false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Always reset the search text and position when open up the fragment.
        selectedLatLng = null;
        selectedAddress = null;
        // Disposes pending loads and saves so their results do not reach views after the pause.
        compositeDisposable.clear();
        if (locationCallback != null) {
            // Cancels a location update that has not yet delivered its single result.
            locationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything is wired again on each resume, because onPause cleared subscriptions and
        // state; initMapUi comes before initSetAreaUi and initSearchFragment, so the loading
        // overlay is shown first.
        initButtons();
        initMapUi();
        initSetAreaUi();
        initSearchFragment();
    }
}
