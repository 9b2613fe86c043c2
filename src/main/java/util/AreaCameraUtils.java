package util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

import area.Area;
import io.reactivex.CompletableEmitter;
import io.reactivex.SingleEmitter;

/** Helpers for geofence areas: map camera updates that frame an area, and Rx results from Play Services tasks. */
public final class AreaCameraUtils {

    /** Mean Earth radius in metres. */
    private static final double EARTH_RADIUS_M = 6371009.0;

    private AreaCameraUtils() {
    }

    /** A camera update that fits the area's circle into the map, with the given padding in pixels. */
    public static CameraUpdate createCameraUpdate(Area area, int padding) {
        final double latDelta = Math.toDegrees(area.getRadius() / EARTH_RADIUS_M);
        final double lngDelta = Math.toDegrees(area.getRadius()
                / (EARTH_RADIUS_M * Math.cos(Math.toRadians(area.getLatitude()))));
        final LatLngBounds bounds = new LatLngBounds(
                new LatLng(area.getLatitude() - latDelta, area.getLongitude() - lngDelta),
                new LatLng(area.getLatitude() + latDelta, area.getLongitude() + lngDelta));
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    /** Emits value when the task succeeded, else its exception (or an IOException with errorMessage). */
    public static <T> void completeSingle(SingleEmitter<T> emitter, T value, Task<?> task, String errorMessage) {
        if (emitter.isDisposed()) {
            return;
        }
        if (task.isSuccessful()) {
            emitter.onSuccess(value);
        } else {
            emitter.onError(failure(task, errorMessage));
        }
    }

    /** Completes when the task succeeded, else fails with its exception (or an IOException with errorMessage). */
    public static void completeCompletable(CompletableEmitter emitter, Task<?> task, String errorMessage) {
        if (emitter.isDisposed()) {
            return;
        }
        if (task.isSuccessful()) {
            emitter.onComplete();
        } else {
            emitter.onError(failure(task, errorMessage));
        }
    }

    private static Throwable failure(Task<?> task, String errorMessage) {
        final Exception exception = task.getException();
        return exception != null ? exception : new IOException(errorMessage);
    }
}
