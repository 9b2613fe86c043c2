/*
 * Per-device integer level behind an enabled check, read as a Single and written as a Completable.
 */
package app.contract;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface LevelRepository extends Lifecycle {
    Single<Boolean> checkLevelEnabled(long deviceId);

    Completable setLevel(long deviceId, int level);

    Single<Integer> getLevel(long deviceId);
}
