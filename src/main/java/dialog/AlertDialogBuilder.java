package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Chainable builder of the app's alert dialogs (title, message, a positive button, optional
 * negative and extra buttons) on {@link android.app.AlertDialog}. The style calls keep the
 * platform look and change nothing.
 */
public class AlertDialogBuilder {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence footer;
    private CharSequence positiveText;
    private Runnable positiveAction;
    private boolean negativeShown;
    private CharSequence negativeText;
    private Runnable negativeAction;
    private CharSequence extraText;
    private Runnable extraAction;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    // ---- Content ----

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Text shown under the message. */
    public AlertDialogBuilder setFooter(CharSequence footer) {
        this.footer = footer;
        return this;
    }

    // ---- Positive button (always shown; "OK" when no text is set) ----

    public AlertDialogBuilder setPositiveText(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text) {
        return setPositiveText(text);
    }

    public AlertDialogBuilder setPositiveButtonText(CharSequence text) {
        return setPositiveText(text);
    }

    public AlertDialogBuilder setButtonText(CharSequence text) {
        return setPositiveText(text);
    }

    /** Runs when the positive button is tapped, before the dialog closes. */
    public AlertDialogBuilder setPositiveAction(Runnable action) {
        this.positiveAction = action;
        return this;
    }

    public AlertDialogBuilder setOnPositiveClick(Runnable action) {
        return setPositiveAction(action);
    }

    public AlertDialogBuilder setOnButtonClick(Runnable action) {
        return setPositiveAction(action);
    }

    public AlertDialogBuilder setButtonAction(Runnable action) {
        return setPositiveAction(action);
    }

    public AlertDialogBuilder confirmPositiveButton() {
        return this;
    }

    public AlertDialogBuilder addPositiveButton() {
        return this;
    }

    // ---- Negative button (shown once asked for or given a text; "Cancel" when no text is set) ----

    public AlertDialogBuilder showNegativeButton() {
        this.negativeShown = true;
        return this;
    }

    public AlertDialogBuilder withCancelButton() {
        return showNegativeButton();
    }

    public AlertDialogBuilder enableNegativeButton() {
        return showNegativeButton();
    }

    public AlertDialogBuilder startNegativeButton() {
        return showNegativeButton();
    }

    public AlertDialogBuilder addNegativeButton() {
        return showNegativeButton();
    }

    public AlertDialogBuilder confirmNegativeButton() {
        return showNegativeButton();
    }

    /** A yes/no dialog: both buttons. */
    public AlertDialogBuilder asConfirmation() {
        return showNegativeButton();
    }

    public AlertDialogBuilder withoutNegativeButton() {
        this.negativeShown = false;
        return this;
    }

    public AlertDialogBuilder singleButton() {
        return withoutNegativeButton();
    }

    public AlertDialogBuilder setNegativeText(CharSequence text) {
        this.negativeText = text;
        this.negativeShown = true;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text) {
        return setNegativeText(text);
    }

    public AlertDialogBuilder setNegativeButtonText(CharSequence text) {
        return setNegativeText(text);
    }

    /** Runs when the negative button is tapped, before the dialog closes. */
    public AlertDialogBuilder setNegativeAction(Runnable action) {
        this.negativeAction = action;
        return this;
    }

    public AlertDialogBuilder setOnNegativeClick(Runnable action) {
        return setNegativeAction(action);
    }

    // ---- Third button ----

    /** A third (neutral) button. */
    public AlertDialogBuilder addExtraButton(CharSequence text, Runnable action) {
        this.extraText = text;
        this.extraAction = action;
        return this;
    }

    // ---- Behaviour ----

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** A tap outside the dialog does not close it. */
    public AlertDialogBuilder setWindowModal() {
        this.canceledOnTouchOutside = false;
        return this;
    }

    /** Accepted for callers; there is no "do not show again" box, so the dialog always shows. */
    public AlertDialogBuilder setDoNotShowAgainKey(String key) {
        return this;
    }

    // ---- Style calls (no effect) ----

    public AlertDialogBuilder applyDefaultStyle() {
        return this;
    }

    public AlertDialogBuilder applyDefaults() {
        return this;
    }

    public AlertDialogBuilder withDefaults() {
        return this;
    }

    public AlertDialogBuilder setDefaultStyle() {
        return this;
    }

    public AlertDialogBuilder setSecondaryStyle() {
        return this;
    }

    public AlertDialogBuilder setErrorStyle() {
        return this;
    }

    public AlertDialogBuilder setStyled() {
        return this;
    }

    public AlertDialogBuilder setShowDivider() {
        return this;
    }

    public AlertDialogBuilder withIcon() {
        return this;
    }

    public AlertDialogBuilder withoutCloseButton() {
        return this;
    }

    public AlertDialogBuilder stackButtons() {
        return this;
    }

    // ---- Result ----

    /** Builds a new dialog; it is not shown. */
    public BuiltDialog build() {
        BuiltDialog dialog = new BuiltDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        CharSequence text = footer == null ? message
                : message == null ? footer : TextUtils.concat(message, "\n\n", footer);
        if (text != null) {
            dialog.setMessage(text);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                positiveText != null ? positiveText : context.getString(android.R.string.ok),
                clickRunning(positiveAction));
        if (negativeShown) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    negativeText != null ? negativeText : context.getString(android.R.string.cancel),
                    clickRunning(negativeAction));
        }
        if (extraText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, extraText, clickRunning(extraAction));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        return dialog;
    }

    public BuiltDialog create() {
        return build();
    }

    private static DialogInterface.OnClickListener clickRunning(Runnable action) {
        return (dialogInterface, which) -> {
            if (action != null) {
                action.run();
            }
        };
    }

    /**
     * The built dialog. Its {@link #build()} returns itself, for callers that chain
     * {@code create().build()}.
     */
    public static class BuiltDialog extends AlertDialog {

        protected BuiltDialog(Context context) {
            super(context);
        }

        public Dialog build() {
            return this;
        }
    }
}
