/*
 * Wizard step that lists supported camera models. newInstance stores the list in the arguments
 * bundle, and onCreate reads it back into models. onCreateView, which runs after onCreate, hands
 * that list to a SupportedModelsAdapter shown in a vertical RecyclerView. The step reports back
 * navigation enabled, cancel disabled and step number 4 to BaseWizardFragment.
 */
package supportedmodels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import camera.wizard.BaseWizardFragment;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.cloud_camera.supported_models.DisplayCameraModel;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SupportedModelsFragment extends BaseWizardFragment {
    public static final String ARG_MODELS = "SUPPORTED_MODELS";

    /**
     * Empty only until onCreate replaces it with the list from the arguments.
     */
    public List<DisplayCameraModel> models = new ArrayList<>();

    public static SupportedModelsFragment newInstance(ArrayList<DisplayCameraModel> models) {
        Bundle args = new Bundle();
        // The list travels as parcelables in the arguments, so it is rebuilt from the bundle when
        // the fragment is recreated.
        args.putParcelableArrayList(ARG_MODELS, models);
        SupportedModelsFragment fragment = new SupportedModelsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.SupportedModels;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isCancelEnabled() {
        return false;
    }

    @Override
    public int getStep() {
        return 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without newInstance has no arguments, and getArguments() would return
        // null here.
        models = getArguments().getParcelableArrayList(ARG_MODELS);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_supported_models, container, false);

        SupportedModelsAdapter adapter = new SupportedModelsAdapter(getContext(), models);

        RecyclerView modelsList = view.findViewById(R.id.list_supported_models);
        modelsList.setHasFixedSize(true);
        modelsList.setLayoutManager(new LinearLayoutManager(getContext()));
        modelsList.setAdapter(adapter);

        return view;
    }
}
