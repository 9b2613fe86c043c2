/*
 * Lists a camera's Wi-Fi networks, one row each with name, connected mark, lock and signal icons.
 * setItems replaces the list, and removeNetwork removes one row by name. A tap reports the row's
 * current position to the IntConsumer; the caller can look the network up with getItem.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.WifiStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import app.databinding.RowWifiNetworkBinding;

/** The camera's Wi-Fi networks, one row each (name, lock, signal); a tap reports the row's position. */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {

    private final IntConsumer onItemClick;
    /**
     * The adapter's own list; setItems copies the given networks into it.
     */
    private final List<WifiStatus> items = new ArrayList<>();

    public WifiListAdapter(IntConsumer onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setItems(List<WifiStatus> networks) {
        items.clear();
        items.addAll(networks);
        notifyDataSetChanged();
    }

    /** Removes the network with this name from the list. */
    public void removeNetwork(String name) {
        // Only the first row with a matching name is removed; a null name removes nothing.
        for (int i = 0; i < items.size(); i++) {
            if (name != null && name.equals(items.get(i).getName())) {
                items.remove(i);
                // Only the removed row is announced, so the other rows keep their views and
                // animate into place.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public WifiStatus getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Stable per network name, so rows keep their views across scans. */
    @Override
    public long getItemId(int position) {
        String name = items.get(position).getName();
        // The id is the name's hashCode; a network without a name gets NO_ID.
        return name != null ? name.hashCode() : RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wifi_network, parent, false);
        // The binding is built around the inflated view with no binding component.
        return new ViewHolder(new RowWifiNetworkBinding(null, view));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WifiStatus network = items.get(position);
        holder.binding.networkName.setText(network.getName());
        // The connected mark stays invisible but keeps its space, while the lock is gone and frees
        // its space.
        holder.binding.statusIcon.setVisibility(network.isConnected() ? View.VISIBLE : View.INVISIBLE);
        holder.binding.lockIcon.setVisibility(network.isSecured() ? View.VISIBLE : View.GONE);
        holder.binding.signalIcon.setVisibility(View.VISIBLE);
        // High, Medium and Low pick the three signal images; any other strength hides the icon but
        // keeps its space.
        switch (network.getSignalStrength()) {
            case High:
                holder.binding.signalIcon.setImageResource(R.drawable.wifi_set_and_3);
                break;
            case Medium:
                holder.binding.signalIcon.setImageResource(R.drawable.wifi_set_and_2);
                break;
            case Low:
                holder.binding.signalIcon.setImageResource(R.drawable.wifi_set_and_1);
                break;
            default:
                holder.binding.signalIcon.setVisibility(View.INVISIBLE);
                break;
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time; a row being removed reports NO_POSITION and the
            // tap is ignored.
            int current = holder.getBindingAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                onItemClick.accept(current);
            }
        });
    }

    /** Holds one row's binding. */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final RowWifiNetworkBinding binding;

        ViewHolder(RowWifiNetworkBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
