package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

public class GraphicsUtil
{
  /**
   * Cleared by the first Throwable from any GraphicsUtil2 call; once false, every native-backed
   * helper below becomes a no-op or returns its fallback for the rest of the run.
   */
  public static boolean nativeGraphicsEnabled = true;
  
  public static boolean lookAndFeelEnabled = true;
  
  public static boolean textAntialiasEnabled = false;

  public static boolean hintsEnabled = true;

  public static final int CORNER_TOP_LEFT = 1;
  public static final int CORNER_TOP_RIGHT = 2;
  public static final int CORNER_BOTTOM_LEFT = 4;
  public static final int CORNER_BOTTOM_RIGHT = 8;
  public static final int CORNER_ALL = CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;
  
  /**
   * Read once at class load from the "useDoubleBuffers" parameter, defaulting to true when it is
   * absent.
   */
  public static boolean doubleBuffers = 
    AppContext2.getBooleanParam("useDoubleBuffers", true);
  
  public static void setAlpha(final Graphics g, float value) {
      if (nativeGraphicsEnabled)
        try {
          // Clamps to 0..1 before the call, so -0.2 becomes 0 and 1.7 becomes 1.
          GraphicsUtil2.setAlpha(g, value < 0 ? 0 : Math.min(value, 1));
        } catch (final Throwable e) {
          nativeGraphicsEnabled = false;
          e.printStackTrace();
        }

  }
  
  public static void setAntialiasing(final Graphics g, boolean en)
  {
    if (nativeGraphicsEnabled)
      try {
        GraphicsUtil2.setAntialiasing(g, en);
      } catch (final Throwable e) {
        nativeGraphicsEnabled = false;
        e.printStackTrace();
      }
  }
  
  public static boolean isAntialiasing(final Graphics g)
  {
    if (nativeGraphicsEnabled)
      try {
        return GraphicsUtil2.isAntialiasing(g);
      } catch (final Throwable e) {
          nativeGraphicsEnabled = false;
          e.printStackTrace();
      }
    return false;
  }
  
  public static void setTextAntialiasing(final Graphics g, boolean en)
  {
    if (nativeGraphicsEnabled)
      try {
        // Text antialiasing goes through the GASP variant; setTextHinting below uses the plain
        // text-antialiasing call instead.
        GraphicsUtil2.setTextAntialiasingGasp(g, en);
      } catch (final Throwable e) {
          nativeGraphicsEnabled = false;
          e.printStackTrace();
      }
  }
  
  public static void setTextHinting(final Graphics g, boolean en)
  {
    if (nativeGraphicsEnabled)
      try {
        GraphicsUtil2.setTextAntialiasing(g, en);
      } catch (final Throwable e) {
          nativeGraphicsEnabled = false;
          e.printStackTrace();
      }
  }
  
  public static Point getOrigin(final Graphics g) {
      if (nativeGraphicsEnabled) {
        try {
        return GraphicsUtil2.getTranslation(g);
          } catch (final Throwable e) {
            nativeGraphicsEnabled = false;
            e.printStackTrace();
          }
      }
    // Fallback when native graphics are off or failed: callers see no translation.
    return new Point(0, 0);
  }
  
  public static float getScale(Graphics g) {
    if (nativeGraphicsEnabled) {
      try {
        // A failure here returns 1, the neutral scale, the same as when native graphics are
        // disabled.
        return GraphicsUtil2.getAlpha(g);
      } catch (final Throwable e) {
        nativeGraphicsEnabled = false;
        e.printStackTrace();
      }
      return 1;
    } else {
      return 1;
    }
  }
  
  public static void scale(final Graphics g, final float x, final float y) {
      if (nativeGraphicsEnabled)
      try {
          GraphicsUtil2.scale(g, x, y);
      } catch (final Throwable e) {
        nativeGraphicsEnabled = false;
        e.printStackTrace();
      }
  }
  
