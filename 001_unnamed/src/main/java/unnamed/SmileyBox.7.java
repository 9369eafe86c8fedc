package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.KeyEventPostProcessor;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener, MessageHandler2, PropertyChangeListener, Drawable {

    private static final int MARGIN = 70;
    private static final int ROW_HEIGHT = 42;
    private static final int BORDER = 4;
    private static final int DEFAULT_WIDTH = 326;
    private static final int DEFAULT_HEIGHT = 236;
    private static final int ROW_HEIGHT2 = 29;
    private static final int BUTTON_SIZE = 64;
    private static final int PADDING2 = 18;
    private static final int SPACING = 26;

    private boolean fastFade = true;

    private boolean visible2 = true;

    private int panelWidth = DEFAULT_WIDTH;
    private String currentTab;
    private boolean busy = false;
    private long lastUpdate;

    private boolean active = false;

    private volatile List<Sprite> entries = new ArrayList<Sprite>();
    private MouseHandler hoverHandler = new MouseHandler();

    private final SidebarManager box;
    private SmileyItem[] entries2;
    private String favsCode;
    private DragListener clickHandler;

    private static final String TAB_PREFIX = "tab:";
    private static final String contentKey = "content";
    private static final String SELECTION_KEY_PREFIX = "sel:";
    private static final String INACTIVE_STATE = "inaktiv";
    private static final String HOVER_KEY = INACTIVE_STATE + "-hover";

    private final class TabFilter implements Filter2 {
        private TabFilter() {
        }

        @Override
        public boolean accept(Object obj) {
            if (obj instanceof NickEntry) {
                String data = ((NickEntry) obj).getUserData();
                return data != null && data.startsWith(TAB_PREFIX);
            }
            return false;
        }
    }

    private final class SmileyFilter implements Filter2 {
        private SmileyFilter() {
        }

        @Override
        public boolean accept(Object obj) {
            try {
                if (obj instanceof FadingImageView) {
                    String data = ((FadingImageView) obj).getUserData();
                    return data != null && data.startsWith("smi:");
                }
                return false;
            } catch (StateRuntimeException e) {
                return false;
            }
        }
    }

    private final synchronized void selectTab(String tab) {
        if (busy) {
            clearDetails();
        }
        // String.valueOf turns null into "null", so two null tabs compare equal and a switch from
        // or to no tab still counts as a change without a null check.
        boolean tabChanged = !String.valueOf(currentTab).equals(String.valueOf(tab));
        currentTab = tab;
        // Only the "Favs" tab gets a move cursor on its smileys, so this flag must be set before
        // the entry loop reads it.
        active = "Favs".equals(currentTab);

        // A null tab clears the content group and the cached items and returns before any refresh,
        // stamp or selection work; the old entries list is left as it was.
        if (tab == null) {
            entries2 = null;
            canvas.removeGroup(contentKey);
            return;
        }
        box.refreshSmileys(new StringBuilder().append(TAB_PREFIX).append(tab).toString());
        List<Sprite> newEntries = new ArrayList<Sprite>();
        SmileyItem[] smileys = this.box.getSectionEntries(tab);
        this.favsCode = this.box.getTitle(tab);

        long updateStamp = box.getUpdateStamp(smileys, "Features".equals(currentTab));
        // The canvas is rebuilt only when the stamp differs from the last one built. Reselecting a
        // tab with an unchanged stamp keeps the existing sprites and only redoes selection and
        // layout. A null item array never rebuilds, even when its stamp is new.
        if (smileys != null && this.lastUpdate != updateStamp) {
            int fadeMillis;
            // The stamp is stored before the rebuild, so a rebuild that throws partway is not
            // retried for the same stamp.
            this.lastUpdate = updateStamp;
            fadeMillis = 500;
            startFade(fadeMillis);
            // Old content sprites are removed by their shared lookup name; every sprite added
            // below sets the same name so the next rebuild can remove it in turn.
            canvas.removeGroup(contentKey);
            Cursor HAND = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            Cursor MOVE = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            AnimatedImage LOAD_INDICATOR = loadPicture("pics/smileybox/load-indicator3...mx_20.my_6.gif");

            String category = null;
            boolean featuresSection = false;
            boolean featureCategory = false;

            // Content panels are 34 pixels narrower than the box; with the default width of 326
            // they are 292 wide.
            int width = this.panelWidth - 34;
            ZoomPanel zoomPanel = null;
            // Items arrive as a flat list in which "sec" or "section" entries act as headers. Each
            // header sets the category and the flags that decide how the items after it are shown.
            for (SmileyItem smiley : smileys) {
                if (!"sec".equals(smiley.label) && !"section".equals(smiley.label)) {
                    // Only items under a "Features" header whose category is "F" are drawn as text
                    // lines. All other items get a smiley image, plus a side text panel when under
                    // "Features".
                    if (featuresSection && featureCategory) {
                        // entries of an "F" section are listed as text rows in one shared panel
                        StringBuilder body = new StringBuilder();
                        if (zoomPanel == null) {
                            zoomPanel = new ZoomPanel(2000, loader, new StringBuilder().append("sec:feat:").append(category).toString(), width, 20, false, 5, 25, true);
                            TextLabel2 view = zoomPanel.getView();
                            zoomPanel.setCommand("clearSelection");
                            zoomPanel.setLookupName(contentKey);
                            zoomPanel.setEventListener(clickHandler);
                            zoomPanel.setFitHeight(true);
                            zoomPanel.setAnchor(Anchor2.TOP_LEFT);
                            view.setOwnerFrame(this.getFrame());
                            view.setEditable(false);
                            view.setScrollable(false);
                            view.setHighlightColor(Color.YELLOW);
                            TextLabel2.SmileyButton button = view.button;
                            button.setStyle(canvas.getTextStyle());
                            this.canvas.addSprite(zoomPanel);
                            newEntries.add(zoomPanel);
                            zoomPanel.addComponentListener(new ComponentAdapter() {
                                @Override
                                public void componentResized(ComponentEvent e) {
                                    try {
                                        // Any resize of the shared panel resets the box state,
                                        // since the panel grows as lines are appended and its
                                        // height changes.
                                        SmileyBox.setState(SmileyBox.this, 0);
                                    } catch (StateRuntimeException fmb1) {
                                    }
                                }
                            });
                        } else {
                            // "##" separates lines, so it is added only from the second line on;
                            // the first line creates the panel instead.
                            body.append("##");
                        }
                        body.append("\u00b0+0010>bullet2.png<\u00b0  ").append("\u00b0B>_h").append(Functions.escapeSpecialChars(smiley.fallbackKey)).append("|/tf-overrides ").append(Functions.escapeSpecialChars(smiley.caption)).append("|/sb-show-details Feature:").append(Functions.escapeSpecialChars(smiley.fallbackKey)).append("<K\u00b0");
                        long cd = smiley.remainingMillis();
                        // The countdown markup is appended only while time remains; zero or
                        // negative values show no countdown.
                        if (cd > 0) {
                             body.append(" (\u00b0>{countdown}time=").append(cd).append("|format=DE|timeUpText=bereit<\u00b0)");
                        }
                        body.append(" \u00b0[198,198,230]\u00b0_(").append(smiley.priority).append("x)_");

                        // The whole text is set again after each item, so the panel always holds
                        // all lines gathered so far for the current category.
                        zoomPanel.getView().setText(body.toString(), false, false);
                    } else {
                        String effectiveKey = new StringBuilder().append(category).append(":").append(smiley.label).toString();
                        FadingImageView img3 = new FadingImageView(2000, "smi:" + effectiveKey, "pics/", smiley.getKey2(), smiley.splitKeyParts(), loader);
                        img3.setLookupName(contentKey);
                        // Clip and hit area are both MARGIN by ROW_HEIGHT (70 by 42), so clicks
                        // outside the visible tile are ignored.
                        img3.setClip(new Rectangle(MARGIN, ROW_HEIGHT));
                        img3.hitTestBorder(MARGIN, ROW_HEIGHT);
                        img3.setHoverSize(2001);
                        img3.setStartAlpha(128);
                        img3.setLoadIndicator(LOAD_INDICATOR);
                        img3.setHoldMillis(100);
                        // fastFade picks between a 2500 ms and a 150 ms normal fade; hover always
                        // fades in 150 ms.
                        img3.setNormalFadeMillis(fastFade ? 2500 : 150);
                        img3.setHoverFadeMillis(150);
                        img3.setCursor(HAND);
                        if (this.active) {
                            img3.setDragCursor(MOVE);
                        }
                        img3.setCommand("smi:" + effectiveKey);
                        img3.setEventListener(this.hoverHandler);
                        this.canvas.addSprite(img3);
                        newEntries.add(img3);

                        if (featuresSection) {
                            // text panel next to the smiley describing the feature
                            ZoomPanel featurePanel = new ZoomPanel(2000, loader, new StringBuilder().append("feat:").append(effectiveKey).toString(), 100, ROW_HEIGHT, false, 2, 20, true);
                            featurePanel.setCommand("clearSelection");
                            featurePanel.setLookupName(contentKey);
                            featurePanel.setEventListener(clickHandler);
                            TextLabel2 view = featurePanel.getView();
                            view.setOwnerFrame(this.getFrame());
                            view.setEditable(false);
                            view.setScrollable(false);
                            view.setHighlightColor(Color.YELLOW);
                            TextLabel2.SmileyButton button = view.button;
                            button.setStyle(this.canvas.getTextStyle());
                            // The info text needs both the caption and the fallback key, since
                            // both go into the link markup. Without them the panel is still added
                            // but stays empty.
                            if (smiley.caption != null && smiley.fallbackKey != null) {
                                StringBuilder infoLabel = new StringBuilder();
                                infoLabel.append("\u00b0+9006>{table|0|middle,w1}<>transparent1x1...w_1.h_42.gif<>{tc}<" + "\u00b0")
                                        .append("\u00b0B>_h").append(Functions.escapeSpecialChars(smiley.fallbackKey))
                                        .append("|/tf-overrides ").append(Functions.escapeSpecialChars(smiley.caption))
                                        .append("|/sb-show-details ").append(Functions.escapeSpecialChars(smiley.label)).append("<K\u00b0").append(" \u00b0[198,198,230]\u00b0_(")
                                        .append(smiley.priority).append("x)_");
                                long cd = smiley.remainingMillis();
                                if (cd > 0) {
                                    infoLabel.append("#\u00b0K\u00b0Wieder verwendbar in ");
                                    infoLabel.append("\u00b0>{countdown}time=" + cd + "|format=DE|timeUpText=bereit<\u00b0");
                                }
                                infoLabel.append("\u00b0>{endtable}<" + "\u00b0");

                                view.setText(infoLabel.toString(), false, false);
                            }

                            this.canvas.addSprite(featurePanel);
                            newEntries.add(featurePanel);
                            // This call runs on the whole list built so far, not only on the new
                            // pair, each time a feature panel is added.
                            addSprites(newEntries);
                        }
                    }
                } else {
                    // a section header closes the current feature list
                    if (zoomPanel != null) {
                        zoomPanel = null;
                        addSprites(newEntries);
                    }
                    category = smiley.category;
                    featureCategory = "F".equals(category);
                    byte style = smiley.priority;
                    featuresSection = "Features".equals(smiley.getKey());
                    // A header with priority 0 or below sets the category but draws no header
                    // panel. A positive value is passed to the panel as its height argument.
                    if (style > 0) {
                        ZoomPanel sectionPanel = new ZoomPanel(2000, loader, new StringBuilder().append("sec:").append(smiley.category).toString(), width, style, false, 5, 25, true);
                        sectionPanel.setCommand("clearSelection");
                        sectionPanel.setLookupName(contentKey);
                        sectionPanel.setEventListener(clickHandler);
                        TextLabel2 view = sectionPanel.getView();
                        view.setOwnerFrame(this.getFrame());
                        view.setEditable(false);
                        view.setScrollable(false);
                        view.setText(smiley.getKey(), false, false);
                        view.setHighlightColor(Color.YELLOW);
                        TextLabel2.SmileyButton button = view.button;
                        button.setStyle(this.canvas.getTextStyle());
                        this.canvas.addSprite(sectionPanel);
                        newEntries.add(sectionPanel);
                    }
                }
            }
            this.canvas.refresh();
            // The visible list is replaced as a whole after the canvas refresh; the field is
            // volatile, so other threads see the finished list rather than a partly filled one.
            this.entries = newEntries;
        }

        // The items are stored even when no rebuild happened, so they always match the selected
        // tab.
        this.entries2 = smileys;

        // A new tab drops the old selection; staying on the same tab keeps it and only refreshes
        // it against the current entries.
        if (tabChanged) {
            clearSelection();
        } else {
            refreshSelection();
        }
        layoutEntries(100);
        onStep();
    }

}
