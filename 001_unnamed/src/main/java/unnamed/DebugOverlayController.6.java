package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

// Manages the Christmas tree decorations of a room: places decoration sprites, their
// editor handles and debug labels on a canvas, schedules candle hover refreshes and
// routes overlay commands.
public class DebugOverlayController implements Game, PropertyChangeListener, CommandHandler {
    private final static int ROOM_WIDTH = 390;
    private final static int ROOM_HEIGHT = 450;
    private final static int PANEL_WIDTH = 400;
    private final static int DEFAULT_HEIGHT = 75;
    private final static String MOUSE_LISTENER_KEY = "w2RoomMouseListener";
    private final static String INPUT_ENABLED_KEY = "w2RoomInputEnabled";
    private final static String SCROLLBAR_KEY = "roomScrollbar";
    private final static String TREE_EDIT_KEY = "xMasTreeEdit";
    private final static String ROOM_ROOT_KEY = "roomRoot";
    private final static String EDITOR_PREFIX = "editor:";
    private final static String SEGMENT_PREFIX = "seg:";
    private final Map<String, ConfigNode> itemsByName = new HashMap<String, ConfigNode>();
    private volatile String currentName = "";
    private volatile ClientContext client;
    private volatile boolean active;
    private volatile Map<Short, ImageWrapper> candleStates;
    private volatile Map<Short, ImageSegment> segments;
    private volatile Map<Short, String> calendarImages;
    private volatile Map<Short, String> fireImages;
    private volatile boolean initialized = false;
    private final Map<OrnamentType, Map<Short, String>> cacheByType = new HashMap<OrnamentType, Map<Short, String>>();
    private final LinkedList<KeyValue> pendingUpdates = new LinkedList<KeyValue>();
    private static Map<ClientContext, DebugOverlayController> instances;


    public static class KeyValue {
        public String channel;
        public String second;

        public KeyValue(String ch, String sec) {
            channel = ch;
            second = sec;
        }
    }

