/*
 * Concrete binding for a search screen made of a SearchView above a suggestions RecyclerView, with
 * no variables, so its binding cycle only sets and clears a dirty flag. The constructor maps three
 * views and passes all of them, root included, to the parent, which exposes them as fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

public class SearchSuggestionsBinding extends SearchSuggestionsBindingBase {
    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 1 is the search widget and slot 2 the suggestion list; slot 0 is the root, which
        // gives mapBindings three slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_search_widget, 1);
        sViewsWithIds.put(R.id.recycler_search_suggestions, 2);
    }

    public long mDirtyFlags = -1L;

    public SearchSuggestionsBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public SearchSuggestionsBinding(final androidx.databinding.DataBindingComponent bindingComponent,
            final View root, final Object[] bindings) {
        // Unlike the other bindings here, the root ConstraintLayout also goes to the parent, so
        // rootLayout below is the parent's field set from bindings[0].
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (RecyclerView) bindings[2]
                , (SearchView) bindings[1]
        );
        rootLayout.setTag(null);
        setRootTag(root);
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
            // The value 1 only matters as nonzero: it keeps hasPendingBindings true until
            // executeBindings clears it.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
