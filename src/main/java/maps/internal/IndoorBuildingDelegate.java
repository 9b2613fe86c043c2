package maps.internal;

import android.os.IInterface;

/** The building in focus that getFocusedBuilding hands back (IIndoorBuildingDelegate). */
public interface IndoorBuildingDelegate extends IInterface {
}
