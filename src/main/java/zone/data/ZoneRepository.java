package zone.data;

import com.norlenex.nubo.data.model.zone.Zone;

import io.reactivex.Single;

import java.util.List;

/** The cloud's zones: the zones of a user. */
public interface ZoneRepository {

    Single<List<Zone>> getZones(int accountId);

    /** True when the cloud deleted the zone. */
    Single<Boolean> deleteZone(long zoneId);

    /** True when the cloud moved the cameras into the zone. */
    Single<Boolean> assignZones(long zoneId, List<Long> cameraIds);

    Single<Zone> createZone(String name, String description, String imagePath);

    /** Yields the new name. */
    Single<String> renameZone(long zoneId, String name);
}
