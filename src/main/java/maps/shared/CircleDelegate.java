package maps.shared;

import android.os.IInterface;

/** A circle that addCircle put on the map (ICircleDelegate). */
public interface CircleDelegate extends IInterface {
}
