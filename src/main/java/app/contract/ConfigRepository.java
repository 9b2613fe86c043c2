/*
 * Holds one UserRights value that is read and replaced whole, with non-null in both directions.
 */
package app.contract;

import androidx.annotation.NonNull;
import rights.UserRights;

public interface ConfigRepository extends Lifecycle {
    @NonNull UserRights getConfig();

    void setConfig(@NonNull UserRights prefs);
}
