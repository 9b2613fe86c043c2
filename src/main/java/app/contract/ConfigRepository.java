package app.contract;

import annotation.NonNull2;
import rights.UserRights;

public interface ConfigRepository extends Lifecycle {
    /**
     * Neither the returned value nor the argument may be null.
     */
    @NonNull2 UserRights getConfig();

    void setConfig(@NonNull2 UserRights prefs);
}
