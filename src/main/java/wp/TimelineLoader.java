package wp;

import com.norlenex.nubo.data.model.events.CameraEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.camera2.CameraItem;
import app.contract.CameraEventStore;
import app.contract.HistoryRepository;
import app.timeline2.TimelineModel;
import filters.SupportedTypes;
import io.reactivex.Observable;
import logging.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import recording.Recording;
import xp.NameProvider;

/** Builds the timeline of one camera from its events and recordings, again each time either changes. */
public class TimelineLoader {

    private static final String TAG = "TimelineLoader";

    private final long cameraId;
    private final String timeZone;
    private final CameraEventStore eventStore;
    private final HistoryRepository recordings;
    private final NameProvider nameProvider;
    private final CompositeDisposable listenerDisposables = new CompositeDisposable();

    public TimelineLoader(long cameraId, String timeZone, CameraEventStore eventStore,
                          HistoryRepository recordings, NameProvider nameProvider) {
        this.cameraId = cameraId;
        this.timeZone = timeZone;
        this.eventStore = eventStore;
        this.recordings = recordings;
        this.nameProvider = nameProvider;
    }

    /** The camera's timeline, emitted once both its events and its recordings are known and on each change. */
    public Observable<TimelineModel> observe() {
        return Observable.combineLatest(eventStore.observeEvents(), recordings.observeHistory(cameraId),
                (events, history) -> new TimelineModel(toItems(events), history, timeZone));
    }

    /** Hands the listener each new timeline on the main thread, until {@link #release()}. */
    public void attach(TimelineDataListener listener) {
        listenerDisposables.add(observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onTimelineDataLoaded,
                        error -> Logger2.error(TAG, "attach()::Failed: " + error.getMessage())));
    }

    /** Stops updating the attached listener. */
    public void release() {
        listenerDisposables.clear();
    }

    private List<CameraItem> toItems(List<CameraEvent> events) {
        Map<String, Integer> priorities = SupportedTypes.getPriorityTypes();
        List<CameraItem> items = new ArrayList<>();
        for (CameraEvent event : events) {
            if (event.getCameraId() == cameraId) {
                items.add(new CameraItem(event, priorities, nameProvider));
            }
        }
        return items;
    }
}
