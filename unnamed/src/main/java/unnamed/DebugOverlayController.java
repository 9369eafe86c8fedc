/*
 * Draws a per-user room on sprite canvases and shows queued text messages as a grey overlay on top
 * of it. The room is a tree stacked from segment images, with ornaments, lametta, candles, a
 * topping and labelled presents. handleMessage keeps one controller per client context, and
 * onMessage2 routes server messages: ROOM_CONFIG fills the shared segment, position and image
 * tables, SERVE_W2_ROOM stores a user's room snapshot, UPDATE_W2_ROOM animates present and candle
 * changes, and SOLVAVIA_OVERLAY queues a message. buildRoom combines a stored snapshot with those
 * tables and is reached from config changes, window events, hover checks and delayed tasks.
 * Overlay messages are shown one at a time, and closing one chains through showOverlay, a 250 ms
 * delay and processQueue to show the next.
 */
package unnamed;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Serves three roles: module message handler (handleMessage, onMessage2), listener for window
 * property events, and prompt handler for the "closeoverlay" command.
 */
public class DebugOverlayController implements MessageHandler2, PropertyChangeListener, FramePrompt
{
    private static final int MIN_PANEL_WIDTH = 390;
    private static final int MAX_PANEL_WIDTH = 450;
    private static final int PANEL_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 75;

    private static final String MOUSE_LISTENER_KEY = "w2RoomMouseListener";
    /**
     * Key of the per-canvas input flag that updateNicknamePresents sets to false for the 1.5 s
     * present animation and back to true afterwards.
     */
    private static final String INPUT_ENABLED_KEY = "w2RoomInputEnabled";
    private static final String SCROLLBAR_NAME = "roomScrollbar";
    /**
     * Canvas attribute that, when Boolean.TRUE, makes addDecorations add clickable editor icons
     * over ornament, lametta and topping slots.
     */
    private static final String TREE_EDIT_NAME = "xMasTreeEdit";
    private static final String EDITOR_PREFIX = "editor:";
    /**
     * Segment sprites are named "seg:" plus their segment id, and every decoration on a segment
     * uses that name as its lookup name; refreshCandleHover relies on this prefix to find the
     * segment under the mouse.
     */
    private static final String SEGMENT_PREFIX = "seg:";
    private static final String OVERLAY_NAME = "waOverlay";

    /**
     * Room snapshots keyed by nickname; SERVE_W2_ROOM replaces an entry, and
     * updateNicknamePresents edits the stored snapshot in place so the next build reflects the
     * change.
     */
    private final Map<String, ConfigNode> itemsByName = new HashMap();

    /**
     * Window name taken from "roomTabName"; processQueue only shows an overlay in a user's window
     * with this name and opens one with it otherwise.
     */
    private volatile String currentName = "";
    private volatile ClientContext client;
    /**
     * Read by isInitialized: false while ROOM_CONFIG is being parsed, so buildRoom draws nothing
     * against half-replaced tables.
     */
    private volatile boolean active;
    /**
     * True only when the config value "testMode" is exactly "1"; then buildRoom adds the debug
     * buttons to the session user's own room.
     */
    private volatile boolean ownerOnly = false;

    /**
     * Present positions keyed by list index, which is also the index of a present in a room's
     * XMAS_PRESENT vector.
     */
    private volatile Map<Short, Point> positions;
    /**
     * Wrapping records keyed by wrapping id; addPresentView reads the image list and size options
     * from here.
     */
    private volatile Map<Short, ImageWrapper> candleStates;
    /**
     * Segment definitions keyed by segment id; each volatile table is built in a local map and
     * assigned when complete, so readers see either the old map or the full new one.
     */
    private volatile Map<Short, ImageSegment> segments;
    private volatile Map<Short, String> calendarImages;
    private volatile Map<Short, String> fireImages;

    /**
     * Label switch set through setLabelsVisible; when true, addDecorations draws a "segment:slot"
     * label over each ornament, lametta and candle.
     */
    private volatile boolean initialized = false;
    /**
     * Image URL maps per decoration type, replaced on each ROOM_CONFIG; an entry may hold several
     * URLs joined by "<>".
     */
    private final Map<OrnamentType, Map<Short, String>> cacheByType = new HashMap();

    /**
     * FIFO of overlay messages guarded by its own monitor; the head is removed only once its
     * overlay is actually on screen.
     */
    private final LinkedList<KeyValue> pendingUpdates = new LinkedList();
    // one controller per client context
    private static Map<ClientContext, DebugOverlayController> instances = new HashMap();

    private static final String ROOT_NAME = "roomRoot";
    private static final String VIEW1_NAME = "roomView1";
    private static final String VIEW2_NAME = "roomView2";
    private static final String SCROLL1_NAME = "roomScroll1";
    private static final String SCROLL2_NAME = "roomScroll2";
    private static final int SMALL_SIZE = 250;
    private static final int LARGE_SIZE = 500;
    private static final int MARGIN = 10;
    /**
     * Set on a segment sprite that carries at least one candle; readers compare by identity with
     * Boolean.TRUE.
     */
    private static final String HAS_CANDLES_KEY = "hasCandles";

    public DebugOverlayController()
    {
        debugLog("constructor");
    }

    /**
     * Returns true when this object becomes the controller for the client, false when one already
     * exists; in that case only the existing controller's config is refreshed and this object is
     * left unregistered.
     */
    @Override
    public boolean handleMessage(String message, ClientContext client, MainWindow window, ConfigNode classConf, Hashtable classDefaults)
    {
        DebugOverlayController existing;
        // Lookup and insert happen under one lock, so two concurrent calls for the same client
        // cannot both register.
        synchronized (instances)
        {
            existing = instances.get(client);
            if (existing == null)
            {
                instances.put(client, this);
            }
        }

    DebugOverlayController instance;
    if (existing != null) {
      // an instance already exists for this client: only reapply the config there
      debugLog(new StringBuilder().append("Config updated: ").append(existing.hashCode()).toString());
      existing.applyConfig(classDefaults);
      return false;
    }

        instance = this;
        instance.debugLog("Module init()");
        instance.client = client;
        // Registers under "solvavia", the same name getModuleName returns, so module messages
        // reach onMessage2.
        client.setCallback("solvavia", this);
        AppContext2.propertySupport.addPropertyChangeListener("W2_TAB_CHANGED", instance);
        AppContext2.propertySupport.addPropertyChangeListener("W2_NICK_CHANGED", instance);
        AppContext2.propertySupport.addPropertyChangeListener("W2_CLOSED", instance);
        // Runs after client is set, because refreshRooms reads the client's scene.
        applyConfig(classDefaults);
        return true;
    }

