/*
 * Sets up the connection-failed setup screen. The constructor stores the context and records the
 * root view in a ConnectionFailedViews holder. It then calls seekTo with SetupActivity.SCREEN_0
 * and reset on screenChanger, binds the views and attaches listeners, in that order. bindViews
 * must run before setListeners, because the listeners go on the button and text view it creates.
 * The support button opens a help link, and the bottom text restarts the app at HomeActivity in a
 * fresh task.
 */
package app.controller.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.player.MediaPlayer;
import app.player.Pausable;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.setup.SetupActivity;

import help.HelpLinks;
import widget.ActionButton;
import navigation.Navigator;

public class ConnectionFailedScreen implements Pausable {

  public Context context;
  public ConnectionFailedViews views;
  public MediaPlayer screenChanger;

  public ConnectionFailedScreen(Context context, View rootView, MediaPlayer screenChanger) {
    this.context = context;
    views = new ConnectionFailedViews();
    views.setRootView(rootView);

    this.screenChanger = screenChanger;
    screenChanger.seekTo(SetupActivity.SCREEN_0);
    screenChanger.reset();

    bindViews();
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
    views.getContactSupportButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the application context from M2Application rather than the screen's context field,
        // and opens the link HelpLinks returns for key 6.
        Context context = M2Application.getAppContext();
        Navigator.openUrl(context, HelpLinks.getLink(context, 6));
      }
    });

    views.getBottomTextView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
        // these flags clear the existing task and make HomeActivity its new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    });
  }

  public void bindViews() {
    ViewGroup buttonGroup = (ViewGroup) views.getRootView()
        .findViewById(R.id.controller_setup_connection_failed_button_container);

    // The support button is built from the layout's button container rather than looked up by id,
    // and it is stored in the holder so setListeners can reach it.
    views.setContactSupportButton(new ActionButton(buttonGroup));
    views.getContactSupportButton().setText(context.getString(R.string.ContactSupport));

    views.setBottomTextView(views.getRootView()
        .findViewById(R.id.controller_setup_connection_failed_bottom_text));
    // The bottom text is made visible only when the camera repository holds at least one camera.
    // With zero cameras the view keeps the visibility the layout gives it.
    if (M2Application.getCameraRepository().size() > 0) {
      views.getBottomTextView().setVisibility(View.VISIBLE);
    }
  }

  /**
   * Holds the root view and the two views bindViews fills in; each setter returns the value it
   * assigned.
   */
  public static class ConnectionFailedViews {
    public View rootView;
    public ActionButton contactSupportButton;
    public View bottomTextView;

    public View getRootView() {
      return rootView;
    }

    public View setRootView(View rootView) {
      return this.rootView = rootView;
    }

    public ActionButton getContactSupportButton() {
      return contactSupportButton;
    }

    public ActionButton setContactSupportButton(ActionButton contactSupportButton) {
      return this.contactSupportButton = contactSupportButton;
    }

    public View getBottomTextView() {
      return bottomTextView;
    }

    public View setBottomTextView(View bottomTextView) {
      return this.bottomTextView = bottomTextView;
    }
  }
}
