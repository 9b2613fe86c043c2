/*
 * Shows the first detected mobile carrier's country and name, and hands its first access point
 * name to a consumer when the user continues. newInstance stores the carrier list in the fragment
 * arguments, onCreate reads it back, and onCreateView inflates the layout and binds it through
 * bindCarrierViews. The continue button is shown as loading while the fragment is paused and reset
 * on resume or after an APN is delivered. A caller must supply the consumer through
 * setApnItemConsumer before the continue button is clicked.
 */
package app.carrier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import callback.ValueConsumer;

import app.setup.CameraPreviewFragment;
import app.setup.SetupStep;

public class CarrierFragment extends CameraPreviewFragment {
    public static final String MOBILE_OPTION_KEY = "MobileOption";
    public static final String CARRIER_LIST_KEY = "CarrierList";

    public List<Carrier> carriers;
    public LoadingButtonView continueButton;

    public ValueConsumer<AccessPointName> apnConsumer;


    /**
     * The list travels as a parcelable array in the arguments, so onCreate can read it again after
     * the fragment is recreated.
     */
    public static CarrierFragment newInstance(ArrayList<Carrier> carriers) {
        CarrierFragment fragment = new CarrierFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CARRIER_LIST_KEY, carriers);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Always delivers the first APN; bindCarrierViews only wires this click when the carrier has
     * at least one.
     */
    private void onContinueClick(Carrier carrier, View view) {
        deliverApn(carrier.getAccessPointNames()[0]);
    }

    /**
     * Leaves this screen by telling the setup listener to move to STEP_14.
     */
    private void onSelectOtherCarrier(View view) {
        listener.onStepChanged(SetupStep.STEP_14);
    }

    /**
     * The button is reset before the consumer runs, so the consumer sees a non-loading button.
     */
    public final void deliverApn(AccessPointName apn) {
        continueButton.reset();
        apnConsumer.accept(apn);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public CarrierFragment setApnItemConsumer(ValueConsumer<AccessPointName> itemConsumer) {
        apnConsumer = itemConsumer;
        return this;
    }

    public final void bindCarrierViews(View rootView) {
        // No carrier, or one without APNs, leaves the views unbound and continueButton null.
        Carrier carrier = carriers.isEmpty() ? null : carriers.get(0);
        // Checking the length here is what makes the index 0 read in onContinueClick valid.
        if (carrier == null || carrier.getAccessPointNames().length <= 0) {
            return;
        }
        TextView countryTextView = rootView.findViewById(R.id.country_value);
        TextView carrierTextView = rootView.findViewById(R.id.carrier_value);

        countryTextView.setText(carrier.getCountryIso());
        carrierTextView.setText(carrier.getName());

        continueButton = rootView.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(view -> onContinueClick(carrier, view));

        rootView.findViewById(R.id.select_other_carrier)
                .setOnClickListener(view -> onSelectOtherCarrier(view));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the list stored by newInstance; it must run before onCreateView, which reads
        // carriers in bindCarrierViews.
        carriers = getArguments().getParcelableArrayList(CARRIER_LIST_KEY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mobile_detected, container, false);
        bindCarrierViews(rootView);

        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
        // continueButton stays null when bindCarrierViews returned early, so both lifecycle hooks
        // check it.
        if (continueButton != null) {
            continueButton.setLoading(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (continueButton != null) {
            continueButton.reset();
        }
    }
}
