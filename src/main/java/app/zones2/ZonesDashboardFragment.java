/*
 * Shows the user's zones in a swipeable list built from a ZoneDashboardModel. That model combines
 * the debounced, hidden-filtered zone list with the device list. onResume subscribes to the model
 * stream, the swipe events, the adapter's zone events and restores, and a device load, all into
 * one CompositeDisposable that onPause clears. A swipe removes an empty zone from the list at once
 * and queues it in pendingDeletes. The zone is deleted in the store only when its snackbar closes
 * other than through UNDO, and a failure puts it back with an error dialog. Search filters a clone
 * of the current model off the main thread, and the adapter and camera restores are re-emitted
 * through subjects.
 */
package app.zones2;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.zones.ZoneAdapter;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.common.widgets.AnimatedImageView;

import dashboard.ZoneDashboardModel;

import dialog.AlertDialogBuilder;

import logging.Logger2;
import util.ColorResolver;

import androidx.annotation.NonNull;

import app.zones.ZoneCardSwipeCallback;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import app.contract.DeviceCache;
import app.contract.ScheduleRepository;
import app.contract.ZoneRepository;
import app.contract.DialogHelper;

import crash.CrashReporter;

import tasks.TaskRunner;

import screennav.Navigator;
import screennav.ScreenId;

import app.camera2.Camera;

public class ZonesDashboardFragment extends Fragment {
    public static final String TAG = "ZonesDashboardFragment";
    /**
     * Used by observeDashboardModel. Zone lists also pass the fixed 500 ms debounce in
     * observeZones, so a zone change can wait about a second before it reaches the adapter.
     */
    public static final int DEBOUNCE_MILLIS = 500;

    public DialogHelper settingsStore;
    public ZoneRepository zoneStore;
    public DeviceCache cameraStore;
    public ScheduleRepository zoneRepository;
    /**
     * Re-emits the adapter's zone events once bindAdapterZoneEvents has subscribed.
     */
    public final PublishSubject<Zone> zoneSubject = PublishSubject.create();
    /**
     * Carries both the zones the adapter reports as restored and the single-camera zones built by
     * restoreCameraZone.
     */
    public PublishSubject<Zone> restoredZoneSubject = PublishSubject.create();
    /**
     * While true, onModelUpdate drops new models so they do not overwrite a filtered list. It
     * changes only through setFilterInProgress.
     */
    public boolean filterInProgress;

    public View rootView;
    public TextView noResultsText;
    public AnimatedImageView loadingView;
    public Dialog zoneNotEmptyDialog, errorDialog;

    public ZoneCardSwipeCallback swipeCallback;
    public ItemTouchHelper swipeTouchHelper;
    public ZoneAdapter zoneAdapter;

    public ZoneDashboardModel dashboardModel;

    public final CompositeDisposable disposables = new CompositeDisposable();
    // Zones already removed from the list, waiting for their snackbar to be dismissed
    public Deque<Zone> pendingDeletes = new LinkedBlockingDeque<>();

    private void dismissErrorDialog() {
        errorDialog.dismiss();
    }

    private void dismissNotEmptyDialog(){
        zoneNotEmptyDialog.dismiss();
    }

    /**
     * Kept as a static helper so the search map can run it on the io thread without touching
     * fragment state.
     */
    public static ZoneDashboardModel filterByQuery(String query, ZoneDashboardModel model) throws Exception {
        return model.filter(query);
    }

    /**
     * The empty text is judged on the filtered result before the adapter gets it.
     */
    private void onSearchResult(String query, ZoneDashboardModel result) throws Exception {
        updateEmptyText(query, result);
        zoneAdapter.setModel(result);
    }

    /**
     * Only a true flag from the selection callback triggers a restore; false does nothing.
     */
    private void onZoneHiddenChanged(long cameraId, boolean hidden){
        if (hidden) {
            restoreCameraToZones(cameraId);
        }
    }

