package stubs.solvavia;

import java.util.List;

import unnamed.ConfigNode;

/**
 * STAND-IN for the SolvaVia room service of the chat server, which cannot be had on this machine.
 * "/solvavia" is answered with the room configuration (a tree of three segments with their ornament,
 * lametta and candle slots, the images of the decorations and of the advent calendar), the user's
 * room (the new tree every user starts with: its segments, a candle on each and the topping; no one
 * has given presents here) and a note over it. Images are named, not served: the tree has none.
 * Messages are built with the chat stand-in's protocol (ServerProtocol) and sent by it.
 */
public final class SolvaViaStandIn {
    /** The tab of a profile window that shows the room. */
    public static final String TAB = "room";
    private static final short SEGMENTS = 3;

    private SolvaViaStandIn() {
    }

    /** The messages answering "/solvavia" of a user. */
    public static List<ConfigNode> open(ConfigNode protocol, String nick) {
        ConfigNode config = protocol.createNode("ROOM_CONFIG");
        for (short s = 1; s <= SEGMENTS; s++) {
            ConfigNode segment = protocol.createNode("XMAS_SEGMENT_CONFIG");
            segment.put("SHORT_ID", s);
            segment.put("IMAGE", "xmas/tree/segment_" + s + ".png");
            segment.put("HEIGHT", 110 - 20 * s);
            for (String slots : new String[] { "XMAS_ORNAMENTS", "XMAS_LAMETTAS", "XMAS_CANDLES" }) {
                ConfigNode node = protocol.createNode(slots);
                for (int x = -1; x <= 1; x += 2) {
                    node.add("POSITION", position(protocol, x * (70 - 15 * s), -30));
                }
                segment.put(slots, node);
            }
            config.add("XMAS_SEGMENT_CONFIG", segment);
        }
        config.put("XMAS_PRESENTS", protocol.createNode("XMAS_PRESENTS"));
        for (String type : new String[] { "ORNAMENT", "LAMETTA", "CANDLE", "TOPPING" }) {
            config.add("XMAS_" + type + "_CONFIG", image(protocol, "XMAS_" + type + "_CONFIG", "SHORT_ID", (short) 1,
                    "xmas/" + type.toLowerCase() + "_01.png"));
        }
        for (byte day = 1; day <= 24; day++) {
            config.add("XMAS_CALENDAR_CONFIG", image(protocol, "XMAS_CALENDAR_CONFIG", "BYTE_ID", day, "xmas/calendar/door_" + day + ".png"));
        }
        ConfigNode room = protocol.createNode("SERVE_W2_ROOM");
        room.put("NICKNAME", nick);
        room.put("FOCUS", true);
        for (short s = 1; s <= SEGMENTS; s++) {
            ConfigNode segment = protocol.createNode("XMAS_TREE_SEGMENT");
            segment.put("SHORT_ID", s);
            room.add("XMAS_TREE_SEGMENT", segment);
            ConfigNode candle = protocol.createNode("XMAS_TREE_CANDLE");
            candle.put("SHORT_ID", (short) 1);
            candle.put("SEGMENT_ID", s);
            candle.put("SLOT_ID", (byte) 0);
            room.add("XMAS_TREE_CANDLE", candle);
        }
        ConfigNode topping = protocol.createNode("XMAS_TREE_TOPPING");
        topping.put("SHORT_ID", (short) 1);
        room.add("XMAS_TREE_TOPPING", topping);
        ConfigNode note = protocol.createNode("SOLVAVIA_OVERLAY");
        note.put("NICKNAME", nick);
        note.put("TEXT", "Dein Baum: " + SEGMENTS + " Teile, " + SEGMENTS + " Kerzen, noch keine Geschenke.");
        return List.of(config, room, note);
    }

    private static ConfigNode position(ConfigNode protocol, int x, int y) {
        ConfigNode p = protocol.createNode("POSITION");
        p.put("XPOS", x);
        p.put("YPOS", y);
        return p;
    }

    private static ConfigNode image(ConfigNode protocol, String type, String idField, Object id, String image) {
        ConfigNode n = protocol.createNode(type);
        n.put(idField, id);
        n.put("IMAGE", image);
        return n;
    }
}
