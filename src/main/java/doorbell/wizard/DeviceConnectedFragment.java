/*
 * Screen confirming the connection, where the user can cancel but not go back. Pressing continue
 * emits 0 on continueSubject, and getContinueObservable returns that subject typed as an
 * Observable for subscribers.
 */
package doorbell.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlenex.nubo.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import camera.wizard.BaseWizardFragment;

public class DeviceConnectedFragment extends BaseWizardFragment {
  /**
   * A PublishSubject keeps no history: a click made before a subscriber attaches is lost to that
   * subscriber, and every current subscriber gets each click.
   */
  public Subject<Integer> continueSubject = PublishSubject.create();

  @Override
  public int getTitleResId() {
    return R.string.ConnectionLabel;
  }

  @Override
  public boolean isBackEnabled() {
    return false;
  }

  @Override
  public boolean isCancelEnabled() {
    return true;
  }

  @Override
  public int getStep() {
    return 53;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_connected, container, false);

    View continueButton = view.findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(this::onContinueClicked);

    return view;
  }

  private void onContinueClicked(View view) {
    // Each click emits again, so a double tap gives two signals.
    continueSubject.onNext(0);
  }

  /**
   * Gets the observable which signals the click on the continue button.
   *
   * @return a observable for the click on the continue button
   */
  public Observable<Integer> getContinueObservable() {
    return continueSubject;
  }
}
