/*
 * Draws a circular progress ring in stages: a white disc, a full grey track, then a coloured arc
 * that sweeps clockwise from the top in proportion to progress. The centre then shows one of four
 * things: a percent icon, a check icon, a dot, or text. The three icons are built lazily in
 * setParent once a canvas is given, and paint uses percentIcon without a null check, so a canvas
 * must be attached before a "%" label is painted. Static evaluators expose progress, baseScale and
 * scale for tweening through the static read/write accessors; scale is the alpha for the icons and
 * baseScale the alpha for the text.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

/**
 * a circular progress indicator showing a percentage, an icon or a dot in its center.
 */



public class ProgressPie extends BaseComponent
{
  /**
   * Fraction of the ring to fill; 1.0 is a full circle and 0.5 sweeps 180 degrees.
   */
  private float progress = 0.0f;
  private String label = null;
  private boolean pieMode = false;
  /**
   * Used for the progress arc, and because the graphics colour is not reset afterwards, also for
   * the pie-mode dot and the percentage text.
   */
  private Color color = new Color (255, 141, 7, 255);
  private boolean checked = false;

    private HoverImage percentIcon;
    private HoverImage checkIcon;
    private HoverImage checkSmallIcon;

  /**
   * Both default to 1, meaning fully opaque when used as alpha.
   */
  private float scale = 1.0f;
  private float baseScale = 1.0f;

  // =============== statics

  static {
      // Each evaluator bridges a tween to the static accessors; getValue yields null and setValue
      // does nothing when a PropertyException is thrown.
      PROGRESS =
          new AbstractStateListener ()
          {
            @Override
            public Double getValue (GraphicsContext gc, Sprite sprite)
            {
              try { return (double) readProgress ((ProgressPie) sprite); }
              catch (PropertyException ex) { return null; }
            }
            @Override
            public void setValue (Double val, GraphicsContext gc, Sprite sprite)
            {
              try { writeProgress ((ProgressPie) sprite, (float) val.doubleValue ()); }
              catch (PropertyException ex) {}
            }
          };
      BASE_SCALE =
          new AbstractStateListener ()
          {
            @Override
            public Double getValue (GraphicsContext gc, Sprite sprite)
            {
              try { return (double) readBaseScale ((ProgressPie) sprite); }
              catch (PropertyException ex) { return null; }
            }
            @Override
            public void setValue (Double val, GraphicsContext gc, Sprite sprite)
            {
              try { writeBaseScale ((ProgressPie) sprite, (float) val.doubleValue ()); }
              catch (PropertyException ex) {}
            }
          };
      SCALE =
          new AbstractStateListener ()
          {
            @Override
            public Double getValue (GraphicsContext gc, Sprite sprite)
            {
              try { return (double) readScale ((ProgressPie) sprite); }
              catch (PropertyException ex) { return null; }
            }
            @Override
            public void setValue (Double val, GraphicsContext gc, Sprite sprite)
            {
              try { writeScale ((ProgressPie) sprite, (float) val.doubleValue ()); }
              catch (PropertyException ex) {}
            }
          };
  }

  /**
   * the various tweenable properties (and listeners)...
   */

  public final static Effect.Evaluator PROGRESS;
  public final static Effect.Evaluator BASE_SCALE;
  public final static Effect.Evaluator SCALE;

  // ================= constructors

  /**
   * constructs a new progress pie.
   */

  public ProgressPie (final String name)
  {
    super (0, name);
    setClipsChildren (false);
  }

  /**
   * paints this sprite.
   */

