/*
 * Tracks a level moved up and down by atomic deltas and a running total of only the increases;
 * each change also passes the new level to Counters.update with the snapshot field.
 */
package stats;

import java.util.concurrent.atomic.AtomicLong;

import util.Counters;

public class ConcurrencyCounter {

  public final AtomicLong snapshot = new AtomicLong();

  public final AtomicLong level = new AtomicLong();

  public final AtomicLong upTotal = new AtomicLong();

  public void add(long diff) {
    long number = level.addAndGet(diff);
    // Negative deltas, as from release or subtract, leave upTotal unchanged.
    if (diff > 0) upTotal.addAndGet(diff);
    Counters.update(snapshot, number);
  }

  public void release() {
    add(-1L);
  }

  public long getLevel() {
    return level.get();
  }

  public long getSnapshot() {
    return snapshot.get();
  }

  public long getUpTotal() {
    return upTotal.get();
  }

  public void acquire() {
    add(1L);
  }

  public void reset() {
    resetTo(0L);
  }

  public void resetTo(long resetTo) {
    snapshot.set(resetTo);
    level.set(resetTo);
    // upTotal restarts at zero even when level and snapshot are set to another value.
    upTotal.set(0L);
  }

  public void subtract(long diff) {
    add(-diff);
  }
}
