package doorbell.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.norlenex.nubo.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import camera.wizard.BaseWizardFragment;

/**
 * Placement step, numbered 0 by getStep. Continue emits on continueSubject without any other
 * check.
 */
public class DoorbellPlacementFragment extends BaseWizardFragment {
  public Subject<Integer> continueSubject = PublishSubject.create();

  @Override
  public int getTitleResId() {
    return R.string.PlacementScreen;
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
    return 0;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_placement, container, false);

    // Loading the blinking doorbell gif
    ImageView doorbellImage = view.findViewById(R.id.image_doorbell);
    // Glide.with(getActivity()) ties the GIF load to the activity lifecycle; asGif makes the raw
    // resource play as an animation.
    Glide.with(getActivity())
        .asGif()
        .load(R.raw.doorbell_blinking)
        .into(doorbellImage);

    View continueButton = view.findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(this::onContinueClicked);

    return view;
  }

  private void onContinueClicked(View view) {
    // The value is always 0; only the event matters. Subscribers must be attached before the
    // click, as nothing is replayed.
    continueSubject.onNext(0);
  }

  /**
   * Get the observable which signals the click of the continue button.
   *
   * @return a observable with the signals
   */
  public Observable<Integer> getContinueObservable() {
    return continueSubject;
  }
}
