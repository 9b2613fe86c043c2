/*
 * Shows a zone's camera events as a filterable, searchable list, combining the event store's
 * events with the zone's cameras and pushing the result into an EventFeedAdapter. onCreateView
 * builds the views and adapter once. loadData runs on resume or when the fragment becomes visible:
 * it registers on the bus, reapplies the connection state, registers the download receiver and
 * subscribes to events and search queries. releaseResources undoes this on pause or when hidden.
 * Bus events switch the list between online, offline and server-down displays, and sticky camera
 * notifications either open an event's timeline or remove it after a delay.
 */
package app.feed;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import dialog.AlertDialogBuilder;

import androidx.annotation.NonNull;

import bus.BusProvider;


import widget.ActionButton;

import app.camera2.Camera;
import app.camera2.CameraNotification;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.download.DownloadEventReceiver;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.search.SearchViewWithSuggestions;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import events.InternetConnectionEvent;

import crash.CrashReporter;

import camera.event.download.EventDownloader;

import app.ui.dialog.EventMoreMenuDialog;

import feedlist.EventFeedAdapter;
import feedlist.EventFeedAdapterImpl;

import filters.CombinedEventFilter;
import filters.EventFilter;
import filters.SearchFilter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import listeners.ItemClickListener;

import logging.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tasks.TaskRunner;

import util.Navigator;

public class ActivityFeedFragment extends Fragment {

    public static final String TAG = "ActivityFeedFragment";

    /**
     * Delay before a notified event is removed from the list by scheduleEventRemoval.
     */
    public static final int DISPLAY_DELAY_MILLIS = 500;
    /**
     * Quiet period for the combined event stream, so a burst of store or camera emissions leads to
     * a single list update.
     */
    public static final int DEBOUNCE_MILLIS = 500;
    /**
     * updateEventList shows a partial list only when it has more than this many events; with 5 or
     * fewer it waits until the store reports loading done.
     */
    public static final int MIN_EVENT_COUNT = 5;

    /**
     * Values kept in state; applyConnectionState maps each one to its show method.
     */
    public static final int STATE_ONLINE = 1;
    public static final int STATE_OFFLINE = 2;
    public static final int STATE_SERVER_DOWN = 3;

    /**
     * Camera id to name, rebuilt on every combined emission in filterEventsByCameras and used to
     * test whether an event's camera belongs to the zone.
     */
    public final LongSparseArray<String> cameraNames = new LongSparseArray<>();
    /**
     * Latest camera list of the zone; showOnlineState and updateEventList read its ids from here.
     */
    public final List<Camera> cameras = new ArrayList<>();
    /**
     * Holds the event, search and notification subscriptions, so releaseResources can end them
     * together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public EventFeedAdapter adapter;
    public EventFilter filters;
    public DownloadEventReceiver downloadReceiver;
    /**
     * The one dialog that is tracked; isDialogShowing checks it so dialogs are not stacked.
     */
    public Dialog dialog;

    /**
     * Read from the "ZONE_ID" argument and used by subscribeEvents to choose which cameras to
     * observe.
     */
    public long zoneId;
    /**
     * Kept across onCreateView calls, so the view tree and adapter are built only once.
     */
    public View rootView;
    public SearchViewWithSuggestions searchView;
    public ImageView dimBackground;
    public ImageView loadingIcon;

    /**
     * Starts online, but loadData overwrites it with the last state known to
     * NetworkChangeReceiver.
     */
    public int state = STATE_ONLINE;

    /**
     * Success path of the store lookup in subscribeNotification: passes the stored event and the
     * notification's type on.
     */
    private void handleNotificationEvent(final CameraNotification eventNotification, final CameraEvent localCameraEvent) throws Exception {
        showNotification(localCameraEvent, eventNotification.getType());
    }

    /**
     * Failure path of that lookup: any error while reading the event shows the unavailable dialog.
     */
    private void onLoadError(final Throwable e) throws Exception {
        Logger.debug(TAG, "onError: " + e);
        showUnavailableDialog();
    }

    /**
     * Maps a filter id to its display text; resolveFilterNames' callers pass 0 for camera filters
     * and 1 for event type filters.
     */
    public static String lookupFilterName(final int filterType, final String filterId) throws Exception {
        return M2Application.getTextRepository().getText(filterType, filterId);
    }

