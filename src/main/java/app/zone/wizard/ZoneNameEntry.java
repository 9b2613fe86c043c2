/*
 * Collects a zone name and hands it to the host through nameSubject each time Next is pressed with
 * input that is not blank. The back flag is passed in the fragment arguments set by newInstance.
 */
package app.zone.wizard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlenex.nubo.R;

import camera.wizard.BaseWizardFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Zone wizard step where the user types the name of a new zone; Next emits the trimmed name. */
public class ZoneNameEntry extends BaseWizardFragment {

    private static final String SHOW_BACK_KEY = "SHOW_BACK";

    /**
     * Emits only to current subscribers, and every valid tap on Next emits the name again.
     */
    private final PublishSubject<String> nameSubject = PublishSubject.create();

    public static ZoneNameEntry newInstance(boolean showBackButton) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_BACK_KEY, showBackButton);
        ZoneNameEntry fragment = new ZoneNameEntry();
        fragment.setArguments(args);
        return fragment;
    }

    public Observable<String> getNameObservable() {
        return nameSubject;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_zone_name_entry, container, false);
        EditText nameInput = root.findViewById(R.id.zone_name_input);
        root.findViewById(R.id.button_next).setOnClickListener(v -> {
            // Trimming first means input made only of spaces counts as empty; "  Garage " is sent
            // as "Garage".
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                // The error appears on the field itself and nothing is emitted.
                nameInput.setError(getString(R.string.ZoneNameRequired));
            } else {
                nameSubject.onNext(name);
            }
        });
        return root;
    }

    @Override
    public int getTitleResId() {
        return R.string.ZoneNameTitle;
    }

    @Override
    public boolean isBackEnabled() {
        // Returns true when there are no arguments or no flag, so the back button is shown by
        // default.
        return getArguments() == null || getArguments().getBoolean(SHOW_BACK_KEY, true);
    }
}
