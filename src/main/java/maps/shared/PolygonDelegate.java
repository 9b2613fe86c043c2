package maps.shared;

import android.os.IInterface;

/** A polygon that addPolygon put on the map (IPolygonDelegate). */
public interface PolygonDelegate extends IInterface {
}
