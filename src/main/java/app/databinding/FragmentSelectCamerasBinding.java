/*
 * Holds the views of a wizard step for selecting cameras: the camera list, a search view and a
 * next button, each found by id once when the binding is built. No data is bound, so callers set
 * the list's adapter and layout manager and wire up the search view and the button themselves.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.search.SearchViewWithSuggestions;

/** Binding of fragment_wizard_select_cameras: the camera grid, the search view and the next button. */
public class FragmentSelectCamerasBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerCameras;

    @NonNull
    public final View buttonNext;

    /**
     * SearchViewWithSuggestions is a custom widget, and the lookup cast throws ClassCastException
     * if search_view holds another view class.
     */
    @NonNull
    public final SearchViewWithSuggestions searchView;

    public FragmentSelectCamerasBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.recyclerCameras = root.findViewById(R.id.recycler_cameras);
        this.buttonNext = root.findViewById(R.id.button_next);
        this.searchView = root.findViewById(R.id.search_view);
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
