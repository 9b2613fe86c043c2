package util;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlenex.nubo.R;

/**
 * Validation and look of the app's form fields: an input with a tag icon, an underline (neutral,
 * focused in the accent colour, red on error), an error text and an optional "valid" icon.
 */
public final class WifiFieldFeedback {

    /** Kinds of fields a FieldValidator is set up for. */
    public enum FieldType { EMAIL_FIELD, PASSWORD_FIELD, NAME_FIELD, PHONE_FIELD, COMPANY_NAME_FIELD }

    /** The rule a field is checked against. */
    public enum ValidationType { EMAIL_FIELD, PASS_FIELD, PASSWORD_FIELD, NAME_FIELD, NO_VALIDATION_FIELD }

    /** Letters, digits, spaces and the punctuation names commonly hold. */
    private static final String NAME_CHARACTERS = "[\\p{L}\\p{N} _.,'&()+\\-]*";

    private WifiFieldFeedback() {
    }

    /** True when the text holds only characters allowed in a name. */
    public static boolean hasValidCharacters(String text) {
        return text != null && text.matches(NAME_CHARACTERS);
    }

    public static boolean isValidName(String text) {
        return hasValidCharacters(text);
    }

    /** A zone name: not blank and only name characters. */
    public static boolean isValid(String text) {
        return text != null && !text.trim().isEmpty() && hasValidCharacters(text);
    }

    /**
     * Checks the field's text against the rule. maxLength 0 means no upper bound; an empty field
     * passes only when optional. On failure the underline turns red and the error text shows.
     */
    public static boolean validateField(Context context, EditText field, @Nullable View validIcon, View underline,
                                        TextView errorView, ValidationType type, boolean optional, int maxLength) {
        return validateField(context, field, validIcon, underline, errorView, type, optional, 0, maxLength);
    }

    public static boolean validateField(Context context, EditText field, @Nullable View validIcon, View underline,
                                        TextView errorView, ValidationType type, boolean optional,
                                        int minLength, int maxLength) {
        boolean valid = isValid(field.getText().toString(), type, optional, minLength, maxLength);
        if (validIcon != null) validIcon.setVisibility(valid ? View.VISIBLE : View.INVISIBLE);
        if (valid) {
            resetUnderline(underline);
            if (errorView != null) errorView.setVisibility(View.INVISIBLE);
        } else {
            showErrorUnderline(underline);
            if (errorView != null) errorView.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    public static boolean validate(Context context, EditText field, @Nullable View validIcon, View underline,
                                   TextView errorView, ValidationType type, boolean optional, int maxLength) {
        return validateField(context, field, validIcon, underline, errorView, type, optional, maxLength);
    }

    public static boolean validate(Context context, EditText field, @Nullable View validIcon, View underline,
                                   TextView errorView, ValidationType type, boolean optional,
                                   int minLength, int maxLength) {
        return validateField(context, field, validIcon, underline, errorView, type, optional, minLength, maxLength);
    }

    private static boolean isValid(String text, ValidationType type, boolean optional, int minLength, int maxLength) {
        if (type == ValidationType.NO_VALIDATION_FIELD) return true;
        String value = type == ValidationType.NAME_FIELD ? text.trim() : text;
        if (value.isEmpty()) return optional;
        if (value.length() < minLength || (maxLength > 0 && value.length() > maxLength)) return false;
        switch (type) {
            case EMAIL_FIELD:
                return Patterns.EMAIL_ADDRESS.matcher(value).matches();
            default:
                return true;
        }
    }

    /**
     * Focus feedback: gaining focus highlights the tag icon and underline and hides the error;
     * losing it checks a non-empty field and shows the result.
     */
    public static void onFieldFocusChanged(Context context, boolean hasFocus, ValidationType type,
                                           @Nullable View tagIcon, EditText field, View underline,
                                           TextView errorView, @Nullable View validIcon, int maxLength) {
        onFieldFocusChanged(context, hasFocus, type, tagIcon, field, underline, errorView, validIcon, 0, maxLength);
    }

    public static void onFieldFocusChanged(Context context, boolean hasFocus, ValidationType type,
                                           @Nullable View tagIcon, EditText field, View underline,
                                           TextView errorView, @Nullable View validIcon,
                                           int minLength, int maxLength) {
        if (tagIcon != null) tagIcon.setActivated(hasFocus);
        if (hasFocus) {
            if (underline != null) underline.setBackgroundColor(ColorResolver.getColor(R.color.light));
            if (errorView != null) errorView.setVisibility(View.INVISIBLE);
            if (validIcon != null) validIcon.setVisibility(View.INVISIBLE);
        } else if (field.getText().length() > 0) {
            validateField(context, field, validIcon, underline, errorView, type, true, minLength, maxLength);
        } else {
            resetUnderline(underline);
        }
    }

    public static void updateFocusState(Context context, boolean hasFocus, ValidationType type,
                                        @Nullable View tagIcon, EditText field, View underline,
                                        TextView errorView, @Nullable View validIcon, int maxLength) {
        onFieldFocusChanged(context, hasFocus, type, tagIcon, field, underline, errorView, validIcon, maxLength);
    }

    public static void updateFieldState(Context context, boolean hasFocus, ValidationType type,
                                        @Nullable View tagIcon, EditText field, View underline,
                                        TextView errorView, @Nullable View validIcon, int maxLength) {
        onFieldFocusChanged(context, hasFocus, type, tagIcon, field, underline, errorView, validIcon, maxLength);
    }

    public static void show(Context context, boolean hasFocus, ValidationType type,
                            @Nullable View tagIcon, EditText field, View underline,
                            TextView errorView, @Nullable View validIcon, int minLength, int maxLength) {
        onFieldFocusChanged(context, hasFocus, type, tagIcon, field, underline, errorView, validIcon,
                minLength, maxLength);
    }

    /** Turns the underline (or input frame) red. */
    public static void showErrorUnderline(View underline) {
        if (underline != null) underline.setBackgroundColor(ColorResolver.getColor(R.color.red));
    }

    public static void showError(View underline) {
        showErrorUnderline(underline);
    }

    public static void markInvalid(View underline) {
        showErrorUnderline(underline);
    }

    /** Gives the underline its neutral colour. */
    public static void resetUnderline(View underline) {
        if (underline != null) underline.setBackgroundColor(ColorResolver.getColor(R.color.light_gray));
    }

    public static void hideError(View underline) {
        resetUnderline(underline);
    }

    /** Red underline and the message in the error text. */
    public static void showError(Context context, View underline, TextView errorView, String message) {
        showErrorUnderline(underline);
        if (errorView != null) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /** Neutral underline and no error text. */
    public static void hideError(View underline, TextView errorView) {
        resetUnderline(underline);
        if (errorView != null) errorView.setVisibility(View.INVISIBLE);
    }
}
