/*
 * Draws text in colours that cycle through a five-entry palette, moving one entry every period of
 * milliseconds and fading from the current entry toward the next. The solid, glow and faint
 * palettes are parallel arrays that share one index. paint shifts the clock by the text's hash and
 * key length, so each text runs on its own phase. It blends a colour from each palette, passes the
 * three colours to TextDrawing.drawStyledText and then widens the bounds to fit the measured text.
 * The other renderer hooks either do nothing or return false.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class ColorCycleRenderer implements Renderer {
  private HyperList list;
  /**
   * The three palettes must keep the same length, because an index taken modulo solidColors.length
   * is used on all of them.
   */
  public Color[] solidColors;
  public Color[] glowColors;
  public Color[] faintColors;
  /**
   * Length of one palette step in milliseconds; blendColor also uses it to find how far into the
   * current step the clock is.
   */
  public int period;
  
  public ColorCycleRenderer(final AppContext2 context, final HyperList list) {
    this.solidColors = new Color[] {
      new Color(170, 255, 0), 
      new Color(255, 170, 0), 
      new Color(255, 0, 170), 
      new Color(170, 0, 255), 
      new Color(0, 170, 255)
    };
    this.glowColors = new Color[] {
      new Color(130, 215, 0, 80), 
      new Color(215, 130, 0, 80), 
      new Color(215, 0, 130, 80), 
      new Color(130, 0, 215, 80), 
      new Color(0, 130, 215, 80)
    };
    this.faintColors = new Color[] {
      new Color(150, 235, 0, 20), 
      new Color(235, 150, 0, 20), 
      new Color(235, 0, 150, 20), 
      new Color(150, 0, 235, 20), 
      new Color(0, 150, 235, 20)
    };
    this.period = 5000;
    this.list = list;
  }
  
  @Override
  public void configure(final Map<String,String> props) {
  }
  
  @Override
  public boolean isBlocking() {
    return false;
  }
  
  @Override
  public boolean isDirty() {
    return false;
  }
  
  @Override
  public boolean isInteractive() {
    return false;
  }

  @Override
  public boolean paintOverlay(final Graphics g, final RenderContext context) {
    return false;
  }
  
  @Override
  public boolean paint(final Graphics g, final RenderContext context) {
    final String text = context.text;
    // The key must be no longer than the text, otherwise substring throws
    // StringIndexOutOfBoundsException.
    final String prefix = text.substring(0, context.key.length());
    long time = System.currentTimeMillis();
    // Offset by the text so that different texts cycle out of phase
    time += (long) (Math.abs(context.text.hashCode()) + 10000 * prefix.length());
    final long startTime = time;
    time /= this.period;
    // Example: a shifted time of 12345 ms gives 12345 / 5000 = 2, so index is 2 and index2 is 3;
    // at index 4, index2 wraps to 0.
    final int index = (int)(time % this.solidColors.length);
    final Color base1Solid = this.solidColors[index];
    final Color base1Glow = this.glowColors[index];
    final Color base1Faint = this.faintColors[index];
    final int index2 = (int)((time + 1L) % this.solidColors.length);
    final Color base2Solid = this.solidColors[index2];
    final Color base2Glow = this.glowColors[index2];
    final Color base2Faint = this.faintColors[index2];
    // Each blend is given the same alpha as its palette, so only red, green and blue move toward
    // the next entry.
    final Color solidColor = this.blendColor(base1Solid, base2Solid, 255, startTime);
    final Color glowColor = this.blendColor(base1Glow, base2Glow, 80, startTime);
    final Color faintColor = this.blendColor(base1Faint, base2Faint, 20, startTime);
    TextDrawing.drawStyledText(g, context, solidColor, true, 2, faintColor, 3, glowColor, 1);
    final FontMetrics fontMetrics = g.getFontMetrics();
    final int width = fontMetrics.stringWidth(text);
    // Bounds stay unchanged only when they equal the measured width exactly; any other width
    // becomes two pixels wider than the text.
    if (context.bounds.width != width) {
      context.bounds.width = width + 2;
    }
    return true;
  }
  
  private final Color blendColor(final Color base1, final Color base2, final int alpha, final long time) {
    // The step grows by 0.08 per millisecond into the period, from 0 to 399. Channels span 0–255,
    // so by about 3190 ms the colour has fully reached base2 and holds there until the index
    // advances. Example: 1000 ms in gives step 80, so red 170 heading to 255 becomes 250.
    final long delta = time % this.period;
    final double ratio = delta * 0.08;
    final int step = (int) ratio;
    final int red = this.stepToward(base1.getRed(), base2.getRed(), step);
    final int green = this.stepToward(base1.getGreen(), base2.getGreen(), step);
    final int blue = this.stepToward(base1.getBlue(), base2.getBlue(), step);
    return new Color(red, green, blue, alpha);
  }

  // Moves from "from" toward "to" by at most "step", without overshooting
  private final int stepToward(final int from, final int to, final long step) {
    // Example: from 170 toward 0 with step 80 gives max(0, 90) = 90; with step 200 it stops at 0
    // rather than overshooting to -30.
    if (to < from) {
      return (int) Math.max(to, from - step);
    }
    if (to > from) {
      return (int) Math.min(to, from + step);
    }
    return from;
  }

  @Override
  public boolean paintForeground(final Graphics g, final RenderContext context) {
    return false;
  }
  
  @Override
  public boolean paintShadow(final Graphics g, final RenderContext context) {
    return false;
  }
  
  @Override
  public boolean shouldPaint(final Graphics g, final RenderContext context) {
    return false;
  }
}
