/*
 * Keeps an attached view in step with the zone repository's list, splitting out the zone whose id
 * equals zoneId, and passes camera moves to the repository. Both streams are held in one
 * CompositeDisposable, which detach clears before the base class drops the view. Each callback
 * checks hasView before touching it.
 */
package presenter;

import com.norlenex.nubo.data.model.zone.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contract.DeviceCache;
import app.contract.ZoneRepository;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import mvp.BasePresenter;
import views.ZoneSettingsView;

/**
 * Lists the zones a camera can move to, names the zone it is in now, and moves it to another
 * zone (the zone repository updates the cached cameras).
 */
public class ZoneSettingsPresenter extends BasePresenter<ZoneSettingsView> {
    private static final String TAG = "ZoneSettingsPresenter";

    private final ZoneRepository zoneRepository;
    private final long zoneId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ZoneSettingsPresenter(ZoneRepository zoneRepository, DeviceCache cameraRepository, long zoneId) {
        this.zoneRepository = zoneRepository;
        this.zoneId = zoneId;
    }

    @Override
    public void attach(ZoneSettingsView view) {
        // Detaching first means a second attach never leaves the old list subscription feeding the
        // new view.
        detach();
        super.attach(view);
        // Each emitted list rebuilds both parts of the view, so later changes to the zones show up
        // without another call.
        disposables.add(zoneRepository.observeZoneList().subscribe(this::onZones,
                error -> Logger2.error(TAG, "observeZoneList: " + error.getMessage())));
    }

    /** The current zone goes to onCurrentZoneLoaded; the others are the choices. */
    private void onZones(List<Zone> zones) {
        if (!hasView()) {
            return;
        }
        List<Zone> others = new ArrayList<>();
        for (Zone zone : zones) {
            // getId is checked for null before the == comparison, which unboxes it and would
            // otherwise throw. With zoneId 7 and ids 3, 7 and null, zone 7 goes to
            // onCurrentZoneLoaded, and zone 3 and the id-less zone become choices.
            if (zone.getId() != null && zone.getId() == zoneId) {
                getView().onCurrentZoneLoaded(zone);
            } else {
                others.add(zone);
            }
        }
        // Called once per emitted list, even when no other zone is left, so the view can show an
        // empty list of choices.
        getView().onZonesLoaded(others);
    }

    @Override
    public void detach() {
        disposables.clear();
        super.detach();
    }

    /** Moves the camera into zone {@code newZoneId}; the view hears of a failure. */
    public void switchZone(long newZoneId, long cameraId) {
        // The assignment runs on the io scheduler and its result comes back on the main thread. A
        // true result only closes the dialog, and false is treated as a failure.
        disposables.add(zoneRepository.assignZones(newZoneId, Collections.singletonList(cameraId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    if (!hasView()) {
                        return;
                    }
                    getView().hideSwitchingDialog();
                    if (!done) {
                        getView().showSwitchError();
                    }
                }, error -> {
                    // The failure is logged even when no view is attached. An attached view gets
                    // the same handling as a false result.
                    Logger2.error(TAG, "switchZone: " + error.getMessage());
                    if (hasView()) {
                        getView().hideSwitchingDialog();
                        getView().showSwitchError();
                    }
                }));
    }
}
