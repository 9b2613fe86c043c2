/*
 * Shows the first step's setup text and reports each Next tap through nextEvents. The text comes
 * from the arguments that newInstance sets, and the default instructions resource is used when
 * none were given.
 */
package wizardsteps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;

import camera.wizard.BaseWizardFragment;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Wizard step 0: what to do with the camera before the app looks for it (or the text given to newInstance), then Next. */
public class InstructionsFragment extends BaseWizardFragment {

    public static final String KEY_INSTRUCTIONS = "INSTRUCTIONS";

    public final PublishSubject<Integer> nextSubject = PublishSubject.create();

    /**
     * The text goes into the arguments rather than a field because Android restores a fragment's
     * arguments when it recreates the fragment. A null text is stored as null, and onCreateView
     * then falls back to the default resource.
     */
    public static InstructionsFragment newInstance(String instructions) {
        Bundle args = new Bundle();
        args.putString(KEY_INSTRUCTIONS, instructions);
        InstructionsFragment fragment = new InstructionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.AddCamera;
    }

    @Override
    public int getStep() {
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_instructions, container, false);
        TextView text = view.findViewById(R.id.text_instructions);
        if (getArguments() != null && getArguments().getString(KEY_INSTRUCTIONS) != null) {
            text.setText(getArguments().getString(KEY_INSTRUCTIONS));
        } else {
            text.setText(R.string.AddCameraInstructions);
        }
        // Emits 0 on every tap; the value only marks the tap, and taps made while nobody is
        // subscribed are dropped.
        view.findViewById(R.id.button_next).setOnClickListener(v -> nextSubject.onNext(0));
        return view;
    }

    public Observable<Integer> nextEvents() {
        return nextSubject;
    }
}