    /**
     * Reads the window name and test flag from the module's defaults, then redraws every room
     * without animation.
     */
    private final void applyConfig(Hashtable conf) {
        this.currentName = ((String)conf.get("roomTabName"));
        this.ownerOnly = "1".equals(conf.get("testMode"));
        refreshRooms(false);
    }

    /**
     * Only events whose source is a room window are handled: a nick change closes any open overlay
     * and rebuilds with a reset layout, close only closes the overlay, and a tab change only
     * rebuilds.
     */
    public void propertyChange(PropertyChangeEvent pe)
    {
        if (pe.getSource() instanceof CacheUpdate) {
            if (pe.getPropertyName().equals("W2_NICK_CHANGED")) {
                SpriteCanvas canvas = ((CacheUpdate)pe.getSource()).getCanvas();
                if (canvas != null) {
                    showOverlay(canvas);
                }
                refreshItemSafely((CacheUpdate)pe.getSource(), true);
            } else if (pe.getPropertyName().equals("W2_CLOSED")) {
                SpriteCanvas canvas = ((CacheUpdate)pe.getSource()).getCanvas();
                if (canvas != null) {
                    showOverlay(canvas);
                }
            } else if (pe.getPropertyName().equals("W2_TAB_CHANGED")) {
                refreshItemSafely((CacheUpdate)pe.getSource(), true);
            }
        }
    }

    /**
     * The flag goes to buildRoom as its animate argument, so true fades presents in over 500 ms;
     * the layout is never reset from here.
     */
    private final void refreshRooms(boolean force)
    {
        for (Object room : client.getScene().getUsers()) {
            buildRoom((CacheUpdate) room, false, force);
        }
    }

    /**
     * One queued overlay message: channel is the nickname whose window should show it, or null for
     * the first open window, and second is the text.
     */
    public static class KeyValue {
        public String channel;
        public String second;

        public KeyValue(String channel, String second) {
            this.channel = channel;
            this.second = second;
        }
    }


