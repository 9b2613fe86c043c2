/*
 * Keeps the user's zones in a sorted set guarded by lock and pushes list copies through
 * zonesSubject. observeZoneList begins with a network fetch, then fetches again each time an
 * emission arrives while fetchPending is raised. Local changes (save, create, rename, delete,
 * assign) end in reloadZones or updateZoneList, which raise the flag and emit. The next emission
 * through observeZoneList therefore becomes one fetch. A failed fetch falls back to the cached
 * list, and a successful one also moves cached cameras into their listed zones.
 */
package app.camera;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;

import logging.Logger2;

import sorting.ZoneComparator;

import app.contract.ConnectionRepository;
import app.contract.ZoneRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;


public class ZoneManagerImpl implements ZoneRepository {

    public static final String TAG = "ZoneManagerImpl";
    public static final String DEFAULT_ZONE_NAME = "Default Zone";

    /**
     * The set is sorted by ZoneComparator; zones the comparator ranks as equal are kept only once.
     */
    public final Set<Zone> zones = new TreeSet<>(new ZoneComparator());
    /**
     * Starts raised so the first emission through observeZoneList fetches; start, stop, saveZone
     * and reloadZones raise it again.
     */
    public final AtomicBoolean fetchPending = new AtomicBoolean(true);
    public final Subject<List<Zone>> zonesSubject = BehaviorSubject.create();
    public final Object lock = new Object();

    public ConnectionRepository userManager;
    public zone.data.ZoneRepository zoneService;

    public ZoneManagerImpl(final zone.data.ZoneRepository zoneService,
                           final ConnectionRepository userManager) {
        this.zoneService = zoneService;
        this.userManager = userManager;
    }

    @Override
    public void saveZone(final Zone zone) {
        // The flag is raised before updateZoneList emits, so observeZoneList turns this local
        // change into one network fetch.
        fetchPending.set(true);
        final List<Zone> tempList = getZones();
        // Walking backwards keeps unchecked indices stable while removing; every entry with the
        // same id is dropped before the new zone is appended and the set re-sorts it.
        for (int index = tempList.size() - 1; index >= 0; --index) {
            if (zone.getId().equals(tempList.get(index).getId())) {
                tempList.remove(index);
            }
        }
        tempList.add(zone);
        updateZoneList(tempList);
    }

    public final Observable<List<Zone>> fetchZonesFromNetwork() {
        // The flag is lowered when this chain is built, not when it is subscribed, so merely
        // calling the method claims the pending fetch.
        fetchPending.set(false);
        return userManager.getRetryCount().flatMap(
            new Function<Integer, SingleSource<List<Zone>>>() {
                @Override
                public SingleSource<List<Zone>> apply(@NonNull final Integer integer)
                                throws Exception {
                    // The retry count from userManager is passed straight to the service request.
                    // The cached cameras then take the zones the server lists them in, as after assignZones.
                    return zoneService.getZones(integer).doOnSuccess(zoneList -> {
                        for (Zone zone : zoneList) {
                            M2Application.getAppComponent().getCameraManager().updateCameraZone(zone.getCameraIds(), zone.getId());
                        }
                    });
                }
            }).onErrorResumeNext(new Function<Throwable, SingleSource<List<Zone>>>() {
                @Override
                public SingleSource<List<Zone>> apply(
                        @NonNull final Throwable throwable) throws Exception {
                    Logger2.exception(TAG, "getZonesFromNetwork()::Failed", throwable);
                    // On failure the cached list still passes through updateZoneList below and is
                    // re-emitted unchanged.
                    return Single.just(getZones());
                }
            }).map(new Function<List<Zone>, List<Zone>>() {
                @Override
                public List<Zone> apply(@NonNull final List<Zone> zoneSet) throws Exception {
                    // updateZoneList also emits on zonesSubject. Inside observeZoneList that
                    // emission arrives with the flag down and passes through, so subscribers get
                    // the list from both paths.
                    return updateZoneList(zoneSet);
                }
            }).toObservable();
    }

    @Override
    public void start() {
        zones.clear();
        fetchPending.set(true);
        // Emits an empty list so current observers drop zones from before start().
        zonesSubject.onNext(new ArrayList<>(zones));
    }

    @Override
    public void stop() {
        fetchPending.set(true);
    }

    @Override
    public Single<Boolean> deleteZone(final long zoneId) {
        return zoneService.deleteZone(zoneId).flatMap(
            new Function<Boolean, Single<? extends Boolean>>() {
                @Override
                public Single<? extends Boolean> apply(@NonNull final Boolean aBoolean)
                                throws Exception {
                    if (aBoolean) {
                        // A false answer leaves the cache and the flag untouched.
                        reloadZones();
                    }
                    return Single.just(aBoolean);
                }
            });
    }

