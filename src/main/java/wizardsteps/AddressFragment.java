/*
 * Lets the user type a camera's IP address and an optional MAC, and hands them to the hosting
 * screen through subjects. The host subscribes to addressEvents and modelListEvents, and the click
 * handlers set up in onCreateView feed them. submitAddress reads the views bound in onCreateView,
 * so it works only once the view exists.
 */
package wizardsteps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;
import com.zenvalin.mobile_sdk.camera_core.data.Address;

import camera.wizard.BaseWizardFragment;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Wizard step 3: the user types the camera's IP address (and, optionally, its MAC) to search it there. */
public class AddressFragment extends BaseWizardFragment {

    /**
     * A PublishSubject only delivers to current subscribers, so the host must subscribe before the
     * user taps search, or that address is lost.
     */
    public final PublishSubject<Address> addressSubject = PublishSubject.create();
    public final PublishSubject<Boolean> modelListSubject = PublishSubject.create();

    /**
     * These are bound in onCreateView and stay null until then.
     */
    public EditText ipField;
    public EditText macField;
    public TextView errorText;

    @Override
    public int getTitleResId() {
        return R.string.AddCamera;
    }

    @Override
    public int getStep() {
        return 3;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_address, container, false);
        ipField = view.findViewById(R.id.et_camera_ip);
        macField = view.findViewById(R.id.et_camera_mac);
        errorText = view.findViewById(R.id.label_camera_ip_error);
        view.findViewById(R.id.button_search_camera).setOnClickListener(v -> submitAddress());
        view.findViewById(R.id.link_supported_models).setOnClickListener(v -> modelListSubject.onNext(true));
        return view;
    }

    /** Emits the address when the IP is a dotted IPv4 address; otherwise shows the error text. */
    public final void submitAddress() {
        String ip = ipField.getText().toString().trim();
        if (!android.util.Patterns.IP_ADDRESS.matcher(ip).matches()) {
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE keeps the error text's space in the layout, so the form does not shift when
        // the message toggles.
        errorText.setVisibility(View.INVISIBLE);
        // The MAC is trimmed and upper-cased but not checked, so an empty field sends "" and
        // "ab:cd" sends "AB:CD"; the middle field is always null here.
        addressSubject.onNext(new Address(ip, null, macField.getText().toString().trim().toUpperCase()));
    }

    public Observable<Address> addressEvents() {
        return addressSubject;
    }

    /** Emits when the user asks which camera models are supported. */
    public Observable<Boolean> modelListEvents() {
        return modelListSubject;
    }
}