    private void addDecorations(OrnamentType type, Vector<ConfigNode> items, TreeMap<Short, Binding> segments,
            SpriteCanvas canvas) {
        // An empty segment map has no tree to decorate. firstKey() below would throw on it for
        // toppings.
        if (segments.isEmpty()) {
            return;
        }
        boolean showEditor = isTreeEditEnabled(canvas);
        Map<Short, String> cacheMap = getCacheFor(type);
        String typeKey = type.name();
        for (ConfigNode item : items) {
            short itemId = -1;
            short segmentId = -1;
            byte slotId = -1;
            ImageSegment segView = null;
            try {
                itemId = item.readShort("SHORT_ID");
                if (type == OrnamentType.TOPPING) {
                    // A topping ignores any SEGMENT_ID in its data and always goes on the segment
                    // with the lowest key.
                    segmentId = segments.firstKey().shortValue();
                } else {
                    segmentId = item.readShort("SEGMENT_ID");
                }
                Binding seg = segments.get(Short.valueOf(segmentId));
                // An unknown segment id gives a null binding here. The NullPointerException is
                // caught below, so only this item is skipped and the rest still get placed.
                segView = seg.target;
                Point slot = null;
                if (item.hasKey("SLOT_ID")) {
                    List<Point> slots = segView.getSlots(type);
                    slotId = item.readByte("SLOT_ID");
                    // An index outside the segment's slot list throws and drops this item only.
                    // Without SLOT_ID the item is placed at (0,0) and slotId stays -1 in its
                    // names.
                    slot = slots.get(slotId);
                }
                Point pos = slot == null ? new Point() : slot;
                // Draw order: ornament types later in the OrnamentType order stack above earlier
                // ones in the same segment, and all of them sit above the segment's own weight.
                // With weight 3 and an ordinal of 2 the depth is 6.
                int depth = seg.weight + 1 + type.ordinal();
                // All sprites of one item share the lookup name "seg:<segmentId>", and
                // refreshCandleHover resolves that name back to the segment sprite.
                String lookupKey = SEGMENT_PREFIX + segmentId;
                // Items without a cached URL entry for this type get no decoration sprite. They
                // can still get an editor handle and a label.
                String urls = (String) cacheMap.get(Short.valueOf(itemId));
                if (urls != null) {
                    // The cached value holds several image URLs separated by "<>". The same array
                    // serves as both the normal and the hover image set.
                    String[] urlArray = urls.split("<>");
                    FadingImageView sprite = new FadingImageView(depth, typeKey + segmentId + ":" + slotId, "pics",
                            urlArray, urlArray, client);
                    sprite.loadSprites(false);
                    sprite.setClip(null);
                    sprite.hitTestBorder(50, 50);
                    sprite.setHoverClip(null);
                    sprite.setClickable(true);
                    sprite.setLookupName(lookupKey);
                    if (type == OrnamentType.TOPPING) {
                        sprite.setAnchor(Anchor.BOTTOM);
                        sprite.setParentAnchor(Anchor.TOP);
                    }
                    sprite.addStep(new Point2(pos.x, pos.y));
                    canvas.queueSprite(sprite);
                }
                // Candles never get an editor handle. The other types get a clickable handle 500
                // above the decoration that sends a shop select command for this type, segment and
                // slot.
                if (showEditor && type != OrnamentType.CANDLE) {
                    AnimatedImage normalSprite = loadDecoration("pics/xmas/editor/" + type + ".png", canvas);
                    AnimatedImage hoverSprite = loadDecoration("pics/xmas/editor/" + type + "_hover.png", canvas);
                    HoverImage view = new HoverImage(depth + 500,
                            "editor:" + type + ":" + segmentId + ":" + slotId,
                            normalSprite, hoverSprite, null, "chat:/shop sid~solvaViaItem:shop:selectmode:" + type
                                    + ":" + segmentId + ":" + slotId);
                    view.setLookupName(lookupKey);
                    if (type == OrnamentType.TOPPING) {
                        view.setAnchor(Anchor.BOTTOM);
                        view.setParentAnchor(Anchor.TOP);
                    }
                    view.addStep(new Point2(pos.x, pos.y));
                    view.setCursor(Cursor.getPredefinedCursor(12));
                    canvas.queueSprite(view);
                }
                // The initialized field drives the debug labels through setLabelsVisible. It is
                // unrelated to isInitialized, which reads active.
                if (initialized && type != OrnamentType.TOPPING) {
                    Color bg = Color.RED;
                    if (type == OrnamentType.LAMETTA) {
                        bg = Color.YELLOW;
                    } else if (type == OrnamentType.ORNAMENT) {
                        bg = Color.CYAN;
                    } else if (type == OrnamentType.CANDLE) {
                        bg = Color.LIGHT_GRAY;
                    }
                    // The label text uses the segment id stored on the segment view, so a mismatch
                    // with segmentId in the log below shows a wrong binding.
                    TextSpan label = new TextSpan(depth + 100, segView.segmentId + ":" + slotId, 12, 0, bg, Color.BLACK);
                    label.setLookupName(lookupKey);
                    label.addStep(new Point2(pos.x, pos.y));
                    canvas.queueSprite(label);
                }
            } catch (Exception e) {
                // The variables keep their -1 or null defaults for any field not yet read when the
                // failure happened, which shows how far parsing got.
                debugLog(typeKey + ": seg:" + segmentId + "," + "segT:" + (segView == null ? null : Short.valueOf(segView.segmentId)) + ",slot:"
                        + slotId + ",id:" + itemId);
                AppContext2.reportException(e);
            }
        }
    }

    @Override
    public void reset2() {
    }

