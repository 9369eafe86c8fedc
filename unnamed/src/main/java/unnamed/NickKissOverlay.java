/*
 * Paints an overlay effect tied to one nick in a HyperList. First a falling image with a spotlight
 * moves down beside the nick's entry. Once the nick's screen row passes the fall progress, a
 * layered animation plays beside the entry for 21 seconds and then fades out over 4 more. The
 * constructor loads the images and registers the nick with the model's "nickkiss" decorator.
 * paintRegion drives the state through kissStartTime and kissStarted and unregisters the nick when
 * the animation ends. paintImage repeats the position and fade logic but draws only the spotlight,
 * and both recompute positions on every paint from the nick's index, its left icon widths and its
 * screen row.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.List;

public class NickKissOverlay extends CachedImage {

    /**
     * Converts the nanosecond durations to milliseconds, so FADE_DURATION / MILLIS_DIVISOR gives
     * 4000.
     */
    private static final long MILLIS_DIVISOR = 1000000L;
    private static long NANOS_PER_SECOND;
    private static final long ANIM_DURATION;
    private static final long FADE_DURATION;
    private static final float MAX_FADE_ALPHA = 0.5f;
    private static final String KNUDDEL_FALL_PATH = "features/nickknutscher/knuddel_fall.gif";
    private static final String KNUDDEL_FULL_ANI_PATH = "features/nickknutscher/knuddel_fullani.gif";
    private static final String KNUDDEL_RED_ANI_PATH = "features/nickknutscher/knuddel_fullani_rednick.gif";
    private static final String SPOTLIGHT_PATH = "features/nickknutscher/spotlight.png";
    private final HyperList hyperList;
    private final String nickName;
    private AnimatedImage fallImage;
    private LayeredImage fallAnim;
    private AnimatedImage spotlightImage;
    private LayeredImage redNickAnim;
    /**
     * Zero means the kiss phase has not begun; paintRegion sets it once, and no shown code resets
     * it.
     */
    private long kissStartTime = 0L;
    private long loadTime = 0L;
    /**
     * Holds the getProgressFrames value from the last fall-phase paint, which paintRegion compares
     * with the nick's screen row.
     */
    public int lastYPosition = 0;
    /**
     * Becomes true once ANIM_DURATION has passed since kissStartTime; after that both paint
     * methods fade by alpha.
     */
    public boolean kissStarted = false;
    public boolean isActive = false;
    public boolean isVisible = false;

    static {
        try {
            NickKissOverlay.NANOS_PER_SECOND = 1000000000L;
            ANIM_DURATION = 21L * NickKissOverlay.NANOS_PER_SECOND;
            FADE_DURATION = 4L * NickKissOverlay.NANOS_PER_SECOND;
        } catch (Throwable t) {
            throw t;
        }
    }

    public NickKissOverlay(ClientContext context, Hashtable<String, Object> hashtable) {
        super(context, hashtable, 0);
        this.hyperList = (HyperList) hashtable.get("HyperList");
        this.nickName = this.getStringOr("nick", "");
        this.fallImage = this.loadPic(KNUDDEL_FALL_PATH).copy();
        // Both layered animations take the same fallImage copy as their first layer, so the fall
        // and kiss phases draw one shared falling image.
        this.fallAnim = new LayeredImage(2, this.fallImage, this.loadPic(KNUDDEL_FULL_ANI_PATH).copy());
        this.redNickAnim = new LayeredImage(2, this.fallImage, this.loadPic(KNUDDEL_RED_ANI_PATH).copy());
        this.spotlightImage = this.loadPic(SPOTLIGHT_PATH);
        this.loadTime = now();
        // The nick stays registered with the decorator until paintRegion removes it when the
        // animation time runs out.
        final KissDecorator kiss = (KissDecorator) this.hyperList.model.getDecorator("nickkiss");
        if (kiss != null) {
            kiss.addNick(this.nickName);
        }
    }

    @Override
    public boolean paintRegion(final Graphics graphics, final int x, final int y, final int width, final int height, final ImageObserver imageObserver) {
        // If the nick is not in the list, painting ends at once and returns true.
        final int selfIndex = this.getSelfIndex();
        if (selfIndex < 0) {
            return true;
        }
        final int yPosOnScreen = this.hyperList.getYPosOnScreen(this.nickName);
        // The kiss starts once the nick has scrolled up past its last drawn position
        if (this.kissStartTime == 0L && yPosOnScreen < this.lastYPosition - 15) {
            this.kissStartTime = now();
        }
        final float scale = GraphicsUtil.getScale(graphics);
        if (this.kissStartTime == 0L) {
            // Fall phase: x comes from the icon widths and y from the load-time progress.
            final int blockHeight = this.computeBlockHeight(selfIndex, imageObserver);
            final int progressFrames = this.getProgressFrames();
            this.drawKnuddel(graphics, blockHeight, progressFrames, imageObserver, 1.0f, scale);
            this.cacheImage(this.fallImage.getDisplayImage());
            // Draws 54 pixels right of x, with the image's bottom edge at the progress value.
            this.fallImage.drawAt(graphics, blockHeight + 54, progressFrames - this.fallImage.getHeight(imageObserver), imageObserver);
            this.lastYPosition = progressFrames;
        } else {
            float alpha = 1.0f;
            if (this.kissStarted) {
                final long fadeStart = this.kissStartTime + NickKissOverlay.ANIM_DURATION;
                // 4,000,000,000 / 1,000,000 = 4000, the fade span passed to fractionSince.
                final int fadeMillis = (int) (NickKissOverlay.FADE_DURATION / MILLIS_DIVISOR);
                alpha = 1.0f - this.fractionSince(fadeStart, fadeMillis);
            }
            final Point knuddelPosition = this.getKnuddelPosition(selfIndex, imageObserver);
            this.drawKnuddel(graphics, knuddelPosition.x, knuddelPosition.y, imageObserver, alpha, scale);
            if (this.kissStarted) {
                GraphicsUtil.setAlpha(graphics, alpha);
            }
            final Color itemColor = this.getItemColor(selfIndex);
            final int red = itemColor.getRed();
            final int green = itemColor.getGreen();
            final int blue = itemColor.getBlue();
            final int max = Math.max(green, blue);
            this.cacheImage(this.fallImage.getDisplayImage());
            // Clearly red nicks get their own animation
            if (red != 0 && red > max * 2.5) {
                this.cacheImage(this.redNickAnim.getImage());
                // The first layer is drawn 54 pixels right of the position with its bottom at y,
                // and the second at x with its own bottom at y.
                this.redNickAnim.drawLayer(graphics, knuddelPosition.x + 54, knuddelPosition.y - this.fallImage.getHeight(imageObserver), knuddelPosition.x, knuddelPosition.y - this.redNickAnim.getImageHeight(imageObserver), imageObserver);
            } else {
                this.cacheImage(this.fallAnim.getImage());
                this.fallAnim.drawLayer(graphics, knuddelPosition.x + 54, knuddelPosition.y - this.fallImage.getHeight(imageObserver), knuddelPosition.x, knuddelPosition.y - this.fallAnim.getImageHeight(imageObserver), imageObserver);
            }
            GraphicsUtil.setAlpha(graphics, scale);
        }
        final long animEnd = this.kissStartTime + NickKissOverlay.ANIM_DURATION;
        // Once 25 seconds have passed since the kiss began, the method returns true; before the
        // kiss starts, kissStartTime is 0 and this branch is skipped.
        if (this.kissStartTime != 0L && now() > animEnd + NickKissOverlay.FADE_DURATION) {
            return true;
        }
        // Runs only once, when the 21 seconds first pass, and takes the nick off the decorator.
        if (!this.kissStarted && (this.kissStartTime != 0L && now() > animEnd)) {
            this.kissStarted = true;
            final KissDecorator kiss = (KissDecorator) this.hyperList.model.getDecorator("nickkiss");
            if (kiss != null) {
                kiss.removeNick(this.nickName);
            }
        }
        return false;
    }

    private final int getProgressFrames() {
        try {
            // Multiplies the fraction from fractionSince by 10 and truncates it; a ClientException
            // gives 0, so the falling image stays at the top.
            return (int) (10.0f * this.fractionSince(this.loadTime, 600.0));
        } catch (ClientException e) {
            return 0;
        }
    }

    private final int computeBlockHeight(final int n, final ImageObserver imageObserver) {
        try {
            return this.computeItemsHeight(n, imageObserver);
        } catch (ClientException e) {
            return 0;
        }
    }

    private final Point getKnuddelPosition(final int n, final ImageObserver imageObserver) {
        // Unlike computeBlockHeight, this path does not catch ClientException, so a failure
        // reaches the caller.
        final int itemsHeight = this.computeItemsHeight(n, imageObserver);
        final int yOffset = this.getYOffset(n);
        return new Point(itemsHeight, yOffset);
    }

    /**
     * Returns -1 when the nick is not listed or the item lookup throws.
     */
    private final int getSelfIndex() {
        try {
            int index = -1;
            final String[] items = this.hyperList.getItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(this.nickName)) {
                    index = i;
                    break;
                }
            }
            return index;
        } catch (ClientException e) {
            return -1;
        }
    }

    private final int getYOffset(final int n) {
        final List entries = this.hyperList.model.getEntries();
        final ListEntry entry = (ListEntry) entries.get(n);
        final int fontSize = entry.font.getSize();
        final Rectangle bounds = entry.getRect();
        final int height = bounds.height;
        final int yPosOnScreen = this.hyperList.getYPosOnScreen(this.nickName);
        // Example: row 100, entry height 20 and font size 12 give 100 + 10 + 6 - 2 = 114, near the
        // text's middle.
        return yPosOnScreen + height / 2 + fontSize / 2 - 2;
    }

    private final int computeItemsHeight(final int n, final ImageObserver imageObserver) {
        final double offset = this.hyperList.model.getHorizontalOffset();
        // Starts at 3 minus the horizontal scroll offset, truncated to int; example: offset 0 with
        // two 16-wide icons of value 0 gives 3 + 16 + 16 = 35.
        int total = (int) (3.0 - offset);
        final ListEntry entry = this.hyperList.model.getEntry(n);
        if (entry != null) {
            int spritesWidth = 0;
            for (Object o : entry.leftIcon.getItems()) {
                final ItemPart sprite = (ItemPart) o;
                int fixedWidth = sprite.value;
                final AnimatedImage image = sprite.sprite;
                int imageWidth = image.getWidth(imageObserver);
                int minWidth;
                // A value of 0 gives minimum 0, so the image width is kept. Integer.MIN_VALUE
                // uses the "minw" attribute, which defaults to 24 for widths under 23 and to
                // width + 1 otherwise (20 gives 24, 30 gives 31). Any other
                // value gives a minimum of -fixedWidth, so only negative values can widen the
                // sprite.
                if (fixedWidth == Integer.MIN_VALUE) {
                    minWidth = image.getIntAttribute("minw", imageWidth < 23 ? 24 : imageWidth + 1);
                } else {
                    // Example: a value of -20 on a 16-wide image gives a minimum of 20, so 20 is
                    // added.
                    minWidth = -fixedWidth;
                }
                if (minWidth > imageWidth) {
                    imageWidth = minWidth;
                }
                spritesWidth += imageWidth;
            }
            total += spritesWidth;
        }
        return total;
    }

    private final Color getItemColor(final int n) {
        final List entries = this.hyperList.model.getEntries();
        // Reads the entry by index from the raw list, so n must be a valid index from
        // getSelfIndex.
        return ((ListEntry) entries.get(n)).color;
    }

    @Override
    public void paintImage(final Graphics graphics, final int x, final int y, final ImageObserver imageObserver) {
        final int selfIndex = this.getSelfIndex();
        if (selfIndex < 0) {
            return;
        }
        final float scale = GraphicsUtil.getScale(graphics);
        float alpha = 1.0f;
        int posX;
        int posY;
        // Before the kiss, the spotlight follows the fall position; after it starts, it follows
        // the nick's row.
        if (this.kissStartTime == 0L) {
            posX = this.computeBlockHeight(selfIndex, imageObserver);
            posY = this.getProgressFrames();
        } else {
            final Point knuddelPosition = this.getKnuddelPosition(selfIndex, imageObserver);
            posX = knuddelPosition.x;
            posY = knuddelPosition.y;
            if (this.kissStarted) {
                final long fadeStart = this.kissStartTime + NickKissOverlay.ANIM_DURATION;
                final int fadeMillis = (int) (NickKissOverlay.FADE_DURATION / MILLIS_DIVISOR);
                final float progress = this.fractionSince(fadeStart, fadeMillis);
                // Sets the graphics alpha here as well as in drawKnuddel, which caps it at
                // MAX_FADE_ALPHA anyway.
                GraphicsUtil.setAlpha(graphics, 1.0f - progress);
                alpha = 1.0f - progress;
            }
        }
        this.drawKnuddel(graphics, posX, posY, imageObserver, alpha, scale);
    }

    private final void drawKnuddel(final Graphics graphics, final int posX, final int posY, final ImageObserver imageObserver, final float alpha, final float scale) {
        // The spotlight is never drawn more than half opaque
        GraphicsUtil.setAlpha(graphics, Math.min(alpha, MAX_FADE_ALPHA));
        this.cacheImage(this.spotlightImage.getDisplayImage());
        // Centers the spotlight vertically on posY, moved up 10 pixels and 42 to the right.
        this.spotlightImage.drawAt(graphics, posX + 42, posY - this.spotlightImage.getHeight(imageObserver) / 2 - 10, imageObserver);
        // Sets the alpha again from the value that GraphicsUtil.getScale returned earlier.
        GraphicsUtil.setAlpha(graphics, scale);
    }

    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public int getWidgetWidth() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getWidgetName() {
        // The widget name is fixed and does not depend on the nick.
        return "NickKiss";
    }
}
