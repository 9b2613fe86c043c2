package deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norlenex.nubo.feature.login.LoginActivity;

/** Reads the parts of a deep link that opens the app, such as the OAuth authorization code. */
public final class DeepLinkParser {

    /** The query parameter that carries the OAuth authorization code. */
    public static final String PARAM_CODE = "code";

    private DeepLinkParser() {
    }

    /** @return the authorization code of the link, or null when it carries none */
    public static String getAuthCode(Uri uri) {
        return uri == null ? null : uri.getQueryParameter(PARAM_CODE);
    }

    /** Opens the sign-in screen, whose result comes back to the app as a logged-in session. */
    public static void openLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
