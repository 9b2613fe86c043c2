/*
 * Builds a Wi-Fi network list for one camera in stages and reports each stage to a listener. run
 * first reports any statuses stored in the repository as an unfinished result, then starts two
 * remote fetches, one for saved networks and one for visible networks, each retried through
 * RetryPredicate. Each successful fetch is merged on TaskRunner under a shared lock into
 * cachedNetworks, tagging its networks with visibility 2 or 1, and a failed fetch only marks
 * itself done. Every merge or failure publishes a sorted snapshot, and once both fetches are
 * marked done the list is also saved to the repository. stop() disposes the pending fetches and
 * silences further publishing.
 */
package app.tasks;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.WifiStatus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;

import tasks.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

import app.contract.WifiRepository;

import api.CameraRepository;

import listeners.Callback;

import logging.Logger2;

public class FetchWifiListTask implements Runnable {

    public static final String TAG = "FetchWifiListTask";
    public static final int MAX_RETRIES = 5;

    public final long cameraId;
    /**
     * Guards cachedNetworks and the two done flags, so merges and publishes from different threads
     * see a consistent list.
     */
    public final Object lock = new Object();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final CameraRepository cameraService;
    public final Callback<List<WifiStatus>, Boolean> listener;
    public final WifiRepository repository;

    /**
     * Holds at most one entry per network as judged by isSameNetwork; it is only changed inside
     * mergeSynchronized while holding lock.
     */
    public volatile Set<WifiStatus> cachedNetworks;
    public volatile boolean firstFetchDone;
    public volatile boolean secondFetchDone;
    public volatile boolean stopped;

    public FetchWifiListTask(CameraRepository cameraService, long cameraId, Callback<List<WifiStatus>, Boolean> listener) {
        this.cameraService = cameraService;
        this.cameraId = cameraId;
        this.listener = listener;
        this.repository = M2Application.getDataStore().getWifiRepository();
        this.cachedNetworks = new HashSet<>();
        this.stopped = false;
        this.firstFetchDone = false;
        this.secondFetchDone = false;
    }

    @Override
    public void run() {
        List<WifiStatus> wifiStatuses = repository.loadWifiStatuses(cameraId);
        if (!wifiStatuses.isEmpty()) {
            // The comparator reverses WifiStatus's natural order, matching the sort done on every
            // later publish.
            Collections.sort(wifiStatuses, (o1, o2) -> o2.compareTo(o1));
            // false marks this as a partial result coming from storage; nothing is reported when
            // storage is empty.
            listener.onResult(wifiStatuses, false);
        }
        fetchFirstNetworkList();
        fetchSecondNetworkList();
    }

    public void stop() {
        stopped = true;
        disposables.clear();
    }

    public final void fetchFirstNetworkList() {
        if (stopped) return;
        disposables.add(
                cameraService.getSavedWifiNetworks(cameraId)
                        .retry(new RetryPredicate())
                        .subscribe(
                                wifiStatuses -> onFirstFetchSuccess(wifiStatuses),
                                e -> onFirstFetchError(e))
        );
    }

    public final void onFirstFetchSuccess(final WifiStatus[] networks) {
        // Enqueue merge task after each fetch result to keep the UI updated.
        scheduleMerge(networks, 2);
    }

    private void onFirstFetchError(Throwable throwable) throws Exception {
        markFirstFetchDone();
    }

    public final void fetchSecondNetworkList() {
        if (stopped) return;
        disposables.add(
                cameraService.getVisibleWifiNetworks(cameraId)
                        .retry(new RetryPredicate())
                        .subscribe(
                                wifiStatuses -> onSecondFetchSuccess(wifiStatuses),
                                e -> onSecondFetchError(e))
        );
    }

    public final void onSecondFetchSuccess(final WifiStatus[] networks) {
        // Enqueue merge task after each fetch result to keep the UI updated.
        scheduleMerge(networks, 1);
    }

    private void onSecondFetchError(Throwable throwable) throws Exception {
        markSecondFetchDone();
    }

    public final void scheduleMerge(final WifiStatus[] networks, final int state) {
        TaskRunner.execute(() -> mergeSynchronized(networks, state));
    }

    private void mergeSynchronized(WifiStatus[] networks, int state) {
        synchronized (lock) {
            // Any state other than 2 is taken as the second fetch, so the flag set here depends on
            // the state value passed by scheduleMerge.
            if (state == 2) firstFetchDone = true;
            else secondFetchDone = true;
            mergeNetworks(networks, state);
        }
    }

    /**
     * Runs when the saved-networks fetch fails after its retries; the fetch counts as done, so the
     * scan can still finish with only the other list.
     */
    public final void markFirstFetchDone() {
        firstFetchDone = true;
        publishResults();
    }

    public final void markSecondFetchDone() {
        secondFetchDone = true;
        publishResults();
    }

    public final void mergeNetworks(final WifiStatus[] networks, final int state) {
        boolean updated;
        for (WifiStatus network : networks) {
            updated = false;
            // Apply new state to the network.
            network.setVisibility(state);
            // Update an equal cached network instead of adding a duplicate.
            for (WifiStatus newNetwork : cachedNetworks) {
                // Also catches repeats inside one array: the first copy is added to the set, and a
                // later matching copy updates it instead of being added again.
                if (network.isSameNetwork(newNetwork)) {
                    newNetwork.updateFrom(network);
                    updated = true;
                    break;
                }
            }
            if (!updated) cachedNetworks.add(network);
        }
        publishResults();
    }

    public final void publishResults() {
        // Checked first, so a stopped task neither reports nor saves even if a merge was already
        // queued.
        if (stopped) return;

        if (listener == null) {
            Logger2.d(TAG, "onResultReady()::Listener is NULL");
            return;
        }

        synchronized (lock) {
            // The listener gets a fresh list, so later merges into cachedNetworks do not reorder
            // what it already received.
            List<WifiStatus> wifiNetworks = new ArrayList<>(cachedNetworks);
            // Evaluated on every publish, so once both flags are set, each later publish scans and
            // saves again.
            boolean scanFinished = (firstFetchDone && secondFetchDone);
            if (scanFinished) {
                repository.scanWifi(cameraId);
                repository.saveWifiStatuses(cameraId, wifiNetworks);
            }
            Collections.sort(wifiNetworks, (o1, o2) -> o2.compareTo(o1));
            listener.onResult(wifiNetworks, scanFinished);
        }
    }

    /**
     * Each fetch builds its own predicate, so the two fetches count their retries separately.
     */
    public class RetryPredicate implements Predicate<Throwable> {

        public AtomicInteger retriesLeft = new AtomicInteger(MAX_RETRIES);

        @Override
        public boolean test(Throwable throwable) {
            // Check returning bad request response (HTTP 400).
            if (throwable instanceof HttpException) {
                HttpException e = (HttpException) throwable;
                // An HTTP 400 response is never retried; the error goes straight to the
                // subscriber's error handler.
                if (e.code() == 400) return false;
            }
            // Retry when no bad request.
            return retriesLeft.decrementAndGet() >= 0;
        }
    }
}
