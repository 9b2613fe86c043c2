/*
 * Turns a camera SDK error into a new MobileSdkError that keeps the original code and sub-code but
 * carries a localized title and message for the add-camera wizard. There are two mappings, one for
 * failures while adding and one for earlier wizard steps. Each switches on the error code, picks
 * strings, then hands them to mapped to build the result. A null error counts as an internal error
 * and gets the default message.
 */
package errors;

import android.content.res.Resources;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/** Maps the camera SDK's errors to the localized title and message the add-camera wizard shows. */
public final class StringDecoderHelper {

    private StringDecoderHelper() {
    }

    /** An error met while the camera was being added to the account. */
    public static MobileSdkError mapAddingError(Resources resources, MobileSdkError error, int module) {
        String title = resources.getString(R.string.FailedAddingCamera);
        String message;
        // A null error switches as the internal-error code and reaches the default branch. Only
        // the duplicate-resource case replaces the title, and it is the one case that calls code,
        // so error is non-null there.
        switch (error == null ? MobileSdkError.CODE_INTERNAL_ERROR : error.getCode()) {
            case MobileSdkError.CODE_DUPLICATE_RESOURCE_ERROR:
                title = resources.getString(R.string.WizardErrorDuplicateResourceTitle);
                message = resources.getString(R.string.WizardErrorDuplicateResourceMessage, code(error, module));
                break;
            case MobileSdkError.CODE_BUSINESS_RULE_VIOLATION_ERROR:
                message = resources.getString(R.string.YourCameraIsAddedToAnotherAccountOrNotDefaultCredentials);
                break;
            case MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR:
                message = resources.getString(R.string.NoCameraSlotsLeft);
                break;
            case MobileSdkError.CODE_DEVICE_OFFLINE_ERROR:
                message = resources.getString(R.string.CameraSnifferenterCameraIperrorgeneric);
                break;
            case MobileSdkError.CODE_SERVER_OFFLINE_ERROR:
                message = resources.getString(R.string.ServerError);
                break;
            default:
                message = resources.getString(R.string.ThereIsAProblemAddingYourCamera);
        }
        return mapped(error, title, message);
    }

    /** An error met in a wizard step before adding (search, MAC entry). */
    public static MobileSdkError mapStepError(Resources resources, MobileSdkError error, int module) {
        String title = resources.getString(R.string.SomethingWentWrong);
        String message;
        switch (error == null ? MobileSdkError.CODE_INTERNAL_ERROR : error.getCode()) {
            case MobileSdkError.CODE_VALIDATION_ERROR:
                message = resources.getString(R.string.MacAddressInvalid);
                break;
            case MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR:
            // Not-found and offline share the unreachable-camera message; unsupported operation
            // and missing capability share the not-supported one.
            case MobileSdkError.CODE_DEVICE_OFFLINE_ERROR:
                message = resources.getString(R.string.CameraSnifferenterCameraIperrorgeneric);
                break;
            case MobileSdkError.CODE_UNSUPPORTED_OPERATION_ERROR:
            case MobileSdkError.CODE_DEVICE_CAPABILITY_NOT_SUPPORTED_ERROR:
                message = resources.getString(R.string.CameraSnifferenterCameraIperrornotSupported);
                break;
            default:
                message = resources.getString(R.string.ThereIsAProblemAddingYourCamera);
        }
        return mapped(error, title, message);
    }

    /** The code users can quote to support: module, error code and sub-code. */
    private static String code(MobileSdkError error, int module) {
        // Example: module 3, code 7 and sub-code 2 give "3.7.2"; without a sub-code it is "3.7".
        // The error must not be null here.
        return module + "." + error.getCode() + (error.getSubcode() == null ? "" : "." + error.getSubcode());
    }

    private static MobileSdkError mapped(MobileSdkError error, String title, String message) {
        // Builds a new error rather than editing the input; a null input yields the internal-error
        // code and no sub-code.
        int code = error == null ? MobileSdkError.CODE_INTERNAL_ERROR : error.getCode();
        return new MobileSdkError(code, title, message, error == null ? null : error.getSubcode());
    }
}
