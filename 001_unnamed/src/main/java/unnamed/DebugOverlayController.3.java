package unnamed;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DebugOverlayController implements Game, PropertyChangeListener, CommandHandler {
    private static final int PANEL_WIDTH = 400;
    private static final String MOUSE_LISTENER_KEY = "w2RoomMouseListener";
    private static final String SCROLLBAR_KEY = "roomScrollbar";
    private static final String EDITOR_PREFIX = "editor:";

    private final Map<String, Message2> itemsByName = new HashMap<>();

    private volatile GameContext2 client;
    private volatile Map<Short, CandleState> candleStates;
    private volatile String currentName = "";

    private final void clearTreeCandle(Message2 tree, short segmentId, byte slotId) {
        try {
            if (tree == null) {
                return;
            }
            // Only the first candle on the given segment and slot is cleared.
            for (Object candleObj : tree.getVector("XMAS_TREE_CANDLE")) {
                Message2 candle = (Message2) candleObj;
                if (candle.getShort("SEGMENT_ID") != segmentId || candle.getByte("SLOT_ID") != slotId) {
                    continue;
                }
                // A short id of zero marks the candle as cleared while it stays in the vector.
                candle.put("SHORT_ID", 0);
                return;
            }
        } catch (StateException stateException) {
            // swallow
        }
    }

    private final void applyCandleText(GamePanel panel, short segment, byte slot) {
        String text = this.getCacheFor(CandleType.CANDLE).get((short)0);
        // An empty cached text still yields one empty entry, so the editor receives a single blank
        // URL, not an empty array.
        String[] lines = text.split("<>");
        // The sprite key is the type name followed by segment and slot, such as "CANDLE3:1" for
        // segment 3, slot 1.
        CandleEditor editor = (CandleEditor) panel.getSprite(CandleType.CANDLE.name() + segment + ":" + slot);
        if (editor != null) {
            editor.setFrameUrls(lines);
            editor.setOverlayUrls(lines);
        }
    }

    public void setPresent(Message2 nicknameState, Message2 present, short slotShortId) {
        if (nicknameState == null) {
            return;
        }
        Vector presents = nicknameState.getVector("XMAS_PRESENT");
        // Out-of-range indices are ignored silently; the vector never grows here, so only an
        // existing slot can be replaced.
        if (slotShortId < presents.size()) {
            presents.set(slotShortId, present);
        }
    }

    private final void removePresentsById(Message2 nicknameState, short presentId) {
        if (nicknameState == null) {
            return;
        }
        Vector presents = nicknameState.getVector("XMAS_PRESENT");
        for (int i = 0; i < presents.size(); ++i) {
            Message2 entry = (Message2) presents.get(i);
            if (entry == null || entry.getShort("SHORT_ID") != presentId) {
                continue;
            }
            // Slots are nulled rather than removed so later indices keep their positions; every
            // entry matching the id is cleared, not just the first.
            presents.set(i, null);
        }
    }

    private final void updateNicknamePresents(Message2 message) {
        String nickname = message.getString("NICKNAME");
        Vector newPresents = message.getVector("SHORT_ID");
        Vector specEntries = message.getVector("XMAS_PRESENT_UPDATE");
        short segmentId = message.getShort("SEGMENT_ID");
        byte slotId = message.getByte("SLOT_ID");
        Message2 snapshot = this.itemsByName.get(nickname);
        Message2 target = snapshot;
        for (Object obj : this.client.getScene().getContainers(nickname)) {
            ChatContainer container = (ChatContainer) obj;
            GamePanel panel = container.getPanel();
            // Input stays off from here until the delayed task runs, so clicks cannot act on
            // presents that are still being removed.
            panel.setProperty("w2RoomInputEnabled", false);
            this.applyCandleText(panel, segmentId, slotId);
            // The snapshot is looked up once by nickname and may be null; the helpers below then
            // do nothing to stored state while the panels still update.
            this.clearTreeCandle(target, segmentId, slotId);
            for (Object shortObj : newPresents) {
                short shortId = (Short) shortObj;
                this.setPresentHighlight(shortId, panel, true);
                this.removePresentsById(target, shortId);
            }
            for (Object specObj : specEntries) {
                Message2 specEntry = ((Message2) specObj).getChild("XMAS_PRESENT");
                short shortId = specEntry.getShort("SHORT_ID");
                this.setPresentHighlight(shortId, panel, false);
                this.removePresentsById(target, shortId);
            }
            // Re-enable the room once the present animation has had time to play.
            Scheduler.runLater(1500L, () -> {
                panel.setProperty("w2RoomInputEnabled", true);
                this.buildRoom(container, true, true);
            });
            TextPanel textPanel = (TextPanel) panel.getSprite("MiddleTextPanel");
            if (textPanel != null) {
                textPanel.getView().refresh();
            }
        }
    }

    /**
     * Builds without animation; state errors are ignored so one bad container does not abort the
     * caller.
     */
    private final void refreshItemSafely(ChatContainer container, boolean resetLayout) {
        try {
            this.buildRoom(container, resetLayout, false);
        } catch (StateException stateException) {
            // swallow
        }
    }
}
