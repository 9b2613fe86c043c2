package navigation;

import android.content.Context;

import com.norlenex.nubo.application.M2Application;

/** Opens the user's account pages on the website of the server setting, where mobile data is managed. */
public class DataSettingsLauncher implements Runnable {

    private final Context context;

    public DataSettingsLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Navigator.openUrl(context, M2Application.getServerSettings().getConfiguration().getAccountAddress());
    }
}
