/*
 * Checked exception carrying an SDK error code, a general message tied to that code, a free-form
 * detail and a composed subcode. The factory in this package picks each code's general message
 * from the package-private titles here. It builds subcodes from numbers such as ApiCode and
 * MobileSdkModule values. Callers can read the raw detail, or have it decoded as JSON with Gson to
 * extract a nested detail text.
 */
package com.zenvalin.mobile_sdk.camera_core.error;

import com.google.gson.Gson;

public class MobileSdkError extends Exception {


    /**
     * Numeric error categories; MobileSdkErrorFactory's three-argument getErrorByCode accepts
     * exactly these fifteen values and throws for any other.
     */
    public static final int CODE_INTERNAL_ERROR = 1;
    public static final int CODE_PARSING_ERROR = 2;
    public static final int CODE_VALIDATION_ERROR = 3;
    public static final int CODE_RESOURCE_NOT_FOUND_ERROR = 4;
    public static final int CODE_DUPLICATE_RESOURCE_ERROR = 5;
    public static final int CODE_BUSINESS_RULE_VIOLATION_ERROR = 6;
    public static final int CODE_SUBSCRIPTION_LIMITS_ERROR = 7;
    public static final int CODE_AUTHENTICATION_ERROR = 8;
    public static final int CODE_AUTHORIZATION_ERROR = 9;
    public static final int CODE_UNSUPPORTED_OPERATION_ERROR = 10;
    public static final int CODE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR = 11;
    public static final int CODE_DEVICE_AUTHORIZATION_ERROR = 12;
    public static final int CODE_DEVICE_INTERNAL_ERROR = 13;
    public static final int CODE_DEVICE_OFFLINE_ERROR = 14;
    public static final int CODE_SERVER_OFFLINE_ERROR = 15;

    /**
     * Package-private, so classes in this package, such as the factory, can pair each code with
     * its title while callers outside only read it back through getGeneralMessage.
     */
    static final String TITLE_INTERNAL_ERROR = "An internal error has occurred. Please try again later.";
    static final String TITLE_PARSING_ERROR = "The request could not be parsed correctly.";
    static final String TITLE_VALIDATION_ERROR = "The request was not valid according to semantic rules.";
    static final String TITLE_RESOURCE_NOT_FOUND_ERROR = "A resource necessary to complete this request does not exist.";
    static final String TITLE_DUPLICATE_RESOURCE_ERROR = "The new resource could not be created as a resource with the " +
            "same identifying information already exists.";
    static final String TITLE_BUSINESS_RULE_VIOLATION_ERROR = "The request violated some business rule.";
    static final String TITLE_SUBSCRIPTION_LIMITS_ERROR = "The request could not be carried out because of a subscription " +
            "limit.";
    static final String TITLE_AUTHENTICATION_ERROR = "Authentication failed while it is required for the request.";
    static final String TITLE_AUTHORIZATION_ERROR = "You are not authorized for this request.";
    static final String TITLE_UNSUPPORTED_OPERATION_ERROR = "The request is not supported.";
    static final String TITLE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR = "The specific resource instance does not support the " +
            "requested or required capability.";
    static final String TITLE_DEVICE_AUTHORIZATION_ERROR = "Can't carry out the request as the device reports the " +
            "configured user credentials are incorrect.";
    static final String TITLE_DEVICE_INTERNAL_ERROR = "Can't carry out the request as device reported an error or " +
            "responded in an unexpected way. Please try again and/or " +
            "restart the device.";
    static final String TITLE_DEVICE_OFFLINE_ERROR = "Can't carry out request as the device is offline.";
    static final String TITLE_SERVER_OFFLINE_ERROR = "Can't reach server, request timeouted.";

    /**
     * Module numbers that appear as the third dot-separated field of a composed subcode; for
     * example, CLOUDCAM contributes 1 and BRABEVO contributes 2.
     */
    public enum MobileSdkModule {
        NO_MODULE(-1),
        CLOUDCAM(1),
        BRABEVO(2),
        DOORBELL(3);

        private int module;

        MobileSdkModule(int module) {
            this.module = module;
        }

