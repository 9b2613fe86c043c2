package playservicesstub;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's Google Play services (a Robolectric shadow, set for every run in
 * robolectric.properties): the device's part that Robolectric lacks, Play services installed and up to date.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesInstalled {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