    private void onEventDeleted(CameraEvent event) {
        removeEventById(event.getId());
    }

    /**
     * Type 1 removes the event from the list after a delay; every other notification type opens
     * its timeline.
     */
    private void dispatchEvent(int eventType, CameraEvent event) {
        if (eventType == 1) {
            scheduleEventRemoval(event);
        } else {
            openEvent(event);
        }
    }

    /**
     * Posting on rootView runs the removal on the main thread once DISPLAY_DELAY_MILLIS (500 ms)
     * have passed.
     */
    public void scheduleEventRemoval(final CameraEvent event) {
        rootView.postDelayed(() -> onEventDeleted(event), DISPLAY_DELAY_MILLIS);
    }

    /**
     * The Refresh click only asks NetworkChangeReceiver to recheck the connection; the connection
     * event that follows on the bus drives the state change.
     */
    public final void setupRetryButton() {
        final ViewGroup retryViewContainer = rootView.findViewById(R.id.layout_purple_button_container);

        ActionButton.setButtonText(retryViewContainer, getString(R.string.Refresh));
        retryViewContainer.findViewById(R.id.layout_purple_button_view)
                .setOnClickListener(ActivityFeedFragment::onRetryClick);
    }

    public static void onRetryClick(final View view) {
        NetworkChangeReceiver.checkConnection();
    }

    /**
     * Needs rootView to be inflated first. The adapter gets the filters current at creation; later
     * changes reach it through setFilters.
     */
    public final void initViews() {
        Logger.debug(TAG, "initViews: ");
        searchView = rootView.findViewById(R.id.view_search);
        searchView.setComponentName(getActivity().getComponentName());
        searchView.setSuggestionsEnabled(true);
        searchView.setHintText(getString(R.string.SearchCameraEventTypeDate));

        dimBackground = rootView.findViewById(R.id.dim_background);
        loadingIcon = rootView.findViewById(R.id.icon_loading);

        setupRetryButton();

        final RelativeLayout activityFeedRoot = rootView.findViewById(R.id.activity_feed_root_view);
        adapter = new EventFeedAdapterImpl(activityFeedRoot, createItemListener());
        adapter.setFilter(filters);

    }

    /**
     * The adapter check covers calls that arrive before the views exist; the stored state is
     * applied to the adapter again by loadData.
     */
    public void showOfflineState() {
        Logger.debug(TAG, "isOffline()::");
        state = STATE_OFFLINE;

        if (adapter != null) {
            adapter.showOffline();
        }
    }

    /**
     * Called on the UI thread from onDownloadStatus; refreshes the progress shown for the event
     * with that id.
     */
    private void onDownloadUpdate(final DownloadProgress eventProgress) {
        adapter.updateProgress(eventProgress.getId());
    }

    public void showOnlineState() {
        Logger.debug(TAG, "isOnline::");
        state = STATE_ONLINE;

        // Back online (e.g. after Refresh): fetch again, and the new list replaces the message.
        if (adapter != null && !cameras.isEmpty()) {
            // Camera ids are collected synchronously and their events are fetched again. With no
            // cameras yet nothing is fetched here, and subscribeEvents fetches once the camera
            // list arrives.
            M2Application.getEventStore().fetchEvents(
                    Observable.fromIterable(cameras).map(Camera::getId).toList().blockingGet());
        }
    }

    // Also true while the fragment is not visible, so that no dialog is opened then
    public final boolean isDialogShowing() {
        // A dialog the user dismissed leaves the field set but not showing, so a new dialog may
        // open.
        return !getUserVisibleHint() || (dialog != null && dialog.isShowing());
    }

    /**
     * An error status shows the save error dialog and skips the progress update; any other status
     * updates the list on the UI thread.
     */
    public final void onDownloadStatus(final DownloadProgress eventProgress) {
        if (eventProgress.getStatus() == EventDownloader.DownloadStatus.Error) {
            showSaveError(eventProgress.getErrorMessage());
            return;
        }

        TaskRunner.runOnUiThread(() -> onDownloadUpdate(eventProgress));
    }

    public final void openItem(final int position) {
        openEvent(adapter.getEvent(position));
    }