        public int value() {
            return module;
        }
    }

    public enum MobileSdkErrorVersion {
        VERSION_1(1),
        VERSION_2(2);

        private int version;

        MobileSdkErrorVersion(int version) {
            this.version = version;
        }

        public int value() {
            return version;
        }
    }

    /**
     * API identifiers whose value() joins the number and an optional letter variant.
     * ADDITION_STATUS_POLL gives "30", ADDITION_STATUS_POLL_A gives "30a" and
     * ADDITION_STATUS_POLL_B gives "30b". Entries sharing a number differ only by this suffix.
     */
    public enum ApiCode {
        REGISTER(1),
        DEVICE(2),
        PUT_CARRIERS(3),
        GET_MOBILE(4),
        PUT_MOBILE(5),
        SIMS_CURRENT(6),
        WIFI_SCAN(7),
        WIFI_VISIBLE(8),
        WIFI_VALIDATE(9),
        WIFI_SAVED(10),
        UPDATE_SIM(11),
        MOBILE_STATUS(12),
        SUBSCRIPTION_CAPABILITIES(14),
        SUBSCRIPTION_CAMERA_SLOTS(15),
        DEVICE_TYPES(16),
        ACCOUNT_SECRET(17),
        CAMERA_NEW_SECRET(18),
        GET_CARRIERS(19),
        POST_CAMERAS(20),
        STATUS_POLL(21),
        PING(22),
        PNP_DETAILS(23),
        DELETE_CAMERA(24),
        GET_FIRMWARE(27),
        CGI_DEVICE_TYPE(28),
        CGI_CONFIG(29),
        ADDITION_STATUS_POLL(30),
        SUBSCRIPTION_CAPABILITIES_A(14, "a"),
        SUBSCRIPTION_CAMERA_SLOTS_A(15, "a"),
        DEVICE_TYPES_A(16, "a"),
        ADDITION_STATUS_POLL_A(30, "a"),
        ADDITION_STATUS_POLL_B(30, "b");


        private int code;
        private String variant;

        /**
         * An empty variant makes value() return the bare number as text, for example "16" for
         * DEVICE_TYPES.
         */
        ApiCode(int code) {
            this.variant = "";
            this.code = code;
        }

        ApiCode(int code, String variant) {
            this.code = code;
            this.variant = variant;
        }

        public String value() {
            return code + variant;
        }
    }

    /**
     * Set once by the constructor. The factory's shorter overloads leave _detailMessage and
     * _subcode as empty strings when no value is given.
     */
    private final int _code;
    private final String _generalMessage;
    private final String _detailMessage;
    private final String _subcode;


    /**
     * The general message also goes to Exception, so getMessage() returns the same title as
     * getGeneralMessage().
     */
    public MobileSdkError(int code, String message, String detailMessage, String subCode) {
        super(message);
        _code = code;
        _generalMessage = message;
        _detailMessage = detailMessage;
        _subcode = subCode;
    }

    public int getCode() {
        return _code;
    }

    public String getGeneralMessage() {
        return _generalMessage;
    }

    public String getSubcode() {
        return _subcode;
    }

    public String getDetailMessage() {
        return _detailMessage;
    }

    /**
     * Tries to parse the detail as JSON into MobileSdkErrorDetail and returns that object's detail
     * field when it is present. If that field is null the raw detail string is returned unchanged.
     * The raw string is also returned when parsing throws, for example on plain text that is not
     * JSON, or when anything else in the try block fails.
     */
    public String getDecodedDetailMessage() {

        final String errorMessage = _detailMessage;
        try {
            MobileSdkErrorDetail detail = new Gson().fromJson(_detailMessage, MobileSdkErrorDetail.class);

            return detail.getDetail() != null ? detail.getDetail() : errorMessage;
        } catch (Exception ex) {
            return errorMessage;
        }
    }

    /**
     * Joins code, general message and raw (not decoded) detail with "::". For example, an
     * authentication error with detail d prints as "8::Authentication failed while it is required
     * for the request.::d".
     */
    @Override
    public String toString() {
        return getCode() + "::" + getGeneralMessage() + "::" + getDetailMessage();
    }
}
