/*
 * Controls schedules per device through start, stop and clear, and streams FirmwareUpdateEvent
 * records per device as a Flowable. Camera lists load as Singles, either all of them or those of
 * one group, with a boolean flag passed along.
 */
package app.contract;

import app.camera2.Camera;
import event.FirmwareUpdateEvent;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface ScheduleRepository extends Lifecycle {
    void startSchedule(long deviceId);

    void clearSchedule(long deviceId);

    Flowable<FirmwareUpdateEvent> observeRecords(long deviceId);

    void stopSchedule(long deviceId);

    Single<List<Camera>> loadDevices(boolean includeThumbnails, long groupId);

    Single<List<Camera>> loadAllDevices(boolean includeThumbnails);
}
