/*
 * Paints an overlay of animated images placed side by side from a fixed left offset, and
 * optionally a selected key's name in a team color with a cursor image and mark number to its
 * left. The static palette list is shared by every instance and must be set before a selection is
 * painted, since painting indexes it by the selection's order. Every mutator and the paint method
 * synchronize on the instance, so list and selection changes never interleave with a paint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SpriteOverlay extends Sprite {

  /**
   * Drawn left to right in insertion order.
   */
  private List<AnimatedImage> sprites = new ArrayList<AnimatedImage>();
  /**
   * While null, only the sprites are painted.
   */
  private SpriteKey selection = null;

  public static final String BUTTON_X_PNG = "pics/smileywars/button_x.png";
  public static final String CURSOR_SHIELD_GIF = "pics/smileywars/cursor_shield.gif";
  public static final String CURSOR_CLOUD_GIF = "pics/smileywars/cursor_cloud.gif";
  public static final String CURSOR_SWORD_GIF = "pics/smileywars/cursor_sword.gif";
  public static final String CURSOR_SWORD_GREEN_GIF = "pics/smileywars/cursor_sword_green.gif";
  public static final String CURSOR_SWORD_BROKEN_GIF = "pics/smileywars/cursor_sword_broken.gif";
  public static final String CURSOR_SWORD_BROKEN_GREEN_GIF =
      "pics/smileywars/cursor_sword_broken_green.gif";
  public static final String CURSOR_HEART_GIF = "pics/smileywars/cursor_heart.gif";

  /**
   * Indexed by SpriteKey.order; each entry's value indexes GameConstants.TEAM_COLORS.
   */
  private static List<BytePair2> palettes;

  private int startX = 0;
  /**
   * Anchor of the selected name, 10 px above the overlay origin.
   */
  private int startY = -10;
  /**
   * Read only when the selection's mark is above zero.
   */
  private AnimatedImage image;

  private boolean enabled;

  public SpriteOverlay(int order, String key, boolean enabled) {
    super(order, key);
    this.enabled = enabled;
  }

  @Override
  public synchronized void paintSelf(GraphicsContext c) {
    // The first sprite starts 10 px right of the origin, and each later one starts where the
    // previous one ended.
    int offsetX = 10;

    // --- sprites side by side, vertically centered ---
    Graphics2D g = c.getGraphics();

    for (Object o : sprites) {
      AnimatedImage i = (AnimatedImage) o;
      ImageObserver o2 = c.getDrawableObserver(i);
      // A y of minus half the height centers each sprite vertically on the origin line.
      g.drawImage(i.getDisplayImage(), offsetX, -i.getHeight(o2) / 2, o2);
      offsetX += i.getWidth(o2);
    }

    // --- draw selected name ---
    if (selection != null) {
      Color[] list = GameConstants.TEAM_COLORS;
      Graphics2D g2 = c.getGraphics();
      Rectangle selectionBounds =
        GraphicsUtil.drawOutlinedText(g2, c.getAlpha(), selection.key, startX, startY, 2, 11, true,
            false, list[palettes.get(selection.order).value], Color.BLACK);
      int nameWidth = selectionBounds.width;

      if (selection.mark > 0) {
        // --- draw selection cursor ---
        ImageObserver ob = c.getDrawableObserver(image);
        int imageWidth = image.getWidth(ob);
        // The cursor ends 18 px left of the name's half width; with nameWidth 40 and imageWidth
        // 16, imageX = 0 - 20 - 8 - 18 = -46.
        int imageX = startX - nameWidth / 2 - imageWidth / 2 - 18;
        int imageHeight = image.getHeight(ob);
        // With startY -10 and an image height of 20, imageY = -10 - 10 - 4 = -24.
        int imageY = startY - imageHeight / 2 - 4;
        g.drawImage(image.getDisplayImage(), imageX, imageY, ob);

        // --- draw mark value ---
        g = c.getGraphics();
        String score = "" + selection.mark;
        // Centers the score on the cursor image, shifted 4 px down.
        GraphicsUtil.drawOutlinedText(g, c.getAlpha(), score, imageX + imageWidth / 2,
            imageY + imageHeight / 2 + 4, 1, 11, true, false, Color.WHITE, Color.BLACK);
      }
    }
  }

  @Override
  public int getWidgetWidth() {
    return -1;
  }

  @Override
  public int getWidgetHeight() {
    return -1;
  }

  @Override
  public synchronized void collectImages(Set set) {
    try {
      for (AnimatedImage i : sprites) {
        set.add(i);
      }
    } catch (TimingFailure en) {
    }
  }

  public synchronized void addSprite(AnimatedImage i) {
    try {
      sprites.add(i);
    } catch (TimingFailure en) {
    }
  }

  public synchronized void clearAll() {
    try {
      sprites.clear();
      selection = null;
    } catch (TimingFailure en) {
    }
  }

  public synchronized void removeSprite(AnimatedImage i) {
    try {
      sprites.remove(i);
    } catch (TimingFailure en) {
    }
  }

  /**
   * Name and cursor are replaced together; image must be non-null whenever k.mark is positive,
   * because paintSelf reads its size.
   */
  public synchronized void setSelection(SpriteKey k, AnimatedImage image) {
    try {
      selection = k;
      this.image = image;
    } catch (TimingFailure en) {
    }
  }

  /**
   * Static, so the new list applies to every overlay.
   */
  public static void setPalettes(List<BytePair2> palettes) {
    SpriteOverlay.palettes = palettes;

  }

}
