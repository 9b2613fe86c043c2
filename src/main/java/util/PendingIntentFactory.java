package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Creates PendingIntents, marking them immutable where the platform requires a mutability flag (API 31+), unless
 * FLAG_MUTABLE asks for one that its sender fills in (the geofence transitions from Play services).
 */
public final class PendingIntentFactory {

    private PendingIntentFactory() {
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, immutable(flags));
    }

    public static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, immutable(flags));
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, immutable(flags));
    }

    private static int immutable(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (flags & PendingIntent.FLAG_MUTABLE) == 0
                ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
