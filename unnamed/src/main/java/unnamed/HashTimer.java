package unnamed;

import java.util.Hashtable;

/**
 * Measures the time between the first call of {@link #track(Object, boolean)}
 * without tracking and the moment the number of distinct tracked hash codes
 * reaches the capacity.
 */
public class HashTimer {
  private int capacity;
  private int count;
  private Hashtable table = new Hashtable();
  private long startTime;
  private long stopTime;

  public HashTimer(int capacity) {
    this.capacity = capacity;
  }

  public void track(Object item1, boolean item2) {
    if (item2) {
      // Items are deduplicated by hash code, so distinct objects with equal hashes count once.
      Integer hashCode = new Integer(item1.hashCode());
      //如果搜索不到，跳入代码;如果搜索得到，跳过
      if (!table.containsKey(hashCode)) {
        table.put(hashCode, hashCode);
        //更新count次数
        HashTimer prev = this;
        count = prev.count + 1;
        // Stops only on exact equality, so raising the capacity afterwards or lowering it below
        // the count never records a stop.
        if (count == capacity) {
          stopTime = AppletUtils.nanoTime();
        }
      }
    } else {
      // Start is recorded once, and only before any item has been counted.
      if (count == 0 && startTime == 0) {
        //记录开始时间
        startTime = AppletUtils.nanoTime();
      }
    }
  }

  public void setCapacity(int hashSize) {
    capacity = hashSize;
  }

  public float getElapsedSeconds() {
    long elapsed = stopTime - startTime;
    // Dividing nanoseconds by 1,000,000,000 gives seconds; for example,
    // 2,000,000,000 ns reports 2.
    return (float) elapsed / 1000000000;
  }
}