    @Override
    public void reloadZones() {
        fetchPending.set(true);
        // Emits the current copy; observeZoneList reacts to it with a fetch because the flag is
        // now up.
        zonesSubject.onNext(getZones());
    }

    @Override
    public Single<Long> findZoneId(final String serial) {
        // Creates a zone named by the given string, with no description or image, and gives the
        // new zone's id.
        return createZone(serial, null, null);
    }

    @Override
    public List<Zone> getZones() {
        synchronized (lock) {
            return new ArrayList<>(zones);
        }
    }

    public final List<Zone> updateZoneList(final List<Zone> zoneSet) {
        synchronized (lock) {
            // Clear, refill and emit all happen under the lock, so getZones never copies the set
            // between clear and addAll.
            zones.clear();
            zones.addAll(zoneSet);
            zonesSubject.onNext(new ArrayList<>(zones));
            return new ArrayList<>(zones);
        }
    }

    @Override
    public Single<Boolean> assignZones(final long zoneId, final List<Long> cameraId) {
        return zoneService.assignZones(zoneId, cameraId).flatMap(
            new Function<Boolean, Single<? extends Boolean>>() {
                @Override
                public Single<? extends Boolean> apply(@NonNull final Boolean aBoolean)
                                throws Exception {
                    if (aBoolean) {
                        // The cached cameras get the new zone before the reload starts a refetch.
                        M2Application.getAppComponent().getCameraManager().updateCameraZone(cameraId, zoneId);
                        reloadZones();
                    }
                    return Single.just(aBoolean);
                }
            });
    }

    @Override
    public void release() {
    }

    @Override
    public Single<Long> createZone(final String zoneName, final String description,
                                   final String imagePath) {
        return zoneService.createZone(zoneName, description, imagePath).map(
            new Function<Zone, Long>() {
                @Override
                public Long apply(@NonNull final Zone zone) throws Exception {
                    return zone.getId();
                }
            }).doOnSuccess(new Consumer<Long>() {
            @Override
            public void accept(@NonNull final Long aLong) throws Exception {
                reloadZones();
            }
        });
    }

    @Override
    public Single<String> renameZone(final long zoneId, final String zoneName) {
        return zoneService.renameZone(zoneId, zoneName).doOnSuccess(
            new Consumer<String>() {
                @Override
                public void accept(@NonNull final String s) throws Exception {
                    reloadZones();
                }
            });
    }

    @Override
    public Single<List<Zone>> getCachedZones() {
        Single<List<Zone>> zoneSetSingle;
        // This branch fills zones directly, without emitting on zonesSubject or touching
        // fetchPending. An empty server answer leaves the set empty, so the next call fetches
        // again.
        if (zones.isEmpty()) {
            zoneSetSingle = userManager.getRetryCount().flatMap(
                new Function<Integer, SingleSource<List<Zone>>>() {
                    @Override
                    public SingleSource<List<Zone>> apply(@NonNull final Integer integer)
                                    throws Exception {
                        return zoneService.getZones(integer);
                    }
                }).map(new Function<List<Zone>, List<Zone>>() {
                @Override
                public List<Zone> apply(@NonNull final List<Zone> zoneList) throws Exception {
                    synchronized (lock) {
                        zones.clear();
                        zones.addAll(zoneList);
                        return new ArrayList<>(zones);
                    }
                }
            });
        }
        else {
            zoneSetSingle = Single.just(getZones());
        }
        return zoneSetSingle;
    }

    @Override
    public Single<Long> countZones() {
        // Goes through findZoneId, so it creates a zone named DEFAULT_ZONE_NAME and gives that
        // zone's id.
        return findZoneId(DEFAULT_ZONE_NAME);
    }

    @Override
    public Observable<List<Zone>> observeZoneList() {
        // startWith subscribes to the initial fetch first, then to zonesSubject. Being a
        // BehaviorSubject, the subject then replays the list that fetch just pushed through
        // updateZoneList; since the flag is down, that replay passes through unchanged.
        return zonesSubject.startWith(fetchZonesFromNetwork()).flatMap(
            new Function<List<Zone>, ObservableSource<? extends List<Zone>>>() {
                @Override
                public ObservableSource<? extends List<Zone>> apply(
                        @NonNull final List<Zone> zones) throws Exception {
                    // getAndSet lets only one emission per raised flag start a network fetch.
                    // Emissions that arrive while the flag is down are passed through as they are.
                    if (fetchPending.getAndSet(false)) {
                        return fetchZonesFromNetwork();
                    }
                    return Observable.just(zones);
                }
            });
    }
}