    /**
     * The devices are passed to the selection dialog as a set, so duplicates in the list collapse.
     */
    private void showZoneFilter(List<Camera> list) throws Exception {
        settingsStore.showSelection(getActivity(), new HashSet<Camera>(list), true, (cameraId, hidden) -> onZoneHiddenChanged(cameraId, hidden));
    }

    /**
     * The zone goes back at the adapter position it had when swiped.
     */
    private void onUndoClick(String itemName, int adapterPosition, Zone deletedZone, View view) {
        Logger2.info(TAG, "About to restore [" + itemName + "], index: " + adapterPosition);
        // Only the zone whose snackbar was clicked leaves the pending deletes.
        pendingDeletes.remove(deletedZone);
        zoneAdapter.insertZone(deletedZone, adapterPosition);
    }

    /**
     * Stops at the first zone containing the camera and emits an incomplete copy with the same id
     * and name that holds only that camera. Nothing is emitted when no zone contains it.
     */
    private void restoreCameraZone(long cameraId, List<Zone> zones) throws Exception {
        for (Zone zone : zones) {
            for (Long camId : zone.getCameraIds()) {
                // camId is a boxed Long, so it is unboxed and compared by value with the primitive
                // id.
                if (camId == cameraId) {
                    Zone restoredZone = new Zone(zone.getId(), zone.getName());
                    restoredZone.setCameraIds(Collections.singletonList(cameraId));
                    restoredZone.setComplete(false);
                    restoredZoneSubject.onNext(restoredZone);
                    return;
                }
            }
        }
    }

    private void updateZoneList() {
        hideLoading();
        zoneAdapter.setModel(dashboardModel);
    }

    private void setDashboardModel(ZoneDashboardModel model) throws Exception {
        dashboardModel = model;
    }

    /**
     * doOnEach also delivers complete and error notifications, whose value is null. onModelLoaded
     * then still hides the loading view, and showEmptyState ignores the null.
     */
    private void onModelNotification(Notification<ZoneDashboardModel> notification) throws Exception {
        onModelLoaded(notification.getValue());
    }

    /**
     * Skipped models are not replayed when filtering ends; the adapter waits for the next
     * emission.
     */
    private void onModelUpdate(ZoneDashboardModel model) throws Exception {
        if (filterInProgress) {
            Logger2.info(TAG, "Skip model update as zones are being filtered");
            return;
        }
        zoneAdapter.setModel(model);
    }

    public static void logLoadError(Throwable t) throws Exception {
        Logger2.error(TAG, "GET Zones: ", t);
    }

    /**
     * Opens the zone wizard only for a non-null model with no zones, which can happen on each
     * model emission.
     */
    public final void showEmptyState(final ZoneDashboardModel zoneDashboardModel) {
        if (zoneDashboardModel != null && zoneDashboardModel.getZones().isEmpty()) {
            Navigator.INSTANCE.startScreen(ScreenId.ZONE_WIZARD);
        }
    }

    /**
     * Runs on every onResume, and each successful device load opens the selection dialog.
     */
    public final void subscribeToZones() {
        disposables.add(zoneRepository.loadAllDevices(false).subscribe(
                zoneList -> showZoneFilter(zoneList),
                error -> logLoadError(error)
        ));
    }

