/*
 * Draws a rotating promotion banner on a sprite canvas. Each paint picks the current promotion
 * from the host's list, advancing every 15 seconds when more than one exists, and draws its icons,
 * title and an optional countdown; text too wide to fit scrolls as a marquee with a faded right
 * edge. A mouse release runs the action command stored by the latest paint, routed by prefix, and
 * then may send a stats command. Attaching to a canvas subscribes to "promotionDataUpdated"
 * events, which toggle the side-bar sprite. Animation state (offset, pause timing, cycle count)
 * persists between paints, and repaints are rescheduled while a pause runs.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Sprite that paints the promotion and listens for promotion data changes once it has a parent
 * canvas.
 */
public class PromotionPanel extends Sprite implements PropertyChangeListener {

    private final Font titleFont = AppletUtils.getFont("Arial Bold", true, false, 12);
    private final Font timerFont = AppletUtils.getFont("Arial Bold", true, false, 11);

    /**
     * The marquee holds still this long at each stop; a promotion stays for the rotate interval.
     */
    private final long pauseMillis = TimeUnit.SECONDS.toMillis(2L);
    private final long rotateIntervalMillis = TimeUnit.SECONDS.toMillis(15L);

    /**
     * Width in pixels of the right-hand strip whose opaque pixels are faded out.
     */
    private final int fadeWidth = 40;
    private final int padding = 5;
    /**
     * Collapsed height is used for normal widths; the expanded height applies when the width is at
     * most 48 pixels (6 * iconSize).
     */
    private final int collapsedHeight = 36;
    private final int expandedHeight = 50;
    private final int borderWidth = 2;
    private final int iconSize = 8;
    private final int itemSpacing = 9;
    private final int marginTop = 5;
    private final int rowHeight = 20;
    private final int textBaseline = 23;
    private final int arrowSize = 32;

    private AppContext2 host;
    private int currentIndex;
    private boolean animating;
    /**
     * Number of marquee pauses since the last rotation; computeOffset subtracts that many pause
     * lengths so scrolling resumes where it stopped.
     */
    private int cycleCount;
    private long lastFrameTime;

    /**
     * Overwritten on every paint with the shown promotion's subtitle or a "/promo open:" fallback;
     * the mouse listener reads it through getActionCommand.
     */
    private String actionCommand = "/promo open";

    private BufferedImage backBuffer;

    /**
     * Offset held on screen while a pause is running.
     */
    private int savedOffset = iconSize;
    private final double scrollSpeed = 0.02d;
    private long lastRotateTime = System.currentTimeMillis();

    private final int maxOffset = 49;
    /**
     * Title plus timer plus padding wider than 166 pixels makes the text scroll.
     */
    private final int wrapThreshold = fadeWidth + 126;

    private Color textColor;
    private Color accentColor;
    private ArrayList<ThemeConfig> promotions;
    /**
     * Holds the created-at time of the promotion shown last, or -1 before the first non-empty
     * paint; it is appended to the stats command.
     */
    private long expiryTime = -1;

    public static final String SIDE_BAR_KEY = "sideBarPromotion";

