/*
 * Accumulates a count, a total and a sum of squared deviations from atomic adds, and derives mean,
 * variance and standard deviation from them on demand. Deviations are kept as longs scaled by 10,
 * so fractions below a tenth are truncated.
 */
package stats;

import java.util.concurrent.atomic.AtomicLong;

import util.Counters;

public class RunningStatistics {

  public final AtomicLong sum = new AtomicLong();

  public final AtomicLong total = new AtomicLong();

  public final AtomicLong count = new AtomicLong();

  public final AtomicLong sumOfSquares = new AtomicLong();

  public double getMean() {
    // With no values added, 0.0 / 0 gives NaN.
    return (1.0) * total.get() / count.get();
  }

  public double getStdDev() {
    return Math.sqrt(getVariance());
  }

  public long getCount() {
    return count.get();
  }

  public long getSum() {
    return sum.get();
  }

  public double getVariance() {
    long sos = sumOfSquares.get();
    long n = count.get();
    // Each stored product carries two factors of 10, so dividing by 100 restores the units; n - 1
    // gives the sample variance, and fewer than two values yield 0.0.
    return n > 1 ? (1.0) * sos / 100 / (n - 1) : 0.0;
  }

  public long getTotal() {
    return total.get();
  }

  public void reset() {
    sum.set(0L);
    total.set(0L);
    count.set(0L);
    sumOfSquares.set(0L);
  }

  public void add(long value) {
    long tot = total.addAndGet(value);
    long cnt = count.incrementAndGet();
    // The first value has no earlier mean to deviate from. Adding 2 then 4: (40 - 20/1) times
    // (40 - 60/2) = 200, variance 2.
    if (cnt > 1) {
      long sqrs =
          ((10 * value)    // deviation from the mean, scaled by 10
              - ((10 * tot) / cnt));
      // The second factor uses the mean before this value, (tot - value) / (cnt - 1), as in
      // Welford's update.
      sqrs *= (10 * value) - ((10 * (tot - value)) / (cnt - 1));
      sumOfSquares.addAndGet(sqrs);
    }
    Counters.update(sum, value);
  }
}
