/*
 * Shows a list of strings as fixed-width text rows and turns taps into a stream. setItems replaces
 * the adapter's own copy and rebinds every row. Each bind attaches a click listener that emits
 * that row's string, and callers subscribe to getItemClicks to receive them.
 */
package suggestions;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The row of past searches under a search view, each of the given width; a tap emits its text. */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionViewHolder> {

    private final int itemWidth;
    /**
     * A PublishSubject replays nothing, so clicks made before anyone subscribes are lost.
     */
    private final PublishSubject<String> itemClicks = PublishSubject.create();
    private final List<String> items = new ArrayList<>();

    public SuggestionsAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public Observable<String> getItemClicks() {
        return itemClicks;
    }

    /**
     * The strings are copied into the adapter's own list, so later changes to the caller's list do
     * not show until setItems is called again.
     */
    public void setItems(List<String> suggestions) {
        items.clear();
        items.addAll(suggestions);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a TextView for this cast. Inflating against the parent without
        // attaching gives it layout params, whose width is then forced to itemWidth.
        TextView view = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_suggestion, parent, false);
        view.getLayoutParams().width = itemWidth;
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        String suggestion = items.get(position);
        holder.text.setText(suggestion);
        // Rebinding a recycled row replaces its listener, so a tap always emits the text the row
        // shows now.
        holder.text.setOnClickListener(v -> itemClicks.onNext(suggestion));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** One suggestion's text. */
    static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SuggestionViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
