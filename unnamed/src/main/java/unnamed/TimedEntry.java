/*
 * Implements Stats over three fixed values and one settable progress figure that starts at 0.
 */
package unnamed;

public class TimedEntry
implements Stats {
  private final long createdAt;
  private final int priority;
  public final String label;
  private float progress = 0F;

  public TimedEntry(long createdAt, int priority, String label) {
    this.createdAt = createdAt;
    this.priority = priority;
    this.label = label;
  }

  @Override
  public long getDuration() {
    // Returns the stored createdAt value unchanged, not a time elapsed since it.
    return createdAt;
  }

  @Override
  public int getCount() {
    // Reports the priority given at construction as the count.
    return priority;
  }

  @Override
  public float getRatio() {
    return progress;
  }

  public void setProgress(float progress) {
    try {
      this.progress = progress;
    } catch (EditorException ex) {
    }
  }
}
