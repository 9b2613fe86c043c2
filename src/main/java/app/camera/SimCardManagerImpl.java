package app.camera;

import android.util.LongSparseArray;

import com.norlenex.nubo.application.M2Application;

import logging.Logger2;

import events.SimCardEvent;

import sim.SimCard;
import sim.Media;

import bus.BusProvider;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import kz.l_2;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.ThreadMode;

import app.contract.MediaRepository;

import app.camera2.Camera;

public class SimCardManagerImpl implements MediaRepository {

    public static final String TAG = "SimCardManagerImpl";
    public final LongSparseArray<SimCard> simCards = new LongSparseArray<>();
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void start() {
        BusProvider.BUS.unregister(this);
        simCards.clear();
        disposables.dispose();
    }

    @Override
    public void stop() {
        try {
            BusProvider.BUS.register(this);
        }
        catch (final EventBusException e) {
            // A registration failure is only logged, and the fetch below still runs.
            Logger2.error(TAG, "onResume()::Failed: " + e.getMessage());
        }
        fetchSimCardsForCameras();
    }

    @Nullable
    @Override
    public SimCard getThumbnail(final long cameraId) {
        // Returns null when no card is cached for the camera.
        return simCards.get(cameraId);
    }

    @Override
    public void release2() {
        BusProvider.BUS.unregister(this);
        // clear, unlike dispose, keeps the composite usable.
        disposables.clear();
    }

    @Override
    public Single<Media> loadMedia(String thumbnailUrl) {
        return M2Application.getServiceComponent().getSimCardService().loadMedia(thumbnailUrl);
    }

    public final void fetchSimCard(final long cameraId) {
        disposables.add(
            M2Application.getServiceComponent().getSimCardService().getSimCard(cameraId)
                .subscribe(
                    new Consumer<SimCard>() {
                        @Override
                        public void accept(final SimCard simCard) throws Exception {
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
                                      final SimCard simCard) throws Exception {
        cacheSimCard(cameraId, simCard);
    }

    private static void logSimCardFetchError(final Throwable throwable) throws Exception {
        Logger2.error(TAG, "fetchSimCardForCameraId()::Failed: " + throwable.getMessage());
    }

    public final void cacheSimCard(final long cameraId, final SimCard simCard) {
        simCards.put(cameraId, simCard);
        // The map is updated before the event is posted, so subscribers reading getThumbnail see
        // the new card.
        BusProvider.BUS.post(new SimCardEvent(cameraId, simCard));
    }

    public final void fetchSimCardsForCameras() {
        for (final Camera camera: M2Application.getCameraProvider().getCameras()) {
            // Only cellular cameras with a SIM card are queried, with one request each.
            if (camera.isCellular() && camera.hasSimCard()) {
                fetchSimCard(camera.getId());
            }
        }
    }

    @l_2(threadMode = ThreadMode.BACKGROUND)
    public void onSimCardUpdate(final SimCard simCard) {
        // Updates without a positive camera ID are ignored.
        if (simCard.getCameraId() > 0) {
            final SimCard existingSimCard = simCards.get(simCard.getCameraId());
            // Caches and reposts only when nothing is cached for the camera or its state has
            // changed. Repeated updates with the same state produce no event.
            if (!(existingSimCard != null && existingSimCard.getState().equals(simCard.getState()))) {
                cacheSimCard(simCard.getCameraId(), simCard);
            }
        }
    }
}
