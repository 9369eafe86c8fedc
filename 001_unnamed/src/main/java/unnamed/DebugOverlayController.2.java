package unnamed;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DebugOverlayController implements Game, PropertyChangeListener, CommandHandler {
   private final Map<String, ConfigNode> itemsByName = new HashMap<>();
   private volatile Map<Short, Point> positions;
   private volatile Map<Short, CandleState> candleStates;
   private volatile Map<Short, ImageSegment> segments;
   private volatile Map<Short, String> calendarImages;
   private volatile Map<Short, String> fireImages;
   private final Map<CandleType, Map<Short, String>> cacheByType = new HashMap<>();
   private static final String INPUT_ENABLED_KEY = "w2RoomInputEnabled";
   private static final String TREE_EDIT_KEY = "xMasTreeEdit";
   private static final String ROOM_ROOT_KEY = "roomRoot";
   private static final String SEGMENT_PREFIX = "seg:";

   @Override
   public void handleMessage(ConfigNode message) {
      // Every incoming message is logged before dispatch; messages matching none of the handled
      // types are otherwise ignored.
      this.debugLog("Received: " + message.getText());
      if (message.matches("ROOM_CONFIG")) {
         // Initialized is cleared for the whole rebuild and the finally block always sets it back
         // and refreshes, so a malformed ROOM_CONFIG still leaves the module marked initialized,
         // holding whichever maps were built before the failure.
         this.setInitialized(false);

         try {
            Map<Short, ImageSegment> segmentMap = new HashMap();

            // Segments are keyed by SHORT_ID; a duplicate id replaces the earlier segment in the
            // map.
            for(Object segmentObj : message.getList("XMAS_SEGMENT_CONFIG")) {
               ConfigNode segmentNode = (ConfigNode)segmentObj;
               ImageSegment segment = new ImageSegment();
               segment.segmentId = segmentNode.getShort("SHORT_ID");
               segment.image = segmentNode.getString("IMAGE");
               segment.height = segmentNode.getShort("HEIGHT");
               // Ornament, lametta and candle slot lists are filled in document order per segment,
               // and each child is read without a presence check.
               ConfigNode orn = segmentNode.getChild("XMAS_ORNAMENTS");

               for(Object posObj : orn.getList("POSITION")) {
                  ConfigNode pos = (ConfigNode)posObj;
                  segment.getSlots(CandleType.ORNAMENT).add(pos.getLocation());
               }

               for(Object posObj : segmentNode.getChild("XMAS_LAMETTAS").getList("POSITION")) {
                  ConfigNode pos = (ConfigNode)posObj;
                  segment.getSlots(CandleType.LAMETTA).add(pos.getLocation());
               }

               for(Object posObj : segmentNode.getChild("XMAS_CANDLES").getList("POSITION")) {
                  ConfigNode pos = (ConfigNode)posObj;
                  segment.getSlots(CandleType.CANDLE).add(pos.getLocation());
               }

               this.debugLog("Segment: " + segment);
               segmentMap.put(segment.segmentId, segment);
            }

            // Each map is built locally and published with one assignment to its volatile field,
            // so readers see either the old map or the complete new one, never a half-filled map.
            this.segments = segmentMap;
            // presents are numbered in list order, starting at 0
            short presentId = 0;
            Map<Short, Point> presentPositionMap = new HashMap();

            // Present ids are positional: the third POSITION entry gets id 2, so reordering the
            // list on the sending side changes which id maps to which spot.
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

            this.putCacheFor(CandleType.ORNAMENT, ornImages);
            Map<Short, String> lamImages = new HashMap();

            for(Object imgObj : message.getList("XMAS_LAMETTA_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               lamImages.put(imgId, imgUrl);
               this.debugLog("Lametta: " + imgId + ", " + imgUrl);
            }

            this.putCacheFor(CandleType.LAMETTA, lamImages);
            Map<Short, String> canImages = new HashMap();

            for(Object imgObj : message.getList("XMAS_CANDLE_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               canImages.put(imgId, imgUrl);
               this.debugLog("Candles: " + imgId + ", " + imgUrl);
            }

            this.putCacheFor(CandleType.CANDLE, canImages);
            Map<Short, String> topImages = new HashMap();

            for(Object imgObj : message.getList("XMAS_TOPPING_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               topImages.put(imgId, imgUrl);
               this.debugLog("Toppings: " + imgId + ", " + imgUrl);
            }

            this.putCacheFor(CandleType.TOPPING, topImages);
            // Calendar and fire sections may be absent; an empty map is installed instead of
            // keeping the previous one, so old entries never survive a new config.
            if (message.hasChild("XMAS_CALENDAR_CONFIG")) {
               Map<Short, String> calImages = new HashMap();

               for(Object imgObj : message.getList("XMAS_CALENDAR_CONFIG")) {
                  ConfigNode imgNode = (ConfigNode)imgObj;
                  // Calendar and fire ids arrive as BYTE_ID and are widened to short so they share
                  // the Short-keyed map type with the other image tables.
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

            Map<Short, CandleState> wrappingMap = new HashMap();

            // Wrapping entries become CandleState records that carry the id, image and size
            // together, keyed by SHORT_ID; later duplicates win.
            for(Object imgObj : message.getList("XMAS_WRAPPING_CONFIG")) {
               ConfigNode imgNode = (ConfigNode)imgObj;
               short imgId = imgNode.getShort("SHORT_ID");
               String imgUrl = imgNode.getString("IMAGE");
               WrappingSize imgSize = (WrappingSize)imgNode.getEnum("XMAS_WRAPPING_SIZE", WrappingSize.class);
               wrappingMap.put(imgId, new CandleState(imgId, imgUrl, imgSize));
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
            // Room data is stored per nickname, so a newer SERVE_W2_ROOM for the same nickname
            // replaces the earlier one before the refresh.
            Map<String, ConfigNode> items = this.itemsByName;
            String nickname = message.getString("NICKNAME");
            items.put(nickname, message);
            // FOCUS defaults to false when absent, so a refresh only takes focus when the message
            // asks for it.
            this.refreshRooms(message.getBoolean("FOCUS", false));
         } else if (message.matches("SOLVAVIA_OVERLAY")) {
            this.enqueueMessage(message.getString("NICKNAME"), message.getString("TEXT"));
         } else if (message.matches("UPDATE_W2_ROOM")) {
            this.updateNicknamePresents(message);
         }

      }
   }
}
