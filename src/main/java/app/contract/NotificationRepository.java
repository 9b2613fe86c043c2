/*
 * Takes incoming push and geofence payloads, and switches notifications on or off per device.
 */
package app.contract;

import geofence.GeofenceEvent;
import app.push.PushNotificationEvent;

public interface NotificationRepository extends Lifecycle {
    void handleEvent(PushNotificationEvent payload);

    void handleAlert(GeofenceEvent payload);

    void setNotify(long deviceId, boolean enabled);
}
