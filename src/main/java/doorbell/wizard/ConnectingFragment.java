/*
 * Shows a loading screen whose image drawable is an animation, and runs it only while the fragment
 * is resumed: onResume starts it and onPause stops it.
 */
package doorbell.wizard;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlenex.nubo.R;

import camera.wizard.BaseWizardFragment;

public class ConnectingFragment extends BaseWizardFragment {
  public AnimationDrawable loadingAnimation;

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
    return 52;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_connecting, container, false);

    ImageView loading = view.findViewById(R.id.ic_loading);
    // The cast needs the ic_loading image to hold an AnimationDrawable. onResume and onPause rely
    // on this field, which is set here before either of them runs.
    loadingAnimation = (AnimationDrawable) loading.getDrawable();
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    loadingAnimation.stop();
  }

  @Override
  public void onResume() {
    super.onResume();
    loadingAnimation.start();
  }
}
