/*
 * Final confirmation screen with neither back nor cancel. Its only action is the continue button,
 * which emits on continueSubject for anyone subscribed through getContinueObservable.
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

import camera.wizard.BaseWizardFragment;

public class DeviceAddedFragment extends BaseWizardFragment {
  public PublishSubject<Integer> continueSubject = PublishSubject.create();

  @Override
  public int getTitleResId() {
    return R.string.NewCloudCamAdded;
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
    return 7;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_added, container, false);

    View continueButton = view.findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(this::onContinueClicked);

    return view;
  }

  private void onContinueClicked(View view) {
    // The emitted 0 only marks the click and carries no other meaning. A PublishSubject delivers
    // it only to current subscribers.
    continueSubject.onNext(0);
  }

  public Observable<Integer> getContinueObservable() {
    return continueSubject;
  }
}
