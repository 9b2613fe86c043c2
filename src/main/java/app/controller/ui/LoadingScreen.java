package app.controller.ui;

import android.view.View;

import app.player.Pausable;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.widgets.AnimatedImageView;

/**
 * The animation starts on construction; pause stops it, resume restarts it, and stop does
 * nothing.
 */
public class LoadingScreen implements Pausable {

  public AnimatedImageView loadingView;

  public LoadingScreen(View rootView) {
    loadingView = rootView
        .findViewById(R.id.animated_loading_view);
    this.loadingView.playAnimation();
  }


  @Override
  public void pause() {
    loadingView.stopAnimation();
  }

  @Override
  public void resume() {
    loadingView.playAnimation();
  }

  @Override
  public void stop() {

  }
}
