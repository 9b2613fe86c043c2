/*
 * Lets the user pick cameras and event types to filter a zone's activity feed, and streams each
 * choice to subscribers of filterUpdates. On every resume it sets up both lists, reads the saved
 * selections for zoneId from TextRepository and subscribes to each adapter's selection stream.
 * Each change is saved back under key 0 or 1 and republished as a SparseArray. Clear saves empty
 * sets, emits EMPTY_FILTERS and reloads; Apply completes the stream. Subscriptions live in
 * disposables and are dropped on pause and on Clear, so each resume recreates them.
 */
package feedfilter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import androidx.annotation.NonNull;

import bindings.FragmentActivityFeedFilterBinding;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.filter.FeedFilterAdapter;
import app.filter.FilterItem;
import app.contract.TextRepository;
import app.camera2.Camera;
import app.zones.SpacingItemDecoration;
import logging.Logger2;

public class ActivityFeedFilterFragment extends Fragment {
    public static final String TAG = "ActivityFeedFilterFragm";
    // Filter keys: 0 = cameras, 1 = event types
    public static final SparseArray<Set<String>> EMPTY_FILTERS;

    public FragmentActivityFeedFilterBinding binding;

    /**
     * Zone whose filters are read and saved; stays 0 when the fragment has no arguments.
     */
    public long zoneId;
    public final Set<String> selectedCameraIds = new HashSet<>();
    public final Set<String> selectedEventTypes = new HashSet<>();
    /**
     * Holds copies of the selection sets, and a clone of it is emitted each time, so subscribers
     * do not see later changes.
     */
    public final SparseArray<Set<String>> selectedFilters = new SparseArray<>();
    /**
     * Backs filterUpdates. Once onApplyFilters completes it, later onNext calls from selection
     * changes are ignored.
     */
    public final PublishSubject<SparseArray<Set<String>>> filterSubject = PublishSubject.create();
    /**
     * Holds both adapter selection subscriptions and the camera load, so clearing it stops all of
     * them at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public TextRepository cameraRepository;

    static {
        // Filled once per class load with Collections.emptySet(), so the same instance is emitted
        // whenever nothing is selected, and its sets can't have entries added.
        EMPTY_FILTERS = new SparseArray<>();
        EMPTY_FILTERS.put(0, Collections.emptySet());
        EMPTY_FILTERS.put(1, Collections.emptySet());
    }

    /**
     * Runs on the computation scheduler inside loadFilters. The id is the camera id in decimal
     * (camera 42 becomes "42"), the same form stored in selectedCameraIds, so the contains check
     * marks saved choices as selected.
     */
    private FilterItem toCameraItem(Camera camera) throws Exception {
        String id = Long.toString(camera.getId());
        return new FilterItem(id, cameraRepository.getText(0, id), camera.getThumbnail(), selectedCameraIds.contains(id));
    }

    /**
     * Replaces the whole set with what the adapter reports instead of merging, saves it under key
     * 0 for this zone, then republishes.
     */
    private void onCameraFilterChanged(Set selectedCameraIds) throws Exception {
        this.selectedCameraIds.clear();
        this.selectedCameraIds.addAll(selectedCameraIds);
        cameraRepository.setTextSet(zoneId, 0, this.selectedCameraIds);
        publishFilters();
    }

    public static void logCameraFilterError(Throwable e) throws Exception {
        Logger2.d(TAG, "Cameras filter flowable failed", e);
    }

    /**
     * Called on the main thread with the finished list. A new adapter and subscription are made on
     * every load; disposables is cleared before each reload (pause, Clear), so old subscriptions
     * do not pile up.
     */
    private void bindCameraList(List<FilterItem> cameraItems) throws Exception {
        FeedFilterAdapter adapter = new FeedFilterAdapter(cameraItems);
        disposables.add(adapter.observeSelection()
                .subscribe(selectedCameras -> onCameraFilterChanged(selectedCameras),
                        t -> logCameraFilterError(t)));
        binding.cameraList.setAdapter(adapter);
    }

    private void onEventTypeFilterChanged(Set selectedEventTypes) throws Exception {
        this.selectedEventTypes.clear();
        this.selectedEventTypes.addAll(selectedEventTypes);
        cameraRepository.setTextSet(zoneId, 1, this.selectedEventTypes);
        publishFilters();
    }

    public static void logEventTypeFilterError(Throwable throwable) throws Exception {
        Logger2.d(TAG, "Event types filter flowable failed", throwable);
    }

    /**
     * disposables is cleared first so the old adapters' subscriptions and any running camera load
     * stop before loadFilters adds new ones. Because the empty sets are saved before the reload,
     * the rebuilt lists show nothing selected.
     */
    private void onClearFilters(View view) {
        disposables.clear();
        cameraRepository.setTextSet(zoneId, 0, Collections.emptySet());
        cameraRepository.setTextSet(zoneId, 1, Collections.emptySet());
        filterSubject.onNext(EMPTY_FILTERS);
        loadFilters();
    }

