/*
 * Collects a message and a cancelable flag through chained calls; build then makes a fresh
 * ProgressDialog in spinner style from them, and create is the same call. Each build gives a new
 * dialog that the caller must show.
 */
package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** Chainable builder of a spinner dialog with a message, on {@link android.app.ProgressDialog}. */
public class ProgressDialogBuilder {

    private final Context context;
    private CharSequence message;
    /**
     * Starts true, and the three spinner calls only set it to true again, so every built dialog
     * spins with no progress value.
     */
    private boolean indeterminate = true;
    private boolean cancelable = true;

    public ProgressDialogBuilder(Context context) {
        this.context = context;
    }

    public ProgressDialogBuilder setIndeterminate() {
        this.indeterminate = true;
        return this;
    }

    public ProgressDialogBuilder indeterminate() {
        return setIndeterminate();
    }

    public ProgressDialogBuilder withSpinner() {
        return setIndeterminate();
    }

    public ProgressDialogBuilder notCancelable() {
        this.cancelable = false;
        return this;
    }

    public ProgressDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Builds a new dialog; it is not shown. */
    @SuppressWarnings("deprecation")
    public Dialog build() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(indeterminate);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setCancelable(cancelable);
        // setCancelable above governs the back key; a tap outside never closes the dialog,
        // whatever notCancelable set.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public Dialog create() {
        return build();
    }
}
