/*
 * Caches recordings per camera ID in RecordingList objects and republishes each camera's list
 * through a BehaviorSubject. observeHistory creates the subject on first request and starts a
 * fetch through a RecordingFetcher built with this repository. saveHistory and addHistory fill the
 * cache and push the updated list to the camera's subject when one exists. start() wipes caches,
 * subjects and fetcher state.
 */
package app.camera;

import android.util.LongSparseArray;

import recordingsapi.Api;

import cache.RecordingList;

import com.norlenex.nubo.application.M2Application;

import app.fetch.BaseFetcher;
import app.fetch.RecordingFetcher;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Collections;
import java.util.List;

import recording.Recording;

import app.contract.HistoryRepository;

public class RecordingByCameraManager implements HistoryRepository {

    public static final String TAG = "RecordingByCameraManage";
    /**
     * Keyed by camera ID; entries are created lazily on the first save or add.
     */
    public final LongSparseArray<RecordingList> recordingsByCamera = new LongSparseArray<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final BaseFetcher recordingFetcher;
    /**
     * Subjects exist only for cameras someone has asked to observe. Saves for other cameras are
     * cached without any emission.
     */
    public final LongSparseArray<Subject<List<Recording>>> recordingSubjects = new LongSparseArray<>();

    public RecordingByCameraManager(final Api api) {
        recordingFetcher = new RecordingFetcher(api, this);
    }

    @Override
    public void start() {
        // Each list is cleared before the map drops it.
        for (int i = 0; i < recordingsByCamera.size(); i++) {
            recordingsByCamera.valueAt(i).clear();
        }
        recordingsByCamera.clear();
        recordingFetcher.reset();
        recordingSubjects.clear();
        // dispose() ends the composite for good, unlike clear() in release().
        disposables.dispose();
    }

    @Override
    public void stop() {
    }

    @Override
    public void saveHistory(final long cameraId, final List<Recording> recordings) {
        if (recordingsByCamera.get(cameraId) == null) {
            recordingsByCamera.put(cameraId, new RecordingList());
        }
        recordingsByCamera.get(cameraId).addAll(recordings);
        // Batches are sorted after merging, while addHistory appends single recordings without
        // sorting.
        recordingsByCamera.get(cameraId).sort();
        if (recordingSubjects.get(cameraId) != null) {
            // The BehaviorSubject keeps this list as its latest value, so later subscribers
            // receive it at once.
            recordingSubjects.get(cameraId).onNext(recordingsByCamera.get(cameraId).getRecordings());
        }
    }

    @Override
    public void addHistory(final Recording recording) {
        final long cameraId = recording.getCameraId();
        if (recordingsByCamera.get(cameraId) == null) {
            recordingsByCamera.put(cameraId, new RecordingList());
        }
        recordingsByCamera.get(cameraId).add(recording);
        if (recordingSubjects.get(cameraId) != null) {
            recordingSubjects.get(cameraId).onNext(recordingsByCamera.get(cameraId).getRecordings());
        }
    }

    @Override
    public Observable<List<Recording>> observeHistory(final long cameraId) {
        if (recordingSubjects.get(cameraId) == null) {
            // A new subject has no value until the next save or add, so a subscriber waits for the
            // fetch.
            recordingSubjects.put(cameraId, BehaviorSubject.create());
        }
        // A fetch starts only while the fetcher reports this camera as not complete. Otherwise
        // repeated calls just return the same subject.
        if (!recordingFetcher.isFetchComplete(Collections.singletonList(cameraId))) {
            recordingFetcher.fetch(Collections.singletonList(cameraId), M2Application.getUserRightsManager());
        }
        return recordingSubjects.get(cameraId);
    }

    /**
     * Requires a non-empty list, since get(0) throws otherwise. Removes only the first item, and
     * only when its start and end times are equal.
     */
    public final void dropDuplicateHead(List<Recording> shifts) {
        final Recording firstShift = shifts.get(0);
        if (firstShift.getEndTime() == firstShift.getStartTime()) {
            shifts.remove(0);
        }
    }

    @Override
    public long countHistory(long cameraId) {
        if (recordingsByCamera.get(cameraId) != null) {
            List<Recording> shifts = recordingsByCamera.get(cameraId).getRecordings();
            // Returns the end time of the last cached recording, or 0 when none is cached.
            return shifts.isEmpty() ? 0 : shifts.get(shifts.size() - 1).getEndTime();
        }
        return 0;
    }

    @Override
    public void release() {
        // clear() keeps the composite usable and leaves the caches as they are.
        disposables.clear();
    }
}