   /**
    * ROOM_CONFIG rebuilds the shared tables; the other three kinds act on one user's room; any
    * other message is only logged.
    */
   @Override
   public void onMessage2(ConfigNode message) {
      this.debugLog("Received: " + message.getText());
      if (message.matches("ROOM_CONFIG")) {
         // Blocks buildRoom while the tables below are replaced.
         this.setInitialized(false);

         try {
            Map<Short, ImageSegment> segmentMap = new HashMap();

            // Each segment entry yields an ImageSegment whose slot lists keep the document order,
            // so the n-th POSITION becomes slot index n as later looked up by SLOT_ID.
            for(Object segmentObj : message.getList("XMAS_SEGMENT_CONFIG")) {
               ConfigNode segmentNode = (ConfigNode)segmentObj;
               ImageSegment segment = new ImageSegment();
               segment.segmentId = segmentNode.getShort("SHORT_ID");
               segment.image = segmentNode.getString("IMAGE");
               segment.height = segmentNode.getShort("HEIGHT");
               ConfigNode orn = segmentNode.getChild("XMAS_ORNAMENTS");

               for(Object posObj : orn.getList("POSITION")) {
                  ConfigNode pos = (ConfigNode)posObj;
                  segment.getSlots(OrnamentType.ORNAMENT).add(pos.getLocation());
               }

               for(Object posObj : segmentNode.getChild("XMAS_LAMETTAS").getList("POSITION")) {
                  ConfigNode pos = (ConfigNode)posObj;
                  segment.getSlots(OrnamentType.LAMETTA).add(pos.getLocation());
               }

               for(Object posObj : segmentNode.getChild("XMAS_CANDLES").getList("POSITION")) {
                  ConfigNode pos = (ConfigNode)posObj;
                  segment.getSlots(OrnamentType.CANDLE).add(pos.getLocation());
               }

               this.debugLog("Segment: " + segment);
               segmentMap.put(segment.segmentId, segment);
            }

            this.segments = segmentMap;
            // presents are numbered in list order, starting at 0
            short presentId = 0;
            Map<Short, Point> presentPositionMap = new HashMap();

            // Present ids count up from 0 in list order: three POSITION nodes give keys 0, 1 and
            // 2.
            for(ConfigNode pos : (Vector<ConfigNode>)message.getChild("XMAS_PRESENTS").getList("POSITION")) {
               presentPositionMap.put(presentId++, pos.getLocation());
            }

            this.positions = presentPositionMap;
            Map<Short, String> ornImages = new HashMap();

            for(Object imgObj : message.getList("XMAS_ORNAMENT_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               ornImages.put(imgId, imgUrl);
               this.debugLog("Ornament: " + imgId + ", " + imgUrl);
            }

            this.putCacheFor(OrnamentType.ORNAMENT, ornImages);
            Map<Short, String> lamImages = new HashMap();

            for(Object imgObj : message.getList("XMAS_LAMETTA_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               lamImages.put(imgId, imgUrl);
               this.debugLog("Lametta: " + imgId + ", " + imgUrl);
            }

            this.putCacheFor(OrnamentType.LAMETTA, lamImages);
            Map<Short, String> canImages = new HashMap();

            for(Object imgObj : message.getList("XMAS_CANDLE_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               canImages.put(imgId, imgUrl);
               this.debugLog("Candles: " + imgId + ", " + imgUrl);
            }

            this.putCacheFor(OrnamentType.CANDLE, canImages);
            Map<Short, String> topImages = new HashMap();

            for(Object imgObj : message.getList("XMAS_TOPPING_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               topImages.put(imgId, imgUrl);
               this.debugLog("Toppings: " + imgId + ", " + imgUrl);
            }

            this.putCacheFor(OrnamentType.TOPPING, topImages);
            // Calendar and fire images are optional; when absent each table becomes an empty map
            // instead of keeping the previous one.
            if (message.hasChild("XMAS_CALENDAR_CONFIG")) {
               Map<Short, String> calImages = new HashMap();

               for(Object imgObj : message.getList("XMAS_CALENDAR_CONFIG")) {
                  ConfigNode imgNode = (ConfigNode)imgObj;
                  // These lists use a byte id, widened to short so all tables share one key type.
                  short imgId = (short)imgNode.getByte("BYTE_ID");
                  String imgUrl = imgNode.getString("IMAGE");
                  calImages.put(imgId, imgUrl);
                  this.debugLog("Calendars: " + imgId + ", " + imgUrl);
               }

               this.calendarImages = calImages;
            } else {
               this.calendarImages = new HashMap();
            }

            if (message.hasChild("XMAS_FIRE_CONFIG")) {
               Map<Short, String> fireImages = new HashMap();

               for(Object imgObj : message.getList("XMAS_FIRE_CONFIG")) {
                  ConfigNode imgNode = (ConfigNode)imgObj;
                  short imgId = (short)imgNode.getByte("BYTE_ID");
                  String imgUrl = imgNode.getString("IMAGE");
                  fireImages.put(imgId, imgUrl);
                  this.debugLog("Fires: " + imgId + ", " + imgUrl);
               }

               this.fireImages = fireImages;
            } else {
               this.fireImages = new HashMap();
            }

            Map<Short, ImageWrapper> wrappingMap = new HashMap();

            // Wrapping entries become ImageWrapper records that carry the id, image and size
            // together, keyed by SHORT_ID; later duplicates win.
            for(Object imgObj : message.getList("XMAS_WRAPPING_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               ImageSize imgSize = imgNode.getTyped("XMAS_WRAPPING_SIZE", ImageSize.class);
               wrappingMap.put(imgId, new ImageWrapper(imgId, imgUrl, imgSize));
               this.debugLog("Wrapping: " + imgId + ", " + imgSize + ", " + imgUrl);
            }

            this.candleStates = wrappingMap;
         } finally {
            this.setInitialized(true);
            this.debugLog("SolvaVia module initialized");
            this.refreshRooms(false);
         }
      } else {
         if (message.matches("SERVE_W2_ROOM")) {
            this.debugLog("received room data: " + message.getText() + " for " + message.getString("NICKNAME"));
            Map<String, ConfigNode> items = this.itemsByName;
            String nickname = message.getString("NICKNAME");
            // A new snapshot for the same nickname replaces the old one.
            items.put(nickname, message);
            // FOCUS, default false, becomes the animate flag for every room redraw.
            this.refreshRooms(message.getBooleanOrDefault("FOCUS", false));
         } else if (message.matches("SOLVAVIA_OVERLAY")) {
            this.enqueueMessage(message.getString("NICKNAME"), message.getString("TEXT"));
         } else if (message.matches("UPDATE_W2_ROOM")) {
            this.updateNicknamePresents(message);
         }

      }
   }

    /**
     * Sets the matching candle's SHORT_ID to 0 rather than removing it, so the next build draws
     * candle image 0 at that slot; a null tree or a StateException leaves the tree unchanged.
     */
    private final void clearTreeCandle(ConfigNode tree, short segmentId, byte slotId) {
        try {
            if (tree == null) {
                return;
            }
            // Only the first candle on the given segment and slot is cleared.
            for (Object candleObj : tree.getVector("XMAS_TREE_CANDLE")) {
                ConfigNode candle = (ConfigNode) candleObj;
                if (candle.getShort("SEGMENT_ID") != segmentId || candle.getByte("SLOT_ID") != slotId) {
                    continue;
                }
                candle.put("SHORT_ID", 0);
                return;
            }
        } catch (StateException stateException) {
            // swallow
        }
    }

    /**
     * Swaps the live candle sprite to the images of candle id 0; the sprite name follows the
     * pattern used by addDecorations, such as "CANDLE2:3" for segment 2, slot 3.
     */
    private final void applyCandleText(SpriteCanvas panel, short segment, byte slot) {
        String text = this.getCacheFor(OrnamentType.CANDLE).get((short)0);
        String[] lines = text.split("<>");
        CandleEditor editor = (CandleEditor) panel.getSprite(OrnamentType.CANDLE.name() + segment + ":" + slot);
        if (editor != null) {
            editor.setFrameUrls(lines);
            editor.setOverlayUrls(lines);
        }
    }

    /**
     * Replaces the present at the given index; an index at or past the vector size is ignored.
     */
    public void setPresent(ConfigNode nicknameState, ConfigNode present, short slotShortId) {
        if (nicknameState == null) {
            return;
        }
        Vector presents = nicknameState.getVector("XMAS_PRESENT");
        if (slotShortId < presents.size()) {
            presents.set(slotShortId, present);
        }
    }

    /**
     * Nulls every entry with the id instead of removing it, so later presents keep their index and
     * with it their position; addPresentView skips null entries.
     */
    private final void removePresentsById(ConfigNode nicknameState, short presentId) {
        if (nicknameState == null) {
            return;
        }
        Vector presents = nicknameState.getVector("XMAS_PRESENT");
        for (int i = 0; i < presents.size(); ++i) {
            ConfigNode entry = (ConfigNode) presents.get(i);
            if (entry == null || entry.getShort("SHORT_ID") != presentId) {
                continue;
            }
            presents.set(i, null);
        }
    }

    /**
     * Plays a present update in each of the user's room windows and edits the stored snapshot so
     * the rebuild 1.5 s later shows the new state.
     */
    private final void updateNicknamePresents(ConfigNode message) {
        String nickname = message.getString("NICKNAME");
        Vector newPresents = message.getVector("SHORT_ID");
        Vector specEntries = message.getVector("XMAS_PRESENT_UPDATE");
        short segmentId = message.getShort("SEGMENT_ID");
        byte slotId = message.getByte("SLOT_ID");
        ConfigNode snapshot = this.itemsByName.get(nickname);
        ConfigNode target = snapshot;
        // All windows share one snapshot, so the candle and present edits repeat on it once per
        // window with the same result.
        for (Object obj : this.client.getScene().getGamesByUser(nickname)) {
            CacheUpdate container = (CacheUpdate) obj;
            SpriteCanvas panel = container.getCanvas();
            // Input stays off until the scheduled rebuild, so scheduleUpdate does not rebuild the
            // room mid-animation.
            panel.setProperty(INPUT_ENABLED_KEY, false);
            this.applyCandleText(panel, segmentId, slotId);
            this.clearTreeCandle(target, segmentId, slotId);
            // Ids in SHORT_ID are highlighted; ids inside XMAS_PRESENT_UPDATE entries are faded
            // out; both are removed from the snapshot.
            for (Object shortObj : newPresents) {
                short shortId = (Short) shortObj;
                this.setPresentHighlighted(shortId, panel, true);
                this.removePresentsById(target, shortId);
            }
            for (Object specObj : specEntries) {
                ConfigNode specEntry = ((ConfigNode) specObj).getChild("XMAS_PRESENT");
                short shortId = specEntry.getShort("SHORT_ID");
                this.setPresentHighlighted(shortId, panel, false);
                this.removePresentsById(target, shortId);
            }
            // Re-enable the room once the present animation has had time to play.
            AppletUtils.scheduleAfter(1500L, () -> {
                panel.setProperty(INPUT_ENABLED_KEY, true);
                // Resets the layout and animates, so the remaining presents fade in over 500 ms.
                this.buildRoom(container, true, true);
            });
            // Refreshes the text panel only if the window has one.
            ZoomPanel textPanel = (ZoomPanel) panel.getSprite("MiddleTextPanel");
            if (textPanel != null) {
                textPanel.getView().refresh();
            }
        }
    }

    /**
     * Rebuilds without animation; a StateException from the build is dropped and leaves the canvas
     * as it was.
     */
    private final void refreshItemSafely(CacheUpdate container, boolean resetLayout) {
        try {
            this.buildRoom(container, resetLayout, false);
        } catch (StateException stateException) {
            // swallow
        }
    }
	/**
	 * When true, addPresentView adds a red label with the present's index over each present.
	 */
	private volatile boolean debug = false;

	/**
	 * Targets the group sprite "pres<id>Grp" created by addPresentView; if the present is not
	 * drawn, nothing happens.
	 */
	private final void setPresentHighlighted(short presentNr, SpriteCanvas canvas, boolean highlighted) {
		Sprite group = canvas.getSprite("pres" + presentNr + "Grp");
		if (group != null) {
			if (highlighted) {
				group.addStep(new ShapeRule(1000, 97, 0, 10.0F, 0.0F, 1, true));
			} else {
				group.addStep(new ShapeRule(1000, 0, true));
			}
		}
	}

	/**
	 * Draws the present at index presentNr: a group that fades in, the wrapped package, and for
	 * presents with a sender a name tag with hover and click handling. It draws nothing when the
	 * present is null or when its position or wrapping is unknown.
	 */
	private final void addPresentView(ConfigNode present, short presentNr, SpriteCanvas canvas, int fadeInTime, String roomId) {
		if (present == null) {
			return;
		}
		short shortId = present.getShort("SHORT_ID");
		String nick = present.getString("NICKNAME");
		String name = "pres" + shortId;
		Point position = positions.get(presentNr);
		short wrappingId = present.getShort("XMAS_WRAPPING_ID");
		ImageWrapper wrapping = candleStates.get(wrappingId);
		if (position != null && wrapping != null) {
			String groupName = name + "Grp";
			PlaceholderShape group = new PlaceholderShape(groupName, SCROLL2_NAME);
			// fade the present group in at its room position
			group.addStep(new Keyframe(0, position.x, position.y, 0));
			group.addStep(new Keyframe(fadeInTime, position.x, position.y, 255));
			canvas.queueSprite(group);
			// Lower presents draw in front: y = 300 gives depth 500 + 300 - 290 = 510.
			int depth = 500 + position.y - 250 - 40;
			String[] images = wrapping.image.split("<>");
			// Size and offset options come only from the first image name; "my" is the vertical
			// offset, for example my_-6 gives offsetY -6.
			Hashtable options = parseOptions(images[0]);
			final int offsetY = options.containsKey("my") ? ((Integer) options.get("my")).intValue() : 0;
			for (int i = 0; i < images.length; i++) {
				// Removes the two known offset markers from every image name before loading.
				images[i] = images[i].replace(".my_-6", "").replace(".my_-13", "");
			}
			final CandleEditor presentSprite = new CandleEditor(depth, name, "pics/", images, images, client);
			// Hit area from the w and h options, 50 by 50 when absent.
			presentSprite.hitTestBorder(options.containsKey("w") ? ((Integer) options.get("w")).intValue() : 50,
					options.containsKey("h") ? ((Integer) options.get("h")).intValue() : 50);
			presentSprite.setLookupName(groupName);
			presentSprite.setAnchor(Anchor2.BOTTOM);
			presentSprite.addStep(new Keyframe(0, offsetY));
			canvas.queueSprite(presentSprite);
			if (nick != null) {
				// The click command carries the room id and present id, for example
				// "chat:/solvavia openpresent:R:7" for present 7 in room R.
				String command = "chat:/solvavia openpresent:" + roomId + ":" + shortId;
				presentSprite.setUserData(command);
				// Cursor type 12 is Cursor.HAND_CURSOR.
				presentSprite.setCursor(Cursor.getPredefinedCursor(12));
				presentSprite.setProperty("presentRootSprite", presentSprite);
				presentSprite.setProperty("presentNr", presentNr);
				presentSprite.setProperty("presentNick", nick);
				int tagOffset = 3;
				// Indexes 5 and up count as big presents, whose tag only appears on hover.
				final boolean bigPresent = presentNr >= 5;
				// Presents at an even x get a tag on the left side.
				boolean mirrored = position.x % 2 == 0;
				// big presents near the room edges keep their tag inside the room
				if (bigPresent) {
					if (position.x < 70) {
						mirrored = false;
					} else if (position.x > 320) {
						mirrored = true;
					}
				}
				// Wrapping parity picks the tag image variant and the vertical text offsets below.
				boolean flipped = wrappingId % 2 == 0;
				int direction = mirrored ? -1 : 1;
				String tagName = "tag" + presentNr;
				// With tagOffset 3 the tag sits at x 0 when not mirrored and at x -6 when
				// mirrored.
				final int tagX = direction * tagOffset - 3;
				// The tag rises with the package: offsetY -6 gives tagY -35 + 6 = -29.
				final int tagY = -35 - offsetY;
				int nickWidth = TextUtils.measureWidth(nick, AppletUtils.getDefaultFont(false, false, 10));
				String tagImage;
				int tagWidth;
				// Picks the narrowest tag that fits the nick in the 10 pt font: a 45 px nick gets
				// tag_medium with room for 50 px.
				if (nickWidth < 40) {
					tagImage = "tag_small";
					tagWidth = 40;
				} else if (nickWidth < 50) {
					tagImage = "tag_medium";
					tagWidth = 50;
				} else {
					tagImage = "tag_large";
					tagWidth = 65;
				}
				// Tag and labels draw above the package: 100 higher, 200 higher for big presents.
				depth += 100;
				if (bigPresent) {
					depth += 100;
				}
				String tagPath = "pics/xmas/packaging/" + tagImage + ".." + (flipped ? ".mirrorh" : "")
						+ (mirrored ? ".mirror" : "") + ".png";
				final HoverImage tag = new HoverImage(depth, tagName, loadDecoration(tagPath, canvas));
				tag.setLookupName(name);
				tag.setAnchor(mirrored ? Anchor2.BOTTOM_RIGHT : Anchor2.BOTTOM_LEFT);
				// the tag of a big present stays hidden until hovered
				tag.addStep(new Keyframe(0, tagX, tagY, bigPresent ? 0 : 255));
				// Only small tags react to clicks themselves; a big tag is reached through its
				// present sprite.
				if (!bigPresent) {
					tag.setUserData(command);
					tag.setCursor(Cursor.getPredefinedCursor(12));
				}
				tag.setProperty("presentRootSprite", presentSprite);
				canvas.queueSprite(tag);
				TextSpan fromLabel = new TextSpan(tagName + "From", depth, "von", 9, 0);
				fromLabel.setLookupName(tagName);
				fromLabel.addStep(new Keyframe(direction * 5, flipped ? -6 : -4));
				canvas.queueSprite(fromLabel);
				// The nick is cut to the tag width with ".." appended when it does not fit.
				TextSpan nickLabel = new TextSpan(tagName + "Txt", depth, TextUtils.truncateText(nick, tagWidth, AppletUtils.getDefaultFont(false, false, 10), ".."), 10, 0);
				nickLabel.setLookupName(tagName);
				nickLabel.addStep(new Keyframe(direction * 5, flipped ? 2 : 4));
				canvas.queueSprite(nickLabel);
				// Hovering raises the package 2 px and reveals the tag of a big present; leaving
				// restores both.
				java.awt.event.MouseAdapter hoverListener = new java.awt.event.MouseAdapter() {
					@Override
					public void mouseEntered(java.awt.event.MouseEvent e) {
						presentSprite.addStep(new Keyframe(0, offsetY - 2));
						if (bigPresent) {
							tag.addStep(new Keyframe(0, tagX, tagY, 255));
						}
					}

					@Override
					public void mouseExited(java.awt.event.MouseEvent e) {
						presentSprite.addStep(new Keyframe(0, offsetY));
						if (bigPresent) {
							tag.addStep(new Keyframe(0, tagX, tagY, 0));
						}
					}
				};
				presentSprite.setEventListener(hoverListener);
				if (!bigPresent) {
					tag.setEventListener(hoverListener);
				}
			}
			// The debug label sits 100 above the tag layer, at the top of the present.
			if (this.debug) {
				TextSpan label = new TextSpan(depth + 100, presentNr + "", 12, 0, Color.RED, Color.BLACK);
				label.setLookupName(name);
				label.setAnchor(Anchor2.TOP);
				label.addStep(new Keyframe(0, 5));
				canvas.queueSprite(label);
			}
		}
	}

   /**
    * Adds a column of test labels for the session user's room, in insertion order; keys must stay
    * distinct because a repeated key would replace the earlier entry and its label.
    */
   private final void addDebugButtons(SpriteCanvas canvas, String parentName, ConfigNode config) {
      Vector candles = config.getNodes("XMAS_TREE_CANDLE");
      // label -> chat command; an empty command marks a plain info label
      Map<String, String> buttons = new LinkedHashMap<>();
      buttons.put("candles:" + candles.size(), "");
      buttons.put("treeReset", "chat:/bugs xmr:treeReset");
      buttons.put("treeClear", "chat:/bugs xmr:treeClear");
      buttons.put("treeFill", "chat:/bugs xmr:treeFill");
      buttons.put("tree1", "chat:/bugs xmr:tree1");
      buttons.put("tree-", "chat:/bugs xmr:tree-");
      buttons.put("tree+", "chat:/bugs xmr:tree+");
      buttons.put("candle0", "chat:/bugs xmr:candle0");
      buttons.put("candle-", "chat:/bugs xmr:candle-");
      buttons.put("candle+", "chat:/bugs xmr:candle+");
      buttons.put("candle*", "chat:/bugs xmr:candle*");
      buttons.put("presents:" + config.getNodes("XMAS_PRESENT").size(), "");
      buttons.put("presentResetOld", "chat:/bugs xmr:presentResetOld");
      buttons.put("presentResetNew", "chat:/bugs xmr:presentReset");
      buttons.put("present-0", "chat:/bugs xmr:present-0");
      buttons.put("present-N", "chat:/bugs xmr:present-N");
      buttons.put("present+", "chat:/bugs xmr:present+");
      buttons.put("!debug", "toggleDebug");
      buttons.put("reload", "chat:/bugs xmr:reload");
      buttons.put("reset to Newbie", "chat:/bugs xmr:resetNewbie");

      // The panel group is offset 5 px left and 30 px down from the parent.
      Sprite panel = canvas.addNamedItem("debugButtons", parentName);
      panel.addStep(new Keyframe(0, -5, 30, 1));
      // One label per entry, stacked downwards in map order; the click handler of the room
      // (OverlayCommandListener) runs the command kept as user data.
      int y = 0;
      int buttonIndex = 0;
      for (Map.Entry<String, String> entry : buttons.entrySet()) {
         boolean hasCommand = !"".equals(entry.getValue());
         // Command labels are red with a hand cursor; info labels are yellow and carry "void" as
         // user data.
         TextSpan button = new TextSpan(5000, entry.getKey(), 12, 1, hasCommand ? Color.RED : Color.YELLOW, Color.BLACK);
         button.setName("test" + buttonIndex);
         if (hasCommand) {
            button.setUserData(entry.getValue());
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         } else {
            button.setUserData("void");
         }
         button.setLookupName("debugButtons");
         button.setAnchor(Anchor2.TOP_RIGHT);
         // Labels sit right-aligned 5 px inside the room width, 16 px apart: the twentieth entry
         // lands at y = 304.
         button.addStep(new Keyframe(ROOM_WIDTH - 5, y));
         canvas.queueSprite(button);
         buttonIndex++;
         y += 16;
      }
   }

   /**
    * Adds the action listeners to a canvas only once; the check and the marker are set under the
    * canvas lock so repeated builds do not stack listeners.
    */
   private final void registerListener(final SpriteCanvas canvas) {
      boolean firstCall;
      synchronized (canvas) {
         String key = "actionListenerAdded";
         firstCall = canvas.getProperty(key) == null;
         canvas.setProperty(key, Boolean.TRUE);
      }

      if (firstCall) {
         canvas.addActionListener(new OverlayCommandListener(this, canvas));
         // Closes the overlay on any sprite click while an overlay is on the canvas, and on a
         // click of the overlay itself.
         canvas.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
               if (!(event.getSource() instanceof Sprite)) {
                  return;
               }
               Sprite clicked = (Sprite) event.getSource();
               if (!"waOverlay".equals(clicked.getName()) && canvas.getSprite("waOverlay") == null) {
                  return;
               }

               synchronized (canvas) {
                  // Drops one entry of this canvas's queue and starts the overlay close under the
                  // canvas lock.
                  Queue<DebugOverlayController.KeyValue> queue = DebugOverlayController.this.getOverlayQueue(canvas);
                  queue.poll();
                  DebugOverlayController.this.showOverlay(canvas);
               }
            }
         });
      }
   }

   /**
    * Returns the per-canvas queue stored as a canvas property, creating an empty one on first use.
    */
   @SuppressWarnings("unchecked")
   private final Queue<DebugOverlayController.KeyValue> getOverlayQueue(SpriteCanvas canvas) {
      Queue<DebugOverlayController.KeyValue> queue;
      synchronized (canvas) {
         String key = "waOverlayQueue";
         Queue<DebugOverlayController.KeyValue> stored = (Queue<DebugOverlayController.KeyValue>) canvas.getProperty(key);
         if (stored == null) {
            stored = new LinkedList<>();
            canvas.setProperty(key, stored);
         }

         queue = stored;
      }

      return queue;
   }

   /**
    * Despite its name it ends the current overlay: a 100 ms step is added to it, and the step's
    * handler schedules processQueue 250 ms later for the next message. With no overlay on the
    * canvas it does nothing.
    */
   private final void showOverlay(SpriteCanvas canvas) {
      Sprite overlay = canvas.getSprite(OVERLAY_NAME);
      if (overlay != null) {
         ShapeRule fade = new ShapeRule(100, 0, true);
         fade.setSprite(new Handler() {
            @Override
            public void handle(Sprite sprite) {
               try {
                  DebugOverlayController.rebuildRoom(DebugOverlayController.this);
               } catch (RenderException13 ignored) {
               }
            }
         });
         overlay.addStep(fade);
      }
   }

   /**
    * Queues the message and tries to show it at once; if another overlay is open it waits for that
    * one to close.
    */
   private final void enqueueMessage(String userName, String text) {
      synchronized (this.pendingUpdates) {
         this.pendingUpdates.add(new DebugOverlayController.KeyValue(userName, text));
      }

      this.processQueue();
   }

   /**
    * Runs processQueue after 250 ms; RenderException13 from scheduling or from the run is dropped.
    */
   private final void scheduleDelayedUpdate() {
      try {
         AppletUtils.scheduleAfter(250L, new Runnable() {
            @Override
            public void run() {
               try {
                  DebugOverlayController.clearRoom(DebugOverlayController.this);
               } catch (RenderException13 ignored) {
               }
            }
         });
      } catch (RenderException13 ignored) {
      }
   }

   /**
    * Shows at most one message per call, the head of the queue, and leaves it queued whenever it
    * cannot be shown yet.
    */
   private final void processQueue() {
      synchronized (this.pendingUpdates) {
         DebugOverlayController.KeyValue pending = this.pendingUpdates.peek();
         if (pending == null) {
            return;
         }

         CacheUpdate target;
         if (pending.channel != null) {
            Vector games = this.client.getScene().getGamesByUser(pending.channel);
            // Only the user's first window counts, and only when its name equals currentName.
            if (!games.isEmpty() && this.currentName.equals(((CacheUpdate) games.get(0)).getName())) {
               target = (CacheUpdate) games.get(0);
            } else {
               // no matching window for the user yet: open one and wait for the next run
               this.client.getScene().openGame(pending.channel, this.currentName, 0, false, false);
               this.scheduleDelayedUpdate();
               return;
            }
         } else {
            // A message without a nickname goes to the first open window; with none open it waits
            // for a later call.
            Vector users = this.client.getScene().getUsers();
            if (users.isEmpty()) {
               return;
            }

            target = (CacheUpdate) users.get(0);
         }

         SpriteCanvas canvas = target.getCanvas();
         // One overlay per canvas: while one is open the message waits.
         if (canvas.getSprite(OVERLAY_NAME) != null) {
            return;
         }

         AppletUtils.bringToFront(canvas);
         this.pendingUpdates.remove(pending);
         // A grey box at alpha 160 covering the whole canvas, high in depth so it sits above the
         // room.
         Sprite overlay = new ColorBox2(5000, OVERLAY_NAME, new Color(127, 127, 127, 160), canvas.getWidth(), canvas.getHeight());
         overlay.setAnchor(Anchor2.TOP_LEFT);
         // Starts fully transparent and fades in over 100 ms.
         overlay.addStep(new Keyframe(0, 0, 0, 0));
         overlay.addStep(new Keyframe(100, 0, 0));
         overlay.setUserData("nothing");
         overlay.setCursor(Cursor.getDefaultCursor());
         canvas.addSprite(overlay);
         int fontSize = 11;
         ZoomPanel textPanel = new ZoomPanel(5005, this.client, "overlayText", 360, 120);
         textPanel.setLookupName(OVERLAY_NAME);
         textPanel.addStep(new Keyframe(-20, 0));
         // The text panel may grow to 90% of the canvas height, 360 px on a 400 px canvas.
         textPanel.configureLimit(true, canvas.getHeight() * 9 / 10, true);
         TextLabel2 view = textPanel.getView();
         view.setOwnerFrame(AppletUtils.findParentFrame(canvas));
         view.setFontSize(fontSize);
         // Markup header for the panel's background box and padding, sized with the same font
         // size.
         view.appendText("\u00b0>{bgimagebox}overlaybox.path_worldtour<>CENTER<" + fontSize + "K+9510>{padding}10<\u00b0");
         view.appendText(pending.second);
         canvas.addSprite(textPanel);
      }
   }
    /**
     * Room size in pixels; segments are centred at half the width and stacked up from 40 px above
     * the bottom.
     */
    private final static int ROOM_WIDTH = 390;
    private final static int ROOM_HEIGHT = 450;

    /**
     * Adds the sprites of one decoration type on top of the tree segments built by buildRoom. Each
     * item fails on its own: an unknown segment, a missing slot or any other exception is logged
     * with its ids and reported, and the loop goes on.
     */
    private void addDecorations(OrnamentType type, Vector<ConfigNode> items, TreeMap<Short, Binding> segments,
            SpriteCanvas canvas) {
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
                itemId = item.getShort("SHORT_ID");
                // A topping always goes on the lowest segment id in the tree and ignores its
                // SEGMENT_ID.
                if (type == OrnamentType.TOPPING) {
                    segmentId = segments.firstKey().shortValue();
                } else {
                    segmentId = item.getShort("SEGMENT_ID");
                }
                Binding seg = segments.get(Short.valueOf(segmentId));
                segView = seg.target;
                Point slot = null;
                if (item.has("SLOT_ID")) {
                    List<Point> slots = segView.getSlots(type);
                    slotId = item.getByte("SLOT_ID");
                    // SLOT_ID indexes the slot list from ROOM_CONFIG; items without a slot are
                    // drawn at the segment origin with slotId -1.
                    slot = slots.get(slotId);
                }
                Point pos = slot == null ? new Point() : slot;
                // Decorations sit just above their segment, split by type order: a segment of
                // weight 20 gives depth 21 plus the type's ordinal.
                int depth = seg.weight + 1 + type.ordinal();
                String lookupKey = SEGMENT_PREFIX + segmentId;
                String urls = cacheMap.get(Short.valueOf(itemId));
                // Items whose image id is not in the type's table draw no sprite, but can still
                // get an editor icon and label.
                if (urls != null) {
                    String[] urlArray = urls.split("<>");
                    // Sprite names follow "TYPE<segment>:<slot>", the name applyCandleText looks
                    // up.
                    CandleEditor sprite = new CandleEditor(depth, typeKey + segmentId + ":" + slotId, "pics",
                            urlArray, urlArray, client);
                    sprite.loadSprites(false);
                    sprite.setClip(null);
                    sprite.hitTestBorder(50, 50);
                    sprite.setHoverClip(null);
                    sprite.setClickable(true);
                    sprite.setLookupName(lookupKey);
                    // The topping hangs from the top edge of its segment instead of a slot point.
                    if (type == OrnamentType.TOPPING) {
                        sprite.setAnchor(Anchor2.BOTTOM);
                        sprite.setParentAnchor(Anchor2.TOP);
                    }
                    sprite.addStep(new Point2(pos.x, pos.y));
                    canvas.queueSprite(sprite);
                }
                // Editor icons, 500 above the decoration, send a shop select command naming type,
                // segment and slot; candles never get one.
                if (showEditor && type != OrnamentType.CANDLE) {
                    AnimatedImage normalSprite = loadDecoration("pics/xmas/editor/" + type + ".png", canvas);
                    AnimatedImage hoverSprite = loadDecoration("pics/xmas/editor/" + type + "_hover.png", canvas);
                    HoverImage view = new HoverImage(depth + 500,
                            EDITOR_PREFIX + type + ":" + segmentId + ":" + slotId,
                            normalSprite, hoverSprite, null, "chat:/shop sid~solvaViaItem:shop:selectmode:" + type
                                    + ":" + segmentId + ":" + slotId);
                    view.setLookupName(lookupKey);
                    if (type == OrnamentType.TOPPING) {
                        view.setAnchor(Anchor2.BOTTOM);
                        view.setParentAnchor(Anchor2.TOP);
                    }
                    view.addStep(new Point2(pos.x, pos.y));
                    view.setCursor(Cursor.getPredefinedCursor(12));
                    canvas.queueSprite(view);
                }
                // Color codes the label by type: yellow lametta, cyan ornament, light gray candle.
                if (initialized && type != OrnamentType.TOPPING) {
                    Color bg = Color.RED;
                    if (type == OrnamentType.LAMETTA) {
                        bg = Color.YELLOW;
                    } else if (type == OrnamentType.ORNAMENT) {
                        bg = Color.CYAN;
                    } else if (type == OrnamentType.CANDLE) {
                        bg = Color.LIGHT_GRAY;
                    }
                    TextSpan label = new TextSpan(depth + 100, segView.segmentId + ":" + slotId, 12, 0, bg, Color.BLACK);
                    label.setLookupName(lookupKey);
                    label.addStep(new Point2(pos.x, pos.y));
                    canvas.queueSprite(label);
                }
            } catch (Exception e) {
                debugLog(typeKey + ": seg:" + segmentId + "," + "segT:" + (segView == null ? null : Short.valueOf(segView.segmentId)) + ",slot:"
                        + slotId + ",id:" + itemId);
                AppContext2.reportException(e);
            }
        }
    }

