package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.swing.Icon;

public class AnimatedImage implements ImageSource, Icon {
  @Nonnull
  public static final AnimatedImage EMPTY;
  public static final BufferedImage ERROR_IMAGE;

  private static BufferedImage DEFAULT_IMAGE;
  public static final AnimatedImage PLACEHOLDER;
  private static final ImageSupport SUPPORT;
  public static boolean debug;

  private Image image;
  private Image displayImage;
  private final Hashtable<String, Object> properties = new Hashtable<>(1);
  private String colorizeSpec;
  private Color tint;
  private ImageDecoder colorFilter;
  private volatile int frameCount = 0;
  private boolean ready = false;
  private byte[] data;
  private String name;
  private Shape clipShape;
  private Boolean antialias;
  private final AtomicBoolean busy = new AtomicBoolean();
  private final AtomicBoolean alwaysCopy = new AtomicBoolean();
  private AnimatedImage backing;
  private String cacheKey;
  private long countdownStart;
  private int countdownTotal;
  private int arcX;
  private int arcY;
  private int arcWidth;
  private int arcHeight;
  private Color arcColor;
  private boolean animated = false;
  private boolean decoded = false;
  private long animationStart = 0L;
  private int frameCount2;
  private int[] frameTimes = {0};
  private int[] frameThresholds = {0};
  private int frameOffset = 0;
  private volatile Image currentImage = null;

  private static final class FrameInfo {
    public String label = "none";
    public int count = 0;
    public int top = 0;
    public int delay = 0;
  }

