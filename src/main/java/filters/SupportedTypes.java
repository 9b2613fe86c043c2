package filters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.camera.FeedFilterManagerImpl;

/** The detection types the app knows: parsing the app config's list, their feed filter ids, and plain names. */
public final class SupportedTypes {

    private SupportedTypes() {
    }

    /** The types of a comma-separated list such as "Person,Sound"; empty for null or blank text. */
    public static Iterable<String> parseTypes(String types) {
        List<String> result = new ArrayList<>();
        if (types != null) {
            for (String type : types.split(",")) {
                if (!type.trim().isEmpty()) {
                    result.add(type.trim());
                }
            }
        }
        return result;
    }

    /** The feed filter id of a detection type, or null for a type the feed cannot filter by. */
    public static String toFilterId(String type) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "person":
                return FeedFilterManagerImpl.PERSON_FILTER_ID;
            case "object":
                return FeedFilterManagerImpl.OBJECT_FILTER_ID;
            case "sound":
                return FeedFilterManagerImpl.SOUND_FILTER_ID;
            case "videomotion":
                return FeedFilterManagerImpl.VIDEO_MOTION_FILTER_ID;
            case "infrared":
                return FeedFilterManagerImpl.INFRARED_FILTER_ID;
            case "videodoorbell":
                return FeedFilterManagerImpl.VIDEO_DOORBELL_FILTER_ID;
            default:
                return null;
        }
    }

    /** Drops the ids of types the feed cannot filter by. */
    public static void filterTypes(Set<String> filterIds) {
        filterIds.remove(null);
    }

    /**
     * The event types the timeline ranks, mapped to their rank (0 first): person and doorbell alerts,
     * then object alerts, then sound and motion.
     */
    public static Map<String, Integer> getPriorityTypes() {
        Map<String, Integer> priorities = new LinkedHashMap<>();
        priorities.put("personInAreaDetected", 0);
        priorities.put("personTripwireDetected", 1);
        priorities.put("doorbellDetected", 2);
        priorities.put("objectInAreaDetected", 3);
        priorities.put("objectTripwireDetected", 4);
        priorities.put("audioDetected", 5);
        priorities.put("vmdDetected", 6);
        return priorities;
    }

    /** A readable name for an event type without a text of its own: "vmdDetected" gives "Vmd detected". */
    public static String getFallbackDescription(String eventType) {
        if (eventType == null || eventType.isEmpty()) {
            return "";
        }
        String words = eventType.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