    private void onApplyFilters(View view) {
        // Completes the stream: subscribers to filterUpdates get onComplete and no further filter
        // values from this fragment.
        filterSubject.onComplete();
    }

    public static ActivityFeedFilterFragment newInstance(long zoneId) {
        Bundle args = new Bundle();
        args.putLong("ZONE_ID", zoneId);
        ActivityFeedFilterFragment fragment = new ActivityFeedFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When both sets are empty, the shared EMPTY_FILTERS goes out instead of a fresh map. For
     * example, cameras {"3"} with no event types emits a clone holding {"3"} under 0 and an empty
     * set under 1.
     */
    public final void publishFilters() {
        if (selectedCameraIds.isEmpty() && selectedEventTypes.isEmpty()) {
            filterSubject.onNext(EMPTY_FILTERS);
        } else {
            // Fresh copies are needed because SparseArray.clone() copies only the array. The
            // emitted clone keeps these sets while later calls put new ones in their place.
            selectedFilters.put(0, new HashSet<>(selectedCameraIds));
            selectedFilters.put(1, new HashSet<>(selectedEventTypes));
            filterSubject.onNext(selectedFilters.clone());
        }
    }

    public Flowable<SparseArray<Set<String>>> filterUpdates() {
        // LATEST keeps only the newest unconsumed value when a subscriber falls behind, so
        // intermediate selections may be skipped.
        return filterSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * The stored camera ids are read before the camera query starts, so toCameraItem, running on
     * another thread, sees the saved choices. Event type items are built on the calling thread
     * from getTextList(zoneId, 1), and their group is hidden when that list is empty.
     */
    public final void loadFilters() {
        selectedCameraIds.clear();
        selectedCameraIds.addAll(cameraRepository.getTextSet(zoneId, 0));
        // Camera items are built on the computation scheduler and bound on the main thread. The
        // disposable lets pause or Clear abandon the load.
        disposables.add(Observable.fromIterable(M2Application.getCameraStore().getCamerasInZone(zoneId))
                .map(this::toCameraItem)
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindCameraList));

        selectedEventTypes.clear();
        selectedEventTypes.addAll(cameraRepository.getTextSet(zoneId, 1));
        List<FilterItem> eventTypeItems = new ArrayList<>();
        List<String> eventTypes = cameraRepository.getTextList(zoneId, 1);
        for (String eventType : eventTypes) {
            eventTypeItems.add(new FilterItem(eventType, cameraRepository.getText(1, eventType), null, selectedEventTypes.contains(eventType)));
        }

        FeedFilterAdapter adapter = new FeedFilterAdapter(eventTypeItems);
        disposables.add(adapter.observeSelection()
                .subscribe(selectedEvents -> onEventTypeFilterChanged(selectedEvents),
                        throwable -> logEventTypeFilterError(throwable)));
        binding.eventTypeList.setAdapter(adapter);

        binding.eventTypesGroup
                .setVisibility(eventTypes.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void addItemDecorations() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.feed_filter_item_spacing);
        // The count checks stop each resume from adding another spacing decoration to a list that
        // already has one.
        if (binding.cameraList.getItemDecorationCount() == 0) {
            binding.cameraList.addItemDecoration(new SpacingItemDecoration(spacing, true));
        }
        if (binding.eventTypeList.getItemDecorationCount() == 0) {
            binding.eventTypeList.addItemDecoration(new SpacingItemDecoration(spacing, true));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_activity_feed_filter, container, false);
        if (getArguments() != null) {
            zoneId = getArguments().getLong("ZONE_ID");
        }
        cameraRepository = M2Application.getRepositories().getTextRepository();

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all selection and loading subscriptions; onResume rebuilds them through
        // bindClickListeners.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        bindClickListeners();
    }

    /**
     * Each list gets its own FlexboxLayoutManager because a RecyclerView layout manager can be
     * attached to only one RecyclerView. Items flow in rows from the start edge.
     */
    public final void setupLayoutManagers() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        binding.cameraList.setLayoutManager(layoutManager);

        FlexboxLayoutManager layoutManagerNew = new FlexboxLayoutManager(getActivity());
        layoutManagerNew.setFlexDirection(FlexDirection.ROW);
        layoutManagerNew.setJustifyContent(JustifyContent.FLEX_START);
        layoutManagerNew.setAlignItems(AlignItems.FLEX_START);
        binding.eventTypeList.setLayoutManager(layoutManagerNew);
    }

    /**
     * Runs on every resume. loadFilters comes last, so the adapters it sets go onto lists whose
     * layout managers and decorations are already in place.
     */
    public final void bindClickListeners() {
        binding.clearButton.setOnClickListener(this::onClearFilters);
        binding.applyButton.setOnClickListener(this::onApplyFilters);

        setupLayoutManagers();
        addItemDecorations();
        loadFilters();
    }
}
