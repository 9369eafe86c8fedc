/*
 * Draws a cloud image behind a text label during the shadow pass, the only hook here that paints,
 * and slides it in from the right the first time each key is painted. A per-key table of start
 * times keeps the animation state between paints. removeTimestamp drops an entry, so the next
 * paint of that key stores a new start time and slides again.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Map;

public class CloudLayer implements Renderer {
  private static final long NANOS_PER_MILLI = 1_000_000, NANOS_PER_SECOND = 1_000_000_000;
  private static final int CLOUD_WIDTH = 18;
  private static final int CLOUD_SPACING = 10;
  private static final int CLOUD_Y_OFFSET = 35;
  private static final String CLOUD_IMAGE_PATH = "pics/features/schneewehe/clouds.png";
  private AnimatedImage cloudImage;
  private HyperList hyperList;
  /**
   * Maps ctx.key to the nanoTime at which that key's slide began; an absent or zero value means it
   * has not started yet.
   */
  private Hashtable<String, Long> lastSeenTimes = new Hashtable<String, Long>();

  public CloudLayer(AppContext2 appContext, HyperList hyperList) {
    this.hyperList = hyperList;
    cloudImage = appContext.loadImage(CLOUD_IMAGE_PATH, hyperList);
  }

  @Override public void configure(Map<String, String> config)  {}
  @Override public boolean isDirty() { return true; }
  @Override public boolean isInteractive() { return false; }
  @Override public boolean isBlocking() { return false; }
  @Override public boolean shouldPaint(Graphics g, Renderer.RenderContext ctx) { return false; }
  @Override public boolean paintOverlay(Graphics g, Renderer.RenderContext ctx) { return false; }
  @Override public boolean paint(Graphics g, Renderer.RenderContext ctx) { return false; }
  @Override public boolean paintForeground(Graphics g, Renderer.RenderContext ctx) { return false; }
  public void removeTimestamp(String contactName) {
    try {
      lastSeenTimes.remove(contactName);
    } catch (GuardException ge) {
    }
  }

  @Override
  public boolean paintShadow(Graphics g, Renderer.RenderContext ctx) {
    // Measure the width of the label text
    FontMetrics metrics = g.getFontMetrics();
    int contactNameLength = metrics.stringWidth(ctx.text);
    // These writes change the caller's render context itself, so anything using ctx after this
    // call sees the widened bounds and shifted x.
    ctx.bounds.width = contactNameLength;
    ctx.x += CLOUD_SPACING;
    ctx.bounds.x = ctx.bounds.x + 13; // X offset of the name

    // Animation logic
    Long animStart = lastSeenTimes.get(ctx.key);

    if (animStart == null || animStart == 0)
      lastSeenTimes.put(ctx.key, animStart = AppletUtils.nanoTime());

    long millisNow = AppletUtils.nanoTime();
    long MSG_ANIM_DURATION = 5000;
    int x;

    // The cloud slides in over the first five seconds, then stays in place
    if (millisNow - animStart < MSG_ANIM_DURATION * NANOS_PER_MILLI) {
      float animationProgress = CachedImage.fractionSince(animStart, 5000.0);
      x = (int) ((ctx.x - CLOUD_WIDTH) +
          (1 - animationProgress) * 150f);
    } else
      x = ctx.x - CLOUD_WIDTH;

    g.drawImage(cloudImage.getImage(), x, ctx.y-CLOUD_Y_OFFSET, hyperList);
    return true;
  }
}
