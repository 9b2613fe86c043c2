/*
 * Recording history per device: a live Observable list, a synchronous count, single appends and
 * bulk saves, all keyed by device id.
 */
package app.contract;

import recording.Recording;
import io.reactivex.Observable;

import java.util.List;

public interface HistoryRepository extends Lifecycle {
    Observable<List<Recording>> observeHistory(long deviceId);

    long countHistory(long id);

    void addHistory(Recording event);

    void saveHistory(long deviceId, List<Recording> events);
}
