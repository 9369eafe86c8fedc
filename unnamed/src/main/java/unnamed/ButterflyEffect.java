/*
 * Renders a label split into a key prefix and the remaining text, and draws up to three animated
 * butterfly sprites around the prefix. The per-key options passed to configure decide, through
 * ButterflyOverlay, which sprite index is selected. That index sets the horizontal gaps used by
 * drawLabel and names the butterfly that paintForeground leaves out. Sprite sets live in a static
 * cache keyed by prefix and shared by all instances, so getButterflies loads images once per
 * prefix and later replaces them one at a time. paint and paintForeground read the options map, so
 * configure must have run first.
 */
package unnamed;

import base.HyperList;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

public class ButterflyEffect implements Renderer {
  /**
   * Base interval in ms: getButterflies waits more than three of these (3000 ms) after the last
   * load or swap before it can swap again.
   */
  private static long FRAME_MS = 1000L;
  private final AppContext2 loader;
  private final HyperList hyperList;
  public static final int MAX_GAP = 16;
  public static final int MIN_GAP = 15;
  public static final int HALF_GAP = 10;
  /**
   * Path stems indexed by sprite position; a variant digit 1 or 2 and IMAGE_SUFFIX are appended to
   * form the full path.
   */
  private static final String[] BUTTERFLY_PREFIXES = new String[]{
      "pics/features/butterflyeffect/butterfly-left_move-0",
      "pics/features/butterflyeffect/butterfly-right_move-0",
      "pics/features/butterflyeffect/butterfly-middle_move-0"
  };
  private static final String IMAGE_SUFFIX = "...alwayscopy.gif";
  /**
   * Vertical shift for each sprite index, added to the y that paintForeground derives from the
   * baseline.
   */
  private final int[] yOffsets = new int[]{-10, -20, -20};
  private Map<String, String> properties;
  public static HashMap<String, ButterflySet> cache = new HashMap<>();

  public ButterflyEffect(AppContext2 loader, HyperList hyperList) {
    this.loader = loader;
    this.hyperList = hyperList;
  }

  /**
   * Loads one animated image and returns the result of copyIfAlwaysCopy, with the component as its
   * only image observer.
   */
  private static AnimatedImage loadFrame(AppContext2 loader, String suffix, Component comp) {
    AnimatedImage img = loader.loadAnimatedImage(suffix, comp);

    ImageObserver[] obs = new ImageObserver[1];

    obs[0] = comp;
    return img.copyIfAlwaysCopy(obs);
  }

  @Override
  public void configure(Map<String, String> options) {

    try {
      this.properties = options;
    } catch (GuardedException ex) {


    }
  }

  @Override
  public boolean paint(Graphics graphics, RenderContext context) {
    try {
      return drawLabel(graphics, context);
    } catch (Exception ex) {
      AppContext2.logError(ex);
      return true;
    }
  }

  /**
   * The first key.length() characters of text are treated as the prefix whatever they contain, so
   * text must be at least as long as key. Example with no option set and prefix width 40: the
   * prefix is drawn at x+16, the nick at x+16+40+15 = x+71, and the label width becomes 71 plus
   * the nick width. Returns true only when bounds.width had to change.
   */
  public boolean drawLabel(Graphics graphics, RenderContext context) {
    String prefix = context.text.substring(0, context.key.length());
    String nick = context.text.substring(context.key.length());
    int left = spacingFor(prefix);
    graphics.drawString(prefix, context.x + left, context.y);
    int spacing = graphics.getFontMetrics().stringWidth(prefix);
    int spacingAlt = spacing + left;
    int leftAlt = spacingAlt(prefix);
    graphics.drawString(nick, context.x + spacingAlt + leftAlt, context.y);
    int width = spacingAlt + leftAlt;
    FontMetrics fontMetrics = graphics.getFontMetrics();
    int a = width;
    width = a + fontMetrics.stringWidth(nick);
    // report a changed label width to the caller
    if (context.bounds.width != width) {
      context.bounds.width = width;
      return true;
    }
    return false;
  }

