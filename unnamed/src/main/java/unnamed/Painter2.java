/*
 * Renderer that fills a light grey background and draws the context text in grey at a fixed left
 * inset, leaving the overlay and foreground phases empty. Every paint and flag method returns
 * false, and configure ignores its map.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Map;

public class Painter2 implements Renderer {
  private static final Color backgroundColor;
  private static final Color textColor;
  
  static {
    Color bg = null;
    Color fg = null;
    
    try {
      bg = new Color(216, 216, 216);
      fg = new Color(128, 128, 128);
    } catch (RenderFault ex) {
    }
    
    backgroundColor = bg;
    textColor = fg;
  }

  @Override
  public void configure(Map<String, String> config) {
   
  }

  @Override
  public boolean isDirty() { return false; }

  @Override
  public boolean paintShadow(Graphics graphics, Renderer.RenderContext context) {
    graphics.setColor(backgroundColor);
    
    // Away from the top edge the fill starts one pixel below bounds.y and is one pixel shorter, so
    // the row at bounds.y is not painted.
    if (context.bounds.y == 0) {
      graphics.fillRect(0, 0, context.bounds.width, context.bounds.height);
    } else {
      graphics.fillRect(
        0,
        context.bounds.y + 1,
        context.bounds.width,
        (context.bounds.height - 1)
      );
    }
    
    return false;
  }

  @Override
  public boolean paint(Graphics graphics, Renderer.RenderContext context) {
    try {
      graphics.setColor(textColor);
      graphics.setFont(AppletUtils.getDefaultFont(true, false, 15));
      // The text starts 8 pixels from the left with context.y as its baseline.
      graphics.drawString(context.text, 8, context.y);
      
      return false;
    } catch (RenderFault ex) {
      return false;
    }
  }

  @Override
  public boolean paintOverlay(Graphics graphics, Renderer.RenderContext context) {
   return false;
  }

  @Override
  public boolean paintForeground(Graphics graphics, Renderer.RenderContext context) {
   return false;
  }
  
  @Override
  public boolean shouldPaint(Graphics graphics, Renderer.RenderContext context) { return false; }

  @Override
  public boolean isBlocking() { return false; }
  
  @Override
  public boolean isInteractive() { return false; }
}
