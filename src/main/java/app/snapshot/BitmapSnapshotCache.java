/*
 * Defines the contract for a per-camera bitmap cache keyed by camera id. The state sits in four
 * parallel sparse arrays that subclasses read and change. The abstract methods cover storing
 * results, tracking loads in flight, waiting for a load and pruning or clearing entries.
 */
package app.snapshot;

import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.util.LongSparseArray;

import com.squareup.picasso.Target;

import io.reactivex.Single;

import java.util.Set;

public abstract class BitmapSnapshotCache {
    /**
     * Upper bound, in milliseconds, that PicassoSnapshotCache.awaitLoad blocks for one camera's
     * load.
     */
    public static final long TIMEOUT_MS = 3000;

    /**
     * All four arrays share camera ids as keys: the fetched bitmap, a condition opened when a
     * fetch ends, the pending Picasso target, and whether a loadSingle result is still running.
     */
    public LongSparseArray<Bitmap> bitmaps = new LongSparseArray<>();
    public LongSparseArray<ConditionVariable> conditions = new LongSparseArray<>();
    public LongSparseArray<Target> targets = new LongSparseArray<>();
    public LongSparseArray<Boolean> inProgress = new LongSparseArray<>();

    public abstract void putBitmap(long cameraId, Bitmap bitmap);

    public abstract void putTarget(long cameraId, Target target);

    public abstract void clear();

    public abstract boolean hasCondition(long cameraId);

    public abstract boolean hasBitmap(long cameraId);

    public abstract void retainKeys(Set<Long> keepIds);

    public abstract Target createTarget(long cameraId);

    public abstract void setInProgress(long cameraId, boolean value);

    public abstract Single<Bitmap> loadSingle(long cameraId, boolean checkProgress);

    public abstract void awaitLoad(long cameraId);

}
