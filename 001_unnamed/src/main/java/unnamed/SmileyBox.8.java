package unnamed;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.event.AdjustmentListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener, MessageHandler2, PropertyChangeListener, Drawable {

    private final static int MARGIN = 70;
    private final static int BORDER = 4;
    private final static int MAX_TAB_WIDTH = 326;
    private final static int PADDING2 = 18;
    private final static int BUTTON_ROW_HEIGHT = 26;
    private final static String FAV_STAR_OFF_CC_PATH = "pics/smileybox/fav-star_off_cc.png";
    private final static String contentKey = "content";
    private final static String separator = "_";
    private final static String CENTER_IMAGE_SUFFIX = "c.png";
    private boolean showTitle = true;
    private boolean favsEnabled = true;
    private boolean boxVisible = true;
    private boolean animate = true;
    private boolean visible2 = true;
    private boolean expandOnOpen = true;
    private int itemWidth = 80;
    private int mode = 0;
    private boolean darkTheme = false;
    private boolean boxHidden = false;
    private int dragCount = 0;
    private String currentTab;
    private boolean busy3 = false;
    private boolean expanded = false;
    private boolean auctionEnabled = false;
    private long lastDragTime;
    /**
     * -2 differs from every value rebuildSprites can compute, including -1, so the first call
     * always reorders.
     */
    private int selectedIndex = -2;
    private boolean busy2 = false;
    private volatile List<Sprite> entries = new ArrayList<>();
    private final SmileyManager box;
    private String currentSmiley;
    private TimedLabel[] entries2;
    private String favsCode;
    /**
     * Weak keys keep this cache from holding images alive.
     */
    private Set<Image> imageCache = Collections.newSetFromMap(new WeakHashMap<>());
    private ChatFrame owner;
    private int lastHash;
    private TimedLabel[] previousEntries;

    private final class SmileyFilter implements Filter2 {

        private SmileyFilter() {
        }

        @Override
        public boolean accept(Object candidate) {
            try {
                if (candidate instanceof CandleEditor) {
                    String name = ((CandleEditor) candidate).getName();
                    // Only CandleEditor sprites named with the "smi:" prefix pass. The same prefix
                    // is used when sprites are looked up in rebuildSprites.
                    return name != null && name.startsWith("smi:");
                }
                return false;
            } catch (FlowException e) {
                return false;
            }
        }
    }

    private final void addSprites(List<Sprite> sprites) {
        Image2 line = loadImage("smileybox/line2.png");
        // The separator uses the same line image for all three parts. It clears the selection when
        // clicked and belongs to the "content" parent.
        ThreePartImage separatorImage = new ThreePartImage(2000, null, line, line, line, 100, 2);
        separatorImage.setAction("clearSelection");
        separatorImage.setParentName("content");
        this.stage.queueSprite(separatorImage);
        sprites.add(separatorImage);
    }

    @Override
    public void onResize(int x, int y, int width, int height) {
        try {
            AppletUtils.runOnEdt(new Runnable() {
                public void run() {
                    try {
                        SmileyBox.this.resetScroll(false);
                    } catch (FlowException e) {
                        return;
                    }
                }
            });
        } catch (FlowException e) {
            return;
        }
    }

    @Override
    public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
    }

    @Override
    public void drawBackground(Graphics graphics, int x, int y, ImageObserver observer) {
        // While dragCount is nonzero, the toggle button is only rebuilt when its measured width no
        // longer matches lastHash and there is no frame.
        if (this.dragCount != 0) {
            if (!this.hasFrame() && this.lastHash != this.measureToggleWidth()) {
                this.updateToggleButton();
            }
        } else {
            this.resetScroll(false);
        }

    }

    @Override
    public void drawForeground(Graphics graphics, int x, int y, ImageObserver observer) {
    }

    @Override
    public void notifyText(final String name) {
        try {
            AppletUtils.runOnEdt(new Runnable() {
                public void run() {
                    try {
                        // Only a frozen, not-ready box reacts. A null name matches any box, and
                        // other names must equal this box's name. Otherwise the busy flag is
                        // cleared.
                        if (SmileyBox.isFrozenStatic(SmileyBox.this) && !SmileyBox.isReadyStatic(SmileyBox.this)) {
                            if (name != null && !name.equals(SmileyBox.getNameStatic(SmileyBox.this))) {
                                return;
                            }

                            if (!SmileyBox.isBusyStatic(SmileyBox.this)) {
                                SmileyBox.updateStatic(SmileyBox.this);
                            } else {
                                SmileyBox smileyBox = SmileyBox.this;
                                SmileyBox.applyNameStatic(smileyBox, SmileyBox.getNameStatic(smileyBox));
                            }
                        } else {
                            SmileyBox.setBusyStatic(SmileyBox.this, false);
                        }

                    } catch (FlowException e) {
                        return;
                    }
                }
            });
        } catch (FlowException e) {
            return;
        }
    }

    public void setCurrentSmiley(String currentSmiley) {
        try {
            this.currentSmiley = currentSmiley;
            this.box.requestDetail(currentSmiley);
        } catch (FlowException e) {
            return;
        }
    }

    @Override
    public void notifyPair(String smiley, String details) {
        // Details that arrive late for a smiley that is no longer current are dropped.
        if (this.currentSmiley != null && this.currentSmiley.equals(smiley)) {
            this.showDetails(details);
        }

    }

    @Override
    public void notifyFlag(String smiley, boolean favorite) {
        try {
            TextLabel2 view = ((ZoomPanel) this.stage.getSprite("details")).getView();
            int index = 0;

            StateButton button;
            // Walks the detail buttons until buttonAt returns null. Labels are URL-encoded in
            // UTF-8, so they are decoded before being compared with the smiley code.
            while ((button = view.buttonAt(index++)) != null) {
                if (button.getLabel() != null && URLDecoder.decode(button.getLabel(), "UTF-8").equals(smiley)) {
                    ImageBox star;
                    if (favorite) {
                        star = ImageBox.of("fav-star_on...loadimages_16.path_smileybox.repeat.my_3.hover");
                    } else {
                        star = ImageBox.of("fav-star_off...loadimages_16.path_smileybox.repeat.my_3.hover");
                    }

                    button.setStyles(star, star.hover(), star);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyClosed() {
        try {
            AppletUtils.runOnEdt(this::refreshContent);
        } catch (FlowException e) {
            return;
        }
    }

    /**
     * With the box not loaded, the state is reset and only the items are laid out. The first
     * loaded call takes the compact flag and mode from the box once. Later calls only clear busy3
     * and rebuild tabs when compact.
     */
    public synchronized void refreshContent() {
        this.loadSettings();
        if (!this.box.isLoaded()) {
            this.auctionEnabled = false;
            this.boxHidden = false;
            this.currentTab = null;
            this.layoutItems();
        } else {
            if (!this.auctionEnabled) {
                this.auctionEnabled = true;
                // The compact layout is never used for PrivateChatFrame owners.
                this.boxHidden = this.box.isCompact() && !(this.owner instanceof PrivateChatFrame);
                this.mode = this.box.getMode();
                if (this.boxHidden) {
                    // Resetting dragCount makes the next drawBackground call resetScroll instead
                    // of updating the toggle button.
                    this.dragCount = 0;
                }
            } else {
                this.busy3 = false;
                if (this.boxHidden) {
                    this.rebuildTabs();
                }
            }

            this.layoutItems();
            ((TextSpan) this.stage.getSprite("infotext")).layoutText(this.box.isPending() ? "Klick = Smiley verwenden#Strg+Klick = Ausw\u00e4hlen#Rechtsklick = Smiley-Info#Shift+Klick = Feature verwenden" : "Klick = Smiley verwenden#Strg+Klick = Ausw\u00e4hlen#Rechtsklick = Smiley-Info");
            this.updateInfoText(true);
            this.createButtons();
            this.resetScroll(true);
        }
    }

    private final void loadSettings() {
        this.expanded = this.box.isExpanded();
        this.darkTheme = this.box.isVisible();
        this.showTitle = this.box.isReady();
        // The visibility, animation and favourites flags all follow the single isReady value of
        // the box. They are never set apart from it here.
        this.animate = this.showTitle;
        this.boxVisible = this.showTitle;
        this.visible2 = this.showTitle;
        this.expandOnOpen = this.showTitle;
        this.favsEnabled = this.showTitle;
        ((Box2) this.stage.getSprite("box")).setBackground(this.loadBackground());
    }

    private final void showStatus(String status) {
        ZoomPanel statusBar = (ZoomPanel) this.stage.getSprite("statusbar");
        statusBar.refresh();
        // A null status keeps the current label and lets the info text show instead.
        if (status != null) {
            statusBar.setLabel(status);
        }

        this.updateInfoText(status == null);
    }

    /**
     * Reorders entries2 so every label whose "category:code" key is in selectedKeys sits together
     * just before the label keyed currentKey, then persists the order and the tab. Does nothing
     * unless busy2 is set or while entries2 is null.
     */
    private final void rebuildSprites(Collection<String> selectedKeys, String currentKey, boolean save) {
        if (!this.busy2) {
            return;
        }
        TimedLabel[] labels = this.entries2;
        // The first order seen is kept in previousEntries until a save happens, so several
        // reorders in a row are compared against the order before the first of them.
        if (this.previousEntries == null) {
            this.previousEntries = labels;
        }
        List<TimedLabel> chosen = new ArrayList<>(selectedKeys.size());
        try {
            if (labels == null) {
                return;
            }
            List<TimedLabel> ordered = new ArrayList<>(this.entries2.length);
            // Stays -1 when currentKey matches no label. The chosen labels then go to the end,
            // because ordered.size() can never equal -1.
            int index = -1;
            for (int k = 0; k < labels.length; k++) {
                TimedLabel label = labels[k];
                String key = label.category + ":" + label.code;
                if (selectedKeys.contains(key)) {
                    chosen.add(label);
                }
                if (key.equals(currentKey)) {
                    index = k;
                }
            }
            // Reordering only runs when the target index differs from the last one. Dropping onto
            // the same index twice leaves entries2 and the sprite list untouched.
            if (this.selectedIndex != index) {
                this.selectedIndex = index;
                // the chosen labels are moved in front of the current one
                boolean inserted = false;
                for (int k = 0; k < labels.length; k++) {
                    TimedLabel label = labels[k];
                    // Checked against ordered.size() rather than k, because chosen labels are
                    // skipped when copied. Example: labels A,B,C,D with B chosen and currentKey D
                    // (index 3) give A,C, then the size is 2, not 3, so B is appended after C and
                    // D is dropped.
                    if (index == ordered.size()) {
                        ordered.addAll(chosen);
                        inserted = true;
                    }
                    String key = label.category + ":" + label.code;
                    if (!selectedKeys.contains(key)) {
                        ordered.add(label);
                    }
                }
                // Covers an index past the end of what was copied, and the -1 case, so chosen
                // labels are never lost.
                if (!inserted) {
                    ordered.addAll(chosen);
                }
                this.entries2 = ordered.toArray(new TimedLabel[ordered.size()]);
                this.lastDragTime = this.box.saveOrder(this.entries2, "Features".equals(this.currentTab));
                List<Sprite> found = new ArrayList<>();
                for (TimedLabel label : ordered) {
                    // Skips labels whose code is "sec", since that value can never equal
                    // "section". Those labels get no sprite entry.
                    if ("sec".equals(label.code) && !"section".equals(label.code)) {
                        continue;
                    }
                    String name = "smi:" + label.category + ":" + label.code;
                    Sprite sprite = this.stage.getSprite(name);
                    if (sprite == null) {
                        DebugLog.print("sprite is null: " + name);
                        continue;
                    }
                    // A sprite is looked up by name, so labels with the same category and code map
                    // to one sprite. Only the first one found is kept, so it is laid out once.
                    if (found.contains(sprite)) {
                        DebugLog.print("sprite already in there: " + name);
                        continue;
                    }
                    found.add(sprite);
                }
                this.entries = found;
                this.layoutEntries(100);
                this.box.saveTab(this.currentTab, this.entries2, this.favsCode);
            }
        } finally {
            // Runs even after the early return for a null entries2, but the length and index
            // checks stop it from reading out of range. The selection is saved only when the order
            // actually changed. Clearing previousEntries starts a new baseline.
            if (save && this.previousEntries != null && this.previousEntries.length > this.selectedIndex && this.selectedIndex >= 0 && !Arrays.equals(this.previousEntries, this.entries2)) {
                this.box.saveSelection(chosen, this.previousEntries[this.selectedIndex].code);
                this.previousEntries = null;
            }
        }
    }

    private final void resetMouseIndicator() {
        HoverImage indicator = (HoverImage) this.stage.getSprite("mouseIndicator");
        indicator.clearImage();
        indicator.apply(new ShapeRule(0, 0, false));
    }

    private final void showMouseIndicator(int x, int y, String image) {
        HoverImage indicator = (HoverImage) this.stage.getSprite("mouseIndicator");
        indicator.replaceNormalImage(this.resolveImage(image));
        indicator.apply(new Keyframe(0, x, y, 255));
    }

    @Override
    public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
        // The mask 3 covers ImageObserver WIDTH and HEIGHT. Other updates are ignored. Returning
        // false tells AWT that no further updates are wanted for this image.
        if ((flags & 3) == 0) {
            return false;
        }

        // imageCache holds images weakly, so an entry drops out on its own once the image is
        // unreferenced. A size report for a cached image forces the next background draw to reset
        // the scroll.
        if (this.imageCache.remove(image)) {
            this.dragCount = 0;
        }

        return false;
    }

}