    @Override
    public String getName2() {
        return "solvavia";
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    private void debugLog(String message) {
        if (AppletUtils.ready) {
            AppContext2.log(hashCode() + ": " + message);
        }
    }

    private Map<Short, String> getCacheFor(OrnamentType type) {
        return cacheByType.get(type);
    }

    private void putCacheFor(OrnamentType type, Map<Short, String> values) {
        cacheByType.put(type, values);
    }

    /**
     * Checks whether the mouse is over a segment that has candles, either directly or through a
     * decoration whose lookup name points to a segment, then schedules a refresh with that result.
     */
    private void refreshCandleHover(CacheUpdate from) {
        SpriteCanvas canvas = from.getCanvas();
        Point mouse = canvas.getMousePosition();
        boolean hoveringCandles = false;
        if (mouse != null) {

            outer:
            for (Sprite sprite : canvas.getSpritesAt(mouse.x, mouse.y)) {
                String id = sprite.getName4();
                if (id != null && id.startsWith(SEGMENT_PREFIX)) {
                    if (Boolean.TRUE == sprite.getProperty("hasCandles")) {
                        hoveringCandles = true;
                        break outer;
                    }
                }
                id = sprite.getLookupName();
                if (id != null && id.startsWith(SEGMENT_PREFIX)) {
                    // The segment sprite is assumed to exist for any lookup name that starts with
                    // "seg:". If it does not, target is null and this throws.
                    Sprite target = canvas.getSprite(id);
                    if (Boolean.TRUE == target.getProperty("hasCandles")) {
                        hoveringCandles = true;
                        break outer;
                    }
                }
            }
        }
        scheduleUpdate(from, hoveringCandles);
    }

    /**
     * The hover state is kept only for the client's own session, when input is enabled and no
     * "waOverlay" sprite is shown. Otherwise the refresh runs with false.
     */
    private void scheduleUpdate(final CacheUpdate from, boolean inGarden) {
        final SpriteCanvas canvas = from.getCanvas();
        if (inGarden) {
            if (!client.getSessionToken().equals(from.getKey())) {
                inGarden = false;
            } else if (!isInputEnabled(canvas)) {
                inGarden = false;
            } else if (canvas.getSprite("waOverlay") != null) {
                inGarden = false;
            }
        }

        final boolean refreshItem = inGarden;

        // schedule update
        String refreshId = "U" + from.getName();
        // The task id is built from the update's name, so cancelling first keeps at most one
        // pending refresh per item. Rapid mouse moves then collapse into a single refresh 50 ms
        // after the last one.
        AppletUtils.cancelTask(refreshId);
        DelayedTask task = new DelayedTask(50L, refreshId,
                new DelayedOperation() {

                    public void run() {
                        refreshItemSafely(from, refreshItem);
                    }

                });
        AppletUtils.scheduleTask(task);
    }

    
    private boolean isTreeEditEnabled(SpriteCanvas canvas) {
        return Boolean.TRUE.equals(canvas.getAttribute(TREE_EDIT_KEY));
    }

    private boolean isInputEnabled(SpriteCanvas canvas) {
        return Boolean.TRUE.equals(canvas.getAttribute(INPUT_ENABLED_KEY));
    }

    
    /**
     * Reports the active flag, not the initialized field.
     */
    public boolean isInitialized() {
        return active;
    }

    public void setInitialized(boolean active) {
        this.active = active;
        debugLog("initialized: " + active);
    }

    @Override
    public boolean promptUser(String area, String command, String target, Frame w, String args) {
        // Handles only the "closeoverlay" command in area "solvavia". If the frame is not a
        // CacheUpdate, every item in the client's scene is refreshed.
        if ("solvavia".equals(area) && "closeoverlay".equals(command)) {
            if (w instanceof CacheUpdate) {
                showOverlay(((CacheUpdate) w).getCanvas());
            } else {
                for (CacheUpdate cu : client.getScene().getItems()) {
                    showOverlay(cu.getCanvas());
                }
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void setActive(boolean a) {
    }

    private AnimatedImage loadDecoration(String id, SpriteCanvas canvas) {
        return client.loadImage(id, canvas);
    }

    public static void addDecorationItem(DebugOverlayController c, ConfigNode data, short segmentID,
            SpriteCanvas canvas, int depth, String lookupName) {
        c.addPresentView(data, segmentID, canvas, depth, lookupName);
    }

    public static void refreshCandleHoverFor(DebugOverlayController c, CacheUpdate arg1) {
        c.refreshCandleHover(arg1);
    }

    public static void logTo(DebugOverlayController c, String message) {
        c.debugLog(message);
    }

    /**
     * Turns the debug labels on or off for later addDecorations calls. Sprites already placed stay
     * as they are.
     */
    public static boolean setLabelsVisible(DebugOverlayController c, boolean value) {
        c.initialized = value;
        return value;
    }

    public static boolean areLabelsVisible(DebugOverlayController c) {
        return c.initialized;
    }

    public static void applyEdit(DebugOverlayController c, boolean value) {
        c.refreshRooms(value);
    }

    public static ClientContext getRoomManager(DebugOverlayController c) {
        return c.client;
    }

    public static void rebuildRoom(DebugOverlayController c) {
        c.scheduleDelayedUpdate();
    }

    public static void clearRoom(DebugOverlayController c) {
        c.processQueue();
    }

    public static boolean isTreeEditEnabledFor(DebugOverlayController c, SpriteCanvas arg1) {
        return c.isTreeEditEnabled(arg1);
    }

    /**
     * Runs the refresh immediately, skipping the 50 ms debounce and the session and input checks
     * done in scheduleUpdate.
     */
    public static void scheduleUpdateFor(DebugOverlayController c, CacheUpdate arg1, boolean arg2) {
        c.refreshItemSafely(arg1, arg2);
    }

}
