package unnamed;

import java.awt.Graphics;
import java.util.Map;

/**
 * Adapts a TextRenderer to the Renderer interface by forwarding each call with fields taken from
 * the context.
 */
public class OverlayDelegate
  implements Renderer
{
  public final TextRenderer renderer;
  
  public OverlayDelegate(TextRenderer renderer)
  {
    this.renderer = renderer;
  }
  
  @Override
  public boolean drawAligned(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      // context.x is passed twice, for both the fifth and the eighth parameter.
      return this.renderer.drawAlignedText(graphics, context.label, context.text, context.align, context.x, context.mode, context.bounds, context.x, context.y);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean drawAlpha(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      return this.renderer.drawAlphaText(graphics, context.text, context.label, context.x, context.y, context.bounds, context.alpha);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean drawButton(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      return this.renderer.drawButtonText(graphics, context.text, context.label, context.x, context.y, context.bounds);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public void configure(Map<String, String> options) {}
  
  @Override
  public boolean drawHover(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      return this.renderer.drawHoverText(graphics, context.text, context.label, context.x, context.y, context.bounds);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean drawShadow(Graphics graphics, Renderer.RenderContext context)
  {
    try
    {
      return this.renderer.drawShadowText(graphics, context.text, context.label, context.x, context.y, context.bounds, context.alpha);
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean isActive()
  {
    // The state queries also report false instead of propagating MissingDataException.
    try
    {
      return this.renderer.isActive();
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean isEnabled()
  {
    try
    {
      return this.renderer.isEnabled();
    }
    catch (MissingDataException ignored) {}
    return false;
  }
  
  @Override
  public boolean isVisible()
  {
    try
    {
      return this.renderer.isVisible();
    }
    catch (MissingDataException ignored) {}
    return false;
  }
}
