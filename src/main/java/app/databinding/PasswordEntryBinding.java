/*
 * Concrete binding for a password entry screen that holds no variables, so apart from mapping
 * views it only keeps a dirty flag that one pass clears. The constructor collects nine views, the
 * root and eight id-named ones. It hands the eight to the parent in the parent's parameter order
 * and keeps the root ConstraintLayout.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.common.widgets.LightColorEditText;

import me.everything.R;

public class PasswordEntryBinding extends PasswordEntryBindingBase {
    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Each id gets a fixed slot from 1 to 8 in the bindings array; slot 0 is reserved for the
        // root, which is why mapBindings is asked for nine slots.
        sViewsWithIds = new SparseIntArray();
        // The title ID comes from the imported me.everything.R, while the others are qualified
        // with com.norlenex.nubo.R.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(com.norlenex.nubo.R.id.back_view, 2);
        sViewsWithIds.put(com.norlenex.nubo.R.id.white_background_view, 3);
        sViewsWithIds.put(com.norlenex.nubo.R.id.continue_button, 4);
        sViewsWithIds.put(com.norlenex.nubo.R.id.imageView2, 5);
        sViewsWithIds.put(com.norlenex.nubo.R.id.password_text_input_layout, 6);
        sViewsWithIds.put(com.norlenex.nubo.R.id.password_edit_text, 7);
        sViewsWithIds.put(com.norlenex.nubo.R.id.textView, 8);
    }

    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so the binding reports pending work until its first pass.
     */
    public long mDirtyFlags = -1L;

    public PasswordEntryBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public PasswordEntryBinding(final androidx.databinding.DataBindingComponent bindingComponent,
            final View root, final Object[] bindings) {
        // The order follows the parent signature: the back view from slot 2 comes first and the
        // title from slot 1 seventh. Changing a slot number above therefore means changing the
        // matching argument here.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (LoadingButtonView) bindings[4]
                , (ImageView) bindings[5]
                , (LightColorEditText) bindings[7]
                , (TextInputLayout) bindings[6]
                , (TextView) bindings[8]
                , (TextView) bindings[1]
                , (View) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with 1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        // Accepts any id and stores nothing, since this class has no variables to set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the flags, so after one pass hasPendingBindings returns false until
        // invalidateAll runs again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
