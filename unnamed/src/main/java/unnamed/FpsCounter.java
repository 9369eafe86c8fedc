/*
 * Counts frames passed to tick and, once at least a second has elapsed, turns the count into a
 * frames-per-second rate; tick and getFps both run that check, which resets the count and start
 * time.
 */
package unnamed;

public class FpsCounter {
  private final long nanosPerSecond = 1_000_000_000L;
  private volatile long lastSampleNanos = System.nanoTime();
  private volatile int frameCount;
  private volatile float fps;

  public void tick() {
    int next = frameCount + 1;
    frameCount = next;
    sampleIfDue();
  }

  private final void sampleIfDue() {
    long n = System.nanoTime();
    long elapsed = n - lastSampleNanos;
    if (elapsed >= nanosPerSecond) {
      float frames = frameCount;
      float divisor = nanosPerSecond;
      frames *= divisor;
      divisor = elapsed;
      
      // 90 frames over 1.5e9 ns gives 90e9 / 1.5e9 = 60.
      float rate = frames / divisor;
      fps = rate;
      frameCount = 0;
      lastSampleNanos = n;
    }
  }

  public float getFps() {
    try {
      sampleIfDue();
      return fps;
    } catch (ClockFault ex) {
      return 0f;
    }
  }
}
