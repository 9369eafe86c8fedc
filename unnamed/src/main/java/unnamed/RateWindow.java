/*
 * Keeps the timestamps of recent record calls and reports how many fall within the last second;
 * stale entries are dropped on each record and each count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RateWindow {
  private final long windowNs = 1_000_000_000L;
  private final List<Long> timestamps = Collections.synchronizedList(new ArrayList<>());

  public void record() {
    long n = System.nanoTime();
    timestamps.add(n);
    purgeOlderThan(n);
  }

  private final void purgeQuietly() {
    try {
      long n = System.nanoTime();
      purgeOlderThan(n);
    } catch (InputStateException ex) {
    }
  }
  
  /**
   * Entries are appended in record order, so the scan stops at the first one newer than currentNs
   * minus one second and clears everything before it; at 2.5e9 ns an entry at 1.5e9 is dropped and
   * one at 1.6e9 kept.
   */
  private final void purgeOlderThan(long currentNs) {
    long n = currentNs;
    synchronized (timestamps) {
      int i = 0;
      while (i < timestamps.size()) {
        if (timestamps.get(i) > n - windowNs) {
          if (i > 0) {
            timestamps.subList(0, i).clear();
          }
          return;
        }
        i++;
      }
      // Reached only when every entry is stale, so the whole list is cleared.
      if (i > 0) {
        timestamps.subList(0, i).clear();
      }
    }
  }

  public int count() {
    try {
      purgeQuietly();
      return timestamps.size();
    } catch (InputStateException ex) {
      return 0;
    }
  }
}