    /**
     * Any earlier error dialog is dismissed first, so at most one is tracked in errorDialog.
     */
    public final void showErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = new AlertDialogBuilder(getContext())
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.SomethingWentWrong))
                .setButtonText(getString(R.string.GotIt))
                .setOnButtonClick(() -> ZonesDashboardFragment.this.dismissErrorDialog())
                .setErrorStyle()
                .build();
        errorDialog.show();
    }

    /**
     * Same single-instance handling as showErrorDialog, for swipes on zones that still hold
     * cameras or devices.
     */
    public final void showZoneNotEmptyDialog() {
        if (zoneNotEmptyDialog != null) {
            zoneNotEmptyDialog.dismiss();
        }
        zoneNotEmptyDialog = new AlertDialogBuilder(getContext())
                .setTitle(getString(R.string.ZoneNotEmpty))
                .setMessage(getString(R.string.ThezoneYouWantToDeleteIsNotEmpty))
                .setButtonText(getString(R.string.GotIt))
                .setOnButtonClick(() -> ZonesDashboardFragment.this.dismissNotEmptyDialog())
                .setErrorStyle()
                .build();
        zoneNotEmptyDialog.show();
    }

    public void filterZones(final String query) {
        // The model is cloned so filtering on the io thread never changes dashboardModel. The
        // result is applied on the main thread together with the query that produced it.
        disposables.add(Observable.just(dashboardModel.clone()).map(model -> {
                    return filterByQuery(query, model);
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(model -> ZonesDashboardFragment.this.onSearchResult(query, model))
        );
    }

    public final Observable<List<Camera>> getDeviceList() {
        return cameraStore.observeAllDevices();
    }

    public Observable<Zone> getRestoredZones()
    {
        return restoredZoneSubject;
    }

    public PublishSubject<Zone> getZoneSubject() {
        return zoneSubject;
    }

    public ZoneDashboardModel getDashboardModel() {
        return dashboardModel;
    }

    /**
     * Each zone list waits 500 ms of quiet before applyHiddenFilter drops hidden zones.
     */
    public final Observable<List<Zone>> observeZones() {
        return zoneStore.observeZoneList()
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(list -> ZonesDashboardFragment.this.applyHiddenFilter(list));
    }



    public final void hideLoading() {
        loadingView.stopAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The adapter receives the hiddenZones map created in onCreate, so this must run after
     * onCreate. Swipe handling is attached only when the zone swipe feature is enabled.
     */
    public final void initViews(View rootView) {
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.playAnimation();

        noResultsText = rootView.findViewById(R.id.text_no_results);

        zoneAdapter = new ZoneAdapter((PeekViewActivity) getActivity(), hiddenZones);

        zoneAdapter.setHasStableIds(true);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_zones_home);
        recyclerView.setAdapter(zoneAdapter);

        if (M2Application.getConfig().getFeatures().isZoneSwipeEnabled()) {
            swipeTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * The error dialog is posted to the UI thread because delete results may arrive elsewhere. The
     * zone is re-added with addZone rather than at its old position.
     */
    public final void onZoneDeleteFailed(Zone deletedZone) {
        ThreadUtils.runOnUiThread(() -> ZonesDashboardFragment.this.showErrorDialog());

        Logger2.info(TAG, "onDeleteZoneError()::About to restore [" + deletedZone.getName() + "]...");

        zoneAdapter.addZone(deletedZone);
    }

    public final void onSwipeToDelete(RecyclerView.ViewHolder viewHolder) {
        int adapterPosition = viewHolder.getAdapterPosition();
        ZoneDashboardModel model = getDashboardModel();
        // The adapter position indexes the zones the adapter shows, which a search may filter.
        Zone zone = zoneAdapter.getZone(adapterPosition);
        Long zoneId = zone.getId();
        // A zone counts as non-empty if it has any cameras or a positive device count. The row is
        // then put back and no delete is queued.
        if (model.getZoneCameras(zoneId).size() > 0 || model.getZoneDeviceCount(zoneId)>0){
            showZoneNotEmptyDialog();
            zoneAdapter.restoreItem(adapterPosition);
            return;
        }

        View layout = getView();
        // Returning here happens before removeZone, so nothing is queued when the fragment has no
        // view.
        if (layout == null) {
            Logger2.warn(TAG, "Layout is null");
            return;
        }
        zoneAdapter.removeZone(adapterPosition);
        pendingDeletes.push(zone);
        final String itemName = zone.getName();

        Logger2.info(TAG, "Requested to delete [" + itemName + "], index: " + adapterPosition);

        Snackbar snackbar = Snackbar.make(layout, "Deleting " + zone.getName() + "...", Snackbar.LENGTH_LONG);
        // The undo handler captures this swipe's position and zone, not the state at click time.
        snackbar.setAction("UNDO", view -> ZonesDashboardFragment.this.onUndoClick(itemName, adapterPosition, zone, view));
        snackbar.setActionTextColor(Color.YELLOW);
        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(ColorResolver.getColor(R.color.cool_gray));

        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar snackBar, int event) {
                super.onDismissed(snackBar, event);

                // push adds at the head while peekLast and pollLast read the tail, so the oldest
                // pending zone is handled first. If A then B are swiped, the deque holds B then A,
                // and the next non-action dismissal deletes A.
                Zone lastZone = pendingDeletes.peekLast();
                if (lastZone == null) {
                    Logger2.warn(TAG, "onDismissed()::No zones to delete");
                    return;
                }

                // Every close other than the UNDO action deletes the tail zone, including a
                // timeout, a swipe away or a replacement by a newer snackbar. That zone is taken
                // from the deque, not from this snackbar.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    Zone zoneToDelete = pendingDeletes.pollLast();
                    Logger2.info(TAG, "onDismissed()::Dismiss event is NOT action, deleting...");
                    disposables.add(zoneStore.deleteZone(zoneToDelete.getId()).subscribe(deleted -> this.onDeleteResult(zoneToDelete, deleted), error -> this.onDeleteError(zoneToDelete, error)));
                } else {
                    Logger2.info(TAG, "onDismissed()::Dismissed by clicking ACTION button, restoring...");
                }
            }

            // A false result is treated like an error: the zone returns to the list and the error
            // dialog is shown.
            private void onDeleteResult(Zone zone, Boolean result) throws Exception {
                Logger2.info(TAG, "Deleted [" + zone.getName() + "]: " + result);
                if (result) {
                    zoneAdapter.onZoneDeleted();
                } else {
                    onZoneDeleteFailed(zone);
                }
            }

            private void onDeleteError(Zone zone, Throwable error) throws Exception {
                onZoneDeleteFailed(zone);
            }
        });

        snackbar.show();
    }

    public final void restoreCameraToZones(long cameraId) {
        // Limited to one emission, so only the current zone list runs restoreCameraZone.
        disposables.add(zoneStore
                .observeZoneList()
                .take(1)
                .subscribe(zones -> ZonesDashboardFragment.this.restoreCameraZone(cameraId, zones),
                        error -> logLoadError(error)));
    }

    /**
     * Hides the spinner on each model notification and opens the wizard when the model has no
     * zones.
     */
    public final void onModelLoaded(ZoneDashboardModel model) {
        hideLoading();
        showEmptyState(model);
    }

    // When no visible zone has cameras, the model is pushed to the adapter right away
    public final List<Zone> applyHiddenFilter(List<Zone> zoneList) {
        // The map runs on the thread that debounce emits on, so the model update is handed to
        // TaskRunner.post rather than applied here.
        List<Zone> unhiddenZones = removeHiddenZones(zoneList);

        // An empty list also counts as all empty, so zero visible zones still reach the adapter
        // this way.
        if (areAllZonesEmpty(unhiddenZones)) {
            ZoneDashboardModel model = new ZoneDashboardModel(unhiddenZones);
            TaskRunner.post(() -> {
                dashboardModel = model;
                ZonesDashboardFragment.this.updateZoneList();
            });
        }
        return unhiddenZones;
    }

    @NonNull
    public final List<Zone> removeHiddenZones(List<Zone> zoneList) {
        List<Zone> unhiddenZones = new ArrayList<>();
        for (Zone zone : zoneList) {
            if (!hiddenZones.get(zone.getId(), false)) {
                unhiddenZones.add(zone);
            }
        }
        return unhiddenZones;
    }

    /**
     * Maps zone id to a hidden flag and is shared with the adapter. It is created in onCreate.
     */
    public LongSparseArray<Boolean> hiddenZones;

    public void setFilterInProgress(boolean filterInProgress) {
        this.filterInProgress = filterInProgress;
    }

    public final Disposable bindAdapterRestores() {
        return zoneAdapter.restoredZones()
                .subscribe(zone -> restoredZoneSubject.onNext(zone));
    }

    public final Disposable bindAdapterZoneEvents() {
        return zoneAdapter.zoneEvents()
                .subscribe(zone -> zoneSubject.onNext(zone));
    }

    public final Disposable observeSwipes() {
        return swipeCallback.getSwipeSubject().subscribe(viewHolder -> ZonesDashboardFragment.this.onSwipeToDelete(viewHolder));
    }

    public final Disposable observeDashboardModel() {
        // combineLatest emits only after both the zones and the devices have emitted at least
        // once. doOnNext stores the model before doOnEach and onModelUpdate run, so both see the
        // new dashboardModel.
        return Observable.combineLatest(observeZones(), getDeviceList(), ZoneDashboardModel::new)
                .debounce(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(model -> ZonesDashboardFragment.this.setDashboardModel(model))
                .doOnEach(notification -> ZonesDashboardFragment.this.onModelNotification(notification))
                .subscribe(model -> ZonesDashboardFragment.this.onModelUpdate(model), error -> logLoadError(error));
    }

    /**
     * The no-results text shows only for an empty result from a non-empty query. An empty result
     * from an empty query hides it.
     */
    public final void updateEmptyText(String query, ZoneDashboardModel dataModel) {
        if (dataModel.getZones().isEmpty() && !TextUtils.isEmpty(query)) {
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            noResultsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoneStore = M2Application.getZoneRepository();
        cameraStore = M2Application.getDeviceCache();
        // Starts with an empty model so search and swipes have a model before the first emission.
        dashboardModel = new ZoneDashboardModel(Collections.emptyList());
        hiddenZones = new LongSparseArray<>();
        zoneRepository = M2Application.getComponent().scheduleRepository();
        settingsStore = M2Application.getComponent().dialogHelper();
        // Allows no drag directions and only right swipes.
        swipeCallback = new ZoneCardSwipeCallback(0, ItemTouchHelper.RIGHT);
        swipeTouchHelper = new ItemTouchHelper(swipeCallback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so initViews runs once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_zones_dashboard, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (zoneAdapter != null) {
            zoneAdapter.release();
        }

        // clear disposes the current subscriptions but leaves the container usable, so onResume
        // can add new ones.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        disposables.add(observeSwipes());
        disposables.add(observeDashboardModel());
        disposables.add(bindAdapterZoneEvents());
        // bindAdapterRestores reads zoneAdapter, so that subscription is only added once the views
        // exist.
        if (zoneAdapter != null ) {
            disposables.add(bindAdapterRestores());
        }
        subscribeToZones();
    }

    @Override
    public void onDestroy() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (zoneNotEmptyDialog != null) {
            zoneNotEmptyDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // A failure while saving state is logged as an analytics screen view and recorded with the
        // crash reporter instead of propagating.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception ex){
            // State saving failures are reported instead of crashing the screen
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "zones_dashboard_fragment_screen_test");
            bundle.putString("screen_class", "ZonesDashboardFragmentTest");
            M2Application.getAnalytics().logEvent("screen_view", bundle);
            CrashReporter.getInstance().log("ZonesDashboardFragmentTest");
            CrashReporter.getInstance().recordException(ex);
        }

    }

    /**
     * Returns false at the first zone with any camera id and true otherwise, including for an
     * empty list.
     */
    public final boolean areAllZonesEmpty(List<Zone> zoneList)
    {
        for (Zone zone:zoneList)
        {
            if (!zone.getCameraIds().isEmpty())
            {
                return false;
            }
        }
        return true;
    }
}
