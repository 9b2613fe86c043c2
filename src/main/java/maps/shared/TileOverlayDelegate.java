package maps.shared;

import android.os.IInterface;

/** A tile overlay that addTileOverlay put on the map (ITileOverlayDelegate). */
public interface TileOverlayDelegate extends IInterface {
}
