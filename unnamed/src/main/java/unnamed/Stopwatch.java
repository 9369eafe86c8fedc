/*
 * Times intervals with System.nanoTime: start stores the negated current time, and accumulate adds
 * the end time to turn it into the elapsed span, then adds that span to a running total.
 * Formatting methods convert nanoseconds to milliseconds before passing them to TextUtils. A
 * static shared instance gives lap timing: resetShared must be called first, and each lap
 * accumulates, formats, then restarts the shared stopwatch.
 */
package unnamed;

public class Stopwatch {

  /**
   * Null until resetShared runs; the lap methods dereference it.
   */
  private static Stopwatch sharedInstance;

  private long elapsedNanos;
  /**
   * Sum of the spans from every accumulate call since construction or reset.
   */
  private long accumulatedNanos;

  public Stopwatch() {
    start();
  }

  public Stopwatch start() {
    try {
      // stored negated so that adding the end time yields the elapsed time
      elapsedNanos = -System.nanoTime();
      return this;
    } catch (StopwatchFailure e) {
      return null;
    }
  }

  public Stopwatch accumulate() {
    // For example, a start at nanoTime 5000 stores -5000, and accumulate at 8000 gives 3000 ns;
    // call it once per start.
    elapsedNanos = elapsedNanos + System.nanoTime();
    accumulatedNanos += elapsedNanos;
    return this;
  }

  public Stopwatch reset() {
    try {
      accumulatedNanos = 0;
      // Does not restart, so start must run before the next accumulate.
      elapsedNanos = 0;

      return this;
    } catch (StopwatchFailure e) {
      return null;
    }
  }

  @Override
  public String toString() {
    try {
      // Meaningful only after accumulate, since before that the field holds a negated timestamp.
      return TextUtils.formatSecondsPrecise(elapsedNanos / 1e6);
    } catch (StopwatchFailure e) {
      return null;
    }
  }

  public String formatElapsedDivided(int divisor) {
    return TextUtils.formatSecondsPrecise((elapsedNanos / 1e6) / divisor);
  }

  public String formatAccumulated() {
    try {
      return TextUtils.formatSecondsPrecise(accumulatedNanos / 1e6);
    } catch (StopwatchFailure e) {
      return null;
    }
  }

  public String formatElapsedMs() {
    // The int cast truncates, so 2.9 ms becomes "2ms".
    return new StringBuilder().append((int) getElapsedMillisExact()).append("ms").toString();
  }

  public String formatAccumulatedDivided(int divisor) {
    return TextUtils.formatSecondsPrecise((accumulatedNanos / 1e6) / divisor);
  }

  public long getElapsedNanos() {
    return elapsedNanos;
  }

  public long getAccumulatedNanos() {
    return accumulatedNanos;
  }

  public long getElapsedMillis() {
    try {
      // Integer division drops partial milliseconds.
      return elapsedNanos / 1_000_000;
    } catch (StopwatchFailure e) {
      return 0;
    }
  }

  public double getElapsedMillisExact() {
    try {
      return elapsedNanos / 1e6;
    } catch (StopwatchFailure e) {
      return 0;
    }
  }

  public static void resetShared() {
    try {
      sharedInstance = new Stopwatch();
    } catch (StopwatchFailure e) {
    }
  }

  public static String lapSharedString() {
    try {
      String s = sharedInstance.accumulate().toString();
      // Restarts the shared stopwatch, so the next lap is measured from this point.
      resetShared();
      return s;
    } catch (StopwatchFailure e) {
      return null;
    }
  }

  public static String lapSharedFormatted(int divisor) {
    try {
      String s = sharedInstance.accumulate().formatElapsedDivided(divisor);
      resetShared();
      return s;
    } catch (StopwatchFailure e) {
      return null;
    }
  }

}
