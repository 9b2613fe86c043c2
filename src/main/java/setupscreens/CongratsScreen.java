package setupscreens;

import android.content.Context;
import android.view.View;

import com.norlenex.nubo.R;

import app.player.Pausable;

/** Setup screen 46: the camera is added but still needs its Wi-Fi set in its settings; done opens the dashboard. */
public class CongratsScreen implements Pausable {

    public Context context;
    public View rootView;

    public CongratsScreen(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        rootView.findViewById(R.id.setup_congrats_done).setOnClickListener(v ->
                screennav.Navigator.INSTANCE.goToDefaultDashboard());
    }

    @Override
    public void stop3() {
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
