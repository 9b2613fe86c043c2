/*
 * Tracks Wi-Fi, mobile network and SIM card state per camera id, fetching it through the camera
 * repository and keeping the latest value of each kind in per-camera maps. The request methods
 * first take a per-camera, per-kind semaphore permit and then subscribe through subscribeTracked.
 * On success they store the result, push it to that camera's subject if an observe call has
 * created one, and give the permit back; on error they only log and give the permit back. The get
 * methods read the maps without fetching. start empties caches, subjects and semaphores, while
 * release only cancels in-flight requests and drops the semaphores.
 */
package app.camera;

import static java.net.HttpURLConnection.HTTP_NOT_FOUND;

import android.util.LongSparseArray;

import com.zenvalin.mobile_sdk.nubo.network.utils.RetryCountPredicate;
import com.norlenex.nubo.data.model.WifiStatus;

import logging.Logger2;

import extras.CameraExtras;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.Semaphore;

import retrofit2.HttpException;

import app.contract.StatusRepository;

import app.camera2.MobileStatus;

import api.CameraRepository;

import status.ConnectionState;
import status.WifiState;

public class ConnectivityManagerImpl implements StatusRepository {

    public static final String TAG = "ConnectivityManagerImpl";
    /**
     * Passed with RETRY_DELAY_MS to RetryCountPredicate for the retry operator of each request.
     */
    public static final int MAX_RETRY_COUNT = 2;
    public static final long RETRY_DELAY_MS = 500;

    /**
     * Shared values, not per-camera copies: unknownWifiStatus is what getLatestWifi returns for an
     * uncached camera, and unsupportedWifiStatus replaces a 404 error in resumeState.
     */
    public static final WifiStatus unknownWifiStatus = new WifiStatus(WifiState.Unknown);
    public static final WifiStatus unsupportedWifiStatus = new WifiStatus(WifiState.Unsupported);

    public static final MobileStatus unknownMobileStatus = new MobileStatus(ConnectionState.Unknown);
    public static final MobileStatus unsupportedMobileStatus = new MobileStatus(ConnectionState.Unsupported);

    public static final CameraExtras noSimCardStatus = new CameraExtras("No SIM Card");

    /**
     * Holds only requests started by subscribeTracked that have not yet finished; clearing it
     * disposes them.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Latest value per camera id, written by the fetch and request paths and read by the getters
     * and by the Unsupported checks.
     */
    public final LongSparseArray<WifiStatus> wifiStatuses = new LongSparseArray<>();
    public final LongSparseArray<MobileStatus> mobileStatuses = new LongSparseArray<>();
    public final LongSparseArray<CameraExtras> simCardStatuses = new LongSparseArray<>();

    /**
     * Filled lazily by the observe methods; values are pushed only to subjects present here, so
     * updates made before a camera's first observe call reach no one.
     */
    public final LongSparseArray<Subject<WifiStatus>> wifiSubjects = new LongSparseArray<>();
    public final LongSparseArray<Subject<MobileStatus>> mobileSubjects = new LongSparseArray<>();
    public final LongSparseArray<Subject<CameraExtras>> simCardSubjects = new LongSparseArray<>();

    // One permit per camera, so only one update of each kind runs at a time
    public final LongSparseArray<Semaphore> wifiSemaphores = new LongSparseArray<>();
    public final LongSparseArray<Semaphore> mobileSemaphores = new LongSparseArray<>();
    public final LongSparseArray<Semaphore> simCardSemaphores = new LongSparseArray<>();

    /**
     * Guards only the three semaphore maps; the status and subject maps are accessed without it.
     */
    public final Object lock = new Object();

    public final CameraRepository cameraService;

