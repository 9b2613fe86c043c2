package setupscreens;

import android.content.Context;
import android.view.View;

import com.norlenex.nubo.R;

/** Setup screen 46: the camera is added but still needs its Wi-Fi set in its settings; done opens the dashboard. */
public class CongratsScreen extends CameraAddedController {

    public CongratsScreen(Context context, View rootView) {
        super(context, rootView, R.id.setup_congrats_done);
    }
}
