package searchhistory;

/** One saved search: the query text and when it was submitted (epoch ms). */
public class SearchHistoryEntry {

    private final String query;
    private final long timestamp;

    public SearchHistoryEntry(String query, long timestamp) {
        this.query = query;
        this.timestamp = timestamp;
    }

    public String getQuery() {
        return query;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
