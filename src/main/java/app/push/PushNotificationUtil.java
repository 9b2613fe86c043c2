/*
 * Turns push data maps into PushNotificationEvent objects and maps event types to display text.
 * parse first reads the keyed fields: sourceName, sourceId, eventId, eventType, timestamp and
 * notificationType. It then fills any gaps from the legacy format, where one alarm key holds a
 * colon-separated camera id, timestamp and optional event id. detectEventType chooses that alarm
 * key and toEventTypeName turns it into an event type name. getEventDescription looks up a string
 * resource named PUSH_ plus the event type by reflection and falls back to SupportedTypes if the
 * lookup fails.
 */
package app.push;

import android.content.Context;

import com.norlenex.nubo.R;

import logging.Logger2;

import filters.SupportedTypes;

import java.lang.reflect.Field;
import java.util.Map;

public class PushNotificationUtil {

    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 1;
    public static final int PRIORITY_HIGH = 2;

    public static final String TAG = "PushNotificationUtil";

    /**
     * Joined to an event type to form a resource name, e.g. "vmdDetected" becomes
     * PUSH_vmdDetected.
     */
    public static final String PUSH_PREFIX = "PUSH_";

    // push payload keys
    public static final String CAMERA_NAME_KEY = "CAMERA_NAME";
    public static final String SOURCE_NAME_KEY = "sourceName";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String SOURCE_ID_KEY = "sourceId";
    public static final String EVENT_ID_KEY = "eventId";
    public static final String EVENT_TYPE_KEY = "eventType";
    public static final String NOTIFICATION_TYPE_KEY = "notificationType";
    public static final String ANALYTICS_EVENT_KEY = "AnalyticsEvent";
    public static final String ALARM_PIR_KEY = "ALARM_PIR";
    public static final String ALARM_AUDIO_KEY = "ALARM_AUDIO";
    public static final String CAMERA_UP_KEY = "CAMERA_UP";
    public static final String CAMERA_DOWN_KEY = "CAMERA_DOWN";
    public static final String ALARM_DOORBELL_KEY = "ALARM_DOORBELL";
    public static final String ALARM_MOTION_KEY = "ALARM_MOTION";
    public static final String BUTTON_PRESSED_KEY = "BUTTON_PRESSED";
    public static final String EMERGENCY_BUTTON_PRESSED_KEY = "EMERGENCY_BUTTON_PRESSED";
    /**
     * Separator between the camera id, timestamp and event id in a legacy value.
     */
    public static final String FIELD_SEPARATOR = ":";

    /**
     * An unknown name yields resource id -1 from getStringResourceId, and getString fails on that
     * id. The catch then returns the fallback description, so this method returns text instead of
     * throwing.
     */
    public static String getEventDescription(Context res, String eventType) {
        try {

            return res.getString(getStringResourceId(PUSH_PREFIX + eventType));
        } catch (Exception e) {
            Logger2.error(TAG, "getEventDescription()::Failed: " + e.getMessage());
            return SupportedTypes.getFallbackDescription(eventType);
        }
    }

    public static PushNotificationEvent parse(Map<String, String> payload) {
        String sourceName = payload.containsKey(SOURCE_NAME_KEY)
                ? payload.get(SOURCE_NAME_KEY)
                : null;
        // Numeric fields are accepted only as plain digit strings, so a value like "-5" or "12a"
        // is treated as absent and does not throw here.
        Long sourceId = payload.containsKey(SOURCE_ID_KEY) && payload.get(SOURCE_ID_KEY) != null
                && payload.get(SOURCE_ID_KEY).matches("\\d+")
                ? Long.parseLong(payload.get(SOURCE_ID_KEY))
                : null;
        Long eventId = payload.containsKey(EVENT_ID_KEY) && payload.get(EVENT_ID_KEY) != null
                && payload.get(EVENT_ID_KEY).matches("\\d+")
                ? Long.parseLong(payload.get(EVENT_ID_KEY))
                : null;
        String eventType = payload.containsKey(EVENT_TYPE_KEY)
                ? payload.get(EVENT_TYPE_KEY)
                : null;
        Long timestamp = payload.containsKey(TIMESTAMP_KEY) && payload.get(TIMESTAMP_KEY) != null
                && payload.get(TIMESTAMP_KEY).matches("\\d+")
                ? Long.parseLong(payload.get(TIMESTAMP_KEY))
                : null;
        String notificationType = payload.containsKey(NOTIFICATION_TYPE_KEY)
                ? payload.get(NOTIFICATION_TYPE_KEY)
                : null;

        // Keyed values win; legacy values fill only fields still null. Example: {ALARM_PIR:
        // "12:500"} alone gives sourceId 12, timestamp 500, eventId -1, notificationType ALARM_PIR
        // and eventType pirDetected.
        PushNotificationEvent legacy = parseLegacyPayload(payload);
        if (legacy != null) {
            sourceId = sourceId != null ? sourceId : legacy.getCameraId();
            eventId = eventId != null ? eventId : legacy.getEventId();
            timestamp = timestamp != null ? timestamp : legacy.getTimestamp();
            notificationType = notificationType != null
                    ? notificationType
                    : legacy.getNotificationType();
            // The legacy notification type always comes from detectEventType, so it is one of the
            // known keys and the switch gets a non-null value.
            eventType = eventType != null
                    ? eventType
                    : toEventTypeName(legacy.getNotificationType());
        }

        // CAMERA_NAME is the fallback for the source name, because the legacy value carries no
        // name.
        sourceName = sourceName != null
                ? sourceName
                : payload.containsKey(CAMERA_NAME_KEY)
                ? payload.get(CAMERA_NAME_KEY)
                : null;

        // The event id is the only optional field; when absent it becomes -1 instead of failing.
        eventId = eventId != null ? eventId : -1L;

        // notificationType is not required and may be null. In the ALARM_PIR example above the
        // name is still missing, so parse throws unless sourceName or CAMERA_NAME is present.
        if (sourceName != null && eventType != null && sourceId != null && timestamp != null) {
            return new PushNotificationEvent(sourceId, timestamp, eventId, notificationType,
                    eventType, sourceName);
        } else {
            throw new IllegalArgumentException("Missing push notification data");
        }
    }

