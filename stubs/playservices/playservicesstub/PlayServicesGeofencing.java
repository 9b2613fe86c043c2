/*
 * Every client call succeeds at once with a null result, and no geofence transition is ever sent;
 * removeGeofences given a PendingIntent removes nothing here, unlike Play services.
 */
package playservicesstub;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's Play services geofencing (a Robolectric shadow, set for every run in
 * robolectric.properties), which Robolectric lacks: it accepts every area and removal, and keeps the registered ones.
 */
@Implements(LocationServices.class)
public class PlayServicesGeofencing {

    public static final List<Geofence> registered = new ArrayList<>();

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return (GeofencingClient) Proxy.newProxyInstance(GeofencingClient.class.getClassLoader(),
                new Class<?>[]{GeofencingClient.class}, (proxy, method, args) -> {
                    synchronized (registered) {
                        if (method.getName().equals("addGeofences")) {
                            registered.addAll(((GeofencingRequest) args[0]).getGeofences());
                        } else if (method.getName().equals("removeGeofences") && args[0] instanceof List) {
                            registered.removeIf(geofence -> ((List<?>) args[0]).contains(geofence.getRequestId()));
                        }
                    }
                    return Tasks.forResult(null);
                });
    }
}
