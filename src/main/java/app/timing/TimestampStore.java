/*
 * Gets and sets a last-updated timestamp; sets a label and count.
 */
package app.timing;

public interface TimestampStore {
    long getLastUpdated();
    void setLastUpdated(long timestamp);
    void setLabel(String label);
    void setCount(long count);
}
