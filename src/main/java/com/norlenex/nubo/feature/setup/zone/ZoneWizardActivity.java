/*
 * Drives a multi-step zone setup wizard whose first screen is chosen by an integer mode in the
 * launching intent. Each step is a fragment shown with replaceFragment, and the activity
 * subscribes to that fragment's observables. The resulting callbacks pick the next step, and every
 * subscription is registered with addLifecycleDisposable. One path runs from name entry, through
 * addZone looking up the zone id, to the zone list, then the selector filling zoneIds, then the
 * details screen, and finally updateZone, which assigns the ids and on success opens the zones
 * dashboard. The fields mode, zoneId, zoneName and zoneIds carry state between these callbacks.
 */
package com.norlenex.nubo.feature.setup.zone;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.setup.WizardActivity;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import logging.Logger2;

import screennav.Navigator;
import screennav.ScreenId;

import app.contract.ZoneRepository;

import app.zone.wizard.SelectCamerasFragment;
import app.zone.wizard.ZoneCameraList;
import app.zone.wizard.ZoneNameEntry;
import app.zone.wizard.ZoneSaver;

public class ZoneWizardActivity extends WizardActivity {
    public static final String TAG = "ZoneWizardActivity";

    public static final String MODE_EXTRA = "MODE";

    /**
     * Uses -1 and null as the no-zone values, the same defaults onCreate falls back to when
     * reading the extras.
     */
    public static Intent createIntent(Context context, int mode) {
        return createIntentWithZone(context, mode, -1, null);
    }

    public static Intent createIntentWithZone(Context context, int mode, long zoneId, String zoneName) {
        Intent intent = new Intent(context, ZoneWizardActivity.class);
        intent.putExtra(MODE_EXTRA, mode);
        intent.putExtra("ZONE_ID", zoneId);
        intent.putExtra("ZONE_NAME", zoneName);
        return intent;
    }

    public ZoneRepository zoneRepository;
    public SelectCamerasFragment zoneSelector;
    public int screenWidth;
    /**
     * Read from the intent in onCreate: 0 and 3 open name entry with a back button and 4 without
     * one; 1, 2 and 6 open the zone list; 5 opens the selector excluding the current zone.
     * handleZoneCreated switches modes 3 and 4 to 2.
     */
    public int mode;
    public long zoneId;
    public String zoneName;
    public ArrayList<Long> zoneIds;

    /**
     * The count itself is not used; any emission simply opens the selector over all zones.
     */
    private void onZoneCountLoaded(Integer zoneCount) throws Exception {
        showZoneSelector(false);
    }

    private void onAddZoneFailed(Throwable e) throws Exception {
        Logger2.error(TAG, "addZone()::Failed: " + e.getMessage());
        notifyCurrentFragmentBack();
    }

    private void onZoneAdded(String name, Long id) throws Exception {
        zoneName = name;
        handleZoneCreated(id);
    }

    public final void addZone(final String name) {
        // Unlike updateZone there is no subscribeOn here, so the lookup runs on whatever scheduler
        // the repository's stream uses; only the result is moved to the main thread.
        Disposable disposable = zoneRepository.findZoneId(name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> onZoneAdded(name, id), this::onAddZoneFailed);
        addLifecycleDisposable(disposable);
    }

    private void onZoneIdsLoaded(Set<Long> zoneIds) throws Exception {
        // The selected set is copied into the list field that showZoneDetails and updateZone both
        // read.
        this.zoneIds = new ArrayList<>(zoneIds);
        showZoneDetails();
    }

    @Override
    public boolean isFinalStep() {
        return false;
    }

    /**
     * Receives the repository's result on the main thread; true opens the zones dashboard on the
     * home tab for this zone id and name, false only logs.
     */
    public final void onZoneUpdated(boolean result) {
        if (result) {
            Bundle bundle = new Bundle();
            bundle.putLong("ZONE_ID", zoneId);
            bundle.putString("ZONE_NAME", zoneName);
            bundle.putInt("ACTIVE_TAB", HomeActivity.TAB_HOME);
            Navigator.INSTANCE.startScreen(ScreenId.ZONES_DASHBOARD, bundle);
        }
        else {
            Logger2.error(TAG, "Failed to update zone [Unknown error]");
        }
    }

    public static void logUpdateFailure(Throwable error) throws Exception {
        Logger2.errorWithCause(TAG, "Failed to update zone", error);
    }