    public PromotionPanel(ClientContext ctx, int offsetZ, String tag) {
        super(offsetZ, tag);
        host = (AppContext2) ctx;
        promotions = host.getPromotions();
        setCursor(HAND_CURSOR);
        setUserData("void");
        setEventListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent evt) {
                // The chat name stays null unless the enclosing frame is a ChatFrame; it is passed
                // to every sendCommand call.
                Frame exchangeFxFrame = AppletUtils.findParentFrame(unnamed.PromotionPanel.this.getParent());
                String chatFrameName = null;
                if (exchangeFxFrame instanceof ChatFrame) {
                    chatFrameName = ((ChatFrame) exchangeFxFrame).getChatName();
                }

                String command = unnamed.PromotionPanel.getActionCommand(unnamed.PromotionPanel.this);
                // Routing by prefix: "http" opens a URL, "/tf-inserts hello" inserts the trimmed
                // remainder "hello", anything else is sent as a chat command.
                if (command.startsWith("http")) {
                    unnamed.PromotionPanel.getHost(unnamed.PromotionPanel.this).openUrl(command, null);
                } else if (command.startsWith("/tf-inserts")) {
                    unnamed.PromotionPanel.getHost(unnamed.PromotionPanel.this).insertText(command.substring("/tf-inserts".length()).trim(), false, true, false);
                } else {
                    unnamed.PromotionPanel.getHost(unnamed.PromotionPanel.this).sendCommand(chatFrameName, command);
                }

                // Every command not starting with "/promo open" triggers a stats report, so both
                // the default and the "/promo open:<time>" fallback are excluded.
                if (!command.startsWith("/promo open")) {
                    unnamed.PromotionPanel.getHost(unnamed.PromotionPanel.this).sendCommand(chatFrameName, "/promo kstats2:" + unnamed.PromotionPanel.getExpiryTime(unnamed.PromotionPanel.this));
                }
            }
        });
    }

    @Override
    public void setParent(SpriteCanvas canvas) {

        // The listener is removed on detach (null canvas) and added on attach, so only attached
        // panels get updates from the static change support.
        if (canvas == null) {
            AppContext2.changeSupport.removePropertyChangeListener("promotionDataUpdated", this);

        } else {
            AppContext2.changeSupport.addPropertyChangeListener("promotionDataUpdated", this);
        }
        super.setParent(canvas);
    }

    @Override
    public void paintSelf(GraphicsContext g) {

        // Only the width is compared, so a buffer is reused when just the height has changed.
        if (backBuffer == null || backBuffer.getWidth() != getWidgetWidth()) {
            backBuffer = new BufferedImage(getWidgetWidth(), getWidgetHeight(), BufferedImage.TYPE_INT_ARGB);
        }

        // Fill buffer with transparent white
        DataBuffer dataBuffer = backBuffer.getRaster().getDataBuffer();
        // Cleared on every paint so text drawn at the previous scroll offset does not remain.
        for (int i = 0;
                i < dataBuffer.getSize();
                i++) {
            dataBuffer.setElem(i, 0xFFFFFF);
        }

        // The cast requires the enclosing frame to be a ChatRoomPanel or null.
        ChatRoomPanel chatRoom = (ChatRoomPanel) AppletUtils.findParentFrame(parent);
        // Both keyframes share the current position and differ only in the last argument, 0 for
        // hiding the side-bar sprite and 255 for showing it.
        Keyframe hiddenKeyframe = new Keyframe(0, getOffsetX(), getOffsetY(), 0);
        Keyframe shownKeyframe = new Keyframe(0, getOffsetX(), getOffsetY(), 255);

        Sprite promoSprite = null;
        if (parent != null) {
            promoSprite = parent.getSprite(unnamed.PromotionPanel.SIDE_BAR_KEY);
        }

        Graphics2D contextGraphics = g.getGraphics();
        BufferedImage image = backBuffer;

        Graphics2D graphics = ((Graphics2D) image.getGraphics());
        boolean antialiasing = GraphicsUtil.isAntialiasing(graphics);

        try {
            int size = promotions.size();
            // With no promotions the side-bar sprite is hidden and deselected and painting stops;
            // the finally block still clears the clip.
            if (size == 0) {

                if (chatRoom != null) {
                    if (parent != null) {
                        parent.getSprite(unnamed.PromotionPanel.SIDE_BAR_KEY).addStep(hiddenKeyframe);
                    }

                    chatRoom.sideBarCenterLayout.revalidate();
                }

                if (promoSprite != null) {
                    promoSprite.setSelected(false);
                }

                return;
            }

            if (chatRoom != null) {
                if (parent != null) {
                    parent.getSprite(unnamed.PromotionPanel.SIDE_BAR_KEY).addStep(shownKeyframe);
                }

                chatRoom.sideBarCenterLayout.revalidate();
            }

            if (promoSprite != null) {
                promoSprite.setSelected(true);
            }

            long currentTimeMillis = System.currentTimeMillis();
            // Rotation happens only with more than one promotion; for example, lastRotateTime 1000
            // and now 16001 advances the index, and cycleCount resets so scrolling restarts for
            // the new item.
            if (size > 1 && currentTimeMillis > lastRotateTime + rotateIntervalMillis) {
                currentIndex = currentIndex + 1;
                lastRotateTime = currentTimeMillis;
                cycleCount = 0;
            }

            // currentIndex keeps growing; the modulo maps it into the list, e.g. index 5 with 3
            // promotions selects item 2.
            final ThemeConfig self = promotions.get(currentIndex % size);
            final String promoTitle = self.getTitle();
            final long promoTimeMillis = self.getCreatedAt();
            expiryTime = promoTimeMillis;
            final long expiryTimeMillis = self.getUpdatedAt();
            final String actionCommand = self.getSubtitle();
            // The author field holds image URLs separated by "<>", and each loaded image is drawn
            // at the same spot (8, 2).
            final String[] imageUrls = self.getAuthor().split("<>");
            final Color exchangeHighlight = self.getBackgroundColor();
            final Color exchangeBackground = self.getBorderColor();
            final Color exchangeText = self.getTextColor();
            final Color exchangeBorder = self.getAccentColor();
            final Color exchangeShadow = self.getHighlightColor();

            final Color focusedAccent = self.getShadowColor();
            ArrayList<AnimatedImage> imageSet = new ArrayList<AnimatedImage>();
            for (String img : imageUrls) {
                imageSet.add(host.loadImage(img, getParent()));

            }

            // The timer is only shown while the end lies within the promotion's hour limit
            long now = System.currentTimeMillis();
            // Example: with a page count of 3, an end 2 hours away shows the timer, while 4 hours
            // away or already past hides it.
            boolean showTimer = expiryTimeMillis - now > 0L
                    && expiryTimeMillis - now <= TimeUnit.HOURS.toMillis(self.getPageCount());

            // A hidden timer becomes an empty string, so it measures 0 pixels in the layout below.
            String timerText = showTimer ? TextUtils.formatClock(expiryTimeMillis - now,
                    "Noch ", "Abgelaufen!") : "";
            boolean isSmallWidth = getWidgetWidth() <= 6 * iconSize;
            int height = isSmallWidth ? expandedHeight : collapsedHeight;
            setPreferredSize(getWidgetWidth(), height);

            // Small widths use the taller clip only when a timer is shown below the icons.
            int clipHeight = isSmallWidth && showTimer ? expandedHeight : collapsedHeight;
            contextGraphics.setClip(0, 0, getWidgetWidth(), clipHeight);

            // Adds 0.15 * 255 to alpha, capped at 255; alpha 200 becomes 238, and an opaque colour
            // is unchanged.
            final Color faint = withExtraAlpha(exchangeHighlight);
            final Color faintAccent = withExtraAlpha(exchangeBorder);
            if (actionCommand.length() > 0) {
                this.actionCommand = actionCommand;

            } else {
                this.actionCommand = "/promo open:" + promoTimeMillis;

            }

            Frame hostFrame = AppletUtils.findParentFrame(getParent());
            Color hostBackground = null;
            if (hostFrame != null && hostFrame instanceof ChatFrame) {
                TextLabel2 hostPanel = ((ChatFrame) hostFrame).getHeaderLabel();
                if (hostPanel != null) {
                    hostBackground = hostPanel.getBackgroundColor();
                }
            }

            // Header brightness below 128 selects the dark palette for accent, text and
            // background.
            boolean dark = AppletUtils.brightness(hostBackground) < 128;

            Color greyMid = null;
            if (dark) {
                accentColor = exchangeBackground;
                textColor = exchangeText;
                greyMid = g.containsItem(this) ? faint : exchangeHighlight;

            } else {
                accentColor = exchangeShadow;
                textColor = focusedAccent;
                greyMid = g.containsItem(this) ? faintAccent : exchangeBorder;
            }

            contextGraphics.setColor(greyMid);
            contextGraphics.fillRect(0, 0, getWidgetWidth(), height);

            if (AppletUtils.isMac) {
                GraphicsUtil.setAntialiasing(graphics, true);
                GraphicsUtil.setTextAntialiasing(graphics, true);
                GraphicsUtil.setTextHinting(graphics, true);

            }

            // Example layout: title 100 and timer 60 wide give timerX 105, doubleTitleX 170,
            // doubleTimerX 275 and clippingOffset 49 - 100 - 5 = -56, the offset at which the
            // timer's left edge reaches x = 49.
            int titleWidth = measureText(promoTitle, titleFont);
            int timerWidth = measureText(timerText, titleFont);
            int totalWidth = titleWidth + padding + timerWidth;
            int currentOffset = 0;
            int timerX = currentOffset + titleWidth + padding;
            int doubleTitleX = timerX + timerWidth + padding;
            int doubleTimerX = doubleTitleX + titleWidth + padding;
            int clippingOffset = maxOffset - titleWidth - padding;
            int drawOffset = maxOffset;
            while (!imageSet.isEmpty()) {
                AnimatedImage image2 = imageSet.remove(0);
                image2.drawAt(contextGraphics, iconSize, borderWidth, g.getDrawableObserver(image2));

            }

            // Example: 5 + 100 + 60 = 165 is not above 166, so this text stays still; the extra
            // padding added next makes one scroll cycle equal doubleTitleX (170).
            int expectedWidth = padding
                    + titleWidth + timerWidth;
            boolean wrapped = expectedWidth > wrapThreshold;
            if (!isSmallWidth && wrapped) {
                totalWidth += padding;
                // The clip starts at x = 49 so scrolled text does not overlap the icons.
                contextGraphics.setClip(maxOffset, 0, getWidgetWidth() - maxOffset, height);
                // During a pause the saved offset is drawn until two seconds pass; after that
                // cycleCount has already grown, so computeOffset skips the paused time.
                if (animating) {
                    drawOffset = savedOffset;
                    if (System.currentTimeMillis() > lastFrameTime + pauseMillis) {
                        animating = false;
                        drawOffset = computeOffset(totalWidth);
                    }
                } else {
                    drawOffset = computeOffset(totalWidth);
                    // Reaching the start offset begins a pause and counts it in cycleCount.
                    if (drawOffset == maxOffset) {
                        lastFrameTime = System.currentTimeMillis();
                        savedOffset = maxOffset;
                        animating = true;
                        cycleCount = cycleCount
                                + 1;
                    }

                    // A second pause happens where the timer lines up with the left edge of the
                    // clip, but only if the timer is shown.
                    if (showTimer && drawOffset == clippingOffset) {
                        lastFrameTime = System.currentTimeMillis();
                        savedOffset = clippingOffset;
                        animating = true;
                        cycleCount = cycleCount
                                + 1;
                    }
                }
            }

            // Small widths draw only the timer, without prefixes, centred at y = 46; e.g. width 48
            // and timer width 30 give x = round(9.0) = 9.
            if (isSmallWidth) {
                timerText = showTimer ? TextUtils.formatClock(expiryTimeMillis - now,
                        "", "") : "";
                contextGraphics.setColor(textColor);
                contextGraphics.setFont(timerFont);
                int titleCenterOffset = getWidgetWidth();
                int timerTextWidth = measureText(timerText, timerFont);
                int timerTextX = (int) Math.round((titleCenterOffset - timerTextWidth) / 2d);
                int positionY = timerFont.getSize() + 35;
                contextGraphics.drawString(timerText, timerTextX, positionY);

            } else {
                // Text goes into the back buffer, shifted by the scroll offset, so the fade can be
                // applied before copying it to the screen.
                graphics.setFont(titleFont);
                graphics.translate(drawOffset, 0);
                graphics.setColor(accentColor);
                graphics
                        .drawString(promoTitle, currentOffset, textBaseline);

                graphics.setColor(textColor);
                graphics.drawString(timerText, timerX, textBaseline);
                // The second title and timer copy follows one cycle later, so the loop appears
                // seamless while scrolling.
                if (wrapped) {
                    graphics.setColor(accentColor);
                    graphics.drawString(promoTitle, doubleTitleX, textBaseline);
                    graphics.setColor(textColor);
                    graphics.drawString(timerText, doubleTimerX, textBaseline);

                    WritableRaster raster = backBuffer.getRaster();
                    if (getWidgetWidth() > 6 * iconSize) {
                        int[] pixels = null;
                        int w = raster.getWidth();
                        int h = raster.getHeight();
                        for (int x = w - fadeWidth; x < w; x++) {
                            for (int y = 0; y < h; y++) {
                                pixels = raster.getPixel(x, y, pixels);

                                // Fade out only fully opaque pixels towards the right edge
                                if (pixels[3] == 0xFF) {

                                    // Example with w = 200: x = 160 gives 1.0 and alpha 255, x =
                                    // 199 gives 0.025 and alpha 6.
                                    double percent = (w - x) / (double) fadeWidth;
                                    int alpha = (int) Math.round(percent * 0xFF);
                                    pixels[3] = alpha;
                                    raster.setPixel(x, y, pixels);

                                }
                            }
                        }
                    }
                }
                contextGraphics.drawImage(backBuffer, 0, 0, null);

            }

            // A per-instance key cancels any pending repaint before scheduling the next one 500 ms
            // later, so at most one is queued per panel.
            if (animating) {
                if (parent != null) {
                    String key = "triggerRepaint" + hashCode();
                    AppletUtils.cancelTask(key);
                    AppletUtils.scheduleNamedAfter(500L, key, parent::repaint);
                }

            } else {
                g.markFinished();

            }

        } finally {
            // Runs on the early return too, so the shared context never keeps this panel's clip.
            contextGraphics.setClip(null);
        }

        // Restores the buffer's antialiasing flag, which is changed only on Mac; the early return
        // skips this.
        GraphicsUtil.setAntialiasing(graphics, antialiasing);

    }

    /**
     * Returns null if ProtocolException8 is thrown.
     */
    private final Color withExtraAlpha(Color color) {
        try {
            return new Color(color.getRed(),
                    color.getGreen(),
                    color.getBlue(),
                    (int) Math.min(255, color.getAlpha() + 0.15 * 255));

        } catch (ProtocolException8 pe) {
            return null;
        }
    }

    /**
     * Falls back to width 0 if ProtocolException8 is thrown.
     */
    private final int measureText(String text, Font font) {
        try {
            return TextUtils.measureWidth(text, font);

        } catch (ProtocolException8 pe) {
            return 0;
        }
    }

    // Marquee position from the time since the last rotation, paused intervals excluded
    private final int computeOffset(int totalWidth) {
        // 0.02 pixels per millisecond is 20 pixels per second; e.g. 10000 ms since rotation with
        // one pause gives 8000 ms, 160 pixels, and with totalWidth 170 the result is 50 - 160 =
        // -110.
        double dt = 0.02d;
        double interval = (System.currentTimeMillis() - lastRotateTime) - cycleCount * pauseMillis;
        dt *= interval;
        return 50 - (int) (dt % totalWidth);

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Ignores the event contents and derives visibility only from whether the promotion list
        // is empty.
        updateVisibility(!promotions.isEmpty());
    }

    /**
     * Does nothing while detached; otherwise it toggles the side-bar sprite and revalidates the
     * side-bar layout.
     */
    public void updateVisibility(boolean visible) {
        SpriteCanvas parent = this.parent;
        if (parent != null) {
            parent.getSprite(unnamed.PromotionPanel.SIDE_BAR_KEY).setSelected(visible);
            ChatRoomPanel chatRoom = (ChatRoomPanel) AppletUtils.findParentFrame(parent);
            if (chatRoom != null) {
                chatRoom.sideBarCenterLayout.revalidate();
            }
        }
    }

    /**
     * Static accessors give the anonymous mouse listener the panel's current command, host and
     * expiry value.
     */
    public static String getActionCommand(PromotionPanel panel) {
        return panel.actionCommand;
    }

    public static AppContext2 getHost(PromotionPanel panel) {
        return panel.host;
    }

    public static long getExpiryTime(PromotionPanel panel) {
        return panel.expiryTime;
    }

}