  @Override
  public void paint (GraphicsContext gc)
  {
    Graphics2D g = gc.getGraphics ();
    GraphicsUtil.setAntialiasing (g, true);

    int w = getWidgetWidth ();
    int h = getWidgetHeight ();

    // Ring thickness is about 13.6% of the height, never below 1px; for example h = 44 gives a
    // stroke of 6.0.
    final float strokeWidth = Math.max (1.0f, h * 0.136363f);
    BasicStroke stroke = new BasicStroke (strokeWidth);

    g.setColor (Color.white);
    // w - 10 + 12 is w + 2, so starting at -1 the white disc covers the bounds plus one pixel on
    // each side.
    g.fillArc (-1, -1, w - 10 + 12, h - 10 + 12, 0, 360);
    g.drawArc (-1, -1, w - 10 + 12, h - 10 + 12, 0, 360);

    // The track is inset 5px on each side so the stroke, centred on the arc path, stays inside the
    // disc.
    Arc2D.Double arc = new Arc2D.Double (5, 5, w - 10, h - 10, 0.0, 360.0, Arc2D.OPEN);
    g.setColor (new Color (217, 217, 217));
    g.fill (stroke.createStrokedShape (arc));
    g.setColor (color);
    // Starts at 90 degrees (the top), and the negative extent runs clockwise; progress 0.25 gives
    // -90 and ends at three o'clock.
    arc = new Arc2D.Double (5, 5, w - 10, h - 10, 90.0f, -(360.0f * progress), Arc2D.OPEN);
    g.fill (stroke.createStrokedShape (arc));

    HoverImage icon = null;

    // Icons are only chosen in pie mode, where a checked pie with a small icon loaded takes
    // precedence over the large check; outside pie mode icon stays null.
    if (pieMode && checked && checkSmallIcon != null) {
      icon = checkSmallIcon;
    }
    else if (pieMode && checkIcon != null) {
      icon = checkIcon;
    }

     // A "%" label is checked first, so it replaces icons, dot and text even in pie mode; the icon
     // is 30% of the size, centred, then nudged 0.9px right and down.
     if ("%".equals(label)) {
         float iconWidth = w * 0.3f;
         float iconHeight = h * 0.3f;
         percentIcon.setWidth((int) iconWidth);
         percentIcon.setHeight((int) iconHeight);
         float x = 0.90000004f + (w - iconWidth) / 2.0f;
         float y = 0.90000004f + (h - iconHeight) / 2.0f;
         gc.pushState();
         gc.translateDoubles(x, y);
         gc.setAlpha(scale);
         percentIcon.render(gc);
         gc.popState();
     }
     else if (icon != null) {
        // MED_RADIUS evaluates to 0, so the large check sits at the top edge while the small one
        // drops by 3% of the height; with w = h = 44 the icon is 36x36 and the small check is
        // placed at (10.12, 1.32).
        final float MED_RADIUS = 0.0f * 0.5f;
        final float XS_RADIUS = 0.03f;
        float radius = (icon == checkIcon) ? MED_RADIUS : XS_RADIUS;
        float ratio = 0.83f;

        icon.setWidth((int) (w * ratio));
        icon.setHeight((int) (h * ratio));
        gc.pushState ();
        gc.translateDoubles (w * 0.23f,
                                        h * radius);
        gc.setAlpha (scale);
        gc.applyAlpha ();

        icon.render (gc);
        gc.popState ();
    }
    else if (pieMode) {
      // A 9x9 dot centred on the component, in the arc colour.
      g.fillArc (w / 2 - 4, h / 2 - 4, 9, 9, 0, 360);
    }
    else {
      gc.pushState ();
      gc.setAlpha (baseScale);
      gc.applyAlpha ();

      // Text is the label if set, otherwise the rounded percentage; progress 0.456 rounds to 46
      // and shows "46%".
      int percent = Math.round (progress * 100);
      String pstr = (label != null) ? label : String.valueOf (percent) + "%";

      // The font size is about 27% of the height, 2 smaller for strings longer than two
      // characters, and never below 7; with h = 44 and "46%" this is round(12.0 - 2) = 10.
      int fontSize = Math.max (Math.round (h * 0.272727f - (pstr.length () > 2 ? 2 : 0)), 7);
      g.setFont (AppletUtils.getDefaultFont (true, false, fontSize));

      FontMetrics fm = g.getFontMetrics ();
      int tw = fm.stringWidth (pstr);

      // Only two-character strings are shifted 2px right; ty centres the ascent part of the line
      // on the middle, then raises it one pixel.
      int tx = (w - tw) / 2 + (pstr.length () <= 2 && pstr.length () != 1 ? 2 : 0);
      int ty = (h / 2) + ((fm.getHeight () - fm.getDescent ()) / 2) - 1;

      g.drawString (pstr, tx, ty);

      gc.popState ();
    }
  }

  /**
   * sets the canvas this sprite belongs to.
   */

  @Override
  public void setParent (SpriteCanvas canvas)
  {
    // The icons are loaded once, on the first non-null canvas, through the canvas event sink cast
    // to AppContext2; every existing icon is then re-parented, so a null canvas detaches them too.
    super.setParent (canvas);

    if (canvas != null) {
      if (percentIcon == null) {
        percentIcon =
            new HoverImage (
                getDepth (),
                ((AppContext2) canvas.getEventSink ())
                    .loadIcon ("pics/quests/percent_small.png", true, canvas));
        percentIcon.setAnimated (true);
        percentIcon.setFitToBounds (true);
      }

      if (checkIcon == null) {
        checkIcon =
            new HoverImage (
                getDepth (),
                ((AppContext2) canvas.getEventSink ())
                    .loadIcon ("pics/quests/check.png", true, canvas));
        checkIcon.setAnimated (true);
        checkIcon.setFitToBounds (true);
      }

      if (checkSmallIcon == null) {
        checkSmallIcon =
            new HoverImage (
                getDepth (),
                ((AppContext2) canvas.getEventSink ())
                    .loadIcon ("pics/quests/check_small.png", true, canvas));
        checkSmallIcon.setAnimated (true);
        checkSmallIcon.setFitToBounds (true);
      }
    }

    if (percentIcon != null) percentIcon.setParent (canvas);
    if (checkIcon != null) checkIcon.setParent (canvas);
    if (checkSmallIcon != null) checkSmallIcon.setParent (canvas);
  }