    public ConnectivityManagerImpl(CameraRepository cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void start() {
        // Subjects go too, so observers from before start keep subjects that later updates no
        // longer reach. disposables.clear cancels running requests, whose callbacks then never
        // return their permits, and the fresh semaphores made by the next request start with a
        // free permit.
        clearCaches();
        disposables.clear();
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        // Cached statuses and subjects survive; only running requests and their semaphores are
        // dropped.
        disposables.clear();

        synchronized (lock) {
            wifiSemaphores.clear();
            mobileSemaphores.clear();
            simCardSemaphores.clear();
        }
    }

    private void clearCaches() {
        wifiStatuses.clear();
        mobileStatuses.clear();
        simCardStatuses.clear();

        wifiSubjects.clear();
        mobileSubjects.clear();
        simCardSubjects.clear();

        synchronized (lock) {
            wifiSemaphores.clear();
            mobileSemaphores.clear();
            simCardSemaphores.clear();
        }
    }

    @Override
    public WifiStatus getLatestWifi(long cameraId) {
        // Gives the shared unknownWifiStatus constant, not null, when the camera has nothing
        // cached.
        final WifiStatus wifiStatus = wifiStatuses.get(cameraId, unknownWifiStatus);

        Logger2.debug(TAG, "getCachedWifiStatus()::Camera(" + cameraId + ") cached WiFi status = " + wifiStatus.getState());
        return wifiStatus;
    }

    @Override
    public Single<WifiStatus> fetchWifi(long cameraId) {
        // Unlike resumeState, takes no permit and has no 404 fallback or retry; the value is
        // cached and pushed to subscribers before it reaches the caller.
        return cameraService.getWifiStatus(cameraId)
                .map(wifiStatus -> cacheWifiStatus(cameraId, wifiStatus));
    }

    @Override
    public Observable<WifiStatus> observeWifiStatus(long cameraId) {
        // A BehaviorSubject replays the latest Wi-Fi value to each new subscriber, whereas the
        // mobile and SIM subjects are PublishSubjects that deliver only values pushed after
        // subscription.
        if (wifiSubjects.get(cameraId) == null)
            wifiSubjects.put(cameraId, BehaviorSubject.create());

        return wifiSubjects.get(cameraId);
    }

    @Override
    public void setStatusText(long deviceId, String text) {
        // Changes the cached object in place and notifies no subscriber; with no entry or an
        // Unknown state nothing changes.
        WifiStatus status = wifiStatuses.get(deviceId);

        if (status != null && status.getState() != WifiState.Unknown) {
            status.setNetworkId(text);
        }
    }

    @Override
    public MobileStatus getMobileStatus(long cameraId) {
        // Falls back to the shared unknownMobileStatus constant when nothing is cached.
        final MobileStatus mobileStatus = mobileStatuses.get(cameraId, unknownMobileStatus);

        Logger2.debug(TAG, "getCachedMobileStatus()::Camera(" + cameraId + ") cached Mobile status = " + mobileStatus.getState());
        return mobileStatus;
    }

    @Override
    public Single<MobileStatus> fetchState(long cameraId) {
        // Mobile counterpart of fetchWifi: no permit, no retry, cached and pushed on success.
        return cameraService.getMobileNetwork(cameraId)
                .map(mobileStatus -> cacheMobileStatus(cameraId, mobileStatus));
    }

    @Override
    public void requestSimStatus(long cameraId) {
        // The semaphore must exist first, because the tryAcquire helpers return false when none is
        // present.
        ensureSimCardSemaphore(cameraId);

        // False means a SIM request for this camera is still running, or start or release removed
        // the semaphore between the two calls.
        if (!tryAcquireSimCardPermit(cameraId)) {
            Logger2.warn(TAG, "updateSimCardStatus()::Camera(" + cameraId + ") Sim Card update already requested");
            return;
        }

        final MobileStatus cachedMobileStatus = mobileStatuses.get(cameraId);

        // A cached Unsupported mobile state skips the SIM request; the permit is returned here
        // because no callback will return it.
        if (cachedMobileStatus != null && cachedMobileStatus.getState() == ConnectionState.Unsupported) {
            Logger2.warn(TAG, "updateSimCardStatus()::Camera(" + cameraId + ") Sim Card is unsupported");
            releaseSimCardPermit(cameraId);
            return;
        }

        final CameraExtras cachedSimCardStatus = simCardStatuses.get(cameraId);

        Logger2.debug(TAG, "updateSimCardStatus()::Camera(" + cameraId + ") cached SimCard status = " +
                (cachedSimCardStatus != null ? cachedSimCardStatus.getSimStatus() : "null"));
        // The 404 fallback sits before retry, so a 404 turns into noSimCardStatus at once, while
        // any other error reaches the retry operator, which resubscribes to the whole chain,
        // fallback included.
        subscribeTracked(
                cameraService.getCameraExtras(cameraId)
                        .onErrorResumeNext(this::fallbackSimCardStatus)
                        .retry(new RetryCountPredicate(MAX_RETRY_COUNT, RETRY_DELAY_MS)),
                cameraExtras -> onSimCardStatusFetched(cameraId, cameraExtras),
                error -> onSimCardStatusError(cameraId, error));

    }

    @Override
    public CameraExtras getSimStatus(long cameraId) {
        // Returns null, not a default, when no SIM status has been fetched yet.
        final CameraExtras snapshot = simCardStatuses.get(cameraId);

        Logger2.debug(TAG, "updateSimCardStatus()::Camera(" + cameraId + ") cached SimCard status = " +
                (snapshot != null ? snapshot.getSimStatus() : "null"));
        return snapshot;
    }

    @Override
    public Observable<MobileStatus> observeMobileStatus(long cameraId) {
        if (mobileSubjects.get(cameraId) == null)
            mobileSubjects.put(cameraId, PublishSubject.create());

        return mobileSubjects.get(cameraId);
    }

    @Override
    public Observable<CameraExtras> observeSimStatus(long cameraId) {
        if (simCardSubjects.get(cameraId) == null)
            simCardSubjects.put(cameraId, PublishSubject.create());

        return simCardSubjects.get(cameraId);
    }

    @Override
    public void requestMobileStatus(long cameraId) {
        // Same permit scheme as requestSimStatus; here the cached mobile state gates its own
        // refresh.
        ensureMobileSemaphore(cameraId);

        if (!tryAcquireMobilePermit(cameraId)) {
            Logger2.warn(TAG, "updateMobileStatus()::Camera(" + cameraId + ") Mobile update already requested");
            return;
        }

        final MobileStatus cachedMobileStatus = mobileStatuses.get(cameraId);

        if (cachedMobileStatus != null && cachedMobileStatus.getState() == ConnectionState.Unsupported) {
            Logger2.warn(TAG, "updateMobileStatus()::Camera(" + cameraId + ") Mobile is unsupported");
            releaseMobilePermit(cameraId);
            return;
        }

        Logger2.debug(TAG, "updateMobileStatus()::Camera(" + cameraId + ") cached Mobile status = " +
                (cachedMobileStatus != null ? cachedMobileStatus.getState() : "null"));
        // Without a 404 fallback, a 404 is retried like any other error and ends in
        // onMobileStatusError, so Unsupported is cached only when the service itself returns it.
        subscribeTracked(
                cameraService.getMobileNetwork(cameraId)
                        .retry(new RetryCountPredicate(MAX_RETRY_COUNT, RETRY_DELAY_MS)),
                mobileStatus -> onMobileStatusFetched(cameraId, mobileStatus),
                error -> onMobileStatusError(cameraId, error));
    }

    @Override
    public void resumeState(long cameraId) {
        // Once Unsupported is cached, every later Wi-Fi request for this camera returns at the
        // check below until start clears the cache.
        ensureWifiSemaphore(cameraId);

        if (!tryAcquireWifiPermit(cameraId)) {
            Logger2.warn(TAG, "updateWifiStatus()::Camera(" + cameraId + ") WiFi update already requested");
            return;
        }

        final WifiStatus cachedWifiStatus = wifiStatuses.get(cameraId);

        if (cachedWifiStatus != null && cachedWifiStatus.getState() == WifiState.Unsupported) {
            Logger2.warn(TAG, "updateWifiStatus()::Camera(" + cameraId + ") WiFi is unsupported");
            releaseWifiPermit(cameraId);
            return;
        }

        Logger2.debug(TAG, "updateWifiStatus()::Camera(" + cameraId + ") cached WiFi status = " +
                (cachedWifiStatus != null ? cachedWifiStatus.getState() : "null"));
        // A 404 becomes unsupportedWifiStatus, which onWifiStatusFetched caches, so further
        // requests for this camera stop at the Unsupported check.
        subscribeTracked(
                cameraService.getWifiStatus(cameraId)
                        .onErrorResumeNext(this::fallbackWifiStatus)
                        .retry(new RetryCountPredicate(MAX_RETRY_COUNT, RETRY_DELAY_MS)),
                wifiStatus -> onWifiStatusFetched(cameraId, wifiStatus),
                error -> onWifiStatusError(cameraId, error));
    }

    /**
     * Only a Retrofit HttpException with code 404 counts: 404 gives true, 500 gives false, and a
     * non-HTTP error such as a timeout gives false without logging.
     */
    public final boolean isUnsupportedError(Throwable error) {
        if (error instanceof HttpException) {
            final int errorCode = ((HttpException) error).code();

            Logger2.warn(TAG, "isUnsupported()::Code = " + errorCode);
            return errorCode == HTTP_NOT_FOUND;
        }
        return false;
    }

    private SingleSource<CameraExtras> fallbackSimCardStatus(Throwable error) throws Exception {
        return isUnsupportedError(error) ?
                Single.just(noSimCardStatus) :
                Single.error(error);
    }

    /**
     * Keeps the request in disposables only until it succeeds or fails.
     */
    private <T> void subscribeTracked(Single<T> source, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        final DisposableSingleObserver<T> observer = new DisposableSingleObserver<T>() {
            @Override
            public void onSuccess(T value) {
                // delete takes the observer out of the set without disposing it, so finished
                // requests do not pile up in disposables.
                disposables.delete(this);
                try {
                    onSuccess.accept(value);
                } catch (Exception e) {
                    // The stream has already ended, so an exception from a callback goes to the
                    // global RxJavaPlugins error handler.
                    RxJavaPlugins.onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                disposables.delete(this);
                try {
                    onError.accept(error);
                } catch (Exception e) {
                    RxJavaPlugins.onError(e);
                }
            }
        };
        // Added before subscribing so that a source that finishes synchronously can still remove
        // it; in the other order, the finished observer would stay in the set.
        disposables.add(observer);
        source.subscribe(observer);
    }

    /**
     * A semaphore is created only when none exists, so the one a running request holds is never
     * replaced.
     */
    public final void ensureMobileSemaphore(long cameraId) {
        synchronized (lock) {
            if (mobileSemaphores.get(cameraId) == null)
                mobileSemaphores.put(cameraId, new Semaphore(1));
        }
    }

    public final void ensureSimCardSemaphore(long cameraId) {
        synchronized (lock) {
            if (simCardSemaphores.get(cameraId) == null) {
                simCardSemaphores.put(cameraId, new Semaphore(1));
            }
        }
    }

    public final void ensureWifiSemaphore(long cameraId) {
        synchronized (lock) {
            if (wifiSemaphores.get(cameraId) == null) {
                wifiSemaphores.put(cameraId, new Semaphore(1));
            }
        }
    }

    public final boolean tryAcquireMobilePermit(long cameraId) {
        synchronized (lock) {
            // The null check and tryAcquire run under one lock, so a concurrent clear cannot drop
            // the semaphore between them.
            return mobileSemaphores.get(cameraId) != null && mobileSemaphores.get(cameraId).tryAcquire();
        }
    }

    public final boolean tryAcquireSimCardPermit(long cameraId) {
        synchronized (lock) {
            return simCardSemaphores.get(cameraId) != null && simCardSemaphores.get(cameraId).tryAcquire();
        }
    }

    public final boolean tryAcquireWifiPermit(long cameraId) {
        synchronized (lock) {
            return wifiSemaphores.get(cameraId) != null && wifiSemaphores.get(cameraId).tryAcquire();
        }
    }

    public final void releaseMobilePermit(long cameraId) {
        synchronized (lock) {
            // Does nothing when start or release cleared the semaphore during the request.
            if (mobileSemaphores.get(cameraId) != null)
                mobileSemaphores.get(cameraId).release();
        }
    }

    public final void releaseSimCardPermit(long cameraId) {
        synchronized (lock) {
            // Like releaseMobilePermit, returns the permit only if the semaphore is still there.
            if (simCardSemaphores.get(cameraId) != null)
                simCardSemaphores.get(cameraId).release();
        }
    }

    public final void releaseWifiPermit(long cameraId) {
        synchronized (lock) {
            if (wifiSemaphores.get(cameraId) != null)
                wifiSemaphores.get(cameraId).release();
        }
    }

    private MobileStatus cacheMobileStatus(long cameraId, MobileStatus mobileStatus) throws Exception {
        // Used by fetchState; the value is stored before it is pushed, so a subscriber reading
        // getMobileStatus sees it.
        mobileStatuses.put(cameraId, mobileStatus);
        notifyMobileStatus(cameraId, mobileStatus);

        return mobileStatus;
    }

    private SingleSource<WifiStatus> fallbackWifiStatus(Throwable error) throws Exception {
        return isUnsupportedError(error) ?
                Single.just(unsupportedWifiStatus) :
                Single.error(error);
    }

    private WifiStatus cacheWifiStatus(long cameraId, WifiStatus resource) throws Exception {
        wifiStatuses.put(cameraId, resource);
        notifyWifiStatus(cameraId, resource);

        return resource;
    }

    /**
     * Does nothing until observeWifiStatus has made a subject for this camera.
     */
    public final void notifyWifiStatus(long cameraId, WifiStatus status) {
        if (wifiSubjects.get(cameraId) != null)
            wifiSubjects.get(cameraId).onNext(status);
    }

    private void onMobileStatusFetched(long cameraId, MobileStatus mobileStatus) throws Exception {
        Logger2.debug(TAG, "updateMobileStatus()::Camera(" + cameraId + ") fetched Mobile = " + mobileStatus);

        // The permit is returned last, after cache and subject are updated, so another request is
        // refused while this result is being stored.
        mobileStatuses.put(cameraId, mobileStatus);
        notifyMobileStatus(cameraId, mobileStatus);

        releaseMobilePermit(cameraId);
    }

    private void onMobileStatusError(long cameraId, Throwable error) throws Exception {
        // The cached status stays as it was after a failed request.
        Logger2.error(TAG, "updateMobileStatus()::Camera(" + cameraId + ") Failed: " + error.getMessage());

        releaseMobilePermit(cameraId);
    }

    private void onSimCardStatusFetched(long cameraId, CameraExtras cameraExtras) throws Exception {
        Logger2.debug(TAG, "updateSimCardStatus()::Camera(" + cameraId + ") fetched SimCard = " + cameraExtras);

        simCardStatuses.put(cameraId, cameraExtras);

        // The SIM value is pushed only if observeSimStatus has created a subject for this camera.
        if (simCardSubjects.get(cameraId) != null)
            simCardSubjects.get(cameraId).onNext(cameraExtras);

        releaseSimCardPermit(cameraId);
    }

    private void onSimCardStatusError(long cameraId, Throwable error) throws Exception {
        Logger2.error(TAG, "updateSimCardStatus()::Camera(" + cameraId + ") Failed: " + error.getMessage());

        releaseSimCardPermit(cameraId);
    }

    private void onWifiStatusFetched(long cameraId, WifiStatus wifiStatus) throws Exception {
        Logger2.debug(TAG, "updateWifiStatus()::Camera(" + cameraId + ") fetched WiFi = " + wifiStatus);

        wifiStatuses.put(cameraId, wifiStatus);
        notifyWifiStatus(cameraId, wifiStatus);

        releaseWifiPermit(cameraId);
    }

    private void onWifiStatusError(long cameraId, Throwable error) throws Exception {
        Logger2.error(TAG, "updateWifiStatus()::Camera(" + cameraId + ") Failed: " + error.getMessage());

        releaseWifiPermit(cameraId);
    }

    public final void notifyMobileStatus(long cameraId, MobileStatus mobileStatus) {
        if (mobileSubjects.get(cameraId) != null)
            mobileSubjects.get(cameraId).onNext(mobileStatus);
    }
}
