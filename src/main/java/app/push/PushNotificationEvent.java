/*
 * Value object for one parsed push notification. It holds the camera id, timestamp, event id and
 * raw notification type. It may also carry an event type and a camera name, which can be null.
 */
package app.push;

public final class PushNotificationEvent {

    public final long cameraId;
    public final long timestamp;
    public final long eventId;
    public final String notificationType;
    public final String eventType;
    /**
     * Unlike the other fields it is not final, so setCameraName can replace the name after
     * parsing.
     */
    public String cameraName;

    /**
     * Short form used for legacy payloads; the event type and camera name start as null.
     */
    public PushNotificationEvent(long cameraId, long timestamp, long eventId, String notificationType) {
        this(cameraId, timestamp, eventId, notificationType, null, null);
    }

    public PushNotificationEvent(long cameraId, long timestamp, long eventId, String notificationType,
                                 String eventType, String cameraName) {
        this.cameraId = cameraId;
        this.timestamp = timestamp;
        this.eventId = eventId;
        this.notificationType = notificationType;
        this.eventType = eventType;
        this.cameraName = cameraName;
    }

    public long getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    /**
     * String fields are quoted, so a null value prints as 'null' between the quotes.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PushNotificationEvent{");
        sb.append("_cameraId=").append(cameraId);
        sb.append(", _timestamp=").append(timestamp);
        sb.append(", _eventId=").append(eventId);
        sb.append(", _notificationType='").append(notificationType).append('\'');
        sb.append(", _eventType='").append(eventType).append('\'');
        sb.append(", _cameraName='").append(cameraName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
