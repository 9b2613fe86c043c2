/*
 * Shows a list of camera hotspots in a RecyclerView and hands the hotspot behind a tapped row to a
 * caller-supplied consumer. The adapter keeps its own copy of the list, which setItems refills in
 * place. onCreateViewHolder inflates each row, and onBindViewHolder fills it through the holder
 * and attaches the click handler.
 */
package app.accesspoint;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.wizard.model.CameraHotspot;
import com.norlenex.nubo.R;

import java.util.ArrayList;
import java.util.List;

import callback.ValueConsumer;

public class AccessPointAdapter extends RecyclerView.Adapter<AccessPointViewHolder> {

    public List<CameraHotspot> hotspots;
    public ValueConsumer<CameraHotspot> consumer;

    public AccessPointAdapter(List<CameraHotspot> hotspots, ValueConsumer<CameraHotspot> consumer) {
        // Copying means later changes to the caller's list are not seen until setItems is called;
        // a null list throws NullPointerException here.
        this.hotspots = new ArrayList<>(hotspots);
        this.consumer = consumer;
    }

    private void onItemClicked(CameraHotspot wifiAccessPoint, View itemView) {
        consumer.accept(wifiAccessPoint);
    }

    @Override
    public int getItemCount() {
        return hotspots.size();
    }

    @Override
    public void onBindViewHolder(final AccessPointViewHolder holder, final int position) {
        final CameraHotspot wifiAccessPoint = hotspots.get(position);
        holder.bind(wifiAccessPoint);
        // The listener captures the item bound at this moment, so a recycled row reports its
        // current hotspot rather than one it showed earlier.
        holder.itemView.setOnClickListener(v -> onItemClicked(wifiAccessPoint, v));
    }

    @Override
    public AccessPointViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_access_point, parent, false);
        return new AccessPointViewHolder(itemView);
    }

    public void setItems(List<CameraHotspot> items) {
        hotspots.clear();
        hotspots.addAll(items);
        // Full refresh, so RecyclerView rebinds every visible row rather than animating individual
        // changes.
        notifyDataSetChanged();
    }


}
