package setupscreens;

import android.content.Context;
import android.view.View;

import com.norlenex.nubo.R;

import app.player.Pausable;

/** Setup screen 44: the camera was added to the account; done opens the dashboard. */
public class CameraAddedController implements Pausable {

    public Context context;
    public View rootView;

    public CameraAddedController(Context context, View rootView) {
        this(context, rootView, R.id.setup_added_done);
    }

    /** A screen of the same kind whose done button has another id. */
    protected CameraAddedController(Context context, View rootView, int doneButtonId) {
        this.context = context;
        this.rootView = rootView;
        rootView.findViewById(doneButtonId).setOnClickListener(v ->
                screennav.Navigator.INSTANCE.goToDefaultDashboard());
    }

    @Override
    public void stop() {
        context = null;
        rootView = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