  /**
   * Returns the cached set for prefix. On the first call it creates the set with n frames, each
   * given a random image variant (1 or 2). n is only used at that point. Later calls change at
   * most one frame, and only when more than 3 * FRAME_MS ms have passed and a 3 % draw succeeds.
   */
  public static ButterflySet getButterflies(AppContext2 loader, String prefix, int n, Component comp) {
    long now = System.currentTimeMillis();
    ButterflySet set = cache.get(prefix);
    if (set == null) {
      set = new ButterflySet(n);
      cache.put(prefix, set);
      for (int i = 0; i < set.frames.length; ++i) {
        AnimatedImage newImage = loadFrame(loader, BUTTERFLY_PREFIXES[i] + (1 + (int) (Math.random() * 2.0D)) + IMAGE_SUFFIX, comp);
        AnimatedImage oldImage = (set.frames[i] == null) ? null : set.frames[i].getImageHolder();
        set.frames[i] = new LayeredImage(2, oldImage, newImage);
      }
      set.lastUpdated = now;
    } else if (!(now <= set.lastUpdated + 3L * FRAME_MS) && !(Math.random() >= 0.03D)) {
      // now and then swap the image of one randomly chosen butterfly
      int newFrame = 0;
      // Two independent draws give index 1 with probability 0.3, index 2 with 0.7 × 0.3 = 0.21,
      // and otherwise index 0 (0.49).
      if (Math.random() < 0.3D) {
        newFrame = 1;
      } else if (Math.random() > 0.7D) {
        newFrame = 2;
      }

      for (int i = 0; i < set.frames.length; ++i) {
        if (newFrame == i) {
          AnimatedImage newImage = loadFrame(loader, BUTTERFLY_PREFIXES[i] + (1 + (int) (Math.random() * 2.0D)) + IMAGE_SUFFIX, comp);
          // The slot's current image holder (null on first load) and the newly loaded image are
          // both handed to the new LayeredImage.
          AnimatedImage oldImage = (set.frames[i] == null) ? null : set.frames[i].getImageHolder();
          set.frames[i] = new LayeredImage(2, oldImage, newImage);
        }
      }
      // The timer moves only when a swap happens, so the next swap needs another 3000 ms at least.
      set.lastUpdated = now;
    }
    return set;
  }

  /**
   * Gap before the prefix is 0 only when the configured sprite index is 0, and 16 otherwise,
   * including when no option applies (-1).
   */
  public int spacingFor(String prefix) {
    String spacing = String.valueOf(properties.get(prefix));
    int right;
    right = findIndex(spacing, prefix);
    return (right == -1) ? 16 : ((right != 0) ? 16 : 0);
  }

  /**
   * Gap between prefix and nick is 15 with no option, 0 for index 1, and 12 for any other index.
   */
  private final int spacingAlt(String prefix) {
    String spacing = String.valueOf(properties.get(prefix));
    int right = findIndex(spacing, prefix);
    return (right == -1) ? 15 : ((right == 1) ? 0 : 12);
  }

  @Override
  public boolean paintForeground(Graphics graphics, RenderContext context) {
    String prefix = context.key;
    String spacing = String.valueOf(properties.get(prefix));
    // -1 means no option applies, so every butterfly is drawn.
    int a = findIndex(spacing, prefix);

    // index of the butterfly that is left out, -1 for none
    int empty = a;
    int nButterflies = ButterflyOverlay.spriteCountFor(prefix);
    ButterflySet butterflies = getButterflies(loader, prefix, nButterflies, hyperList);
    Font font = graphics.getFont();
    int baseLine = font.getSize();

    for (int i = 0; i < nButterflies; ++i) {
      // Draws slot i unless it is the butterfly selected by the option.
      if (!(empty != -1) || !(i == empty)) {
        int offset = -2;
        int spacingRight = spacingFor(prefix);
        if (i == 1) {
          // Sprite 1 sits near the right end of the prefix: prefix width 40 and gap 16 give 40 + 8
          // - 11 = 37 px right of x, and gap 0 gives 40 + 0 - 17 = 23.
          double fixOffsetL = (double) spacingRight / 2.0D;
          FontMetrics fm = graphics.getFontMetrics();
          int fontLength = fm.stringWidth(prefix);
          int a1 = spacingRight == 0 ? 17 : 11;
          offset = (int) (fontLength + fixOffsetL - a1);
        } else if (i == 2) {
          double fixOffsetM = (double) spacingRight / 2.0D;

          // Sprite 2 is centred on the prefix: width 40 and gap 16 give 8 + 20 - 10 = 18 px, and
          // gap 0 gives 0 + 20 - 17 = 3.
          fixOffsetM += graphics.getFontMetrics().stringWidth(prefix) / 2.0D - (spacingRight == 0 ? 17 : 10);
          offset = (int) fixOffsetM;
        }
        // y is the baseline minus the font size, plus the per-sprite offset; sprite 0 keeps the
        // default -2 px horizontal offset.
        butterflies.frames[i].drawSafely(graphics, context.x + offset, context.y - baseLine + yOffsets[i], hyperList);
      }
    }
    return true;
  }

  /**
   * The value arrives through String.valueOf, so a missing key is checked as the string "null".
   * Returns the sprite index when ButterflyOverlay reports the option set for this prefix, and -1
   * otherwise.
   */
  private final int findIndex(String nick, String prefix) {
    int left = -1;
    if (ButterflyOverlay.isOptionSet(nick, prefix))
      left = ButterflyOverlay.spriteIndex(nick);
    return left;
  }

  @Override
  public boolean isBlocking() {
    return false;
  }

  @Override
  public boolean paintShadow(Graphics graphics, RenderContext context) {
    return false;
  }

  @Override
  public boolean shouldPaint(Graphics graphics, RenderContext context) {
    return false;
  }

  @Override
  public boolean isInteractive() {
    return false;
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean paintOverlay(Graphics graphics, RenderContext context) {
    return false;
  }

  /**
   * Sprite slots for one prefix, plus the time of the last load or swap; the array length is fixed
   * by the n given when the set is created.
   */
  public static class ButterflySet {
    public LayeredImage[] frames;
    public long lastUpdated;

    public ButterflySet(int n) {
      this.frames = new LayeredImage[n];
    }
  }
}