  private final boolean drawWithColors(Graphics g, ImageObserver io, int x, int y, int dw, int dh, int sx, int sy, int sw, int sh, Color cc, Color ch, Color cv) {
    if (cc != null) {
      // recolored variants are looked up under a name carrying the actual color code
      if (this.name.contains(".recolor_T.")) {
        AnimatedImage proxy = ImageLoader.getImage(this.name.replace(".recolor_T.", ".recolor_" + AppletUtils.colorToRgbString(cc) + "."));
        return proxy != null && proxy.drawWithColors(g, io, x, y, dw, dh, sx, sy, sw, sh, cc, ch, cv);
      }

      if (this.name.contains(".recolor_H.")) {
        AnimatedImage proxy = ImageLoader.getImage(this.name.replace(".recolor_H.", ".recolor_" + AppletUtils.colorToRgbString(ch) + "."));
        return proxy != null && proxy.drawWithColors(g, io, x, y, dw, dh, sx, sy, sw, sh, cc, ch, cv);
      }

      if (cv != null && this.name.contains(".recolor_V.")) {
        Color vColor = AppletUtils.contrastingColor(cv);
        AnimatedImage proxy = ImageLoader.getImage(this.name.replace(".recolor_V.", ".recolor_" + AppletUtils.colorToRgbString(vColor) + "."));
        return proxy != null && proxy.drawWithColors(g, io, x, y, dw, dh, sx, sy, sw, sh, cc, ch, cv);
      }
    }

    this.resetState();
    Graphics2D g2 = (Graphics2D) g;
    this.updateDisplayImage();
    ImageObserver observer = this.resolveObserver(io);
    Image img = this.displayImage;
    if (img == null) {
      return false;
    }
    int imgWidth = img.getWidth(observer);
    int imgHeight = img.getHeight(observer);
    // A destination left UNSET means the image's own size drawn from (x, y); dw and dh are
    // absolute right and bottom edges, not widths.
    int targetDw = dw != RenderOptions.UNSET ? dw : x + imgWidth;
    int targetDh = dh != RenderOptions.UNSET ? dh : y + imgHeight;
    int targetSw = sw != RenderOptions.UNSET ? sw : imgWidth;
    int targetSh = sh != RenderOptions.UNSET ? sh : imgHeight;
    int width = targetDw - x;
    int height = targetDh - y;
    if (width > 0 && height > 0) {
      Rectangle stripes = this.parseStripes();
      long now = System.currentTimeMillis();
      if (stripes != null) {
        int frameWidth = stripes.width;
        int frameHeight = stripes.height;
        int frameX = stripes.x;
        int frameY = stripes.y;
        if (this.animated) {
          if (this.animationStart == 0L) {
            this.animationStart = now;
          }

          // Wrap the elapsed time into one animation cycle; frameCount2 is used as the cycle
          // length in milliseconds here and must be non-zero, or the modulo throws.
          int elapsed = (int) (now - this.animationStart) % this.frameCount2;

          int idx;
          // Pick the first frame whose cumulative threshold is not below the elapsed time; if
          // elapsed exceeds every threshold, idx ends at frameThresholds.length.
          for (idx = 0; idx < this.frameThresholds.length && elapsed > this.frameThresholds[idx]; ++idx) {
          }

          // frameOffset shifts which strip cell counts as the first frame, and the modulo keeps
          // the result inside frameCount cells; for example, idx 2, offset 3 and 4 frames select
          // cell 1.
          int currentFrame = (idx + this.frameOffset) % this.frameCount;
          int i = 0;
          long frameEnd = 0L;
          // sum frame durations until the end of the frame that is showing now
          do {
            // The index wraps at the smaller of frameCount and the frameTimes length, so a shorter
            // timing table repeats its entries. The loop stops once frameEnd passes elapsed, or
            // straight away when a duration of zero or less leaves frameEnd at zero or below.
            frameEnd += this.frameTimes[i++ % Math.min(this.frameCount, this.frameTimes.length)];
          } while (frameEnd > 0L && frameEnd - elapsed < 0L);

          // This is the wait until the current frame ends; a value of zero or below schedules no
          // repaint.
          long untilNextFrame = frameEnd - elapsed;
          // Decoded strips advance frames downward by row, and other strips advance across by
          // column.
          if (this.decoded) {
            frameY += currentFrame;
          } else {
            frameX += currentFrame;
          }

          if (observer != null && untilNextFrame > 0L) {
            int targetWidth = width;
            int targetHeight = height;
            Image frameImage = img;
            ImageObserver frameObserver = observer;
            // A callback is scheduled only when addObserver accepts the observer, which keeps
            // repeated paints from queueing several wake-ups for one observer.
            if (this.addObserver(observer)) {
              // Sending FRAMEBITS to the observer after the delay prompts a repaint when the next
              // frame is due.
              AppletUtils.scheduleAfter(untilNextFrame, () -> {
                try {
                  notifyObserver(frameObserver, frameImage, ImageObserver.FRAMEBITS, 0, 0, targetWidth, targetHeight);
                } catch (LoadException4 e) {
                  // the next frame is simply not announced
                }
              });
            }
          }
        }

        // When a stripe rectangle is present it replaces the caller's source and destination
        // sizes: one frame cell is drawn at natural size. For example, a 32x32 cell at column 2
        // reads source x from 64 to 96.
        width = frameWidth;
        height = frameHeight;
        sx = frameX * frameWidth;
        sy = frameY * frameHeight;
        targetSw = sx + frameWidth;
        targetSh = sy + frameHeight;
        targetDw = x + frameWidth;
        targetDh = y + frameHeight;
      }

      // Marks the base image as painted once it reports real dimensions; a derived display image
      // does not count.
      if (img == this.image && !this.isReady2() && imgWidth > 0 && imgHeight > 0) {
        this.setPainted(true);
      }

      this.start(observer);
      if (this.colorizeSpec != null && this.colorFilter != null) {
        if ("T".equalsIgnoreCase(this.colorizeSpec)) {
          g2.setColor(cc);
        } else if ("H".equalsIgnoreCase(this.colorizeSpec)) {
          g2.setColor(ch);
        } else {
          g2.setColor(this.tint);
        }

        this.paintStripes(g2, x, y, width, height);
      }

      boolean mirror = GraphicsUtils.enabled && this.getBoolean("mirror");
      if (mirror) {
        // A horizontal mirror about the drawn area: translating by 2x+width and then scaling by -1
        // maps x to x+width. It is undone in reverse order after drawing.
        g2.translate((x << 1) + width, 0);
        GraphicsUtils.scale(g2, -1.0F, 1.0F);
      }

      boolean mirrorV = GraphicsUtils.enabled && this.getBoolean("mirrorh");
      if (mirrorV) {
        // A vertical flip works the same way around y and height. Despite its name, the "mirrorh"
        // property controls this flip.
        g2.translate(0, (y << 1) + height);
        GraphicsUtils.scale(g2, 1.0F, -1.0F);
      }

      // A frame set on currentImage takes precedence over displayImage, but the sizes computed
      // above still come from displayImage.
      if (this.currentImage != null) {
        img = this.currentImage;
      }

      Boolean origAntialias = null;
      Boolean antialias = this.antialias;
      if (antialias != null) {
        // The previous antialias setting is kept only when it differs, so the finally block
        // restores it only when this call changed it.
        origAntialias = GraphicsUtils.getAntialias(g2);
        if (antialias.booleanValue() == origAntialias.booleanValue()) {
          origAntialias = null;
        } else {
          GraphicsUtils.setAntialias(g2, antialias);
        }
      }

      try {
        String clippath = this.getStringOrDefault("clippath", null);
        boolean drawn = false;
        if (clippath != null && GraphicsUtils.enabled) {
          // Clip shapes are built in image-local coordinates, so the origin moves to (x, y) and
          // moves back afterwards.
          g2.translate(x, y);
          // The clip shape is cached on first use and not rebuilt, so a later draw at a different
          // size keeps the first size's shape.
          if (this.clipShape == null) {
            GeneralPath gp = new GeneralPath();
            if ("oval".equals(clippath)) {
              this.clipShape = new Ellipse2D.Double(0.0, 0.0, width, height);
            } else if ("circle".equals(clippath)) {
              int size = Math.min(width, height);
              // Centers the largest circle that fits; a 100x60 area gives a 60-wide circle offset
              // by 20 horizontally.
              this.clipShape = new Ellipse2D.Double((width - size) / 2, (height - size) / 2, size, size);
            } else if ("roundrect".equals(clippath)) {
              this.clipShape = new RoundRectangle2D.Double(0.0, 0.0, width, height, 25.0, 25.0);
            } else {
              // path segments are separated by '/', control points within a segment by '~'
              String[] args = clippath.split("/");

              for (int i = 0; i < args.length; ++i) {
                String[] pts = args[i].split("~");
                if (i == 0) {
                  String[] pt2 = pts[0].split(",");
                  // The first segment is always a move. Later segments hold one, two or three
                  // points, giving a line, a quadratic curve or a cubic curve. Segments with more
                  // points are ignored.
                  gp.moveTo(this.parseSize(pt2[0], width), this.parseSize(pt2[1], height));
                } else if (pts.length == 1) {
                  String[] pt2 = pts[0].split(",");
                  gp.lineTo(this.parseSize(pt2[0], width), this.parseSize(pt2[1], height));
                } else if (pts.length == 2) {
                  String[] pt2 = pts[0].split(",");
                  String[] pt3 = pts[1].split(",");
                  gp.quadTo(this.parseSize(pt2[0], width), this.parseSize(pt2[1], height), this.parseSize(pt3[0], width), this.parseSize(pt3[1], height));
                } else if (pts.length == 3) {
                  String[] pt2 = pts[0].split(",");
                  String[] pt3 = pts[1].split(",");
                  String[] pt4 = pts[2].split(",");
                  gp.curveTo(this.parseSize(pt2[0], width), this.parseSize(pt2[1], height), this.parseSize(pt3[0], width), this.parseSize(pt3[1], height),
                      this.parseSize(pt4[0], width), this.parseSize(pt4[1], height));
                }
              }

              gp.closePath();
              this.clipShape = gp;
            }
          }

          Shape visible = AppletUtils.intersectShapes(g2.getClip(), this.clipShape);
          // A null intersection is treated as unclipped and is drawn; an intersection with empty
          // bounds skips the whole fill.
          if (visible == null || !visible.getBounds().isEmpty()) {
            drawn = this.isFailed(width, height);
            // The frame is rendered into a cleared ARGB buffer and used as a texture, so filling
            // the clip shape paints the image only inside that shape, with antialiased edges.
            BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D buffG = buffer.createGraphics();
            buffG.setComposite(AlphaComposite.Clear);
            buffG.fillRect(0, 0, width, height);
            buffG.setComposite(AlphaComposite.SrcOver);
            buffG.drawImage(img, 0, 0, width, height, sx, sy, targetSw, targetSh, observer);
            g2.setPaint(new TexturePaint(buffer, new Rectangle2D.Float(0.0F, 0.0F, width, height)));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fill(this.clipShape);
            g2.setPaint(null);
          }

          g2.translate(-x, -y);
        } else {
          boolean failed = this.isFailed(targetDw - x, targetDh - y);
          // The failure check and drawImage are joined with a non-short-circuit OR, so drawImage
          // always runs.
          drawn = failed | g2.drawImage(img, x, y, targetDw, targetDh, sx, sy, targetSw, targetSh, observer);
        }

        // countdown: total~color~type~x~y~width~height
        String countdown = this.getString("countdown");
        if (countdown != null) {
          String[] p = countdown.split("~");
          // Only a spec with exactly seven fields is used. The property is then removed so the
          // countdown starts once instead of restarting on every paint.
          if (p.length == 7) {
            int idx = 0;
            this.countdownStart = now;
            this.countdownTotal = Integer.parseInt(p[idx++]);
            this.arcColor = AppletUtils.colorFromCode(p[idx++]);
            this.cacheKey = p[idx++];
            this.arcX = Integer.parseInt(p[idx++]);
            this.arcY = Integer.parseInt(p[idx++]);
            this.arcWidth = Integer.parseInt(p[idx++]);
            this.arcHeight = Integer.parseInt(p[idx++]);
            this.getProperties().remove("countdown");
          }
        }

        if (this.cacheKey != null) {
          // Remaining time in milliseconds; for example, a start at 1000, a total of 5000 and now
          // at 3500 leave 2500.
          int remaining = (int) (this.countdownStart + (long) this.countdownTotal - now);
          if (remaining > 0) {
            if ("arc".equals(this.cacheKey)) {
              g2.setColor(this.arcColor);
              // The arc starts at 12 o'clock and sweeps clockwise in proportion to the remaining
              // time; half the time left gives -180 degrees.
              g2.fillArc(x + this.arcX, y + this.arcY, this.arcWidth, this.arcHeight, 90, -(int) Math.round(360.0 * ((double) remaining / this.countdownTotal)));
            }

            // Repaints continue to be requested until the countdown runs out.
            this.scheduleNotify(observer);
          }
        }

        if (debug) {
          Color oldColor = g2.getColor();
          Stroke oldStroke = g2.getStroke();
          // The dash phase advances with time, so the debug outline appears to crawl.
          g2.setStroke(new BasicStroke(1.0F, 2, 1, 20.0F, new float[]{3.0F, 6.0F}, now / 67L % 9L));
          g2.setColor(Color.CYAN);
          g2.drawRect(x, y, targetDw - x - 1, targetDh - y - 1);
          g2.drawLine(x, y, targetDw - 1, targetDh - 1);
          g2.drawLine(targetDw, y, x - 1, targetDh - 1);
          g2.setColor(oldColor);
          g2.setStroke(oldStroke);
        }

        // The flips are undone before the label is drawn, so label text is never mirrored.
        if (mirror) {
          GraphicsUtils.scale(g2, -1.0F, 1.0F);
          g2.translate(-((x << 1) + width), 0);
        }

        if (mirrorV) {
          GraphicsUtils.scale(g2, 1.0F, -1.0F);
          g2.translate(0, -((y << 1) + height));
        }

        String label = this.getString("label");
        if (AppletUtils.debugMode && debug && this.name != null && !this.name.contains("transparent")) {
          label = ImageLoader.resolveName(this.name).replaceAll(".*(idx=.+?)([&].*|$)", "$1");
        }

        if (label != null) {
          // Each label property is read in camel case first, with the all-lowercase spelling as
          // the fallback.
          int fontSize = this.getIntOrDefault("labelFontSize", this.getIntOrDefault("labelfontsize", 11));
          boolean border = this.getBooleanOrDefault("labelBorder", this.getBooleanOrDefault("labelborder", true));
          String labelColor = this.getStringOrDefault("labelColor", this.getStringOrDefault("labelcolor", ""));
          Color borderColor = AppletUtils.colorFromCode(this.getStringOrDefault("labelBorderColor", "K"));
          int borderSize = this.getIntOrDefault("labelBorderSize", this.getIntOrDefault("labelbordersize", 1));
          Font oldFont = g2.getFont();
          Font font = AppletUtils.getDefaultFont(true, false, fontSize);
          g2.setFont(font);
          Color oldColor = null;
          Color textColor = g2.getColor();
          if (!labelColor.isEmpty()) {
            textColor = AppletUtils.colorFromCode(labelColor);
            oldColor = g2.getColor();
            g2.setColor(textColor);
          } else if (border) {
            textColor = Color.WHITE;
          }

          String text = label.replace("[BR]", "\n");
          FontMetrics fm = TextUtils.getFontMetrics(font);
          int lineHeight = fm.getHeight();
          String[] lines = text.split("\n");

          for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            int lineWidth = fm.stringWidth(line);
            int offX = this.getIntOrDefault("lmx", 0);
            // lines are centered vertically around the middle of the image
            int offY = this.getIntOrDefault("lmy", 0) + (-((lines.length - 1) * lineHeight / 2) + i * lineHeight);
            if (border) {
              // The outlined variant receives the center point. The plain variant below centers
              // the text itself using the line width.
              GraphicsUtils.drawOutlinedString(g2, 1.0F, line, x + (width + 1) / 2 + offX, y + (height + 1) / 2 + 4 + offY, borderSize, fontSize,
                  false, false, textColor, borderColor);
            } else {
              g2.drawString(line, x + (width + 1 - lineWidth) / 2 + offX, y + (height + fontSize) / 2 - 1 + offY);
            }
          }

          if (!labelColor.isEmpty()) {
            g2.setColor(oldColor);
          }

          g2.setFont(oldFont);
        }

        return drawn;
      } finally {
        if (origAntialias != null) {
          GraphicsUtils.setAntialias(g2, origAntialias);
        }
      }
    }
    return false;
  }

}
