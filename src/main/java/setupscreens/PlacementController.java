package setupscreens;

import android.app.Activity;
import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.placement.PlacementSpanWrapper;
import app.player.MediaPlayer;
import app.player.Pausable;
import app.player.PlayerListener;

/** Setup screen 0: where to place the camera; continue goes to the introduction (6), the tips to the placement troubleshooter (2). */
public class PlacementController implements Pausable {

    public Activity activity;
    public View rootView;
    public MediaPlayer screenChanger;
    public PlayerListener subscriptionListener;

    public PlacementController(Activity activity, View rootView, MediaPlayer screenChanger,
                               PlayerListener subscriptionListener) {
        this.activity = activity;
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        this.subscriptionListener = subscriptionListener;
        rootView.findViewById(R.id.setup_placement_continue).setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_6));
        rootView.findViewById(R.id.setup_placement_tips).setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_2));
        rootView.findViewById(R.id.setup_placement_help).setOnClickListener(v -> PlacementSpanWrapper.openPlacementScreen(activity));
    }

    @Override
    public void stop() {
        activity = null;
        rootView = null;
        screenChanger = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
