/*
 * Turns numeric codes, HTTP failures and converted network errors into MobileSdkError instances.
 * Every overload ends in the three-argument getErrorByCode. Its switch attaches the title for the
 * code and throws IllegalArgumentException for any code it does not know. The five-argument
 * overload composes the subcode. getAddNuboError and getAddCloudCamError convert a Throwable
 * through NetworkUtils, then call that overload with their own module number.
 */
package com.zenvalin.mobile_sdk.camera_core.error;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import retrofit2.HttpException;

public class MobileSdkErrorFactory {
    /**
     * Defaults both the detail and the subcode to empty strings through the chain of overloads.
     */
    public static MobileSdkError getErrorByCode(int code) {
        return getErrorByCode(code, "");
    }

    /**
     * Only the subcode defaults to an empty string here.
     */
    public static MobileSdkError getErrorByCode(int code, String detailMessage) {
        return getErrorByCode(code, detailMessage, "");
    }

    /**
     * Maps retrofit HTTP status codes to SDK codes and keeps t.getMessage() as the detail. 400
     * gives 3, 401 gives 8, 403 gives 9, 404 gives 4 and 409 gives 6. Both 408 and 504 give 15, so
     * a timeout and a gateway timeout look the same to callers.
     */
    public static MobileSdkError getErrorByCode(Throwable t) {
        if (t instanceof HttpException) {
            int code = ((HttpException) t).code();
            if (code == 400) {
                return getErrorByCode(MobileSdkError.CODE_VALIDATION_ERROR, t.getMessage());
            }
            if (code == 401) {
                return getErrorByCode(MobileSdkError.CODE_AUTHENTICATION_ERROR, t.getMessage());
            }
            if (code == 403) {
                return getErrorByCode(MobileSdkError.CODE_AUTHORIZATION_ERROR, t.getMessage());
            }
            if (code == 404) {
                return getErrorByCode(MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR, t.getMessage());
            }
            if (code == 408) {
                return getErrorByCode(MobileSdkError.CODE_SERVER_OFFLINE_ERROR, t.getMessage());
            }
            if (code == 409) {
                return getErrorByCode(MobileSdkError.CODE_BUSINESS_RULE_VIOLATION_ERROR, t.getMessage());
            }
            if (code == 504) {
                return getErrorByCode(MobileSdkError.CODE_SERVER_OFFLINE_ERROR, t.getMessage());
            }
        }
        // Any other HTTP status, such as 500, and any Throwable that is not an HttpException fall
        // through to internal error code 1.
        return getErrorByCode(MobileSdkError.CODE_INTERNAL_ERROR, t.getMessage());
    }

    /**
     * Builds the subcode as apiCode.a.module.code.subCode. For example, apiCode 20, module 1, code
     * 8 and subCode "x" produce "20.a.1.8.x". The letter a is fixed here and not taken from an
     * ApiCode variant.
     */
    public static MobileSdkError getErrorByCode(int apiCode, int code, int module, String subCode, String detailMessage) {
        String errorSubCode = String.format("%s.a.%s.%s.%s", apiCode, module, code, subCode);
        // The composed string becomes the subcode, while code alone still selects the title.
        return getErrorByCode(code, detailMessage, errorSubCode);
    }

