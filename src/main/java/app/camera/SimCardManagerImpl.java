/*
 * Caches per-camera CameraExtras in simCards and announces every stored entry on the bus as a
 * SimCardEvent. Entries arrive two ways: stop() registers on the bus and requests extras for each
 * cellular camera that has a SIM, and onSimCardUpdate takes extras posted on the bus. start()
 * unregisters and empties the cache; release() unregisters and cancels fetches. Every access to
 * simCards is made under synchronized (simCards).
 */
package app.camera;

import android.util.LongSparseArray;

import com.norlenex.nubo.application.M2Application;

import logging.Logger2;

import events.SimCardEvent;

import extras.CameraExtras;

import sim.SimDataUsage;

import bus.BusProvider;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.ThreadMode;

import app.contract.MediaRepository;

import app.camera2.Camera;

public class SimCardManagerImpl implements MediaRepository {

    public static final String TAG = "SimCardManagerImpl";
    public final LongSparseArray<CameraExtras> simCards = new LongSparseArray<>();
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void start() {
        BusProvider.BUS.unregister(this);
        synchronized (simCards) { simCards.clear(); }
        disposables.clear();
    }

    @Override
    public void stop() {
        try {
            // greenrobot EventBus throws EventBusException when this object is already registered.
            // The error is logged and the fetch below still runs.
            BusProvider.BUS.register(this);
        }
        catch (final EventBusException e) {
            Logger2.error(TAG, "onResume()::Failed: " + e.getMessage());
        }
        fetchSimCardsForCameras();
    }

    @Nullable
    @Override
    public CameraExtras getThumbnail(final long cameraId) {
        // Returns null when nothing is cached for the camera.
        synchronized (simCards) { return simCards.get(cameraId); }
    }

    @Override
    public void release() {
        BusProvider.BUS.unregister(this);
        disposables.clear();
    }

    @Override
    public Single<SimDataUsage> getSimDataUsage(String iccid) {
        return M2Application.getSimRepository().getSimDataUsage(iccid);
    }


    public final void fetchSimCard(final long cameraId) {
        // Each request's disposable joins disposables, so start() and release() cancel fetches
        // still in flight.
        disposables.add(
            M2Application.getApiClient().getVehicleApi().getCameraExtras(cameraId)
                .subscribe(
                    new Consumer<CameraExtras>() {
                        @Override
                        public void accept(final CameraExtras simCard) throws Exception {
                            handleSimCardFetched(cameraId, simCard);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable) throws Exception {
                            logSimCardFetchError(throwable);
                        }
                    }
                )
        );
    }

    private void handleSimCardFetched(final long cameraId,
                                      final CameraExtras simCard) throws Exception {
        cacheSimCard(cameraId, simCard);
    }

    private static void logSimCardFetchError(final Throwable throwable) throws Exception {
        Logger2.error(TAG, "fetchSimCardForCameraId()::Failed: " + throwable.getMessage());
    }

    public final void cacheSimCard(final long cameraId, final CameraExtras simCard) {
        synchronized (simCards) { simCards.put(cameraId, simCard); }
        // The event is posted after the lock is released, so bus subscribers run without holding
        // simCards.
        BusProvider.BUS.post(new SimCardEvent(cameraId, simCard));
    }

    public final void fetchSimCardsForCameras() {
        for (final Camera camera: M2Application.getDeviceCache().getAllDevices()) {
            if (camera.isCellular() && camera.hasSimCard()) {
                fetchSimCard(camera.getId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSimCardUpdate(final CameraExtras simCard) {
        // Extras without a positive camera id are ignored. An entry is stored and announced only
        // when none is cached or its SIM status differs, so a repeat of the cached status posts no
        // new SimCardEvent.
        if (simCard.getCameraId() > 0) {
            final CameraExtras existingSimCard = getThumbnail(simCard.getCameraId());
            if (!(existingSimCard != null && existingSimCard.getSimStatus().equals(simCard.getSimStatus()))) {
                cacheSimCard(simCard.getCameraId(), simCard);
            }
        }
    }
}
