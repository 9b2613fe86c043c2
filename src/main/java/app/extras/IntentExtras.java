package app.extras;

/**
 * Shared constants, including keys for parameters passed between activities and fragments.
 */
public final class IntentExtras {

    /**
     * Key for camera id to be passed over multiple activities/fragment
     */
    public static final String CAMERA_ID_KEY = "CAMERA_ID";
    /**
     * Key for the camera name, passed alongside CAMERA_ID_KEY.
     */
    public static final String CAMERA_NAME_KEY = "CAMERA_NAME";

    /**
     * Key for zone id to be passed over multiple activities/fragments
     */
    public static final String ZONE_ID_KEY = "ZONE_ID";
    /**
     * Key for the zone name, passed alongside ZONE_ID_KEY.
     */
    public static final String ZONE_NAME_KEY = "ZONE_NAME";

    /**
     * Key for error title to be passed over multiple activities/fragments
     */
    public static final String ERROR_TITLE_KEY = "ERROR_TITLE";

    /**
     * Key for error description to be passed over multiple activities/fragments
     */
    public static final String ERROR_DESCRIPTION_KEY = "ERROR_DESCRIPTION";

    /**
     * Key for error action to be passed over multiple activities/fragments
     */
    public static final String ERROR_ACTION_KEY = "ERROR_ACTION";

    /**
     * Key for notification id to be passed over multiple activities/fragments
     */
    public static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";

    /**
     * Key for current email to be passed over multiple activities/fragments
     */
    public static final String CURRENT_EMAIL_KEY = "CURRENT_EMAIL";

    /**
     * Sentinel for "no camera id". Bundle.getLong returns 0 for a missing key, not this value,
     * unless the reader passes it as the default.
     */
    public static final long NO_CAMERA_ID = -1;

    /**
     * Sentinel for "no zone id". It is returned for a missing key only when passed as the getLong
     * default.
     */
    public static final long NO_ZONE_ID = -1;

    /**
     * Sentinel for "no notification id". It is returned for a missing key only when passed as the
     * getLong default.
     */
    public static final long NO_NOTIFICATION_ID = -1;

    public static final int DEFAULT_SPAN = 2;

    public static final int MAX_SUBJECT_LENGTH = 32;

    public static final int DEFAULT_COLUMNS = 2;

    public static final int MAX_BODY_LENGTH = 32;
    public static final int ICON_SIZE_DP = 8;
    public static final int MAX_CACHE_SIZE = 32;
    public static final int RETRY_COUNT = 5;
    public static final int MAX_BYTE_VALUE = 255;
    public static final int FLAG_NONE = 0;
    public static final int MAX_LABEL_LENGTH = 32;
    public static final int DEFAULT_PRIORITY = 0;
    public static final int ALPHA_MAX = 128;
}
