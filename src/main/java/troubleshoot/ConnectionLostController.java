/*
 * Registers itself as the click listener of the continue button in rootView and, when that button
 * is clicked, passes SetupActivity.SCREEN_10 to screenChanger.setSpeed.
 */
package troubleshoot;

import android.content.Context;
import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;

public class ConnectionLostController implements View.OnClickListener {

    public Context context;
    public View rootView;
    public MediaPlayer screenChanger;

    public ConnectionLostController(Context context, View rootView, MediaPlayer screenChanger) {
        this.context = context;
        this.screenChanger = screenChanger;
        this.rootView = rootView;
        setContinueListener();
    }

    public void setContinueListener() {
        rootView.findViewById(R.id.troubleshoot_connection_lost_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The id check stops clicks from any other view this listener is attached to from changing
        // anything.
        if (view.getId() == R.id.troubleshoot_connection_lost_continue) {
            screenChanger.setSpeed(SetupActivity.SCREEN_10);
        }
    }

    public void release() {

    }
}
