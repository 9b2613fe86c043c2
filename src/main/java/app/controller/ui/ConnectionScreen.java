/*
 * Handles the connection setup screen's two taps. The constructor stores the context,
 * screenChanger and root view, then attaches listeners to views found in that root. The connection
 * button passes SetupActivity.SCREEN_20 to screenChanger.setSpeed. The bottom view opens the link
 * HelpLinks returns for key 8, using the application context.
 */
package app.controller.ui;

import android.content.Context;
import android.view.View;

import app.player.MediaPlayer;
import app.player.Pausable;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;

import help.HelpLinks;
import navigation.Navigator;

public class ConnectionScreen implements Pausable {
  public Context context;
  public MediaPlayer screenChanger;
  public View rootView;

  public ConnectionScreen(Context context, MediaPlayer screenChanger, View rootView) {
    this.context = context;
    this.screenChanger = screenChanger;
    this.rootView = rootView;
    setListeners();
  }

  @Override
  public void pause() {

  }

  @Override
  public void resume() {

  }

  @Override
  public void stop() {

  }

  public void setListeners() {
    // findViewById runs once here, so both ids must exist in rootView or setOnClickListener is
    // called on null.
    rootView.findViewById(R.id.controller_connection_button)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            screenChanger.setSpeed(SetupActivity.SCREEN_20);
          }
        });

    rootView.findViewById(R.id.controller_connection_bottom_view)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Context context = M2Application.getAppContext();
            Navigator.openUrl(context, HelpLinks.getLink(context, 8));
          }
        });
  }
}
