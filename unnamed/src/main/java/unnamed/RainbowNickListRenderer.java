/*
 * Draws a background image at each list item's position with the item text to its right, then
 * moves the shared render context past that offset. configure does nothing, and every other
 * Renderer hook returns false.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.util.Map;

public class RainbowNickListRenderer implements Renderer
{
  private AnimatedImage backgroundImage;
  private HyperList list;
  /**
   * Static, so one value is shared by all instances.
   */
  private static int textXOffset = 28;
  private static int imageYOffset = -15;
  
  public RainbowNickListRenderer(final AppContext2 applet, final HyperList c)
  {
    this.list = c;
    backgroundImage = applet.loadImage("pics/features/rainbow/rainbow_nicklist2.png", c);
  }
  
  @Override
  public void configure(final Map<String, String> properties) {
  }
  
  @Override
  public boolean paint(final Graphics g, final RenderContext c)
  {
    // The drawImage y coordinate is the image's top edge while the drawString y below is the text
    // baseline, so the -15 offset lifts the image above the baseline; the list serves as the image
    // observer.
    g.drawImage(backgroundImage.getDisplayImage(), c.x, c.y + imageYOffset, this.list);
    
    g.drawString(c.text, this.textXOffset + c.x, c.y);
    // shift the item's position and bounds past the image
    c.x += textXOffset;
    c.bounds.width += textXOffset;
    return false;
  }

  @Override
  public boolean paintShadow(final Graphics g, final RenderContext c) {
    return false;
  }

  
  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean paintOverlay(Graphics g, RenderContext c) {
    return false;
  }

  @Override
  public boolean shouldPaint(Graphics g, RenderContext c) {
    return false;
  }

  @Override
  public boolean isBlocking() {
    return false;
  }

  @Override
  public boolean isInteractive() {
    return false;
  }

  @Override
  public boolean paintForeground(Graphics g, RenderContext c) {
    return false;
  }
  
  
  
}
