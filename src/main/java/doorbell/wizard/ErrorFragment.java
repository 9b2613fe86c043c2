package doorbell.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlenex.nubo.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import camera.wizard.BaseWizardFragment;

/**
 * Error step with a caller-supplied title, description and button label. Back is not allowed, and
 * the button emits on actionSubject.
 */
public class ErrorFragment extends BaseWizardFragment {
  public PublishSubject<Integer> actionSubject = PublishSubject.create();

  /**
   * Creates a new instance using the given arguments.
   *
   * @param title The title of the error
   * @param description The description of the error
   * @param actionLabel The label of the button for the user to trying walking through the wizard
   * again
   * @return a new instance of this fragment
   */
  public static ErrorFragment newInstance(String title, String description, String actionLabel) {
    // These keys must match the ones read in onCreateView.
    Bundle bundle = new Bundle();
    bundle.putString("ERROR_TITLE", title);
    bundle.putString("ERROR_DESCRIPTION", description);
    bundle.putString("ERROR_ACTION", actionLabel);

    ErrorFragment fragment = new ErrorFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public int getTitleResId() {
    return R.string.WizardErrorPageHeader;
  }

  @Override
  public boolean isBackEnabled() {
    return false;
  }

  @Override
  public boolean isCancelEnabled() {
    return false;
  }

  @Override
  public int getStep() {
    return 100;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_error, container, false);

    // Setting the error fields from the arguments, with default fields as fallback for safety
    if (getArguments() == null) {
      // Only instances built through newInstance carry arguments; any other construction fails
      // here when the view is created.
      throw new IllegalArgumentException("Missing arguments");
    }

    TextView title = view.findViewById(R.id.text_title);
    // The fallback applies when a key is missing or its value is null; an empty string is shown as
    // is. The same holds for the two fields below.
    title.setText(getArguments().getString("ERROR_TITLE", getString(R.string.SomethingWentWrong)));

    TextView description = view.findViewById(R.id.text_description);
    String errorDescription =
        getArguments().getString("ERROR_DESCRIPTION", getString(R.string.AnErrorOccuredPleaseTryAgainLater));
    description.setText(errorDescription);

    Button continueButton = view.findViewById(R.id.btn_continue);
    continueButton.setText(getArguments().getString("ERROR_ACTION", getString(R.string.StartAgain)));
    continueButton.setOnClickListener(this::onActionClicked);
    return view;
  }

  private void onActionClicked(View view) {
    // Always emits 0; only the event matters.
    actionSubject.onNext(0);
  }

  /**
   * Returns the observable for the button click signals.
   *
   * @return the observable signaling the button click
   */
  public Observable<Integer> getActionObservable() {
    return actionSubject;
  }
}