    /**
     * Parses the "cameraId:timestamp[:eventId]" value stored under the event type key.
     */
    public static PushNotificationEvent parseLegacyPayload(Map<String, String> payload) {
        long cameraId;
        long timestamp;
        long eventId;
        String notificationType;

        try {
            // detectEventType throws when no known alarm key is present; that case means there is
            // no legacy data.
            notificationType = detectEventType(payload);
        } catch (Exception e) {
            return null;
        }

        String msg = payload.get(notificationType);
        if (msg == null) {
            return null;
        }

        // split drops trailing empty strings, so "12:500:" counts as two parts. Example:
        // "12:500:7" gives camera 12, timestamp 500 and event 7, and "12:500" gives event -1. Any
        // other part count, or a non-numeric part, returns null.
        String[] msgs = msg.split(FIELD_SEPARATOR);

        if (msgs.length == 3) {
            try {
                cameraId = Long.parseLong(msgs[0]);
                timestamp = Long.parseLong(msgs[1]);
                eventId = Long.parseLong(msgs[2]);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (msgs.length == 2) {
            try {
                cameraId = Long.parseLong(msgs[0]);
                timestamp = Long.parseLong(msgs[1]);
                eventId = -1;
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }

        return new PushNotificationEvent(cameraId, timestamp, eventId, notificationType);
    }

    /**
     * Maps legacy alarm keys to event type names that appear in EventKind. Unknown keys give null,
     * and a null argument makes the string switch throw NullPointerException.
     */
    public static String toEventTypeName(String eventTypeName) {
        switch (eventTypeName) {
            case ANALYTICS_EVENT_KEY:
                return "objectDetected";
            case ALARM_PIR_KEY:
                return "pirDetected";
            case ALARM_AUDIO_KEY:
                return "audioDetected";
            case CAMERA_UP_KEY:
                return "cameraOnline";
            case CAMERA_DOWN_KEY:
                return "cameraOffline";
            case ALARM_DOORBELL_KEY:
                return "doorbellDetected";
            case BUTTON_PRESSED_KEY:
                return "buttonPressed";
            case EMERGENCY_BUTTON_PRESSED_KEY:
                return "emergencyButtonPressed";
            case ALARM_MOTION_KEY:
                return "vmdDetected";
            default:
                return null;
        }
    }

    /**
     * Keys are checked in a fixed order, so if a payload carries several alarm keys the first
     * match wins. For example, AnalyticsEvent beats ALARM_PIR, and ALARM_MOTION beats CAMERA_UP.
     */
    public static String detectEventType(Map<String, String> payload) {
        if (payload.containsKey(ANALYTICS_EVENT_KEY)) {
            return ANALYTICS_EVENT_KEY;
        } else if (payload.containsKey(ALARM_PIR_KEY)) {
            return ALARM_PIR_KEY;
        } else if (payload.containsKey(ALARM_AUDIO_KEY)) {
            return ALARM_AUDIO_KEY;
        } else if (payload.containsKey(ALARM_DOORBELL_KEY)) {
            return ALARM_DOORBELL_KEY;
        } else if (payload.containsKey(ALARM_MOTION_KEY)) {
            return ALARM_MOTION_KEY;
        } else if (payload.containsKey(CAMERA_UP_KEY)) {
            return CAMERA_UP_KEY;
        } else if (payload.containsKey(CAMERA_DOWN_KEY)) {
            return CAMERA_DOWN_KEY;
        } else if (payload.containsKey(BUTTON_PRESSED_KEY)) {
            return BUTTON_PRESSED_KEY;
        } else if (payload.containsKey(EMERGENCY_BUTTON_PRESSED_KEY)) {
            return EMERGENCY_BUTTON_PRESSED_KEY;
        } else {
            throw new IllegalArgumentException("Unsupported event message");
        }
    }

    /**
     * Reads the static int field of R.string with the given name; getInt ignores its argument for
     * a static field. Any lookup or access failure prints the stack trace and returns -1.
     */
    public static int getStringResourceId(String eventKind) {
        try {
            Field idField = R.string.class.getDeclaredField(eventKind);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Event type names; every non-null result of toEventTypeName is one of these names as a
     * string.
     */
    public enum EventKind {
        audioDetected,
        vmdDetected,
        pirDetected,
        doorbellDetected,
        buttonPressed,
        emergencyButtonPressed,
        audioCategorized,
        objectDetected,
        objectInAreaDetected,
        objectTripwireDetected,
        personDetected,
        personInAreaDetected,
        personTripwireDetected,
        animalDetected,
        faceDetected,
        faceRecognized,
        deviceInputTriggered,
        deviceOutputTriggered,
        cameraOnline,
        cameraOffline
    }
}
