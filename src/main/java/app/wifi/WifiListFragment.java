/*
 * Setup screen that lists Wi-Fi networks, strongest first, in a swipe-to-refresh RecyclerView,
 * with a button to continue to mobile setup. newInstance packs the setup option, networks,
 * carriers and mobile-detection flag into arguments that onCreate reads back. The host supplies
 * the scan runnable, the network consumer and the APN consumer through chained setters; the scan
 * runnable must be set before the view is created. Pulling to refresh runs the scan runnable.
 * loadNetworks, also called during view setup, sorts a list and hands it to the adapter on the UI
 * thread. advanceSetup picks the next SetupStep and reports it to the host listener.
 */
package app.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.setup.CameraPreviewFragment;
import app.setup.SetupStep;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.norlenex.nubo.R;

import callback.ValueConsumer;

import tasks.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wifi.adapter.WifiNetworkAdapter;

public class WifiListFragment extends CameraPreviewFragment {

    public static final String MOBILE_SETUP_OPTION_KEY = "MobileSetupOption";
    public static final String MOBILE_DETECTED_KEY     = "MobileDetected";
    public static final String CARRIER_LIST_KEY        = "CarrierList";
    public static final String ACCESS_POINTS_KEY       = "AccessPoints";

    public boolean mobileDetected;
    public List<Carrier> carriers;
    /**
     * Zero hides the mobile button. Values 2 and 3 have their own branches in advanceSetup, and
     * any other value takes the default branch.
     */
    public int mobileSetupOption;
    /**
     * loadNetworks sorts this list in place, so the list read from the arguments is reordered too.
     */
    public List<WifiNetwork> wifiNetworks;
    public WifiNetworkAdapter adapter;
    public ValueConsumer<WifiNetwork> wifiNetworkConsumer;
    public ValueConsumer<AccessPointName> apnConsumer;
    public Runnable wifiScanRunnable;
    public SwipeRefreshLayout swipeRefreshLayout;

    public WifiListFragment() {

    }

    /**
     * Example: strengths 70 and 40 give 40 - 70 = -30, so 70 sorts ahead of 40.
     */
    public static int compareByStrength(final WifiNetwork the, final WifiNetwork another) {
        return another.getStrength() - the.getStrength();
    }

    private void showRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Only these four values travel in the arguments Bundle; the consumers and scan runnable must
     * be set with the setters on the returned instance.
     */
    public static WifiListFragment newInstance(
            int mobileSetupOption, final ArrayList<WifiNetwork> accessPoints,
            final ArrayList<Carrier> carriers, boolean mobileDetected) {
        final WifiListFragment fragment = new WifiListFragment();
        Bundle args = new Bundle();
        args.putBoolean(MOBILE_DETECTED_KEY, mobileDetected);
        args.putInt(MOBILE_SETUP_OPTION_KEY, mobileSetupOption);
        args.putParcelableArrayList(ACCESS_POINTS_KEY, accessPoints);
        args.putParcelableArrayList(CARRIER_LIST_KEY, carriers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobileDetected = this.getArguments().getBoolean(MOBILE_DETECTED_KEY);
        wifiNetworks = this.getArguments().getParcelableArrayList(ACCESS_POINTS_KEY);
        // A missing option reads as 0, which hides the mobile button.
        mobileSetupOption = getArguments().getInt(MOBILE_SETUP_OPTION_KEY, 0);
        carriers = getArguments().getParcelableArrayList(CARRIER_LIST_KEY);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_list, container, false);
        setupSwipeRefresh(view);
        setupRecyclerView(view);
        view.findViewById(R.id.go_to_mobile_button).setVisibility(mobileSetupOption == 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.go_to_mobile_button).setOnClickListener(this::onMobileButtonClick);
        return view;
    }

    private void onMobileButtonClick(View view) {
        advanceSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list shows the refresh spinner until onNetworksLoaded clears it; the call is
        // posted to the view's queue instead of made directly.
        if (wifiNetworks.isEmpty()) {
            swipeRefreshLayout.post(this::showRefreshing);
        }
    }

    /**
     * Returns this, so the setters can be chained after newInstance.
     */
    public WifiListFragment setApnConsumer(ValueConsumer<AccessPointName> apnConsumer) {
        this.apnConsumer = apnConsumer;
        return this;
    }

    /**
     * The next step starts as STEP_13. The default branch keeps it when mobile was detected and
     * switches to STEP_14 otherwise; option 2 always gives STEP_5. Example: option 3, mobile
     * detected, first carrier with exactly one APN whose isNuboAPN is true: that APN goes to
     * apnConsumer and the step becomes STEP_9.
     */
    public final void advanceSetup() {
        @SetupStep int nextStep = SetupStep.STEP_13;
        switch (mobileSetupOption) {
            default:
                if (!mobileDetected) {
                    nextStep = SetupStep.STEP_14;
                }
                break;
            case 2:
                nextStep = SetupStep.STEP_5;
                break;
            case 3:
                // Only the first carrier is examined, so option 3 needs a carrier list with at
                // least one entry.
                AccessPointName[] accessPointNames = carriers.get(0).getAccessPointNames();
                if (mobileDetected && accessPointNames != null && accessPointNames.length == 1 && accessPointNames[0].isNuboAPN()) {
                    apnConsumer.accept(accessPointNames[0]);
                    nextStep = SetupStep.STEP_9;
                } else {
                    if (!mobileDetected) {
                        nextStep = SetupStep.STEP_14;
                    }
                }
                break;
        }
        // listener is set only between onAttach and onDetach, so this must run while the fragment
        // is attached.
        listener.onStepChanged(nextStep);
    }

    /**
     * Sorting happens on the calling thread; only the adapter update and spinner stop are handed
     * to TaskRunner.runOnUiThread.
     */
    public void loadNetworks(List<WifiNetwork> networks) {
        this.wifiNetworks = networks;
        Collections.sort(networks, WifiListFragment::compareByStrength);
        TaskRunner.runOnUiThread(() -> onNetworksLoaded(networks));
    }

    private void notifyNetworkSelected(WifiNetwork networkInfo) throws Exception {
        wifiNetworkConsumer.accept(networkInfo);
    }

    private void onNetworksLoaded(List<WifiNetwork> networks) {
        adapter.setNetworks(networks);
        swipeRefreshLayout.setRefreshing(false);
    }

    public final void setupRecyclerView(View parentView) {
        RecyclerView recyclerView = parentView.findViewById(R.id.recycler_view);
        adapter = new WifiNetworkAdapter();
        // Each network click goes to wifiNetworkConsumer, which must be set before the first
        // click.
        adapter.networkClicks().subscribe(this::notifyNetworkSelected);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Shows the networks from the arguments at once, sorted strongest first.
        loadNetworks(wifiNetworks);
    }

    public final void setupSwipeRefresh(View parentView) {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh_layout);
        // The method reference reads wifiScanRunnable now, so setWifiScanRunnable must be called
        // before onCreateView.
        swipeRefreshLayout.setOnRefreshListener(wifiScanRunnable::run);
        swipeRefreshLayout.setColorSchemeResources(R.color.light);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
    }

    public WifiListFragment setWifiNetworkConsumer(ValueConsumer<WifiNetwork> wifiNetworkConsumer) {
        this.wifiNetworkConsumer = wifiNetworkConsumer;
        return this;
    }

    public WifiListFragment setWifiScanRunnable(Runnable wifiScanRunnable) {
        this.wifiScanRunnable = wifiScanRunnable;
        return this;
    }
}
