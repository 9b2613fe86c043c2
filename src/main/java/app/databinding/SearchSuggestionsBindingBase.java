/*
 * Abstract base for the search widget's binding. It holds the root constraint layout, the
 * suggestions recycler and the search view, which a subclass finds and passes in.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Base binding of the search widget layout: the search view and its suggestions list. */
public abstract class SearchSuggestionsBindingBase extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final RecyclerView suggestionsRecycler;

    @NonNull
    public final SearchView searchView;

    /**
     * Forwards the component, root and local field count to ViewDataBinding, then stores the views
     * as given, in this order.
     */
    protected SearchSuggestionsBindingBase(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout rootLayout, RecyclerView suggestionsRecycler, SearchView searchView) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.suggestionsRecycler = suggestionsRecycler;
        this.searchView = searchView;
    }
}
