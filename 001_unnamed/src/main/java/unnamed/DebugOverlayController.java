package unnamed;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public class DebugOverlayController implements MessageHandler2, PropertyChangeListener, RoomCallback
{
    private static final int MIN_PANEL_WIDTH = 390;
    private static final int MAX_PANEL_WIDTH = 450;
    private static final int PANEL_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 75;

    private static final String MOUSE_LISTENER_KEY = "w2RoomMouseListener";
    private static final String INPUT_ENABLED_KEY = "w2RoomInputEnabled";
    private static final String SCROLLBAR_NAME = "roomScrollbar";
    private static final String TREE_EDIT_NAME = "xMasTreeEdit";
    private static final String EDITOR_PREFIX = "editor:";
    private static final String SEGMENT_PREFIX = "seg:";
    private static final String OVERLAY_NAME = "waOverlay";

    private final Map<String, ConfigNode> itemsByName = new HashMap();

    private volatile String currentName = "";
    private volatile ClientContext client;
    private volatile boolean active;
    private volatile boolean ownerOnly = false;

    private volatile Map<Short, Point> positions;
    private volatile Map<Short, ImageWrapper> candleStates;
    private volatile Map<Short, ImageSegment> segments;
    private volatile Map<Short, String> calendarImages;
    private volatile Map<Short, String> fireImages;

    private volatile boolean initialized = false;
    private final Map<OrnamentType, Map<Short, String>> cacheByType = new HashMap();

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
    private static final String HAS_CANDLES_KEY = "hasCandles";

    public DebugOverlayController()
    {
        debugLog("constructor");
    }

    @Override
    public boolean handleMessage(String message, ClientContext client, MainWindow window, ConfigNode classConf, Hashtable classDefaults)
    {
        DebugOverlayController existing;
        // Registration is checked and done under one lock, so when two calls race for the same
        // client only one controller is stored and the other takes the existing branch.
        synchronized (instances)
        {
            existing = (DebugOverlayController) instances.get(client);
            if (existing == null)
            {
                instances.put(client, this);
            }
        }

    DebugOverlayController instance;
    if (existing != null) {
      // an instance already exists for this client: only reapply the config there
      debugLog(new StringBuilder().append("Config updated: ").append(existing.hashCode()).toString());
      // The new controller is discarded here: it never registers the callback or listeners, and
      // returning false leaves the first controller in charge for this client.
      existing.applyConfig(classDefaults);
      return false;
    }

        instance = this;
        instance.debugLog("Module init()");
        instance.client = client;
        // This callback and the three listeners below are registered only by the first controller
        // per client, so they are never added twice.
        client.setCallback("solvavia", this);
        AppContext2.propertySupport.addPropertyChangeListener("W2_TAB_CHANGED", instance);
        AppContext2.propertySupport.addPropertyChangeListener("W2_NICK_CHANGED", instance);
        AppContext2.propertySupport.addPropertyChangeListener("W2_CLOSED", instance);
        applyConfig(classDefaults);
        return true;
    }

    private final void applyConfig(Hashtable conf) {
        // A missing "roomTabName" entry sets currentName to null, replacing its initial empty
        // string.
        this.currentName = ((String)conf.get("roomTabName"));
        // Only the exact value "1" turns on owner-only mode; any other value or a missing key
        // turns it off.
        this.ownerOnly = "1".equals(conf.get("testMode"));
        refreshRooms(false);
    }

    public void propertyChange(PropertyChangeEvent pe)
    {
        // Events whose source is not a CacheUpdate are ignored, even for the three property names
        // this controller registers for.
        if (pe.getSource() instanceof CacheUpdate) {
            if (pe.getPropertyName().equals("W2_NICK_CHANGED")) {
                SpriteCanvas canvas = ((CacheUpdate)pe.getSource()).getCanvas();
                if (canvas != null) {
                    showOverlay(canvas);
                }
                // A nick change both shows the overlay and refreshes the item; a close shows the
                // overlay only; a tab change refreshes the item only.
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

    private final void refreshRooms(boolean force)
    {
        // Each room is cast to CacheUpdate, so a room of any other type throws ClassCastException
        // and stops the loop.
        for (Object room : client.getRoomManager().getRooms()) {
            buildRoom((CacheUpdate) room, false, force);
        }
    }

    /**
     * Mutable pair of two strings; the first is the channel.
     */
    public static class KeyValue {
        public String channel;
        public String second;

        public KeyValue(String channel, String second) {
            this.channel = channel;
            this.second = second;
        }
    }
}
