package wizardsteps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;

import camera.wizard.BaseWizardFragment;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Wizard step 2: the camera was not found on the network; the user checks its cable and goes back to search again (0) or enters its address (1). */
public class ConnectionFragment extends BaseWizardFragment {

    public final PublishSubject<Integer> actionSubject = PublishSubject.create();

    @Override
    public int getTitleResId() {
        return R.string.AddCamera;
    }

    @Override
    public int getStep() {
        return 2;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_connection, container, false);
        view.findViewById(R.id.button_search_again).setOnClickListener(v -> actionSubject.onNext(0));
        view.findViewById(R.id.button_enter_address).setOnClickListener(v -> actionSubject.onNext(1));
        return view;
    }

    /** 0: search again, 1: enter the camera's address. */
    public Observable<Integer> actionEvents() {
        return actionSubject;
    }
}
