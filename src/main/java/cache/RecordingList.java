package cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import recording.Recording;

/** One camera's cached recordings; sort() orders them by start time, oldest first. */
public class RecordingList {

    private final List<Recording> recordings = new ArrayList<>();

    public void add(Recording recording) {
        recordings.add(recording);
    }

    public void addAll(List<Recording> list) {
        recordings.addAll(list);
    }

    public void sort() {
        Collections.sort(recordings, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
    }

    /** The live list, not a copy. */
    public List<Recording> getRecordings() {
        return recordings;
    }

    public void clear() {
        recordings.clear();
    }
}
