/*
 * Shows Wi-Fi networks in a RecyclerView and emits the network of a tapped row on an RxJava
 * stream. setNetworks replaces the adapter's own list and redraws every row. Each bind sets the
 * row's click listener to push that row's network into a PublishSubject, which networkClicks
 * exposes as an Observable. Subscribers see only the clicks made after they subscribe.
 */
package wifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class WifiNetworkAdapter extends RecyclerView.Adapter<WifiNetworkViewHolder> {
  /**
   * PublishSubject keeps no history, so clicks made while no one is subscribed are lost.
   */
  public final Subject<WifiNetwork> clickSubject = PublishSubject.create();
  public List<WifiNetwork> networks = new ArrayList<>();

  public void setNetworks(List<WifiNetwork> networks) {
    // Copies into the adapter's own list, so later changes to the caller's list do not show until
    // setNetworks is called again; a null list throws in addAll.
    this.networks.clear();
    this.networks.addAll(networks);
    // Rebinds all rows, since no finer change notification is sent.
    notifyDataSetChanged();
  }

  @Override
  @NonNull
  public WifiNetworkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_wizard_wifi_item, parent, false);
    return new WifiNetworkViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull WifiNetworkViewHolder holder, int position) {
    WifiNetwork network = networks.get(position);
    holder.bind(network);
    // Set on every bind because holders are recycled; a listener left from an earlier bind would
    // report the wrong network.
    holder.itemView.setOnClickListener(view -> onNetworkClicked(network, view));
  }

  private void onNetworkClicked(WifiNetwork network, View view) {
    clickSubject.onNext(network);
  }

  @Override
  public int getItemCount() {
    return networks.size();
  }

  /**
   * Returned as an Observable so callers can subscribe through this type but not push values.
   */
  public Observable<WifiNetwork> networkClicks() {
    return clickSubject;
  }
}