    /**
     * Each case creates a new error with the matching title, so code and title always agree. The
     * detail and subcode are stored exactly as passed.
     */
    public static MobileSdkError getErrorByCode(int code, String detailMessage, String subcode) {
        switch (code) {
            case MobileSdkError.CODE_AUTHENTICATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_AUTHENTICATION_ERROR,
                        MobileSdkError.TITLE_AUTHENTICATION_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_AUTHORIZATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_AUTHORIZATION_ERROR,
                        MobileSdkError.TITLE_AUTHORIZATION_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_BUSINESS_RULE_VIOLATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_BUSINESS_RULE_VIOLATION_ERROR,
                        MobileSdkError.TITLE_BUSINESS_RULE_VIOLATION_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_DEVICE_AUTHORIZATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_AUTHORIZATION_ERROR,
                        MobileSdkError.TITLE_DEVICE_AUTHORIZATION_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR,
                        MobileSdkError.TITLE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_DEVICE_INTERNAL_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_INTERNAL_ERROR,
                        MobileSdkError.TITLE_DEVICE_INTERNAL_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_DEVICE_OFFLINE_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR,
                        MobileSdkError.TITLE_DEVICE_OFFLINE_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_DUPLICATE_RESOURCE_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_DUPLICATE_RESOURCE_ERROR,
                        MobileSdkError.TITLE_DUPLICATE_RESOURCE_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_INTERNAL_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_INTERNAL_ERROR,
                        MobileSdkError.TITLE_INTERNAL_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_PARSING_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_PARSING_ERROR,
                        MobileSdkError.TITLE_PARSING_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_SERVER_OFFLINE_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_SERVER_OFFLINE_ERROR,
                        MobileSdkError.TITLE_SERVER_OFFLINE_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR,
                        MobileSdkError.TITLE_RESOURCE_NOT_FOUND_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR,
                        MobileSdkError.TITLE_SUBSCRIPTION_LIMITS_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_UNSUPPORTED_OPERATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_UNSUPPORTED_OPERATION_ERROR,
                        MobileSdkError.TITLE_UNSUPPORTED_OPERATION_ERROR,
                        detailMessage,
                        subcode);

            case MobileSdkError.CODE_VALIDATION_ERROR:
                return new MobileSdkError(MobileSdkError.CODE_VALIDATION_ERROR,
                        MobileSdkError.TITLE_VALIDATION_ERROR,
                        detailMessage,
                        subcode);

            // Codes outside the defined constants, such as 0 or 16, are rejected. Any caller
            // passing a code it did not choose itself must expect this unchecked exception instead
            // of a MobileSdkError.
            default:
                throw new IllegalArgumentException("Unsupported error code: " + code);
        }
    }

    /**
     * Keeps only the code and detail of the converted error. Its title is rebuilt from the code,
     * and its subcode is replaced by one composed with the BRABEVO module value 2. A converted
     * code outside 1 to 15 makes the factory throw.
     */
    public static MobileSdkError getAddNuboError(Throwable t, String subcode, int apiCode) {
        int errorCode;
        String detailMessage;

        // Only the code and detail of this result are kept; its general message and subcode are
        // not passed on.
        MobileSdkError error = NetworkUtils.getMobileSdkErrorByThrowable(t);
        errorCode = error.getCode();
        detailMessage = error.getDetailMessage();

        // For apiCode 20, converted code 14 and subcode "s", the new subcode is "20.a.2.14.s" and
        // the title is the device-offline one.
        return MobileSdkErrorFactory.getErrorByCode(apiCode,
                errorCode,
                MobileSdkError.MobileSdkModule.BRABEVO.value(),
                subcode,
                detailMessage);

    }

    /**
     * Same conversion as getAddNuboError, but the subcode carries the CLOUDCAM module value 1, so
     * only the third subcode field differs. A converted code outside 1 to 15 again makes
     * getErrorByCode throw.
     */
    public static MobileSdkError getAddCloudCamError(Throwable t, String subcode, int apiCode) {
        int errorCode;
        String detailMessage;

        MobileSdkError error = NetworkUtils.getMobileSdkErrorByThrowable(t);
        errorCode = error.getCode();
        detailMessage = error.getDetailMessage();

        // For apiCode 21, converted code 15 and subcode "t", this yields subcode "21.a.1.15.t"
        // with the server-offline title.
        return MobileSdkErrorFactory.getErrorByCode(apiCode,
                errorCode,
                MobileSdkError.MobileSdkModule.CLOUDCAM.value(),
                subcode,
                detailMessage);
    }

}
