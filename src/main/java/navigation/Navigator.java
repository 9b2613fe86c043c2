package navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens web pages in the user's browser. */
public final class Navigator {

    private Navigator() {
    }

    /** Opens the url in a browser; the new task flag lets an application context start it too. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
