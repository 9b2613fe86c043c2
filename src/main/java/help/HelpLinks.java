package help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlenex.nubo.application.M2Application;

/** The app's help pages on the product website of the server setting, by link number, and an Intent that opens one in a browser. */
public final class HelpLinks {

    private HelpLinks() {
    }

    /**
     * The address of help page {@code linkId}: 1 FAQ / SIM card and password setup, 2 online help,
     * 3 camera placement, 5 LED patterns, 6 support, 8 connection help, 9 APN guidelines, 10 PIN setup.
     */
    public static String getLink(Context context, int linkId) {
        // The pages live on the website the server setting names (its account address).
        String site = M2Application.getServerSettings().getConfiguration().getAccountAddress();
        if (site.endsWith("/")) {
            site = site.substring(0, site.length() - 1);
        }
        return site + "/help/" + topic(linkId);
    }

    public static String getUrl(Context context, int linkId) {
        return getLink(context, linkId);
    }

    public static String getHelpUrl(Context context, int linkId) {
        return getLink(context, linkId);
    }

    /** A view Intent for help page {@code linkId}. */
    public static Intent buildIntent(Context context, int linkId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getLink(context, linkId)));
    }

    private static String topic(int linkId) {
        switch (linkId) {
            case 1: return "faq";
            case 2: return "online-help";
            case 3: return "placement";
            case 5: return "leds";
            case 6: return "support";
            case 8: return "connection";
            case 9: return "apn";
            case 10: return "pin";
            default: return "index";
        }
    }
}
