/*
 * Shows FilterItem rows in a RecyclerView, tracks which filter ids are selected and pushes each
 * change to subscribers. The first time an id is bound, its FilterItem flag seeds selectedIds;
 * boundIds records that first bind, so later binds keep whatever clicks have changed. A click on a
 * row flips the row's activated state and text color, adds or removes its id, then calls
 * publishSelection, which sends a copy of the set through selectionSubject. observeSelection
 * exposes that subject as a Flowable.
 */
package app.filter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.ColorResolver;

public class FeedFilterAdapter extends RecyclerView.Adapter<FeedFilterAdapter.FilterViewHolder> {

    public static final String TAG = "FeedFilterAdapter";
    /**
     * The constructor's addAll fills this once, so adding to or removing from the caller's list
     * later does not change the rows, though the FilterItem objects are shared.
     */
    public final List<FilterItem> filters = new ArrayList<>();
    /**
     * Holds ids marked selected at first bind plus ids toggled by clicks; rows never bound add
     * nothing here.
     */
    public final Set<String> selectedIds = new HashSet<>();

    /**
     * Ids bound at least once; Set.add returning true marks a first bind, the only time a
     * FilterItem's selected flag is read.
     */
    private final Set<String> boundIds = new HashSet<>();

    /**
     * Only subscribers present when publishSelection runs receive that set; a PublishSubject
     * replays nothing to later subscribers.
     */
    public final PublishSubject<Set<String>> selectionSubject = PublishSubject.create();

    public FeedFilterAdapter(List<FilterItem> filters) {
        this.filters.addAll(filters);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public Flowable<Set<String>> observeSelection() {
        // LATEST keeps only the newest set when a subscriber falls behind, dropping the older
        // ones.
        return selectionSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        FilterItem filter = filters.get(position);
        holder.filterId = filter.getId();
        // Example: id "a" with selected true is bound, added, then clicked off; when it is bound
        // again, add returns false, so it is not re-added.
        if (boundIds.add(filter.getId()) && filter.isSelected()) {
            selectedIds.add(filter.getId());
        }
        // Row state comes from selectedIds rather than the item flag, so a recycled holder shows
        // the current selection.
        boolean isSelected = selectedIds.contains(filter.getId());
        holder.rootView.setActivated(isSelected);

        Bitmap thumbnail = filter.getThumbnail();
        // A null thumbnail hides the image; the VISIBLE call in the other branch restores a view
        // that a recycled holder had hidden.
        if (thumbnail == null) {
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            holder.thumbnail.setImageBitmap(thumbnail);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }
        // Selected rows get white text and the others cool gray, the same rule onClick applies.
        int textColor = ColorResolver.getColor(isSelected ? R.color.white : R.color.cool_gray);
        holder.nameView.setTextColor(textColor);
        holder.nameView.setText(filter.getName());
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_camera, null, false);
        return new FilterViewHolder(inflatedView);
    }

    public final void publishSelection() {
        // Emits a copy of selectedIds, so later clicks do not change what subscribers already hold.
        selectionSubject.onNext(new HashSet<>(selectedIds));
    }

    /**
     * Non-static inner class, so clicks write directly into the adapter's selectedIds and publish
     * through it.
     */
    public final class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public TextView nameView;
        public ImageView thumbnail;
        /**
         * Reassigned on every bind, so a recycled holder toggles the id of the row it currently
         * shows.
         */
        public String filterId;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.rootView = itemView;
            this.thumbnail = itemView.findViewById(R.id.img_thumbnail);
            this.nameView = itemView.findViewById(R.id.text_filter_name);
        }

        @Override
        public void onClick(final View view) {
            // Toggles from the view's activated state, which bind set from selectedIds, so both
            // agree.
            boolean isActivated = !rootView.isActivated();
            rootView.setActivated(isActivated);
            int textColor = ColorResolver.getColor(isActivated ? R.color.white : R.color.cool_gray);
            nameView.setTextColor(textColor);
            if (isActivated) {
                selectedIds.add(filterId);
            } else {
                selectedIds.remove(filterId);
            }
            // Publishes after every click, whether the id was added or removed.
            publishSelection();
        }
    }
}
