/*
 * Holds references to the back button and microphone switch of the inflated layout, each looked up
 * by id once in the constructor; the data binding overrides all report that nothing is bound or
 * observed.
 */
package databinding;

import android.view.View;
import android.widget.CompoundButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of activity_microphone: the back button and the microphone on/off switch. */
public class ActivityMicrophoneBinding extends ViewDataBinding {
    @NonNull
    public final View backButton;

    @NonNull
    public final CompoundButton microphoneSwitch;

    public ActivityMicrophoneBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields means the binding observes no observable objects, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);
        // findViewById returns null for an id the layout lacks, so both NonNull fields rely on the
        // layout holding these ids.
        this.backButton = root.findViewById(R.id.back_button);
        this.microphoneSwitch = root.findViewById(R.id.microphone_switch);
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout binds no variables.
    }
}
