/*
 * Lists the Wi-Fi networks passed in through newInstance, strongest signal first, and exposes taps
 * through the adapter's networkClicks stream. A swipe refresh hands off to scanRunnable, which
 * setScanRunnable supplies. New scan results come back through showNetworks, which sorts them and
 * passes them to the adapter on the UI thread. setScanRunnable has to be called before the view is
 * created, because setupSwipeRefresh binds scanRunnable::run at that moment. The refresh spinner
 * starts on, and only updateList turns it off.
 */
package doorbell.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.norlenex.nubo.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wifi.adapter.WifiNetworkAdapter;

import camera.wizard.BaseWizardFragment;

public class WifiListFragment extends BaseWizardFragment {
  public static final String NETWORKS_KEY = "WIFI_NETWORKS";

  public final WifiNetworkAdapter adapter = new WifiNetworkAdapter();
  public SwipeRefreshLayout swipeRefresh;
  public Runnable scanRunnable;
  public List<WifiNetwork> networks;

  @Override
  public int getTitleResId() {
    return R.string.WiFi;
  }

  @Override
  public boolean isBackEnabled() {
    return true;
  }

  @Override
  public boolean isCancelEnabled() {
    return true;
  }

  @Override
  public int getStep() {
    return 54;
  }

  /**
   * Returns a observable for the selected network.
   *
   * @return a observable for the selected network
   */
  public Observable<WifiNetwork> getSelectedNetworks() {
    return adapter.networkClicks();
  }

  /**
   * Creates a new instance of this fragment.
   *
   * @param networks the list of networks to display
   * @return a new instance of this fragment
   */
  public static WifiListFragment newInstance(@NonNull ArrayList<WifiNetwork> networks) {
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList(NETWORKS_KEY, networks);

    WifiListFragment fragment = new WifiListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs the arguments built by newInstance. The list is read once here and reused when the
    // view is recreated.
    this.networks = getArguments().getParcelableArrayList(NETWORKS_KEY);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_wifi_list, container, false);
    // Swipe setup comes first so that swipeRefresh exists before setupRecyclerView may call
    // showNetworks, whose update turns the spinner off.
    setupSwipeRefresh(view);
    setupRecyclerView(view);
    return view;
  }

  public final void setupRecyclerView(View view) {
    RecyclerView wifiList = view.findViewById(R.id.recycler_wifi_list);
    wifiList.setAdapter(adapter);
    wifiList.setLayoutManager(new LinearLayoutManager(getActivity()));

    // With an empty starting list, the spinner keeps running until a later call to showNetworks.
    if (!networks.isEmpty()) {
      showNetworks(networks);
    }
  }

  public final void setupSwipeRefresh(View view) {
    swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setOnRefreshListener(scanRunnable::run);
    swipeRefresh.setColorSchemeResources(R.color.light);
    swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.white);
    swipeRefresh.setRefreshing(true);
  }

  public static int compareBySignalStrength(WifiNetwork network1, WifiNetwork network2) {
    // The higher strength sorts first. For network1 at 5 and network2 at 9 the result is 4, so
    // network2 goes ahead.
    return network2.getStrength() - network1.getStrength();
  }

  /**
   * Sets the new list of network entries and shows the network entries.
   *
   * @param networks the list of network entries
   */
  public void showNetworks(List<WifiNetwork> networks) {
    // Sorts the caller's list in place on the calling thread; only the adapter update is posted to
    // the UI thread.
    Collections.sort(networks, WifiListFragment::compareBySignalStrength);
    getActivity().runOnUiThread(() -> updateList(networks));
  }

  private void updateList(List<WifiNetwork> networks) {
    adapter.setNetworks(networks);
    swipeRefresh.setRefreshing(false);
  }

  /**
   * Sets a runnable which retries scanning for networks.
   *
   * @param wifiScanRunnable the wifi runnable retrying scan
   */
  public void setScanRunnable(Runnable wifiScanRunnable) {
    scanRunnable = wifiScanRunnable;
  }
}
