package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, ToolTipTracker, KeyEventPostProcessor, MessageResponder, MessageReporter, PropertyChangeListener, SpriteObserver {

    private static final int DEFAULT_WIDTH = 326;
    private static final int MIN_LIST_HEIGHT = 29;
    private static final int buttonSize = 64;
    private static final int padding2 = 18;

    private final static Map<String, String> ICON_BY_TAB_NAME;

    private final static String activeKey = "aktiv";

    private boolean visible2 = true;
    private int panelWidth = DEFAULT_WIDTH;

    private boolean boxHidden = false;
    private String currentTab;
    private boolean busy3 = false;
    private boolean busy = false;
    private int lastSelection = -2;
    private boolean active = false;

    private JScrollBar scrollBar = new JScrollBar();

    private final SidebarManager box;
    private Set<String> selectedKeys = new HashSet<String>();
    private Set<Image> imageCache =  Collections.newSetFromMap( new WeakHashMap<Image, Boolean>());
    private int contentHeight;
    private SessionHandle owner;
    private boolean compactMode;
    private CandleEditor currentItem;
    private JFrame frame;
    private DragListener clickHandler;
    private ScrollWheelHandler fallback;

    private final AnimatedImage[] buildTabImages(String category, String sufix) {
        String icon = ICON_BY_TAB_NAME.get(category);
        String prefix = icon != null ? icon : "tab";

        AnimatedImage cols[] = new AnimatedImage[3];
        int i = 0;
        cols[i++] = loadPicture("pics/smileybox/tab_" + sufix + "_l.png");
        cols[i++] = loadPicture("pics/smileybox/" + prefix + "_" + sufix + "_c.png");
        cols[i++] = loadPicture("pics/smileybox/tab_" + sufix + "_r.png");
        return cols;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent arg0) {
        SpriteCanvas sc = canvas;
        Sprite s = sc.getSprite("content");
        // The content sprite is shifted up by the scroll value, so a scroll value of 40 places the
        // content at y = -40.
        int d = - scrollBar.getValue();
        Keyframe key = new Keyframe(0, d);
        s.addStep(key);
        // The scrollbar component is invalidated and repainted as well as the sprite, so the bar's
        // thumb follows the new value.
        sc = canvas;
        ScaledComponentPane csp = ((ScaledComponentPane)sc.getSprite("scrollbar"));
        Component c = csp.getComponent3();
        c.invalidate();
        c.repaint();
    }

    // Shows details of the hovered smiley in the status bar; modifier keys switch between
    // loaded images (shift+control), source names (control), feature text (shift) and the default info.
    public void updateInfo(boolean shift, boolean alt, boolean control) {
        CandleEditor sp = currentItem;
        if (null == sp) return;

        String key = sp.getImageKey();
        // The image key is expected to start with "smi:". That prefix is stripped to get the key
        // that the sidebar manager stores entries under.
        key = key.substring("smi:".length());
        TimedLabel desc = box.getEntry(key);
        StringBuilder tt = new StringBuilder();
        // Shift plus control is tested before control alone. If the order were swapped, the
        // loaded-images listing could never be reached.
        if (canvas.isDirty() && shift && control) {
            Set dummy = new LinkedHashSet();
            sp.collectImages(dummy);
            tt.append("Loaded");
            for (Object s : dummy) {
                // The builder already holds the "Loaded" label, so every entry, the first one
                // included, is preceded by "; ".
                if (tt.length() > 0) tt.append("; ");
                // Underscores are doubled in file names, which keeps a single "_" free to act as a
                // markup character in the status text.
                tt.append(((AnimatedImage)s).getSource().replace("_", "__"));
            }
        } else if (canvas.isDirty() && control) {
            Set dummy = new LinkedHashSet();
            Collections.addAll(dummy, sp.getSourceNames());
            Collections.addAll(dummy, sp.getExtraSourceNames());
            tt.append("Source");
            for (Object s : dummy) {
                if (tt.length() > 0) tt.append("; ");
                tt.append(((String)s).replace("_", "__"));
            }
        } else if (shift) {
            if (desc.caption == null ) {
                tt.append("\u00B0O\u00B0_Kein Feature ...");
            } else {
                tt.append("\u00B0K\u00B0_").append("Feature: ");
                tt.append("\u00B0B\u00B0").append(desc.caption);
            }
        } else {
            String category = desc.category;
            // Double quotes in the category are doubled before the text goes into the status
            // markup.
            category = category.replace("\"", "\"\"");
            // The category is truncated to the panel width minus a 30-pixel margin. With the
            // default width of 326, the limit is 296 pixels in the 13-point default font.
            category = TextUtils.truncateText(category, panelWidth - 30, AppletUtils.getDefaultFont(true, false, 13), "...");
            tt.append("_").append(category);

            tt.append("\u00B0[96,96,96]\u00B0 (" + desc.priority + "x)");
            if (canvas.isDirty()) {
                Set images = new LinkedHashSet();
                sp.collectImages(images);
                for (Object o : images) {
                    AnimatedImage i = (AnimatedImage) o;
                    tt.append(" \u00B0K\u00B0(\u00B0Y\u00B0");
                    if (i.hasProperty("freeze")) tt.append("f");
                    tt.append(i.getFrameCount());
                    byte[] data = i.getData();
                    String frameSize2 = " \u00B0B\u00B0";
                    // The size is shown in whole kilobytes, rounded up, so 1500 bytes appear as
                    // "2k". A null data array is shown as "?".
                    frameSize2 += (data == null ? "?" : "" + (int) Math.ceil(data.length / 1024.0f));
                    frameSize2 += "k";
                    tt.append(frameSize2).append("\u00B0K\u00B0)");
                }
                // The pending-loader count is added only while this item is still loading.
                String loading = sp.isLoading() ? " \u00B0R\u00B0_L: " + AsyncImageLoader.pendingCount() : "";
                tt.append(loading);
            }
        }
        showStatus(tt.toString());
    }

    @Override
    public boolean postProcessKeyEvent(KeyEvent evt) {
        // Only presses or releases of the modifier keys themselves refresh the info, so the status
        // text follows the held modifiers.
        if (evt.getKeyCode() == KeyEvent.VK_CONTROL || evt.getKeyCode() == KeyEvent.VK_ALT || evt.getKeyCode() == KeyEvent.VK_SHIFT)
            updateInfo(evt.isShiftDown(), evt.isAltDown(), evt.isControlDown());
        // Returning false leaves the event for any further post-processors.
        return false;
    }

    @Override
    public int getWidth2() {
        // The space is 39 by 21 when the box is embedded. It is zero when the box has its own
        // frame or is in compact mode.
        if (hasFrame() || compactMode) return 0;
        return 39;
    }

    @Override
    public int getHeight3() {
        if (hasFrame() || compactMode) return 0;
        return 21;
    }

    public void attachFrame(JFrame frame) {
        this.frame = frame;
        frame.getContentPane().setLayout(new BorderLayout());
        // A drag handler is created only for an undecorated frame, because such a frame has no
        // title bar to move it by.
        clickHandler = frame.isUndecorated() ? new DragListener() : null;
        // The box sprite falls back to the scroll-wheel handler when no drag handler exists. The
        // status bar then gets null as its listener.
        canvas.getSprite("box").setEventListener(clickHandler != null ? clickHandler : fallback);
        canvas.getSprite("statusbar").setEventListener(clickHandler);
        rebuildTabs();
    }

    public boolean hasFrame() {
        return frame != null;
    }

    @Override
    public void onAdded(Sprite sprite) {
        // Only images of sprites other than editors and zoom panels are tracked. An image whose
        // width or height is still zero has not loaded yet, so it is kept in the weak set until it
        // can be used.
        if (!(sprite instanceof CandleEditor) && !(sprite instanceof ZoomPanel)) {
            Set images = new HashSet();
            sprite.collectImages(images);
            for (Object img : images) {
                if (img == null) continue;
                Image image = null;
                // AWT images are used directly, and animated images contribute their current
                // display image. Any other type is reported and skipped.
                if (img instanceof Image)      image = (Image) img;
                else if (img instanceof AnimatedImage) image = ((AnimatedImage) img).getDisplayImage();
                else System.err.println("Unknown type: " + img.getClass());
                if (image == null) continue;
                int width = image.getWidth(null);
                int height = image.getHeight(null);
                boolean notloaded = width == 0 || height == 0;
                if (notloaded)
                    imageCache.add(image);
            }
        }
    }

    @Override
    public void onRemoved(Sprite sprite) {

    }

    @Override
    public boolean handleMessage(String data, ClientContext client, MainWindow window, ConfigNode node, Hashtable params) {
        AppContext2.log("INIT ?!?!?!" + data);
        return false;
    }

    @Override
    public void onMessage2(ConfigNode config) {
        try {
            AppContext2.log("TREAT ?!?!?!" + config);
        } catch (StateRuntimeException pe) { }
    }

    @Override
    public void reset2() {
        try {
            // A box with its own frame tells the manager to close before the listeners are
            // detached.
            if (hasFrame()) box.refreshSmileys("close");
            AppContext2.log(("Killing SBox-Sprite: " + this));
            AppContext2.properties.removePropertyChangeListener("VOTEBOX", this);

            super.reset2();
            // The box is unregistered both before and after the key post-processor is removed. A
            // StateRuntimeException at any step skips the rest of the teardown.
            box.unregister(this);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(this);
            box.unregister(this);
        } catch (StateRuntimeException pe) { }
    }

    @Override
    public String getTypeName() {
        return "SmileyBox";
    }

    @Override
    public Frame getFrame() {
        try {
            return frame != null ? frame : super.getFrame();
        } catch (StateRuntimeException pe) { return null; }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Toggling auctions rebuilds the buttons and resets the scroll position straight away.
        if ("AUCTION_ENABLED".equals(evt.getPropertyName())) {
            createButtons();
            resetScroll(true);
        } else if ("VOTEBOX".equals(evt.getPropertyName()) && !hasFrame()) {
            client.antiLag(new DelayedTask(500L, new Runnable() {
                @Override
                public void run() {
                    try {
                        callRefresh(SmileyBox.this, true);
                    } catch (StateRuntimeException pe) { }
                }
            }));
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getName5() {
        try {
            return Display.SBox.name();
        } catch (StateRuntimeException pe) {
            return null;
        }
    }

    public void setFrozen(final boolean frozen) {
        // The scroll position is reset only when the hidden state actually changes, so repeated
        // calls with the same value do nothing.
        if (boxHidden != frozen) {
            boxHidden = frozen;
            resetScroll(true);
        }
    }

    public boolean isFrozen() {
        return boxHidden;
    }

    public void setOwner(SessionHandle owner) {
        try {
            this.owner = owner;
        } catch (StateRuntimeException pe) { }
    }

    public SessionHandle getOwner() {
        return owner;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public byte getState() {
        try {
            return Display.SBox.getCode();
        } catch (StateRuntimeException pe) { return 0; }
    }

    public static void setStateStatic(SmileyBox that, int stateval) {
        try {
            that.layoutEntries(stateval);
        } catch (StateRuntimeException pe) { }
    }

    public static boolean isFrozenStatic(SmileyBox that) {
        return that.boxHidden;
    }

    /**
     * This returns the busy flag, not a readiness value, while isReady() always returns true.
     */
    public static boolean isReadyStatic(SmileyBox box) {
        return box.busy;
    }

    /**
     * This sets busy3, not the busy flag that isReadyStatic reads, and it returns the value that
     * was passed in.
     */
    public static boolean setBusyStatic(SmileyBox box, boolean v) {
        try {
            box.busy3 = v;
            return v;
        } catch (StateRuntimeException pe) {
            return false;
        }
    }

    public static String getNameStatic(SmileyBox that) { return that.currentTab; }

    public static boolean isBusyStatic(SmileyBox that) {
        return that.busy3;
    }

    public static void updateStatic(SmileyBox obj) { obj.rebuildTabs(); }

    public static void applyNameStatic(SmileyBox s, String name) {
        try {
            s.setTab(name);
        } catch (StateRuntimeException pe) { }
    }

    public static ScrollWheelHandler getFallbackStatic(SmileyBox that) {
        return that.fallback;
    }

    public static CandleEditor setItemStatic(SmileyBox that, CandleEditor sp) {
        try {
            that.currentItem = sp;
            return sp;
        } catch (StateRuntimeException pe) { return null; }
    }

    public static void setInfoStatic(SmileyBox box, String info) {
        try {
            box.showStatus(info);
        } catch (StateRuntimeException pe) { }
    }

    public static void refreshStatic(SmileyBox that) {
        that.resetMouseIndicator();
    }

    public static int setStateValueStatic(SmileyBox sb, int newValue) {
        try {
            // This stores the new selection index and returns it. The field starts at -2.
            return sb.lastSelection = newValue;
        } catch (StateRuntimeException pe) { return 0; }
    }

    public static ClientContext getClientStatic(SmileyBox sb) {
        return sb.client;
    }

    public static SpriteCanvas getCanvasStatic(SmileyBox that) {
        return that.canvas;
    }

    /**
     * The live set is returned, so callers that change it change the box's own selection.
     */
    public static Set getSelectedStatic(SmileyBox that) {
        return that.selectedKeys;
    }

    public static void setNameFlagStatic(SmileyBox that, boolean v, String key) {
        try {
            that.setFavoriteFlag(v, key);
        } catch (StateRuntimeException pe) { }
    }

    public static void updateSetStatic(SmileyBox that, boolean val, Set keys) {
        try {
            that.applyFavourites(val, keys);
        } catch (StateRuntimeException pe) { }
    }

    public static void placeStatic(SmileyBox that, int mouseX, int mouseY, String s) {
        try {
            that.showMouseIndicator(mouseX, mouseY, s);
        } catch (StateRuntimeException pe) { }
    }

    public static boolean isFlaggedStatic(SmileyBox that) {
        return that.active;
    }

    public static int getStateStatic(SmileyBox sb) {
        return sb.lastSelection;
    }
}