  public static void installLookAndFeel() {
    try {
    // Changing the look and feel is done on the event dispatch thread; a failure disables further
    // attempts through lookAndFeelEnabled.
    AppletUtils.runOnEdt(new Runnable() {
      public void run() {
        if (lookAndFeelEnabled) {
          try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
          } catch (final Throwable e) {
            lookAndFeelEnabled = false;
            e.printStackTrace();
          }
        }
      }
    });
    } catch (final SmileyUpdateException e) {
    }
  }
  
  public static void setAdvancedRendering(final Graphics g, boolean v) {
      // Skipped on a legacy JVM; unlike the helpers above this call is not guarded by
      // nativeGraphicsEnabled or a catch.
      if (!AppletUtils.legacyJvm)
      GraphicsUtil2.setInterpolationQuality(g, v);
  }
  
  /**
   * Paints an outlined string, horizontally centered on x by default, and splits it into lines at "#" characters
   * @param g2 The graphics object to render
   * @param alpha The opacity of the text
   * @param text The text to render, containing "#" characters for line changes
   * @param x The x of the anchor point
   * @param y The y where the string is to be painted
   * @param outline Border size in pixels
   * @param size Font size
   * @param bold If the text should be rendered in bold
   * @param underline Whether it should be underlined or not. 
   * @param ftcolor The fill color
   * @param linecolor The outline color, or null for black or white depending on the fill color's brightness
   */
  public static Rectangle drawOutlinedText(final Graphics2D g2, final float alpha,
      String text, final int x, final int y, final int outline, final int size, final boolean bold,
      final boolean underline, Color ftcolor, Color linecolor)
  {
    // Sum of 384 or more is a light fill, so it gets a black outline; darker fills get white.
    if (linecolor == null) linecolor = 
      (AppletUtils.rgbSum(ftcolor) >= (3 * 128) ? Color.black : Color.white);
    // In first iteration, we draw the outline
    drawOutlinedTextLines(g2, alpha, text, x, y, outline, size, bold, underline, ftcolor, linecolor, true);
    // Another iteration to draw the fill text
    return drawOutlinedTextLines(g2, alpha, text, x, y, outline, size, bold, underline, ftcolor, linecolor, false);
  }
  
  private static Rectangle drawOutlinedTextLines(final Graphics2D g2, final float alpha,
      String text, final int x, int y, final int outline, final int size, final boolean bold,
      final boolean underline, final Color ftcolor, final Color linecolor, final boolean outlineOnly)
  {
    float f_x_shift = 1.5f; // base divisor of the alpha used for the outline passes
    g2.setFont(AppletUtils.getDefaultFont(bold, false, size));
    // Limit -1 keeps empty pieces, so "a##b" yields three lines including an empty middle one.
    final String[] lines = text.split("#", -1);
    if (lines.length > 1)
    {
      final Rectangle bnd = new Rectangle();
      // several lines: draw each one below the previous, vertically centered on y
      final FontMetrics metrics = g2.getFontMetrics();
      final int inc = metrics.getHeight();
      // Centres the block on y: with 3 lines of height 20 the first baseline is y - 20.
      int line_y = y - (inc * (lines.length - 1) / 2);
      bnd.x = x;
      bnd.y = line_y;
      bnd.height = inc * lines.length;
      for (final String s : lines)
      {
        final Rectangle line = drawOutlinedTextLines(g2, alpha, s, x, line_y, outline, size, bold, underline, ftcolor, linecolor, outlineOnly);
        bnd.width = Math.max(bnd.width, line.width);
        // Left edge tracks the leftmost line, since right- or centre-aligned lines start left of
        // x.
        bnd.x = Math.min(bnd.x, line.x);
        line_y += inc;
      }
      return bnd;
    }
    // Take alignment in first characters, ie:
    // Left aligned : "L:hello"
    // Center aligned : "C:hello" or "hello"
    // Right aligned : any other letter, e.g. "R:hello"
    String align = "C";
    // Only a single-character prefix counts, so "AB:x" is drawn as is with centre alignment.
    if (text.matches(".:.*"))
    {
      final String[] a = text.split(":", 2);
      align = a[0].toUpperCase();
      text = text.split(":", 2)[1];
    }
    // Get string dimensions
    final FontMetrics metrics = g2.getFontMetrics();
    final int w = metrics.stringWidth(text);
    // Calculate x position based on alignment
    final int left_x = ("L".equals(align)) ? x : (("C".equals(align)) ? (x - (w / 2)) : (x - w));
    // Draw the underline
    if (underline)
    {
      final int line_y_shift = bold ? 1 : 1;
      final float line_stroke_width = bold ? 1 : 1;
      if (outlineOnly)
      {
        // Outline underline is widened by outline on both sides so it surrounds the fill
        // underline.
        g2.setStroke(new BasicStroke(line_stroke_width + outline + outline));
        g2.setColor(linecolor);
      } else {
        g2.setStroke(new BasicStroke(line_stroke_width));
        g2.setColor(ftcolor);
      }
      g2.drawLine(left_x, y + line_y_shift, left_x + w - 2, y + line_y_shift);
    }
    if (outlineOnly)
    {
        g2.setColor(linecolor);
        for (int dx = -outline; dx <= outline; dx++) {
          for (int dy = -outline; dy <= outline; dy++) {
            // Skips the centre offset, which the fill pass covers.
            if ((dx | dy) != 0)
              {
                // Cubing alpha and dividing by 1.5 plus |dx|*|dy| fades diagonals: alpha 1 gives
                // 0.67 on the axes and 0.4 at (1,1).
                setAlpha(g2, alpha * alpha * alpha / (f_x_shift + Math.abs(dx) * Math.abs(dy)));
                g2.drawString(text, left_x + dx, y + dy);
              }
          }
        }
    } else {
      // fill pass
      setAlpha(g2, alpha);
      g2.setColor(ftcolor);
      g2.drawString(text, left_x, y);
    }
    // Width is the rendered width and height one font line; y is the baseline, not the top.
    return new Rectangle(left_x, y, w, g2.getFontMetrics().getHeight());
  }

  /**
   * Scale an image to desired dimensions
   */
  public static BufferedImage scaleImage(final BufferedImage image, final int width, final int height)
  {
    final double imgwidth = image.getWidth();
    final double imgheight = image.getHeight();
    // Independent x and y factors, so aspect ratio is not kept: 100x50 to 200x200 scales by 2 and
    // 4.
    final double xscale = 1f * width / imgwidth;
    final double yscale = 1f * height / imgheight;
    final AffineTransform at = AffineTransform.getScaleInstance(xscale, yscale);
    final AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
    // Output keeps the source image type; a source of type TYPE_CUSTOM cannot be passed to this
    // constructor.
    final BufferedImage res = new BufferedImage(width, height, image.getType()); 
    return op.filter(image, res);
  }
  
  /**
   * Draws a rectangle with rounded corners and optional outline, all bits are optional
   * (no background = no filling; no outline color = no outline)
   */
  public static void drawRoundedBox(final Graphics g, final Color b, final Color o, final int x, final int y, final int w,
      final int h, final int bevel)
  {
    paintRoundedBox(g, b, o, x, y, w, h, bevel, CORNER_ALL);
  }
  
  /**
   * Draws a rectangle with rounded corners and optional outline, all bits are optional (no background = no
   * filling; no outline color = no outline) Allows to disable rounded corners selecting a corner or
   * combination of corners to be rounded, using CORNER_XXXXX constants.
   */
  public static void paintRoundedBox(final Graphics g, final Color b, final Color o, int x, int y, int w,
      int h, int arc, final int bevelSelector)
  {
    // An outline identical to the fill colour is treated as no outline.
    final boolean package__outline = o != null && !o.equals(b);
    // Rounds an odd arc up to even so bvl is exactly half of it: arc 5 becomes 6, bvl 3.
    final int arcn = arc + arc % 2;
    arc = arcn;
    final int bvl = arc / 2;
    // Fill is shrunk one pixel in from the top-left so the outline drawn later is not covered.
    if (package__outline) // decrement x, y and dimensions for outline drawing
    {
      x++;
      y++;
      w--;
      h--;
    }
    // Converts width and height to the coordinate of the last pixel, matching drawArc/drawLine
    // which cover w+1 pixels.
    w--;
    h--;
    if (b != null) // fill
    {
      g.setColor(b);
      // Unselected corners are filled square with a bvl-sized block instead of a quarter circle.
      if ((bevelSelector & CORNER_TOP_LEFT) > 0)
        g.fillArc(x, y, arc, arc, 90, 90);
      else
        g.fillRect(x, y, bvl, bvl);
      if ((bevelSelector & CORNER_TOP_RIGHT) > 0)
        g.fillArc(x + w - arc, y, arc, arc, 0, 90);
      else
        g.fillRect(x + w - bvl, y, bvl, bvl);
      if ((bevelSelector & CORNER_BOTTOM_RIGHT) > 0)
        g.fillArc(x + w - arc, y + h - arc, arc, arc, 270, 90);
      else
        g.fillRect(x + w - bvl, y + h - bvl, bvl, bvl);
      if ((bevelSelector & CORNER_BOTTOM_LEFT) > 0)
        g.fillArc(x, y + h - arc, arc, arc, 180, 90);
      else
        g.fillRect(x, y + h - bvl, bvl, bvl);
      g.fillRect(x + bvl, y, w - arc, bvl);
      g.fillRect(x + bvl, y + h - bvl, w - arc, bvl);
      g.fillRect(x, y + bvl, bvl, h - arc);
      g.fillRect(x + w - bvl, y + bvl, bvl, h - arc);
      // Four edge strips plus the centre complete the fill between the corner pieces.
      g.fillRect(x + bvl, y + bvl, w - arc, h - arc);
    }
    if (package__outline) // revert outline changes
    {
      x--;
      y--;
      w++;
      h++;
    }
    if (package__outline) // outline
    {
      g.setColor(o);
      if ((bevelSelector & CORNER_TOP_LEFT) > 0)
        g.drawArc(x, y, arc, arc, 90, 90);
      else
      {
        g.drawLine(x, y, x + bvl, y);
        g.drawLine(x, y, x, y + bvl);
      }
      if ((bevelSelector & CORNER_TOP_RIGHT) > 0)
        g.drawArc(x + w - arc, y, arc, arc, 0, 90);
      else
      {
        g.drawLine(x + w - bvl, y, x + w, y);
        g.drawLine(x + w, y, x + w, y + bvl);
      }
      if ((bevelSelector & CORNER_BOTTOM_RIGHT) > 0)
        g.drawArc(x + w - arc, y + h - arc, arc, arc, 270, 90);
      else
      {
        g.drawLine(x + w - bvl, y + h, x + w, y + h);
        g.drawLine(x + w, y + h - bvl, x + w, y + h);
      }
      if ((bevelSelector & CORNER_BOTTOM_LEFT) > 0)
        g.drawArc(x, y + h - arc, arc, arc, 180, 90);
      else
      {
        g.drawLine(x, y + h, x + bvl, y + h);
        g.drawLine(x, y + h - bvl, x, y + h);
      }
      g.drawLine(x + bvl, y, x + w - bvl, y);
      g.drawLine(x + w, y + bvl, x + w, y + h - bvl);
      g.drawLine(x + bvl, y + h, x + w - bvl, y + h);
      g.drawLine(x, y + bvl, x, y + h - bvl);
    }
  }
  
  public static void drawRoundedBoxSafely(final Graphics g, final Color b, final Color o, final int x,
    final int y, final int w, final int h, final int bevel)
  {
    paintRoundedBoxSafely(g, b, o, x, y, w, h, bevel, CORNER_ALL);
  }

  
  /**
   * Draws a rectangle with rounded corners, enabling their
   * antialiasing if necessary. If antialiasing is already
   * enabled, does nothing extra;
   */
  public static void paintRoundedBoxSafely(final Graphics g, final Color b, final Color o, final int x, final int y,
      final int w, final int h, final int bevel, final int bevel_sel)
  {
    // Restores the caller's antialiasing state afterwards; if the helper throws, it is left on.
    final boolean aa = isAntialiasing(g);
    if (!aa) setAntialiasing(g, true);
    paintRoundedBox(g, b, o, x, y, w, h, bevel, bevel_sel);
    setAntialiasing(g, aa);
  }

  public static void setRenderHints(final Graphics g, boolean on) {
    setAntialiasing(g, on);
  }

  public static Rectangle drawText(final Graphics2D g2, final float alpha, String text, final int x, final int y,
      final int outline, final int size, final boolean bold, final boolean underline, Color ftcolor, Color linecolor) {
    return drawOutlinedText(g2, alpha, text, x, y, outline, size, bold, underline, ftcolor, linecolor);
  }
}