    /**
     * The lifecycle methods below keep no state: dispose does nothing and isActive and isReady
     * always return false.
     */
    @Override
    public void dispose() {
    }

    @Override
    public String getModuleName() {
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

    /**
     * Logs only when the applet is ready, prefixed with this object's hash code so separate
     * controllers can be told apart.
     */
    private void debugLog(String message) {
        if (AppletUtils.ready) {
            AppContext2.log(hashCode() + ": " + message);
        }
    }

    /**
     * Null for every type until the first ROOM_CONFIG has been parsed.
     */
    private Map<Short, String> getCacheFor(OrnamentType type) {
        return cacheByType.get(type);
    }

    private void putCacheFor(OrnamentType type, Map<Short, String> values) {
        cacheByType.put(type, values);
    }

    /**
     * Checks whether the mouse is over a segment that has candles, directly or through a
     * decoration on that segment, and passes the result to scheduleUpdate.
     */
    private void refreshCandleHover(CacheUpdate from) {
        SpriteCanvas canvas = from.getCanvas();
        Point mouse = canvas.getMousePosition();
        boolean hoveringCandles = false;
        if (mouse != null) {

            outer:
            for (Sprite sprite : canvas.getSpritesAt(mouse.x, mouse.y)) {
                String id = sprite.getName();
                if (id != null && id.startsWith(SEGMENT_PREFIX)) {
                    if (Boolean.TRUE == sprite.getProperty(HAS_CANDLES_KEY)) {
                        hoveringCandles = true;
                        break outer;
                    }
                }
                // A decoration's lookup name is its segment's sprite name, so the segment is
                // fetched to read the flag.
                id = sprite.getLookupName();
                if (id != null && id.startsWith(SEGMENT_PREFIX)) {
                    Sprite target = canvas.getSprite(id);
                    if (Boolean.TRUE == target.getProperty(HAS_CANDLES_KEY)) {
                        hoveringCandles = true;
                        break outer;
                    }
                }
            }
        }
        scheduleUpdate(from, hoveringCandles);
    }

    /**
     * Debounces rebuilds: a pending task for the same window is cancelled and a new one runs after
     * 50 ms, so a burst of calls gives one rebuild.
     */
    private void scheduleUpdate(final CacheUpdate from, boolean inGarden) {
        final SpriteCanvas canvas = from.getCanvas();
        // The hover result only survives for the session user's own window with input enabled and
        // no overlay; it then becomes the resetLayout flag of the rebuild.
        if (inGarden) {
            if (!client.getSessionToken().equals(from.getKey())) {
                inGarden = false;
            } else if (!isInputEnabled(canvas)) {
                inGarden = false;
            } else if (canvas.getSprite(OVERLAY_NAME) != null) {
                inGarden = false;
            }
        }

        final boolean refreshItem = inGarden;

        // schedule update
        String refreshId = "U" + from.getName();
        AppletUtils.cancelTask(refreshId);
        DelayedTask task = new DelayedTask(50L, refreshId,
                new Runnable() {

                    public void run() {
                        refreshItemSafely(from, refreshItem);
                    }

                });
        AppletUtils.scheduleTask(task);
    }

    
    /**
     * Absent or non-Boolean attributes count as disabled.
     */
    private boolean isTreeEditEnabled(SpriteCanvas canvas) {
        return Boolean.TRUE.equals(canvas.getAttribute(TREE_EDIT_NAME));
    }

    private boolean isInputEnabled(SpriteCanvas canvas) {
        return Boolean.TRUE.equals(canvas.getAttribute(INPUT_ENABLED_KEY));
    }

    
    /**
     * Reads active, not the initialized field, which serves as the label switch.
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
                for (CacheUpdate cu : client.getScene().getUsers()) {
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

    /**
     * Static entry points that let helper classes reach private members; here the int becomes the
     * fade-in time and the string the room id in the open command.
     */
    public static void addDecorationItem(DebugOverlayController c, ConfigNode data, short segmentID,
            SpriteCanvas canvas, int depth, String lookupName) {
        c.addPresentView(data, segmentID, canvas, depth, lookupName);
    }

    public static void refreshCandleHoverFor(DebugOverlayController c, CacheUpdate container) {
        c.refreshCandleHover(container);
    }

    public static void logTo(DebugOverlayController c, String message) {
        c.debugLog(message);
    }

    /**
     * Sets the label switch and returns the value; labels appear on the next build.
     */
    public static boolean setLabelsVisible(DebugOverlayController c, boolean value) {
        c.initialized = value;
        return value;
    }

    public static boolean areLabelsVisible(DebugOverlayController c) {
        return c.initialized;
    }

    /**
     * Redraws all rooms with the flag as animate.
     */
    public static void applyEdit(DebugOverlayController c, boolean value) {
        c.refreshRooms(value);
    }

    public static ClientContext getRoomManager(DebugOverlayController c) {
        return c.client;
    }

    /**
     * Waits 250 ms, then tries to show the next queued overlay.
     */
    public static void rebuildRoom(DebugOverlayController c) {
        c.scheduleDelayedUpdate();
    }

    /**
     * Tries to show the next queued overlay at once.
     */
    public static void clearRoom(DebugOverlayController c) {
        c.processQueue();
    }

    public static boolean isTreeEditEnabledFor(DebugOverlayController c, SpriteCanvas canvas) {
        return c.isTreeEditEnabled(canvas);
    }

    /**
     * Rebuilds at once without the 50 ms debounce of scheduleUpdate.
     */
    public static void scheduleUpdateFor(DebugOverlayController c, CacheUpdate container, boolean resetLayout) {
        c.refreshItemSafely(container, resetLayout);
    }

    /**
     * Draws the room of the container's user: the tree built from its segments, bottom segment
     * first, with ornaments, lametta, candles and the topping, and the presents in front of it.
     * Nothing is drawn before the room config arrived or while no room data is known for the user.
     */
    private final void buildRoom(CacheUpdate container, boolean resetLayout, boolean animate) {
        SpriteCanvas canvas = container.getCanvas();
        // Snapshots are keyed by nickname, so the window key must be the user's nickname.
        ConfigNode room = this.itemsByName.get(container.getKey());
        Map<Short, ImageSegment> segmentConfig = this.segments;
        if (canvas == null || room == null || segmentConfig == null || !isInitialized()) {
            return;
        }
        registerListener(canvas);
        if (resetLayout) {
            // Removing the root drops everything under it, including the debug buttons, so a fresh
            // root is made below.
            canvas.takeByName(ROOT_NAME);
        }
        // The scroll group holding tree and presents is always removed and rebuilt, so each build
        // replaces the room content.
        canvas.takeByName(SCROLL2_NAME);
        // a group without a step is not drawn, nor is anything in it
        if (canvas.getSprite(ROOT_NAME) == null) {
            Sprite root = new PlaceholderShape(ROOT_NAME);
            root.addStep(new Keyframe(0, 0));
            canvas.queueSprite(root);
        }
        Sprite scroll = new PlaceholderShape(SCROLL2_NAME, ROOT_NAME);
        scroll.addStep(new Keyframe(0, 0));
        canvas.queueSprite(scroll);
        TreeMap<Short, Binding> tree = new TreeMap<Short, Binding>();
        // Segments are stacked bottom-up: with heights 120 and 100 the first sits with its bottom
        // at y 410, the second at 290, the third at 190; depth weight rises 10, 20, 30, so upper
        // segments draw in front.
        int y = ROOM_HEIGHT - 40;
        int weight = 10;
        for (Object entry : room.getVector("XMAS_TREE_SEGMENT")) {
            ImageSegment segment = segmentConfig.get(((ConfigNode) entry).getShort("SHORT_ID"));
            // Segment ids missing from ROOM_CONFIG are skipped and do not move the stack.
            if (segment == null) {
                continue;
            }
            HoverImage image = new HoverImage(weight, SEGMENT_PREFIX + segment.segmentId, loadDecoration("pics/" + segment.image, canvas));
            image.setLookupName(SCROLL2_NAME);
            image.setAnchor(Anchor2.BOTTOM);
            image.addStep(new Keyframe(ROOM_WIDTH / 2, y));
            canvas.queueSprite(image);
            tree.put(segment.segmentId, new Binding(segment, weight));
            y -= segment.height;
            weight += 10;
        }
        Vector candles = room.getVector("XMAS_TREE_CANDLE");
        // Flags each segment that has a candle, for refreshCandleHover.
        for (Object candle : candles) {
            Sprite segmentSprite = canvas.getSprite(SEGMENT_PREFIX + ((ConfigNode) candle).getShort("SEGMENT_ID"));
            if (segmentSprite != null) {
                segmentSprite.setProperty(HAS_CANDLES_KEY, Boolean.TRUE);
            }
        }
        // Order matters only for sprite queueing; depth comes from segment weight plus type
        // ordinal.
        addDecorations(OrnamentType.ORNAMENT, room.getVector("XMAS_TREE_ORNAMENT"), tree, canvas);
        addDecorations(OrnamentType.LAMETTA, room.getVector("XMAS_TREE_LAMETTA"), tree, canvas);
        addDecorations(OrnamentType.CANDLE, candles, tree, canvas);
        addDecorations(OrnamentType.TOPPING, room.getVector("XMAS_TREE_TOPPING"), tree, canvas);
        Vector presents = room.getVector("XMAS_PRESENT");
        // The index is the present's position key and its big-present threshold.
        for (short i = 0; i < presents.size(); i++) {
            addPresentView((ConfigNode) presents.get(i), i, canvas, animate ? 500 : 0, container.getChannelKey());
        }
        // Debug buttons need test mode and the session user's own room.
        if (this.ownerOnly && this.client.getSessionToken().equals(container.getKey())) {
            addDebugButtons(canvas, ROOT_NAME, room);
        }
        // Queued sprites go on the canvas together, then one repaint.
        canvas.flushQueue();
        canvas.repaint();
    }

    /** The number options of an image name, such as w_50, h_40 or my_-6. */
    private static Hashtable parseOptions(String imageSpec) {
        // Each dot-separated part of the form word_number becomes an option:
        // "box.w_60.h_40.my_-6.png" gives w=60, h=40 and my=-6, and "box" and "png" are ignored.
        Hashtable options = new Hashtable();
        for (String part : imageSpec.split("[.]")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+?)_(-?\\d+)").matcher(part);
            if (m.matches()) {
                options.put(m.group(1), Integer.valueOf(m.group(2)));
            }
        }
        return options;
    }
}
