package banner;

import android.content.Context;
import android.view.View;

import util.NetworkUtils2;

/** The "no internet" strip of the setup screen: shown while the phone has no connection. */
public class NoInternetBanner {

    private final Context context;
    private final View view;

    public NoInternetBanner(Context context, View view) {
        this.context = context;
        this.view = view;
        refresh();
    }

    /** Shows or hides the strip after the phone's connection changed. */
    public void refresh() {
        view.setVisibility(NetworkUtils2.isConnected(context) ? View.GONE : View.VISIBLE);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }
}
