/*
 * Wizard page where the user picks cameras. On start it maps zone-list and device updates through
 * zoneListModel.withZones and withCameras, merges and debounces them. On the main thread it then
 * applies the current search text, a name sort and a zone id filter before giving the model to the
 * adapter. Search text typed later filters a copy of the model the same way. Adapter taps add or
 * remove ids in selectedIds and switch the next button. That button emits a copy of the set on
 * selectionSubject, and every subscription sits in disposables, cleared in onStop and rebuilt in
 * onStart.
 */
package app.zone.wizard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.contract.DeviceCache;
import app.contract.ZoneRepository;
import app.databinding.FragmentSelectCamerasBinding;

import camera.wizard.BaseWizardFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import util.Navigator;

import zonefilter.NameSortFilter;
import zonefilter.SearchFilter;
import zonefilter.ZoneIdFilter;
import zonefilter.ZonesFilter;

import zonelist.ZoneListModel;

public class SelectCamerasFragment extends BaseWizardFragment {
    public static final String TAG = "SelectCamerasFragment";

    public static final String WIDTH_KEY = "WIDTH";

    public FragmentSelectCamerasBinding binding;

    public CameraThumbnailAdapter adapter;
    /**
     * Only the next button emits here; a subscriber that joins later gets no earlier selection.
     */
    public PublishSubject<Set<Long>> selectionSubject = PublishSubject.create();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Belongs to the fragment, so it outlasts the view and sets the next button's starting state
     * in onCreateView.
     */
    public Set<Long> selectedIds = new HashSet<>();

    public ZoneRepository zoneRepository;
    public DeviceCache cameraRepository;
    public ZoneListModel zoneListModel;

    public int containerWidth;
    public long zoneId;

    public static SelectCamerasFragment newInstance(int containerWidth) {
        // -1 is also the zone id that onCreate falls back to when none was stored.
        return newInstance(containerWidth, -1L);
    }

    public static SelectCamerasFragment newInstance(int containerWidth, long zoneId) {
        Bundle args = new Bundle();
        args.putInt(WIDTH_KEY, containerWidth);
        args.putLong("ZONE_ID", zoneId);
        SelectCamerasFragment fragment = new SelectCamerasFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.SelectCameras;
    }

    @Override
    public int getStep() {
        return -1;
    }

    @Override
    public boolean isCancelEnabled() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerWidth = getArguments().getInt(WIDTH_KEY);
        // getArguments is read without a null check, so the fragment has to be created through
        // newInstance.
        zoneId = getArguments().getLong("ZONE_ID", -1L);

        zoneRepository = M2Application.getZoneRepository();
        cameraRepository = M2Application.getDeviceCache();
        zoneListModel = new ZoneListModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                                          R.layout.fragment_wizard_select_cameras,
                                          container,
                                          false);

        // The first list goes through the same name sort and zone id filter as applyZoneModel, so
        // it matches later updates.
        adapter = new CameraThumbnailAdapter(zoneListModel.applyFilter(new NameSortFilter()).applyFilter(new ZoneIdFilter(zoneId)), containerWidth);
        // Possible because getItemId returns each camera's id.
        adapter.setHasStableIds(true);
        binding.recyclerCameras.setAdapter(adapter);

        binding.buttonNext.setEnabled(!selectedIds.isEmpty());
        binding.buttonNext.setOnClickListener(this::onDoneClicked);

        binding.searchView.setComponentName(getActivity().getComponentName());
        binding.searchView.setHintText(getString(R.string.SearchZoneOrCamera));
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter and binding must already exist here; onCreateView runs before onStart and
        // creates them.
        disposables.add(subscribeToQueries());
        disposables.add(adapter.getSelectedClicks()
                               .subscribe(this::onCameraSelected));
        disposables.add(adapter.getDeselectedClicks()
                               .subscribe(this::onCameraDeselected));
        disposables.add(binding.searchView.getOnQueryChangedObservable()
                                  .subscribe(this::onQueryChanged));
    }

    public final Disposable subscribeToQueries() {
        return zoneObservable()
                .mergeWith(cameraZonesObservable())
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchChanged,
                           SelectCamerasFragment::logZonesError);
    }

    @Override
    public void onStop() {
        super.onStop();
        Navigator.hideKeyboard(getActivity());
        // This also disposes the click and search subscriptions added in onStart. Those are
        // added again when the fragment starts again.
        disposables.clear();
    }

    /**
     * Called when the search view reports a change in the query text.
     */
    private void onQueryChanged(String text) throws Exception {
        filterZones(new SearchFilter(text));
    }

    public static void logZonesError(Throwable throwable) throws Exception {
        Logger2.error(TAG, "GET Zones: ", throwable);
    }

    private ZoneListModel mapZones(List zones) throws Exception {
        return zoneListModel.withZones(zones);
    }

    private ZoneListModel mapCameras(List cameras) throws Exception {
        return zoneListModel.withCameras(cameras);
    }

    private void onSearchChanged(ZoneListModel model) throws Exception {
        // The query is read from the view at each update, so repository changes keep the active
        // search. TextUtils.isEmpty treats a null or empty query as no search.
        String query = binding.searchView.getLatestQuery();
        if (TextUtils.isEmpty(query)) {
            applyZoneModel(model);
        } else {
            applyZoneModel(model.applyFilter(new SearchFilter(query)));
        }
    }

    private void onCameraSelected(Long id) throws Exception {
        selectedIds.add(id);
        binding.buttonNext.setEnabled(true);
    }

    private void onCameraDeselected(Long id) throws Exception {
        selectedIds.remove(id);
        // Example: with 3 and 5 selected, deselecting 3 keeps the button enabled; deselecting 5
        // empties the set and disables it.
        if (selectedIds.isEmpty()) {
            binding.buttonNext.setEnabled(false);
        }
    }

    public final void filterZones(final ZonesFilter filter) {
        Log.d(TAG, "filterZones()");
        final Disposable disposable =
                Observable.just(zoneListModel.clone())
                          .map(model -> applyZonesFilter(filter, model))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(this::applyZoneModel);
        disposables.add(disposable);
    }

    public final void applyZoneModel(ZoneListModel model) {
        // Each later model reaching the adapter passes through here, so the name sort and the
        // fragment's zone id filter come after any search filter.
        adapter.setZoneModel(model
                .applyFilter(new NameSortFilter())
                .applyFilter(new ZoneIdFilter(zoneId)));
    }

    public static ZoneListModel applyZonesFilter(ZonesFilter filter, ZoneListModel model) throws Exception {
        return model.applyFilter(filter);
    }

    public final Observable<ZoneListModel> zoneObservable() {
        return zoneRepository.observeZoneList()
                    .map(this::mapZones);
    }

    public final Observable<ZoneListModel> cameraZonesObservable() {
        return cameraRepository.observeAllDevices()
                    .map(this::mapCameras);
    }

    private void onDoneClicked(View view) {
        // Emits a copy of the set, so later taps do not change what a subscriber holds.
        selectionSubject.onNext(new HashSet<>(selectedIds));
    }

    public void setSearchQuery(String query) {
        // Needs the view: binding stays null until onCreateView has run.
        binding.searchView.setQueryText(query);
    }

    public PublishSubject<Set<Long>> getSelectionSubject() {
        return selectionSubject;
    }
}
