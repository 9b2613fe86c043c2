package navigation;

import android.app.Activity;
import android.content.Intent;

/** A screen to open, with the extras it needs; send() starts it from the given activity. */
public abstract class Route {

    public abstract Intent createIntent(Activity source);

    public void send(Activity source) {
        source.startActivity(createIntent(source));
    }
}
