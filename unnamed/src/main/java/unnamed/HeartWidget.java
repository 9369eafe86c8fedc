/*
 * Draws one photo, a heart and a second photo side by side in a strip placed by slot on the
 * channel star panel. The three pictures load on the first draw. While enabled is set, each draw
 * fades the strip in by scaling the alpha over fadeInNanos of currentTime(), then clears enabled
 * so later draws stay at the unchanged alpha. getDescription joins the two escaped names around a
 * heart sign and feeds both the cached pull-down properties and the command string getCategory
 * builds.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Two photos joined by a heart on the channel star panel: one user's heart for another. A new one
 * fades in; hovering opens the pull-down that shows both nicks.
 */
public class HeartWidget extends MapObject {
    /** Slot places: the first part is a fraction of the width, the second the height in pixels. */
    public static final Position[] POSES = {
        new Position(0.3, 45.0),
        new Position(0.6, 75.0),
        new Position(0.15, 60.0),
        new Position(0.8, 30.0),
        new Position(0.45, 20.0)
    };

    private static final String heartImagePath = "features/starlight/heart.png";
    private static final String photoPrefix = "fotos/";
    /**
     * Each of the three cells (photo, heart, photo) is this many pixels square, making the widget
     * 120 wide and 40 high.
     */
    private static final int photoSize = 40;
    private static final long fadeInNanos = 2L * 1000 * 1000 * 1000;
    private static final String urlPrefix = "/openpulldown id_+ ";
    private static final String urlSuffix = ".w_128.h_128.location_1.content_";

    private final String fromPhoto;
    private final String toPhoto;
    private final ChannelStarPanel panel;
    private AnimatedImage fromImage;
    private AnimatedImage toImage;
    private AnimatedImage heartImage;
    /**
     * Zero means the fade has not started yet; the first enabled draw sets it.
     */
    private long fadeStart;
    private Hashtable properties;

    public HeartWidget(String fromPhoto, String toPhoto, String fromNick, String toNick, int slot, boolean fresh,
            ChannelStarPanel panel) {
        super(fromNick, toNick, slot, fresh);
        this.fromPhoto = fromPhoto;
        this.toPhoto = toPhoto;
        this.panel = panel;
        this.width = 3 * photoSize;
        this.height = photoSize;
    }

    /**
     * A null photo name yields AnimatedImage.EMPTY without any load.
     */
    private final AnimatedImage photo(String name) {
        return name == null ? AnimatedImage.EMPTY : ChannelStarPanel.loadPicture(photoPrefix + name, panel);
    }

    @Override
    public Position getPosition() {
        // The index wraps over the five poses: index 7 takes the third, (0.15, 60).
        return POSES[index % POSES.length];
    }

    @Override
    public void draw(Graphics g, int width, int height, ImageObserver observer, RenderContext context) {
        // fromImage being null is the flag for all three pictures, so they load together on the
        // first draw only.
        if (fromImage == null) {
            fromImage = photo(fromPhoto);
            toImage = photo(toPhoto);
            heartImage = ChannelStarPanel.loadPicture(heartImagePath, panel);
        }
        // Restored with setAlpha at the end, so the fade does not carry over to later drawing on
        // g.
        float oldAlpha = GraphicsUtil.getScale(g);
        if (enabled) {
            if (fadeStart == 0) {
                fadeStart = currentTime();
            }
            // Elapsed time over 2,000,000,000 units: 500,000,000 after the start gives t = 0.25, a
            // quarter of the old alpha.
            float t = (currentTime() - fadeStart) / (float) fadeInNanos;
            // Once the fade is complete, clearing enabled skips this block, so later draws keep
            // the unchanged alpha.
            if (t >= 1) {
                enabled = false;
            } else {
                GraphicsUtil.setAlpha(g, oldAlpha * t);
            }
        }
        // posX scales with the width while posY is absolute: width 400 and pose (0.3, 45) give x =
        // 120, y = 45 before the offsets.
        int x = (int) (width * getPosition().posX) + offsetX;
        int y = (int) getPosition().posY + offsetY;
        context.setImage(fromImage.getDisplayImage());
        fromImage.drawScaled(g, x, y, photoSize, photoSize, observer);
        context.setImage(heartImage.getDisplayImage());
        // The heart is centred in the middle cell: a 20 pixel wide heart lands at x + 40 + 10.
        heartImage.drawAt(g, x + photoSize + (photoSize - heartImage.getWidth(observer)) / 2,
                y + (photoSize - heartImage.getHeight(observer)) / 2, observer);
        context.setImage(toImage.getDisplayImage());
        toImage.drawScaled(g, x + 2 * photoSize, y, photoSize, photoSize, observer);
        GraphicsUtil.setAlpha(g, oldAlpha);
    }

    @Override
    public String getDescription() {
        return TextUtils.escapeSpecialChars(name) + " \u2665 " + TextUtils.escapeSpecialChars(type);
    }

    @Override
    public Hashtable getProperties() {
        // Built once, so the content keeps the description from the first call.
        if (properties == null) {
            properties = new Hashtable();
            properties.put("content", getDescription());
            properties.put("w", 128);
            properties.put("h", 128);
            properties.put("location", 1);
        }
        return properties;
    }

    @Override
    public String getCategory() {
        // Index 3 gives "/openpulldown id_+ 3.w_128.h_128.location_1.content_" followed by the
        // description, the same size and location as the properties.
        return urlPrefix + index + urlSuffix + getDescription();
    }
}