    public final boolean isEventTypeAllowed(final String eventType) {
        return true;
    }

    /**
     * Does nothing while a dialog is showing or the fragment is hidden, and also when detached,
     * since the menu dialog needs an activity.
     */
    public final void showItemMenu(final int position) {
        if (isDialogShowing()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        final CameraEvent event = adapter.getEvent(position);
        dialog = new EventMoreMenuDialog(getActivity(), event);
        dialog.show();
    }

    /**
     * Undoes loadData. clear disposes every subscription but leaves the CompositeDisposable
     * usable, so the next loadData can add to it.
     */
    public final void releaseResources() {
        unregisterBus();
        unregisterDownloadReceiver();
        disposables.clear();
    }

    /**
     * Receives broadcasts with the action "Download Status Listener", limited to this app by
     * RECEIVER_NOT_EXPORTED, and passes each status to onDownloadStatus. Skipped when there is no
     * context.
     */
    public final void registerDownloadReceiver() {
        if (getContext() == null) {
            return;
        }

        downloadReceiver = new DownloadEventReceiver(this::onDownloadStatus);
        final IntentFilter intentFilter = new IntentFilter("Download Status Listener");
        getContext().registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The bus is registered before the state is applied so no connection change is missed. The
     * loading overlay is shown only once the views exist, and updateEventList hides it when a list
     * is shown.
     */
    public final void loadData() {
        registerBus();

        state = NetworkChangeReceiver.getLastState();
        applyConnectionState();
        registerDownloadReceiver();
        disposables.add(subscribeEvents());

        if (adapter != null) {
            disposables.add(
                    searchView.getOnQueryChangedObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::applySearchQuery)
            );

            showLoading();
        }
    }

    public final void showUnavailableDialog() {
        if (isDialogShowing()) {
            return;
        }

        dialog = new AlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.EventRecordingUnavailable))
                .setMessage(getString(R.string.TheEventYouAreTryingToViewIsUnavailable))
                .setButtonText(getString(R.string.Continue))
                .build();
        dialog.show();
    }

    /**
     * Null events are ignored, and so are events opened while a dialog is showing or the fragment
     * is hidden.
     */
    public final void openEvent(final CameraEvent event) {
        Logger.debug(TAG, "openEvent()::Event = [" + event + "]");
        if (isDialogShowing() || event == null || !isEventTypeAllowed(event.getEventType())) {
            return;
        }

        openTimeline(event);
    }

    /**
     * A null or empty query clears the search; any other text is applied as a SearchFilter.
     */
    public final void applySearchQuery(final String query) {
        if (!TextUtils.isEmpty(query)) {
            adapter.applySearch(new SearchFilter(query));
        } else {
            adapter.clearSearch();
        }
    }

    /**
     * Assumes the loading icon's drawable is an AnimationDrawable, as showLoading does; its
     * animation stops when the overlay hides.
     */
    public final void hideLoading() {
        dimBackground.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);

        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        animationDrawable.stop();
    }

    public final void openTimeline(final CameraEvent event) {
        startActivity(TimelineActivity.createEventIntent(getActivity(), event.getCameraId(), event.getTimestamp()));
    }

    public final void updateEventList(final List<CameraEvent> eventList) {
        if (adapter == null) {
            return;
        }

        // True once the store has finished loading for all current camera ids; an empty camera
        // list gives an empty id list.
        final boolean loaded = M2Application.getEventStore().isLoadedForCameras(
                Observable.fromIterable(cameras)
                        .map(Camera::getId)
                        .toList()
                        .blockingGet());

        // Example: 0 events with loading done shows the empty state. 6 events show at once. 3
        // events while still loading match neither branch, so the overlay stays and the list is
        // kept until a later emission.
        if (eventList.size() == 0 && loaded) {
            adapter.setEvents(eventList);
            adapter.showEmptyState();
            hideLoading();
        } else if (eventList.size() > MIN_EVENT_COUNT || loaded) {
            adapter.setEvents(eventList);
            adapter.showEvents();
            hideLoading();
        }
    }

    /**
     * The check lets both onResume and setUserVisibleHint call loadData while registering only
     * once.
     */
    public final void registerBus() {
        final BusProvider bus = BusProvider.BUS;
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    public final void removeEventById(final long eventId) {
        if (adapter != null) {
            adapter.removeEvent(eventId);
        }
    }

    /**
     * Like the offline case, this stores the state even when no adapter exists yet.
     */
    public void showServerDownState() {
        Logger.debug(TAG, "serverDown()::");
        state = STATE_SERVER_DOWN;

        if (adapter != null) {
            adapter.showServerDown();
        }
    }

    /**
     * Shows the dim overlay and starts the spinner; hideLoading reverses both.
     */
    public final void showLoading() {
        dimBackground.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);

        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        animationDrawable.start();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example on a second release; that is logged and ignored.
     */
    public final void unregisterDownloadReceiver() {
        if (downloadReceiver != null && getContext() != null) {
            try {
                getContext().unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "unregisterDownloadReceiver(): " + e.getMessage());
            }
        }
    }

    public final void unregisterBus() {
        final BusProvider bus = BusProvider.BUS;
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    public void setSearchQuery(final String query) {
        searchView.setQueryText(query);
    }

    /**
     * Arguments are read on every call. Returning the cached rootView keeps the adapter and list,
     * for example across the detach and attach in setUserVisibleHint.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (getArguments() != null) {
            zoneId = getArguments().getLong("ZONE_ID");
        }

        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_activity_feed, container, false);
        initViews();
        return rootView;
    }

    /**
     * Delivered on the main thread, because each state method touches the adapter's views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnectionEvent(final InternetConnectionEvent internetConnectionEvent) {
        Logger.debug(TAG, "onInternetConnectionEvent() called with: internetConnectionEvent = [" + internetConnectionEvent + "]");
        switch (internetConnectionEvent) {
            case Online:
                showOnlineState();
                break;

            case Offline:
                showOfflineState();
                break;

            case ServerDown:
                showServerDownState();
                break;

            default:
                break;
        }
    }

    /**
     * Also called directly from onResume and setUserVisibleHint with the sticky event, which may
     * be null. Removing the sticky event after handling keeps one notification from being handled
     * twice.
     */
    @Subscribe
    public void onNotificationEvent(final CameraNotification eventNotification) {
        if (eventNotification == null) {
            return;
        }

        subscribeNotification(eventNotification);
        BusProvider.BUS.removeStickyEvent(CameraNotification.class);
    }

    /**
     * Releases only when visible, to match onResume, which loads only when visible; a hidden
     * fragment has already released in setUserVisibleHint(false).
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            releaseResources();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.recordResume(TAG, System.currentTimeMillis());

        if (getUserVisibleHint()) {
            loadData();
            onNotificationEvent(BusProvider.BUS.getStickyEvent(CameraNotification.class));
        }
    }

    /**
     * Exceptions from saving state are recorded and swallowed instead of reaching the activity.
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (final Exception e) {
            Navigator.recordStateSaveFailure(TAG, System.currentTimeMillis());
            CrashReporter.getInstance().recordException(e);
        }
    }

    /**
     * No scheduler is given, so the store lookup runs on the calling thread. Showing the result is
     * posted to the UI thread by showNotification.
     */
    public final void subscribeNotification(final CameraNotification eventNotification) {
        final CameraEvent eventCameraEvent = eventNotification.getEvent();
        disposables.add(
                Single.fromCallable(() -> M2Application.getEventStore().getEvent(eventCameraEvent.getId()))
                        .subscribe(localCameraEvent -> handleNotificationEvent(eventNotification, localCameraEvent),
                                this::onLoadError));
    }

    /**
     * Example: STATE_OFFLINE (2) calls showOfflineState; any value outside the three constants
     * changes nothing.
     */
    public final void applyConnectionState() {
        switch (state) {
            case STATE_ONLINE:
                showOnlineState();
                break;

            case STATE_OFFLINE:
                showOfflineState();
                break;

            case STATE_SERVER_DOWN:
                showServerDownState();
                break;

        }
    }

    /**
     * When shown, detach and attach rerun the view lifecycle, which returns the cached rootView,
     * then data loads and any pending notification is handled. When hidden, resources are
     * released.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getFragmentManager() != null && isAdded()) {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }

            loadData();
            onNotificationEvent(BusProvider.BUS.getStickyEvent(CameraNotification.class));
        } else {
            releaseResources();
        }
    }

    public final void showNotification(final CameraEvent localCameraEvent,
                                       @CameraNotification.NotificationType final int eventType) {
        TaskRunner.runOnUiThread(() -> dispatchEvent(eventType, localCameraEvent));
    }

    /**
     * An empty or null message falls back to the generic issue text.
     */
    public final void showSaveError(final String errorMessage) {
        if (isDialogShowing()) {
            return;
        }

        dialog = new AlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.UnableToSaveVideo))
                .setMessage(TextUtils.isEmpty(errorMessage) ? getString(R.string.AnIssueOccured) : errorMessage)
                .setButtonText(getString(R.string.Continue))
                .build();

        dialog.show();
    }

    /**
     * Both sets empty means no filtering, stored as null. Otherwise camera ids and event type ids
     * are resolved to display names with types 0 and 1.
     */
    public void setFilters(Set<String> cameraFilters, Set<String> eventTypeFilters) {
        if (cameraFilters.isEmpty() && eventTypeFilters.isEmpty()) {
            filters = null;
        } else {
            filters = new CombinedEventFilter(
                    resolveFilterNames(0, cameraFilters),
                    resolveFilterNames(1, eventTypeFilters)
            );
        }

        if (adapter != null) {
            adapter.setFilter(filters);
        }
    }

    /**
     * Lookups run synchronously on the caller's thread. The HashSet merges duplicate names, so two
     * ids with the same text give one entry.
     */
    public final Set<String> resolveFilterNames(final int filterType, final Set<String> filterIds) {
        final List<String> filterNames = Observable.fromIterable(filterIds)
                .map(filterId -> lookupFilterName(filterType, filterId))
                .toList()
                .blockingGet();

        return new HashSet<>(filterNames);
    }

    /**
     * Combiner for subscribeEvents, and it has side effects: it replaces cameras and cameraNames.
     * Example: with cameras 7 and 9, only events whose camera id is 7 or 9 are kept. A camera with
     * a null name counts as absent.
     */
    public final List<CameraEvent> filterEventsByCameras(final List<CameraEvent> localCameraEvents,
                                                         final List<Camera> cameraList) {
        cameras.clear();
        cameras.addAll(cameraList);

        cameraNames.clear();
        final List<CameraEvent> filteredEvents = new ArrayList<>();

        for (final Camera camera : cameraList) {
            cameraNames.put(camera.getId(), camera.getName());
        }

        for (final CameraEvent event : localCameraEvents) {
            if (cameraNames.get(event.getCameraId()) != null) {
                filteredEvents.add(event);
            }
        }

        return filteredEvents;
    }

    /**
     * Both callbacks hand the adapter position to openItem or showItemMenu through the static
     * helpers below.
     */
    public final ItemClickListener createItemListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                ActivityFeedFragment.onItemClicked(ActivityFeedFragment.this, position);
            }

            @Override
            public void onItemLongClicked(int position) {
                ActivityFeedFragment.onItemLongClicked(ActivityFeedFragment.this, position);
            }
        };
    }

    public static void onItemLongClicked(final ActivityFeedFragment fragment, final int position) {
        fragment.showItemMenu(position);
    }

    public static void onItemClicked(final ActivityFeedFragment fragment, final int position) {
        fragment.openItem(position);
    }

    public final Disposable subscribeEvents() {
        // Each camera list of the zone asks the cloud for its cameras' events.
        final Observable<List<Camera>> cameraObservable = M2Application.getCameraStore().observeDevices(zoneId)
                .doOnNext(cameraList -> M2Application.getEventStore().fetchEvents(
                        Observable.fromIterable(cameraList).map(Camera::getId).toList().blockingGet()));

        // combineLatest emits only after both streams have emitted once; after that, each new
        // event list or camera list filters again. debounce emits on RxJava's computation
        // scheduler by default, so the next observeOn moves updateEventList back to the main
        // thread.
        return Observable.combineLatest(
                        M2Application.getEventStore().observeEvents().observeOn(AndroidSchedulers.mainThread()),
                        cameraObservable.observeOn(AndroidSchedulers.mainThread()),
                        this::filterEventsByCameras)
                .debounce(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::updateEventList);
    }
}
