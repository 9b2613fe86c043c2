package maps.shared;

import android.os.IInterface;

/** A ground overlay that addGroundOverlay put on the map (IGroundOverlayDelegate). */
public interface GroundOverlayDelegate extends IInterface {
}
