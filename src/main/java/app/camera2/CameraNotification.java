/*
 * Immutable pairing of a CameraEvent with an int type code. TYPE_ZERO and TYPE_ONE are the defined
 * codes, and NotificationType only marks where such a code is expected without checking it.
 */
package app.camera2;

import com.norlenex.nubo.data.model.events.CameraEvent;

public class CameraNotification {
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;

    @NotificationType
    public final int type;
    public final CameraEvent event;

    public CameraNotification(@NotificationType int type, CameraEvent event) {
        this.type = type;
        this.event = event;
    }

    public CameraEvent getEvent() {
        return event;
    }

    @NotificationType
    public int getType() {
        return type;
    }

    public @interface NotificationType {}
}