  // =============== properties

  public float getProgress ()
  {
    return progress;
  }

  /**
   * Caps the value at 1.0 but sets no lower bound; the PropertyException catch swallows any
   * failure.
   */
  public void setProgress (float val)
  {
    try { progress = Math.min(val, 1.0f); }
    catch (PropertyException ex) {}
  }

  public static float readProgress (ProgressPie sprite)
  {
    return sprite.progress;
  }

  /**
   * Stores the value as given, without the cap in setProgress, and returns it; the PROGRESS
   * evaluator writes through here.
   */
  public static float writeProgress (ProgressPie sprite, float progress)
  {
    try {
      sprite.progress = progress;
    }
    catch (PropertyException ex) { return 0.0f; }

    return progress;
  }

  /**
   * read-accesses the text label for this progress bar.
   */

  public String getLabel ()
  {
    return label;
  }

  /**
   * write-accesses the text label for this progress bar.
   */

  public void setLabel (String val)
  {
    try { label = val; }
    catch (PropertyException ex) {}
  }

  /**
   * sets whether the center shows a check mark (or a dot) instead of the percentage text.
   */

  public void setPieMode (boolean val)
  {
    try { pieMode = val; }
    catch (PropertyException ex) {}
  }

  /**
   * sets the color.
   */

  public void setColor (Color c)
  {
    try { color = c; }
    catch (PropertyException ex) {}
  }

  /**
   * sets whether the small check icon is used in pie mode.
   */

  public void setChecked (boolean val)
  {
    try{ checked = val; }
    catch (PropertyException ex) {}
  }


  // ================= equality-related stuff

  @Override
  public int stateHash ()
  {
    // Combines label, pieMode, the three icons, color and the raw bits of progress, scale and
    // baseScale with the usual 31 multiplier; checked is not included, and a PropertyException
    // yields 0.
    try {
      int hash = 1;
      hash = 31 * hash + (label == null ? 0 : label.hashCode ());
      hash = 31 * hash + (pieMode ? 1231 : 1237);
      hash = 31 * hash + (percentIcon == null ? 0 : percentIcon.computeHashCode ());
      hash = 31 * hash + (checkIcon == null ? 0 : checkIcon.computeHashCode ());
      hash = 31 * hash + (checkSmallIcon == null ? 0 : checkSmallIcon.computeHashCode ());
      hash = 31 * hash + (color == null ? 0 : color.hashCode ());
      hash = 31 * hash + Float.floatToIntBits (progress);
      hash = 31 * hash + Float.floatToIntBits (scale);
      hash = 31 * hash + Float.floatToIntBits (baseScale);
      return hash;
    } catch (PropertyException ex) {}
    return 0;
  }

  /**
   * Compares only label, pieMode, color and the bits of progress, so pies differing only in scale,
   * baseScale, checked or icons are equal.
   */
  @Override
  public boolean equals (Object obj)
  {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass () != obj.getClass ()) return false;

    final ProgressPie other = (ProgressPie) obj;

        if (label == null) {
      if (other.label != null) return false;
        }
        else if (!label.equals (other.label)) return false;

        if (pieMode != other.pieMode) return false;

    if (color == null) {
      if (other.color != null) return false;
        }
        else if (!color.equals (other.color)) return false;

        if (Float.floatToIntBits (progress) != Float.floatToIntBits (other.progress)) return false;

        return true;
    }

  public static float readBaseScale (ProgressPie sprite)
  {
    return sprite.baseScale;
  }

  /**
   * Feeds BASE_SCALE; the stored value becomes the text alpha in the next paint.
   */
  public static float writeBaseScale (ProgressPie sprite, float baseScale)
  {
    try {
      sprite.baseScale = baseScale;
    }
    catch (PropertyException ex) { return 0.0f; }

    return baseScale;
  }

  public static float readScale (ProgressPie sprite)
  {
    return sprite.scale;
  }

  /**
   * Feeds SCALE; the stored value becomes the icon alpha in the next paint.
   */
  public static float writeScale (ProgressPie sprite, float scale)
  {
    try {
      sprite.scale = scale;
    }
    catch (PropertyException ex) { return 0.0f; }

    return scale;
  }
}
