/*
 * Keeps the most recent cap entries, each stored in a WeightedValue with weight 1.0; once full,
 * add reuses the slot at cursor, which holds the oldest entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingBuffer<E>
{
  private final int capacity;
  private int cursor;
  private List<WeightedValue<E>> entries;

  public RingBuffer(int cap)
  {
    this.cursor = 0;
    this.capacity = cap;
    this.entries = new ArrayList(this.capacity);
  }

  public void add(E entry) {
    WeightedValue in;
    if (this.entries.size() < this.capacity) {
      in = new WeightedValue();
      this.entries.add(in);
    } else {
      // buffer is full: overwrite the oldest slot
      in = this.entries.get(this.cursor);
    }

    in.addWeighted(entry, 1.0D);

    // With cap 3 the cursor runs 0, 1, 2, 0, so the fourth add reuses slot 0.
    int next = this.cursor + 1;
    this.cursor = next;
    if (next >= this.capacity)
      this.cursor = 0;
  }

  /**
   * Lists values in slot order, so after wraparound the newest entry may come first.
   */
  public List<E> values()
  {
    try {
      List res = new ArrayList();
      for (WeightedValue in : this.entries) {
        res.add(in.getValue());
      }

      return Collections.unmodifiableList(res);
    } catch (EncodingFailure ignore) {
    }
    return null;
  }
}
