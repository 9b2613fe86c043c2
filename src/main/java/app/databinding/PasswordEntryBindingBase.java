/*
 * Abstract base for the password entry screen's binding. It holds final references to the back
 * icon, the continue button, the password field with its text input layout, the title and text
 * views and the white background. A subclass finds these views and passes them up through the
 * constructor together with the local field count, which goes straight to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.common.widgets.LightColorEditText;

/** Base binding of the password entry layout. */
public abstract class PasswordEntryBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView backView;

    @NonNull
    public final LoadingButtonView continueButton;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final LightColorEditText passwordEditText;

    @NonNull
    public final TextInputLayout passwordTextInputLayout;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView title;

    @NonNull
    public final View whiteBackgroundView;

    /**
     * Protected so that only subclasses create it. The views arrive already found, in this
     * parameter order, and are stored as given without checks.
     */
    protected PasswordEntryBindingBase(Object bindingComponent, View root, int localFieldCount,
            ImageView backView, LoadingButtonView continueButton, ImageView imageView2,
            LightColorEditText passwordEditText, TextInputLayout passwordTextInputLayout,
            TextView textView, TextView title, View whiteBackgroundView) {
        super(bindingComponent, root, localFieldCount);
        this.backView = backView;
        this.continueButton = continueButton;
        this.imageView2 = imageView2;
        this.passwordEditText = passwordEditText;
        this.passwordTextInputLayout = passwordTextInputLayout;
        this.textView = textView;
        this.title = title;
        this.whiteBackgroundView = whiteBackgroundView;
    }
}
