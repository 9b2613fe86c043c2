/*
 * Shows the zones a camera can move to, one name per row. setZones replaces the list and emits
 * true on emptyEvents when the new list is empty. A tapped row pushes its Zone into selections.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.zone.Zone;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The zones a camera can move to, one name per row; taps come out of selections(). */
public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {

    private final List<Zone> zones = new ArrayList<>();
    /**
     * A PublishSubject, so only subscribers present at the tap get the selection; nothing is
     * replayed.
     */
    private final PublishSubject<Zone> selections = PublishSubject.create();
    /**
     * Emits only true, and only from setZones with an empty list.
     */
    private final PublishSubject<Boolean> emptyEvents = PublishSubject.create();

    /** Shows these zones; an empty list is reported through emptyEvents(). */
    public void setZones(List<Zone> newZones) {
        zones.clear();
        zones.addAll(newZones);
        notifyDataSetChanged();
        if (zones.isEmpty()) {
            // Emitted after the empty list is bound, so the caller can show its empty state over
            // an empty list.
            emptyEvents.onNext(true);
        }
    }

    public Observable<Zone> selections() {
        return selections;
    }

    public Observable<Boolean> emptyEvents() {
        return emptyEvents;
    }

    @Override
    public long getItemId(int position) {
        // Zone ids act as item ids.
        return zones.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    @NonNull
    @Override
    public ZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_choice, parent, false);
        return new ZoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneViewHolder holder, int position) {
        Zone zone = zones.get(position);
        holder.name.setText(zone.getName());
        // The zone is captured at bind time; setZones rebinds every row, so the captured zone
        // matches the row.
        holder.itemView.setOnClickListener(v -> selections.onNext(zone));
    }

    /** One zone row. */
    static class ZoneViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ZoneViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.label_zone_name);
        }
    }
}
