package maps.shared;

import android.os.IInterface;

/** A polyline that addPolyline put on the map (IPolylineDelegate). */
public interface PolylineDelegate extends IInterface {
}
