/*
 * Adapts a TextRenderer to the Renderer interface by unpacking each RenderContext into the
 * matching TextRenderer draw call and returning that call's boolean result. The three state
 * queries forward to TextRenderer flags in the same way. Any forwarded call that throws
 * MissingDataException yields false instead of propagating. The wrapped renderer, fixed at
 * construction, is the only state.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Map;

public class OverlayDelegate
  implements Renderer
{
  public final TextRenderer renderer;
  
  public OverlayDelegate(TextRenderer renderer)
  {
    this.renderer = renderer;
  }
  
  @Override
  public boolean paint(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      // The context's x value is supplied twice: once right after the alignment argument and again
      // as the drawing position beside y.
      return this.renderer.drawAlignedText(graphics, context.key, context.text, context.align, context.x, context.mode, context.bounds, context.x, context.y);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean paintForeground(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      return this.renderer.drawAlphaText(graphics, context.text, context.key, context.x, context.y, context.bounds, context.alpha);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean paintOverlay(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      return this.renderer.drawButtonText(graphics, context.text, context.key, context.x, context.y, context.bounds);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public void configure(Map<String, String> options) {}
  
  @Override
  public boolean shouldPaint(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      // shouldPaint is answered by whatever drawHoverText returns.
      return this.renderer.drawHoverText(graphics, context.text, context.key, context.x, context.y, context.bounds);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean paintShadow(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      return this.renderer.drawShadowText(graphics, context.text, context.key, context.x, context.y, context.bounds, context.alpha);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  /**
   * isBlocking, isInteractive and isDirty report isActive, isEnabled and isVisible respectively.
   */
  @Override
  public boolean isBlocking()
  {
    try
    {
      return this.renderer.isActive();
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean isInteractive()
  {
    try
    {
      return this.renderer.isEnabled();
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean isDirty()
  {
    try
    {
      return this.renderer.isVisible();
    }
    catch (MissingDataException ignored) {}
    return false;
  }
}
