/*
 * Renders a text label between a left and a right wing image, with a faint white halo behind the
 * text. paint hands off to drawWings, which builds the picture once in an offscreen ImageCache3
 * image, reuses it on later calls with the same key, and blits it to the target graphics. Any
 * exception while drawing makes paint fall back to plain text. The other Renderer hooks return
 * false, and configure ignores its options.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class AngelWings
  implements Renderer
{
  /**
   * Pixels added to the measured text width to get the image dimension, written as the literal 23
   * in drawWings.
   */
  private static final int TEXT_OFFSET = 23;
  private static final int WING_GAP = 18;
  private AnimatedImage leftWing;
  private AnimatedImage rightWing;
  private HyperList pictures;
  public final AppContext2 context;
  
  public AngelWings(AppContext2 context, HyperList pictures)
  {
    this.context = context;
    this.pictures = pictures;
    this.leftWing = context.loadImage("pics/features/angelwings/angelwing_left.png", pictures);
    this.rightWing = context.loadImage("pics/features/angelwings/angelwing_right.png", pictures);
  }
  
  @Override
  public void configure(Map<String, String> options) {}
  
  @Override
  public boolean paint(Graphics g, RenderContext context)
  {
    try
    {
      return drawWings(g, context);
    }
    catch (Exception e)
    {
      g.drawString(context.text, context.x, context.y);
    }
    return false;
  }
  
  public boolean drawWings(Graphics g, RenderContext ctx)
  {
    // Everything that changes the drawn pixels goes into the key, so a change of text, color,
    // font, hidden flag or key produces a fresh cache entry.
    StringBuilder newText = new StringBuilder().append("angel").append(ctx.text).append(ctx.tooltip).append(g.getColor()).append(ctx.color).append(ctx.hidden).append(ctx.key).append(g.getFont());
    AnimatedImage rightImg = this.rightWing;
    

    int wingHeight = rightImg.getHeight(this.pictures);
    
    // cache key: prefix, text, suffix, current color, accent color, hidden flag, label, font and wing height
    String cacheKey = newText.append(wingHeight).toString();
    

    FontMetrics metrics2 = g.getFontMetrics();
    

    int actualTextWidth = metrics2.stringWidth(ctx.text);
    // Example: text 50 px wide gives 73 here and a totalWidth of 87, and a cache image 107 px wide
    // and three times the bounds height tall.
    int imageDimension = actualTextWidth + 23;
    int totalWidth = imageDimension + 11 + 3;
    
    ImageCache3.CachedImage src = ImageCache3.get(cacheKey);
    if (src == null)
    {
      // The image is three label heights tall because drawWingText places the baseline at 1.5
      // heights down, leaving room for the wings and halo above and below.
      ImageCache3.CachedImage bffimages = ImageCache3.create(cacheKey, totalWidth + 20, ctx.bounds.height * 3);
      
      Graphics offg = bffimages.getGraphics();
      

      offg.setFont(g.getFont());
      

      offg.setColor(g.getColor());
      

      FontMetrics metrics = g.getFontMetrics();
      int textWidth = metrics.stringWidth(ctx.key);
      

      drawWingText(offg, ctx, textWidth);
      

      // Shifting up by 1.5 heights lines the image's baseline up with ctx.y. With a height of 20
      // the image is drawn 30 px above ctx.y.
      g.drawImage(bffimages.getImage(), ctx.x - 3, ctx.y - ctx.bounds.height - ctx.bounds.height / 2, this.context);
    }
    else
    {
      g.drawImage(src.getImage(), ctx.x - 3, ctx.y - ctx.bounds.height - ctx.bounds.height / 2, this.context);
    }
    // The reported width is set whether or not the cache was hit, so layout sees the same width
    // every time.
    ctx.bounds.width = totalWidth;
    return false;
  }
  
  private final void drawWingText(Graphics g, RenderContext ctx, int textWidth)
  {
    // With a bounds height of 20, zy is 20 and the text baseline centerY is 30.
    int zy = 0 + ctx.bounds.height;
    int centerY = zy + ctx.bounds.height / 2;
    Color regularColor = g.getColor();Color color = ctx.color;Color accentColor = color;
    // Both flags depend on AppletUtils.rgbSum thresholds: a dark accent (below 400) thins the halo
    // and always gets the bold outline, and a dark regular color (below 290) suppresses the
    // outline for a light accent.
    boolean bold = AppletUtils.rgbSum(accentColor) < 400;
    boolean useBackground = AppletUtils.rgbSum(regularColor) < 290;
    
    // The first key.length() characters form the head. If the key is longer than the text,
    // substring throws, and paint then draws plain text instead.
    String head = ctx.text.substring(0, ctx.key.length());
    String tail = ctx.text.substring(ctx.key.length());
    

    int x = 0 + 19;
    FontMetrics metrics2 = g.getFontMetrics();
    
    int boldWidth = metrics2.stringWidth(head);
    // the tail starts this far past the head's width, counted from 0
    int gap = 37;
    
    int shift = g.getFont().isBold() ? 2 : 3;
    

    // top of both wing images
    int wy = centerY - ctx.bounds.height / 2 - 9 + 1;
    
    int lwx = 0 - 2;
    // The right wing starts just after the head, pulled back 2 px for bold fonts and 3 px
    // otherwise.
    int rwx = 0 + x + boldWidth - shift;
    int shadowAlpha = bold ? 7 : 15;
    Color shadow = new Color(255, 255, 255, shadowAlpha);
    // Offsets run from -4 to 4 on each axis, so each string is stamped 81 times at alpha 7 or 15,
    // and the overlaps build up a soft glow.
    for (int dx = -4; dx < 5; dx++)
    {
      for (int dy = -4; dy < 5; dy++)
      {
        g.setColor(shadow);
        
        g.drawString(head, x + dx, centerY + dy);
        g.drawString(tail, 0 + boldWidth + gap + dx, centerY + dy);
      }
    }
    g.drawImage(this.leftWing.getDisplayImage(), lwx, wy, null);
    g.drawImage(this.rightWing.getDisplayImage(), rwx, wy, null);
    // This reduces to (bold or not useBackground) and not hidden.
    if (((bold) || (!bold) && (!useBackground)) && (!ctx.hidden))
    {
      g.setColor(accentColor);
      TextLabel2.drawBoldString(g, head, x, centerY, 1);
      TextLabel2.drawBoldString(g, tail, 0 + boldWidth + gap, centerY, 1);
    }
    // The plain text is drawn last in the original color, so it sits on top of the halo, the wings
    // and any outline.
    g.setColor(regularColor);
    g.drawString(head, x, centerY);
    g.drawString(tail, 0 + boldWidth + gap, centerY);
  }
  
  @Override
  public boolean isInteractive()
  {
    return false;
  }
  
  @Override
  public boolean isDirty()
  {
    return false;
  }
  
  @Override
  public boolean paintForeground(Graphics g, RenderContext context)
  {
    return false;
  }
  
  @Override
  public boolean isBlocking()
  {
    return false;
  }
  
  @Override
  public boolean paintOverlay(Graphics g, RenderContext context)
  {
    return false;
  }
  
  @Override
  public boolean shouldPaint(Graphics g, RenderContext context)
  {
    return false;
  }
  
  @Override
  public boolean paintShadow(Graphics g, RenderContext context)
  {
    return false;
  }
}
