package passwordreset;

import androidx.annotation.StringRes;

/** The screen that shows the outcome of the demo-account login started by ResetPasswordPresenter. */
public interface PasswordResetView {

    /** Logged in and the account has zones. */
    void onSuccess();

    /** Logged in, but no camera is linked to the account yet. */
    void onNoCameraLinked();

    void showError(@StringRes int messageId);
}
