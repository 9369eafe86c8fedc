package stubs.chat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import unnamed.ConfigNode;

/**
 * STAND-IN (part of the chat-server stand-in): the server-defined frame-string windows. Each
 * frame string of {@code standin-data.json} ("frameStrings", by the name of the handler its head
 * line names: smwcreate, sparabo, givePresent) opens by the command of its lower-case name
 * ("/smwcreate", "/sparabo", "/givepresent") as OPEN_REUSE_FRAMESTRING; what its buttons send back
 * ("/smwcreate create type|map|players", "/sparabo buy", "/givepresent nick") is answered by an
 * UPDATE_OPENED_FRAMESTRING of the window's text panel "Status". No billing here: the subscription
 * and the present stay unpaid.
 */
final class FrameStringStandIn {
    /** The text panel of each window that the answers go to. */
    static final String STATUS = "Status";

    private FrameStringStandIn() {
    }

    /** The answer to "/word arg" for a frame string of that name, or null if there is none. */
    static ConfigNode command(ConfigNode protocol, String word, String arg) {
        Map<?, ?> frames;
        try {
            frames = (Map<?, ?>) StandInHttp.readData().get("frameStrings");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<?, ?> f : frames.entrySet()) {
            String id = (String) f.getKey();
            if (!ChatServerStandIn.key(id).equals(word)) {
                continue;
            }
            if (arg.isEmpty()) {
                ConfigNode open = protocol.createNode("OPEN_REUSE_FRAMESTRING");
                open.putString("OPENED_FS_ID", id);
                open.putString("FS_STRING", (String) f.getValue());
                open.put("FOCUS", true);
                return open;
            }
            ConfigNode update = protocol.createNode("UPDATE_OPENED_FRAMESTRING");
            update.putString("OPENED_FS_ID", id);
            update.putString("UPDATE_PANELID", STATUS);
            update.putString("FS_STRING", status(word, arg));
            update.put("FOCUS", true);
            return update;
        }
        return null;
    }

    /** The status line answering what a window's button sent. */
    private static String status(String word, String arg) {
        if (word.equals("smwcreate")) {
            String[] game = arg.replaceFirst("^create ", "").split("\\|", -1);
            return !arg.startsWith("create ") || game.length < 3 ? "So geht es: /smwcreate create Spielart|Karte|Spieler"
                    : "_Spiel angelegt:_ " + game[0] + " auf der Karte " + game[1] + " für " + game[2] + " Spieler.";
        }
        if (word.equals("sparabo")) {
            return arg.equals("buy") ? "Das Spar-Abo wurde nicht bezahlt." : "Unbekannter Befehl: /sparabo " + arg;
        }
        return "Das Geschenk an _" + arg + "_ wurde nicht bezahlt.";
    }
}
