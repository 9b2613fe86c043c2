package validation;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import util.WifiFieldFeedback;

/** Checks one form field (length, characters, format by field type) and shows the result beside it. */
public class FieldValidator {

    /** Phone numbers: digits, spaces and + - ( ) / . */
    private static final String PHONE_CHARACTERS = "[0-9 +\\-()/.]*";

    public final View label;
    public final EditText input;
    /** Turns red on an error (an underline or frame); null when the field has none. */
    @Nullable
    public final View inputFrame;
    public final TextView errorText;
    /** Shown while the value is valid; may be null. */
    @Nullable
    public final View statusIcon;
    /** Shows or hides a password; may be null. */
    @Nullable
    public final View visibilityToggle;

    public WifiFieldFeedback.FieldType fieldType;
    public int minLength;
    public int maxLength = Integer.MAX_VALUE;
    public String errorMessage;
    public String invalidCharactersMessage;

    /** A field with a label above it and a frame that marks errors. */
    public FieldValidator(View label, EditText input, View inputFrame, TextView errorText,
                          @Nullable View visibilityToggle) {
        this(label, input, inputFrame, errorText, null, visibilityToggle);
    }

    /** A field in a layout without an underline, with an icon that shows the value is valid. */
    public FieldValidator(View inputLayout, EditText input, TextView errorText, @Nullable View statusIcon,
                          @Nullable View visibilityToggle) {
        this(inputLayout, input, null, errorText, statusIcon, visibilityToggle);
    }

    private FieldValidator(View label, EditText input, @Nullable View inputFrame, TextView errorText,
                           @Nullable View statusIcon, @Nullable View visibilityToggle) {
        this.label = label;
        this.input = input;
        this.inputFrame = inputFrame;
        this.errorText = errorText;
        this.statusIcon = statusIcon;
        this.visibilityToggle = visibilityToggle;
    }

    /**
     * Sets the field's rules by type; with checkOnFocusLoss a non-empty field is checked when the
     * user leaves it. onDone runs when the keyboard's action key (done / next) is pressed.
     */
    public void setup(WifiFieldFeedback.FieldType type, boolean checkOnFocusLoss, Runnable onDone) {
        fieldType = type;
        input.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                clearError();
            } else if (checkOnFocusLoss && input.getText().length() > 0) {
                isValid();
            }
        });
        input.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_NULL) {
                onDone.run();
                return true;
            }
            return false;
        });
        if (type == WifiFieldFeedback.FieldType.PASSWORD_FIELD) {
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (visibilityToggle != null) {
                visibilityToggle.setOnClickListener(view -> togglePasswordVisibility());
            }
        }
    }

    /** The value must be minLength..maxLength characters long; message is shown otherwise (and for a malformed e-mail). */
    public void setLengthLimits(int minLength, int maxLength, String message) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.errorMessage = message;
    }

    /** The message for a value holding characters its type does not allow. */
    public void setInvalidCharactersMessage(String message) {
        this.invalidCharactersMessage = message;
    }

    /** Checks the value, shows the error or the valid state, and says whether it passed. */
    public boolean isValid() {
        String value = getValue();
        String error = null;
        if (value.length() < minLength || value.length() > maxLength) {
            error = errorMessage;
        } else if (!value.isEmpty() && !hasAllowedCharacters(value)) {
            error = invalidCharactersMessage != null ? invalidCharactersMessage : errorMessage;
        } else if (!value.isEmpty() && fieldType == WifiFieldFeedback.FieldType.EMAIL_FIELD
                && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            error = errorMessage;
        }
        if (error != null) {
            showError(error);
            return false;
        }
        clearError();
        if (statusIcon != null) statusIcon.setVisibility(View.VISIBLE);
        return true;
    }

    /** The field's text without leading and trailing spaces. */
    public String getValue() {
        return input.getText().toString().trim();
    }

    public String getText() {
        return getValue();
    }

    /** Marks the field red and shows message under it. */
    public void showError(String message) {
        if (statusIcon != null) statusIcon.setVisibility(View.INVISIBLE);
        WifiFieldFeedback.showError(input.getContext(), inputFrame, errorText, message);
    }

    private void clearError() {
        WifiFieldFeedback.hideError(inputFrame, errorText);
    }

    private boolean hasAllowedCharacters(String value) {
        if (fieldType == null) return true;
        switch (fieldType) {
            case PASSWORD_FIELD:
                // printable ASCII without spaces
                return value.matches("[\\x21-\\x7E]*");
            case NAME_FIELD:
                return WifiFieldFeedback.isValidName(value);
            case PHONE_FIELD:
                return value.matches(PHONE_CHARACTERS);
            default:
                return true;
        }
    }

    private void togglePasswordVisibility() {
        boolean hidden = input.getTransformationMethod() instanceof PasswordTransformationMethod;
        input.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        input.setSelection(input.getText().length());
        visibilityToggle.setActivated(hidden);
    }
}
