/*
 * Caches camera snapshots fetched by Picasso and lets callers wait for a fetch to finish.
 * setInProgress(id, true) creates a closed ConditionVariable; the Target from createTarget stores
 * the bitmap and opens that condition when Picasso succeeds or fails. loadSingle returns a Single
 * that, on an io thread, blocks on the condition for up to TIMEOUT_MS and then emits the cached
 * bitmap or an IOException on the main thread. Every shared map is accessed under the instance
 * lock, except for the wait itself.
 */
package app.snapshot;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Set;

public class PicassoSnapshotCache extends BitmapSnapshotCache {
    /**
     * Used here only to cancel requests whose targets are being dropped.
     */
    public final Picasso picasso;

    public PicassoSnapshotCache(Picasso picasso) {
        super();
        this.picasso = picasso;
    }

    public final synchronized Bitmap getBitmap(long id) {
        return bitmaps.get(id);
    }

    /**
     * If no condition exists, awaitLoad returns at once and only a bitmap already cached can be
     * emitted. The in-progress flag is cleared only after emitting, so a checkProgress call made
     * during emission still sees the load as running.
     */
    private void loadSnapshot(long cameraId, SingleEmitter<Bitmap> emitter) throws Exception {
        awaitLoad(cameraId);

        Bitmap bitmap = getBitmap(cameraId);
        if (bitmap != null) {
            emitter.onSuccess(bitmap);
        } else {
            emitter.onError(new IOException("Failed to fetch a snapshot"));
        }

        synchronized (this) {
            inProgress.put(cameraId, false);
        }
    }

    @Override
    public synchronized void putBitmap(long cameraId, Bitmap bitmap) {
        bitmaps.put(cameraId, bitmap);
    }

    @Override
    public synchronized void putTarget(long cameraId, Target target) {
        targets.put(cameraId, target);
    }

    @Override
    public synchronized boolean hasCondition(long cameraId) {
        return conditions.get(cameraId) != null;
    }

    @Override
    public synchronized boolean hasBitmap(long cameraId) {
        return getBitmap(cameraId) != null;
    }

    @Override
    public synchronized void clear() {
        bitmaps.clear();
        conditions.clear();

        for (int i = 0; i < targets.size(); i++) {
            this.picasso.cancelRequest(targets.valueAt(i));
        }
        targets.clear();

        inProgress.clear();
    }

    @Override
    public synchronized void retainKeys(Set<Long> keepIds) {
        // Walk backwards so removals do not shift the entries still to be visited
        for (int i = bitmaps.size() - 1; i >= 0; i--) {
            long cameraId = bitmaps.keyAt(i);

            if (!keepIds.contains(cameraId)) {
                bitmaps.remove(cameraId);
                conditions.remove(cameraId);

                if (targets.get(cameraId) != null) {
                    picasso.cancelRequest(targets.get(cameraId));
                    targets.remove(cameraId);
                }
            }
        }
    }

    @Override
    public Target createTarget(final long cameraId) {
        // The target is not registered here; callers pass it to putTarget. Both outcomes end in
        // setInProgress(cameraId, false), which wakes any waiter before the timeout, and a failure
        // leaves the cache without a bitmap so the waiter emits the IOException.
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap != null) {
                    putBitmap(cameraId, bitmap);
                }

                setInProgress(cameraId, false);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                setInProgress(cameraId, false);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) { }
        };
    }

    @Override
    public synchronized void setInProgress(long cameraId, boolean isInProgress) {
        // true replaces any earlier condition with a new closed one. false opens the current one,
        // and it stays open, so later waits return at once until the next true. Only the target is
        // removed; the condition stays.
        if (isInProgress) {
            conditions.put(cameraId, new ConditionVariable());
        } else {
            if (conditions.get(cameraId) != null) {
                conditions.get(cameraId).open();
            }

            targets.remove(cameraId);
        }
    }

    @Override
    public synchronized Single<Bitmap> loadSingle(long cameraId, boolean checkProgress) {
        // Returns null rather than a Single when checkProgress is set and a load is running, so
        // callers must check. An id never seen reads as false.
        if (checkProgress && inProgress.get(cameraId, false)) {
            return null;
        }

        // The flag is set when the Single is built, not when it is subscribed; it is cleared only
        // when a subscription's loadSnapshot finishes.
        inProgress.put(cameraId, true);

        return Single.<Bitmap>create(emitter -> loadSnapshot(cameraId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void awaitLoad(long cameraId) {
        ConditionVariable condition;
        synchronized (this) {
            condition = conditions.get(cameraId);
        }

        if (condition != null) {
            condition.block(TIMEOUT_MS);
        }
    }

}
