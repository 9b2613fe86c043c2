/*
 * While a view is attached, follows the zone list, the zone's cameras and the connection state,
 * and pushes each into the view behind a hasView check. renameZone adds its request to the same
 * disposables. detach clears all of these, so a rename still in flight is dropped when the view
 * leaves.
 */
package zonepresenter;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.cameras.CameraListView;
import app.contract.DeviceCache;
import app.contract.ZoneRepository;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;
import mvp.BasePresenter;

/**
 * Presents one zone's settings: shows its name and cameras, follows the connection state, and
 * renames the zone.
 */
public class ZoneSettingsPresenter extends BasePresenter<CameraListView> {
    private static final String TAG = "ZoneSettingsPresenter";

    private final ZoneRepository zoneRepository;
    private final DeviceCache cameraStore;
    private final long zoneId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ZoneSettingsPresenter(ZoneRepository zoneRepository, DeviceCache cameraStore, long zoneId) {
        this.zoneRepository = zoneRepository;
        this.cameraStore = cameraStore;
        this.zoneId = zoneId;
    }

    @Override
    public void attach(CameraListView view) {
        // Clearing first means a second attach replaces the earlier subscriptions instead of
        // adding a second set.
        detach();
        super.attach(view);
        disposables.add(zoneRepository.observeZoneList().subscribe(zones -> {
            for (Zone zone : zones) {
                // The null check comes first because comparing with the primitive zoneId unboxes
                // getId, so a Long of 5 equals a zoneId of 5.
                if (zone.getId() != null && zone.getId() == zoneId && hasView()) {
                    getView().showTitle(zone.getName());
                }
            }
        }, error -> Logger2.error(TAG, "observeZoneList: " + error.getMessage())));
        // There is no observeOn here, so the view is called on whatever thread the cache emits on.
        disposables.add(cameraStore.observeDevices(zoneId).subscribe(cameras -> {
            if (hasView()) {
                getView().showCameras(cameras);
            }
        }, error -> Logger2.error(TAG, "observeDevices: " + error.getMessage())));
        // 1 = online, 2 = no internet, 3 = server down (see NetworkChangeReceiver).
        disposables.add(NetworkChangeReceiver.connectionStates().subscribe(state -> {
            if (!hasView()) {
                return;
            }
            // State 1, and any value other than 2 or 3, shows the content.
            if (state == 2) {
                getView().showOffline();
            } else if (state == 3) {
                getView().showServerDown();
            } else {
                getView().showContent();
            }
        }, error -> Logger2.error(TAG, "connectionStates: " + error.getMessage())));
    }

    @Override
    public void detach() {
        // clear, unlike dispose, leaves the container usable, so a later attach can add new
        // subscriptions.
        disposables.clear();
        super.detach();
    }

    public void renameZone(String name) {
        // The title is set from the emitted name. A detach before the answer arrives disposes the
        // request, so neither the title nor the error message is shown.
        disposables.add(zoneRepository.renameZone(zoneId, name).subscribe(newName -> {
            if (hasView()) {
                getView().showTitle(newName);
            }
        }, error -> {
            Logger2.error(TAG, "renameZone: " + error.getMessage());
            if (hasView()) {
                getView().showMessageRes(R.string.AnErrorOccuredPleaseTryAgainLater);
            }
        }));
    }
}
