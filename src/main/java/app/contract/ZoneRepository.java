/*
 * Zone contract that mixes synchronous calls (getZones, saveZone, reloadZones) with Rx results:
 * counts, ids, names and booleans as Singles, and a live Observable of the zone list.
 */
package app.contract;

import com.norlenex.nubo.data.model.zone.Zone;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface ZoneRepository extends Lifecycle {

    Single<Long> countZones();

    void saveZone(Zone zone);

    /**
     * Redeclares Lifecycle.start unchanged; stop and release are still inherited.
     */
    @Override
    void start();

    Single<List<Zone>> getCachedZones();

    Single<Boolean> assignZones(long deviceId, List<Long> zoneIds);

    Single<Long> findZoneId(String name);

    Single<Boolean> deleteZone(long zoneId);

    Observable<List<Zone>> observeZoneList();

    void reloadZones();

    Single<String> renameZone(long zoneId, String newName);

    List<Zone> getZones();

    /**
     * Takes three strings and answers with a Long.
     */
    Single<Long> createZone(String name, String message, String id);
}