    public final void updateZone() {
        // assignZones runs on the IO scheduler and its result returns on the main thread, where
        // onZoneUpdated navigates; errors go to logUpdateFailure instead.
        Disposable disposable = zoneRepository.assignZones(zoneId, zoneIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onZoneUpdated, ZoneWizardActivity::logUpdateFailure);

        addLifecycleDisposable(disposable);
    }

    public final void handleZoneCreated(long id) {
        Logger2.info(TAG, "Created new zone " + id);
        zoneId = id;

        // Modes 3 and 4 continue inside the wizard: the zone list is shown and mode becomes 2, so
        // a later back press moves forward with startNextScreen. Other modes return the id, cast
        // to int, as the activity result and close; for example, an id of 42 comes back as result
        // code 42.
        if (mode == 3 || mode == 4) {
            showZoneList(false, false);
            mode = 2;
        }
        else {
            setResult((int)id);
            finish();
        }
    }

    private void openCameraWizard(final List cameras) throws Exception {
        // An empty selection starts nothing, and the list stays on screen.
        if (!cameras.isEmpty()) {
            startActivity(WizardCameraActivity.createIntent(this, cameras, zoneId));
        }
    }

    public final void showZoneList(boolean showBackButton, boolean showZoneRemoved) {
        final ZoneCameraList zoneCameraList = ZoneCameraList.newInstance(zoneName, showBackButton, showZoneRemoved);
        // Selected cameras open the camera wizard for the current zoneId, and an add-more emission
        // opens the selector.
        addLifecycleDisposable(zoneCameraList
                .getCamerasObservable()
                .subscribe(this::openCameraWizard));

        addLifecycleDisposable(zoneCameraList.getAddMoreObservable().subscribe(this::onZoneCountLoaded));
        replaceFragment(zoneCameraList);
    }

    public final void showZoneNameEntry(boolean showBackButton)
    {
        final ZoneNameEntry zoneNameEntry = ZoneNameEntry.newInstance(showBackButton);
        addLifecycleDisposable(zoneNameEntry.getNameObservable().subscribe(this::addZone));
        replaceFragment(zoneNameEntry);
    }

    public final void measureScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    public final void showZoneSelector(boolean excludeCurrentZone) {
        // With excludeCurrentZone the fragment also receives zoneId, which is the mode 5 case in
        // onCreate; both variants take screenWidth, so measureScreenWidth must already have run.
        zoneSelector = excludeCurrentZone
                ? SelectCamerasFragment.newInstance(screenWidth, zoneId)
                : SelectCamerasFragment.newInstance(screenWidth);

        addLifecycleDisposable(zoneSelector.getSelectionSubject().subscribe(this::onZoneIdsLoaded));
        replaceFragment(zoneSelector);
    }

    public final void showZoneDetails() {
        ZoneSaver details = ZoneSaver.newInstance(screenWidth, zoneName, zoneIds);
        // Save and cancel are signalled by completion rather than by items, so the actions hang
        // off doOnComplete and the subscribers themselves do nothing.
        addLifecycleDisposable(details.getSaveObservable().doOnComplete(this::updateZone).subscribe());
        addLifecycleDisposable(details.getCancelObservable().doOnComplete(this::onBackPressed).subscribe());
        replaceFragment(details);
    }

    @Override
    public int getTargetScreen() {
        return ScreenId.ZONES_DASHBOARD;
    }

    @Override
    public void onBackPressed() {
        // In mode 2, back leaves the wizard by moving forward through startNextScreen instead of
        // the default back handling.
        if (mode == 2) {
            startNextScreen();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = getIntent().getIntExtra(MODE_EXTRA, 0);

        zoneId = getIntent().getLongExtra("ZONE_ID", -1);
        zoneName = getIntent().getStringExtra("ZONE_NAME");
        zoneRepository = M2Application.zoneRepository();

        // Must come before the mode switch, because the selector and details fragments are built
        // with screenWidth.
        measureScreenWidth();

        switch (mode) {
            case 0:
            case 3:
                showZoneNameEntry(true);
                break;
            case 1:
                showZoneList(true, false);
                break;
            case 2:
                showZoneList(false, false);
                break;
            case 4:
                showZoneNameEntry(false);
                break;
            case 5:
                showZoneSelector(true);
                break;
            case 6:
                showZoneList(false, true);
                break;
            // Unknown modes only log; no step fragment is added here.
            default:
                Logger2.error(TAG, "Unsupported mode: " + mode);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (zoneSelector != null) {
                // The query is forwarded only while a selector exists; String.valueOf turns a
                // missing query into the text "null".
                zoneSelector.setSearchQuery(String.valueOf(query));
            }
        }
    }
}
