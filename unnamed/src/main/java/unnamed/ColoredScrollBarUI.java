/*
 * Scroll bar look whose track is painted as one flat fill of the scroll bar component's background
 * colour across the whole track rectangle.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class ColoredScrollBarUI
  extends BasicScrollBarUI
{
  @Override
  public void paintTrack(Graphics graphics, JComponent component, Rectangle trackBounds)
  {
    try
    {
      graphics.setColor(component.getBackground());
      ((Graphics2D)graphics).fill(trackBounds);
    }
    catch (SaveError ignored) {}
  }
}
