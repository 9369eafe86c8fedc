package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AuctionEntryPanel extends AppFrame implements ActionListener, WindowListener, ComponentListener, AdjustmentListener, MouseMotionListener, MouseListener, ImageRenderer {
    private static final String picsDir = "pics/";
    private static final String auctionPicsDir = picsDir + "auction/";
    private static final String PIC_LAYOUT_PATH = picsDir + "layout/";
    private static final String loadIndicatorGif = auctionPicsDir + "load-indicator3...mx_20.my_6.gif";
    private static final String SMILEY_PREFIX = "smi:";
    private static final int ICON_SIZE = 13;
    private static final int buttonHeight = 50;
    private static final int iconSize = buttonHeight;
    private static final int fontSize = 14;
    private static final int CELL_PADDING = 4;
    private static final int HEADER_HEIGHT = 20;
    private static final int panelWidth = 220;
    private static final int rowPadding = 37;
    private static final int MAX_ROWS = 50;
    private static final boolean debug = false;
    public final ToolbarModule context2;
    private final ClientContext imageLoader;
    private final SpriteCanvas host;
    private volatile int pageIndex = 0;
    private List<TypedKey> entries = new ArrayList<>();
    private Object lock = new Object();
    public int selectedIndex = 0;
    private boolean animateTransitions = true;
    private int pageSize = 100;
    private List<Sprite> indicators = Collections.synchronizedList(new ArrayList<>());
    private MirroredTextField searchField;
    private ColorBox2 headerBar;
    private Sprite contentGroup;
    private static final int cellWidth = 60;
    private static final int borderWidth = 3;
    private static final int animationFrames = 12;
    private static final int borderSize = 5;
    private static final int dotRadius = 10;
    private boolean dirty2;
    private HoverImage centerMarker;

    private static class ForwardingMouseListener implements MouseListener {
        private AuctionEntryPanel outer;
        private MouseListener nested;

        private ForwardingMouseListener(AuctionEntryPanel outer, MouseListener nested) {
            this.outer = outer;
            this.nested = nested;
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            outer.mouseClicked(event);
            nested.mouseClicked(event);
        }

        @Override
        public void mousePressed(MouseEvent event) {
            nested.mousePressed(event);
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            nested.mouseReleased(event);
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            nested.mouseEntered(event);
        }

        @Override
        public void mouseExited(MouseEvent event) {
            nested.mouseExited(event);
        }
    }

    /**
     * Rebuilds the visible page of entry rows under lock, reusing any row sprite whose key already
     * exists; reverse picks the side new rows slide in from, animate adds a 500 ms transition,
     * positioned slides rows horizontally instead of fading them.
     */
    private final void refreshEntries(final boolean reverse, final boolean animate, final boolean positioned) {
        synchronized (lock) {
            host.setPaintEnabled(false);
            if (entries.isEmpty()) {
                host.removeChildrenOf("content");
                indicators.clear();
            } else {
                final int delay = animate ? 500 : 0;
                final int width = host.getWidth() - rowPadding;
                final int columnWidth = width - fontSize;
                // An out-of-range page falls back to the first page, e.g. pageIndex 2 with
                // pageSize 100 and 150 entries gives 200 >= 150, so page 0 is shown.
                if (pageIndex * pageSize >= entries.size()) {
                    pageIndex = 0;
                }
                // Read before indicators is cleared below; when nothing was shown yet, new rows
                // appear in place instead of sliding in from the side.
                final boolean empty = indicators.isEmpty();
                // Copied so later changes to entries do not alter the page being laid out; the end
                // index is capped at the list size, so the last page can be short.
                final List<TypedKey> pageList = new ArrayList<>(entries.subList(pageIndex * pageSize, Math.min((pageIndex + 1) * pageSize, entries.size())));
                // Animate the rows that are no longer on the current page out of view
                for (Object i : indicators) {
                    Sprite thumb1 = (Sprite) i;
                    TypedKey currentThumb = (TypedKey) thumb1.getProperty("smiley");
                    if (!pageList.contains(currentThumb)) {
                        Sprite oldRow = (Sprite) thumb1.getProperty("row");
                        int offsetX = 0;
                        int alpha = 0;
                        if (positioned) {
                            // A row belonging to a later page slides right and one from an earlier
                            // page slides left, so the content appears to scroll with the page
                            // change.
                            boolean movesRight = entries.indexOf(currentThumb) > pageIndex * pageSize;
                            offsetX = movesRight ? columnWidth : -columnWidth;
                            alpha = 255;
                        }
                        thumb1.queueStep(new ShapeRule(delay, true));
                        oldRow.queueStep(new Keyframe(delay, offsetX, 0, alpha));
                    }
                }
                // From here indicators holds only the groups added for the current page, in
                // display order.
                indicators.clear();
                final Cursor origCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                final AnimatedImage indicatorGif = imageLoader.getImage(loadIndicatorGif);
                // Vertical position of the next row; each row adds buttonHeight, so rows sit at 3,
                // 53, 103 and so on.
                int index = 3;
                for (TypedKey thumb : pageList) {
                    Smiley smiley = thumb.code;
                    final int smileyId = smiley.getId();
                    boolean changed = false;
                    // The key includes the target id and active flag, so the same smiley with a
                    // different target or state gets a separate row instead of reusing one.
                    String entryKey = "entryRow:" + smileyId;
                    if (thumb.target != null) {
                        entryKey += ":" + thumb.target.id + ":" + thumb.target.active;
                    }
                    final String entryRowKey = entryKey + ":Row";
                    Sprite entryGroup = host.getSprite(entryKey);
                    ZoomPanel textBox;
                    Sprite row;
                    // An existing group is reused as it stands; only its text and row sprite are
                    // looked up, and its child sprites are not rebuilt.
                    if (entryGroup != null) {
                        textBox = (ZoomPanel) entryGroup.getProperty("text");
                        row = (Sprite) entryGroup.getProperty("row");
                    } else {
                        entryGroup = host.addNamedItem(entryKey, "content");
                        entryGroup.setProperty("smiley", thumb);
                        entryGroup.addStep(new Keyframe(0, index));
                        row = host.addNamedItem(entryRowKey, entryKey);
                        entryGroup.setProperty("row", row);
                        if (positioned) {
                            // The first fill (empty) places rows directly; later fills start them
                            // one column width off to the side, left when reverse is set, and the
                            // queued step below slides them to 0.
                            row.addStep(new Keyframe((empty ? 0 : reverse ? -columnWidth : columnWidth), 0));
                        } else {
                            row.addStep(new Keyframe(0, 0, 0, 0));
                        }
                        Sprite extra = host.addNamedItem(entryKey + "Right", entryRowKey);
                        entryGroup.setProperty("right", extra);
                        extra.addStep(new Keyframe(columnWidth, 0));
                        // Zero makes the first update-time check below treat any level change as
                        // new.
                        entryGroup.setProperty("updated", 0L);
                        if (thumb.target != null) {
                            // Stored only when there is a target, and read back below under the
                            // same condition, so the cast from the property is never applied to a
                            // missing value.
                            entryGroup.setProperty("amount", thumb.target.amount);
                        }
                        ZoomPanel textBox2;
                        // Base layer for the row's sprites; the image, feature icon and tooltip
                        // use higher layers so they draw above the lines and text.
                        final int thumbSize = 2000;
                        ThreePartImage lineTop = new ThreePartImage(thumbSize, entryKey + "LineTop", imageLoader.getImage(PIC_LAYOUT_PATH + "line_top.png"), columnWidth, 4);
                        lineTop.setLookupName(entryRowKey);
                        lineTop.addStep(new Keyframe(columnWidth / 2, 0));
                        lineTop.setEventListener(AuctionEntryPanel.this);
                        host.queueSprite(lineTop);
                        entryGroup.setProperty("line1", lineTop);
                        ThreePartImage lineBottom = new ThreePartImage(thumbSize, entryKey + "LineBottom", imageLoader.getImage(PIC_LAYOUT_PATH + "line_bottom.png"), columnWidth, 4);
                        lineBottom.setLookupName(entryRowKey);
                        lineBottom.addStep(new Keyframe(columnWidth / 2, buttonHeight + 1));
                        lineBottom.setEventListener(AuctionEntryPanel.this);
                        host.queueSprite(lineBottom);
                        entryGroup.setProperty("line2", lineBottom);
                        final boolean hasTarget = thumb.target != null;
                        // An entry whose target is inactive gets no background, a start alpha of
                        // 100 on its image, and a tooltip box explaining the inactive state.
                        final boolean isLVD = hasTarget && !thumb.target.active;
                        FadingImageView imageBox2 = null;

                        final String smileyKey = SMILEY_PREFIX + entryRowKey;
                        final Cursor cursor = Cursor.getDefaultCursor();
                        final String action = "nothing";
                        // Negative ids get only the text box and hover box, with no image, feature
                        // icon or level indicator.
                        if (smileyId >= 0) {
                            if (!isLVD) {
                                AnimatedImage backgroundTransparent = imageLoader.getImage(auctionPicsDir + "smiley_background.png");
                                HoverImage bgBox = new HoverImage(thumbSize, backgroundTransparent, backgroundTransparent, backgroundTransparent, null);
                                bgBox.setLookupName(entryRowKey);
                                bgBox.hitTestBorder(cellWidth, 40);
                                bgBox.addStep(new Keyframe(35, 25));
                                host.queueSprite(bgBox);
                            }
                            imageBox2 = new FadingImageView(thumbSize + 1, smileyKey, picsDir, smiley.getImageName(), smiley.getImageFormat(), imageLoader);
                            imageBox2.setLookupName(entryRowKey);
                            imageBox2.setClip(new Rectangle(cellWidth, 40));
                            imageBox2.hitTestBorder(cellWidth, 40);
                            imageBox2.setHoverSize(thumbSize + 10);
                            if (isLVD) {
                                imageBox2.setStartAlpha(100);
                            }
                            // The loading indicator shows until the smiley image is available.
                            imageBox2.setBaseImage(indicatorGif);
                            imageBox2.setHoldMillis(100L);
                            // Fade time is 2500 ms with transitions enabled and 150 ms without.
                            imageBox2.setNormalFadeMillis(animateTransitions ? 2500L : 150L);
                            imageBox2.setHoverFadeMillis(150);
                            imageBox2.setCursor(cursor);
                            imageBox2.setEventListener(AuctionEntryPanel.this);
                            imageBox2.setUserData(action);
                            imageBox2.addStep(new Keyframe(35, 25));
                            host.queueSprite(imageBox2);
                            entryGroup.setProperty("sm", imageBox2);
                            if (smiley.isFeatured()) {
                                final AnimatedImage featureIcon = imageLoader.getImage(auctionPicsDir + "feature_small.png");
                                HoverImage feature = new HoverImage(thumbSize + 11, "F:" + entryRowKey, featureIcon, null, null, action);
                                feature.setLookupName(smileyKey);
                                feature.addStep(new Keyframe(32, 18));
                                host.queueSprite(feature);
                                final ImageBox defaultBox = ImageBox.of(".noImages.bgColor_[248,240,211].bgBorderColor_[193,189,173].mh_-1");
                                TipBubble2 tip = new TipBubble2(thumbSize + 12, "FT:" + entryRowKey, "Feature-Smiley", (byte) 1, null, 13, 1, 4, new Rectangle(0, 0), defaultBox);
                                feature.setTooltipOwner(tip);
                                host.queueSprite(tip);
                            }
                        }
                        textBox2 = new ZoomPanel(thumbSize, imageLoader, entryKey + "Text", columnWidth, buttonHeight, false, 10, 250, true);
                        textBox = textBox2;
                        TextLabel2 label = textBox.getView();
                        label.setWrapText(false);
                        label.setOpaque(false);
                        label.setEditable(false);
                        label.setBackgroundColor(Color.WHITE);
                        label.setForegroundColor(Color.BLACK);
                        textBox.setLookupName(entryRowKey);
                        textBox.setEventListener(AuctionEntryPanel.this);
                        textBox.addStep(new Keyframe(columnWidth / 2, buttonHeight / 2));
                        textBox.setProperty("entryGroup", entryGroup);
                        label.attachTo(AuctionEntryPanel.this);
                        host.queueSprite(textBox);
                        entryGroup.setProperty("text", textBox);
                        // A newly built row is always rendered once.
                        changed = true;
                        textBox.setCursor(cursor);
                        textBox.setCursorFixed(true);
                        ActionEvent actionEvent = new ActionEvent(textBox, 0, action);
                        label.fireAction(this, actionEvent, actionEvent);
                        if (imageBox2 != null) {
                            // Replaces the listener set above, so a click on the text reaches this
                            // panel and the smiley image, while other mouse events go only to the
                            // image.
                            textBox.setEventListener(new ForwardingMouseListener(this, imageBox2));
                        }
                        ColorBox2 bg = new ColorBox2(0, entryKey + "Hover", null, columnWidth, buttonHeight);
                        bg.setHoverBorder(new Color(235, 235, 255));
                        bg.addStep(new Keyframe(0, 0));
                        // The hover box is looked up under the text key, so it follows the text
                        // box rather than the row.
                        bg.setLookupName(entryKey + "Text");
                        entryGroup.setProperty("bg", bg);
                        host.queueSprite(bg);
                        if (isLVD) {
                            ColorBox2 timeTip = new ColorBox2(2000, "ITT:" + entryRowKey, null, 20, 30);
                            timeTip.setLookupName(entryRowKey);
                            timeTip.addStep(new Keyframe(85, 25));
                            timeTip.setUserData(action);
                            host.queueSprite(timeTip);
                            ImageBox backgroundBox = ImageBox.of(".noImages.bgColor_[248,240,211].bgBorderColor_[193,189,173].mh_-1");
                            TipBubble2 tip = new TipBubble2(2012, "IT:" + entryRowKey,
                                    "Inaktiv wegen Feature-Verwendung oder Verleih", (byte) 1,
                                    null, 13, 1, 4, new Rectangle(10, 10), backgroundBox);
                            timeTip.addTooltip(tip, new Keyframe(0, 20, -25, 0));
                            tip.setLookupName(smileyKey);
                            host.queueSprite(tip);
                        }
                    }
                    if (smileyId >= 0) {
                        // Adds a level indicator only once per smiley update time; the stored time
                        // then prevents repeats until getUpdateTime moves forward.
                        final long smLastModi = (Long) entryGroup.getProperty("updated");
                        final long now = smiley.getUpdateTime();
                        if (smiley.hasLevelChange(false) && smLastModi < now) {
                            addIndicator(entryGroup, smiley, columnWidth, true);
                            entryGroup.setProperty("updated", now);
                            changed = true;
                        }
                        if (thumb.target != null) {
                            final int amount = (Integer) entryGroup.getProperty("amount");
                            // A changed amount re-renders the cell without rebuilding the row.
                            if (thumb.target.amount != amount) {
                                changed = true;
                                entryGroup.setProperty("amount", thumb.target.amount);
                            }
                        }
                    }
                    if (changed) {
                        renderCell(textBox, thumb);
                    }
                    // Queued every pass, so reused rows also move to their new vertical slot and
                    // back to x 0 with the same delay.
                    entryGroup.queueStep(new Keyframe(delay, 0, index));
                    row.queueStep(new Keyframe(delay, 0, 0));
                    indicators.add(entryGroup);
                    index += buttonHeight;
                }
                // Sprites queued above are added together here, while painting is still off.
                host.flushQueue();
                layoutComponents(delay);
            }
            // Painting resumes only after all rows are queued and laid out, so no half-built page
            // is drawn.
            host.setPaintEnabled(true);
        }
        // Runs outside the lock; the center marker is fully visible when the cache is inactive and
        // hidden otherwise.
        if (!context2.cache.isActive()) {
            centerMarker.addStep(new ShapeRule(0, 255, false));
        } else {
            centerMarker.addStep(new ShapeRule(0, 0, false));
        }
    }

}
