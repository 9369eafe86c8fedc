/*
 * Drives the map editor against a local fake game server and through its own menu commands, then
 * checks what it sends, loads and validates. FakeServer accepts one socket, answers the
 * protocol-hash confirmation, and queues every decoded frame so a test can wait for a given
 * message type. Tests reach private editor state such as the protocol table, the editor frame and
 * the plugin list by reflection. File menu commands run on their own threads because they block on
 * a file chooser, which a helper finds among the open dialogs and approves on the event thread.
 * The check helper loads a small two-team map through the editor and returns the validation status
 * of its objects plugin.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import smileywars.datastructures.MapHeader;
import smileywarseditor.plugins.PluginSave;
import smileywarseditor.util.EditorTile;
import smileywarseditor.util.TileType;

class GamesTwoEditorTest {

    /** A game server for one connection: confirms the protocol and keeps what the client sends. */
    static class FakeServer implements Closeable {
        /**
         * Port 0 lets the system pick a free port, which port() reports so that parallel runs do
         * not clash.
         */
        final ServerSocket socket = new ServerSocket(0);
        final ConfigNode protocol;
        /**
         * Filled by the reader thread and drained by next() on the test thread; the blocking queue
         * carries messages between the two.
         */
        final BlockingQueue<ConfigNode> received = new LinkedBlockingQueue<>();
        /**
         * Volatile because the reader thread sets it once the client connects, while send() may
         * run on the test thread.
         */
        volatile OutputStream out;

        FakeServer(String definition, boolean headerByte) throws IOException {
            protocol = ConfigNode.parse(definition);
            // Accepts only one connection, then reads frames until the socket fails or closes, so
            // close() also ends this thread.
            Thread t = new Thread(() -> {
                try (Socket s = socket.accept(); InputStream in = new BufferedInputStream(s.getInputStream())) {
                    out = s.getOutputStream();
                    // Some clients send one leading byte before the first frame; it is read and
                    // discarded so frame decoding starts aligned.
                    if (headerByte) {
                        in.read();
                    }
                    while (true) {
                        ConfigNode m = protocol.decode(AppContext2.readFrame(null, in));
                        // The hash confirmation is answered at once so the client can go on, and
                        // it is still queued so tests can wait for it as a sign the connection is
                        // up.
                        if (m.isType("CONFIRM_PROTOCOL_HASH")) {
                            send(protocol.createNode("PROTOCOL_CONFIRMED"));
                        }
                        received.add(m);
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        /**
         * Synchronized because both the reader thread (for the confirmation) and the test thread
         * write frames, and a length prefix and its body must not interleave with another frame.
         */
        synchronized void send(ConfigNode node) throws IOException {
            byte[] body = protocol.encode(node);
            out.write(ImageLoader.encodeLength(body.length));
            out.write(body);
            out.flush();
        }

        /**
         * Skips messages of other types; each poll waits up to 10 seconds, so the test fails only
         * after 10 quiet seconds with no matching message.
         */
        ConfigNode next(String type) throws InterruptedException {
            for (ConfigNode m; (m = received.poll(10, TimeUnit.SECONDS)) != null;) {
                if (m.isType(type)) {
                    return m;
                }
            }
            // fail is generic in its return type, so it can stand as the return value after
            // throwing.
            return fail("no " + type);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    static ClientContext context() {
        // The context answers by method name: a loopback server address, a fixed session token, an
        // empty image for image and asset requests, and null otherwise.
        return GamesTwoQuestTest.proxy(ClientContext.class,
                (m, a) -> m.equals("getServerAddress") ? "127.0.0.1" : m.equals("getSessionToken") ? "anna"
                        : m.equals("loadImage") || m.equals("getAsset") ? AnimatedImage.EMPTY : null);
    }

    static Object field(Object owner, String name) throws Exception {
        // A Class owner means a static field, read with a null instance; any other owner is read
        // as an instance of its own class.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static String editorProtocol() throws Exception {
        // The editor's protocol definition is a private static string, so the fake server parses
        // the same definition as the editor.
        return (String) field(MapEditor.class, "protocolTable");
    }

    @Test
    void editorSavesASmallMapOnTheServerAndLoadsItBack() throws Exception {
        try (FakeServer server = new FakeServer(editorProtocol(), false)) {
            MapEditor module = new MapEditor();
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("serverPort", "" + server.port());
            // A start time three seconds (3,000,000,000 ns) in the past.
            params.put("loadStartTime", AppletUtils.nanoTime() - 3_000_000_000L);
            params.put("canManageMaps", "true");
            module.handleMessage("mapeditor", context(), null, null, params);
            // Waiting for the hash confirmation makes sure the editor is connected before its
            // frame is read and used.
            server.next("CONFIRM_PROTOCOL_HASH");
            EditorFrame editor = (EditorFrame) field(module, "editor");

            editor.getMapHeader().mapName = "Insel";
            editor.getMapHeader().gameMode = 3;
            Point p = new Point(1, 2);
            editor.setTile(editor.getTiles().get(p), TileType.FOREST);
            editor.actionPerformed(new ActionEvent(this, 0, "Auf Server speichern"));
            // The save request wraps the map in a child node; its USER must be the session token
            // the context returns.
            ConfigNode map = server.next("SAVE_MAP_ON_SERVER").getChild("SEND_MAP_TO_SERVER");
            assertEquals("anna", map.getString("USER"));
            // The tile is reset so only a reload from the server can turn it back into forest.
            editor.setTile(editor.getTiles().get(p), TileType.PLAINS);

            // Builds the reply the server would send when loading, copying the header and the
            // three lists from the saved map.
            ConfigNode back = server.protocol.createNode("SEND_MAP_TO_EDITOR");
            back.put("MAP_HEADER", map.getChild("MAP_HEADER"));
            for (String list : new String[] { "TEAM_NUMBER", "TILE_UPDATE", "GAME_OBJECT" }) {
                for (Object item : map.getList(list)) {
                    back.add(list, item);
                }
            }
            server.send(back);
            // The reply is handled off the test thread, so this polls up to 250 times 20 ms, about
            // 5 seconds, for the tile to change.
            for (int i = 0; i < 250 && editor.getTiles().get(p).getType() != TileType.FOREST; i++) {
                Thread.sleep(20);
            }
            assertEquals(TileType.FOREST, editor.getTiles().get(p).getType());
            assertEquals("Insel", editor.getMapHeader().mapName);
            // After the reload the editor holds 120 tiles, 12 by 10.
            assertEquals(12 * 10, editor.getTiles().size());
        }
    }

    @Test
    void mapCheckNeedsAStartPointPerPlayerAndWinZonesFittingTheTeams() throws Exception {
        EditorFrame editor = new EditorFrame(context(), null, false, false);
        editor.setProtocol(ConfigNode.parse(editorProtocol()));
        ObjectsPlugin objects = objectsPlugin(editor);
        // With two teams, three win zones give WIN_ZONES, four give OK, and four without the
        // second player's start point give START_POINTS.
        assertEquals(MapValidator.ValidationStatus.WIN_ZONES, check(editor, objects, 3, true));
        assertEquals(MapValidator.ValidationStatus.OK, check(editor, objects, 4, true));
        assertEquals(MapValidator.ValidationStatus.START_POINTS, check(editor, objects, 4, false));
    }

    @Test
    void editorLoadsItsOwnMapFileBackAndRefusesAFileHoldingOtherClasses() throws Exception {
        EditorFrame editor = new EditorFrame(context(), null, false, false);
        editor.setProtocol(ConfigNode.parse(editorProtocol()));
        // Loads a valid map named Duell so the local save has a full map to write.
        check(editor, objectsPlugin(editor), 4, true);
        Point p = new Point(1, 2);
        editor.setTile(editor.getTiles().get(p), TileType.FOREST);
        File file = File.createTempFile("karte", ".map");
        file.deleteOnExit();
        // join waits at most 10 seconds for each menu thread.
        menu(editor, "Lokal speichern", file).join(10000);
        editor.setTile(editor.getTiles().get(p), TileType.PLAINS);
        menu(editor, "Lokal laden", file).join(10000);
        assertEquals(TileType.FOREST, editor.getTiles().get(p).getType());
        assertEquals(MapValidator.ValidationStatus.OK, objectsPlugin(editor).getPluginSettings());

        MapHeader other = new MapHeader();
        other.mapName = "Fremd";
        // Overwrites the saved file with an array of the same shape but different contents; the
        // load must refuse it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new Object[] { other, new byte[0], new ArrayList<EditorTile>(),
                    new ArrayList<>(List.of(new PluginSave("Fremd", new Date()))) });
        }
        Thread load = menu(editor, "Lokal laden", file);
        // The refusal shows a message dialog, which blocks the load thread until it is closed.
        JOptionPane message = dialogWith(JOptionPane.class);
        assertTrue(message.getMessage().toString().startsWith("Laden fehlgeschlagen"));
        // Closing the dialog on the event thread lets the load thread return so the join can
        // finish.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(message).dispose());
        load.join(10000);
        // The refused file left the earlier map in place, still named Duell.
        assertEquals("Duell", editor.getMapHeader().mapName);
    }

    static ObjectsPlugin objectsPlugin(EditorFrame editor) throws Exception {
        // Returns null when no objects plugin is installed.
        for (Object plugin : (List<?>) field(editor, "plugins")) {
            if (plugin instanceof ObjectsPlugin) {
                return (ObjectsPlugin) plugin;
            }
        }
        return null;
    }

    /** Runs a menu command of the editor on its own thread and picks the file in the chooser it opens. */
    static Thread menu(EditorFrame editor, String command, File file) throws Exception {
        // Runs off the event thread because the command blocks inside the file chooser until a
        // file is approved.
        Thread t = new Thread(() -> editor.actionPerformed(new ActionEvent(editor, 0, command)));
        t.setDaemon(true);
        t.start();
        JFileChooser chooser = dialogWith(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        return t;
    }

    /** Waits for a shown dialog that holds a component of the given type, and returns that component. */
    static <T extends Component> T dialogWith(Class<T> type) throws InterruptedException {
        // Polls up to 500 times 20 ms, about 10 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                // Only shown JDialogs are searched, so hidden or disposed dialogs from earlier
                // steps do not match.
                T found = w instanceof JDialog && w.isShowing() ? find(((JDialog) w).getContentPane(), type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(20);
        }
        return fail("no dialog with a " + type.getSimpleName());
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        // Depth-first, checking the container itself before its children, so the first match in
        // tree order wins.
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        for (Component child : c.getComponents()) {
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Loads a 4x4 map for two players in two teams with win zones, and checks it. */
    static MapValidator.ValidationStatus check(EditorFrame editor, ObjectsPlugin objects, int winZones, boolean bothStarts) {
        ConfigNode protocol = editor.getPalette();
        ConfigNode map = protocol.createNode("SEND_MAP_TO_EDITOR");
        ConfigNode head = protocol.createNode("MAP_HEADER");
        head.put("MAP_NAME", "Duell");
        head.put("PLAYER_NUMBER", 2);
        head.put("TEAM_NUMBER", 2);
        head.put("GAME_MODE", 2);
        head.put("MAPSIZE_X", 4);
        head.put("MAPSIZE_Y", 4);
        head.put("MAX_UNITS", 10);
        head.put("HASREINFORCEMENT", false);
        map.put("MAP_HEADER", head);
        // Objects with id 0 carry the player number as their data, one per player; the second
        // player's is placed only when bothStarts is set.
        object(map, 0, "0", 0, 0);
        if (bothStarts) {
            object(map, 0, "1", 2, 3);
        }
        for (int i = 0; i < winZones; i++) {
            // Win zones sit at x 0 to winZones-1 on row 1, inside the 4-wide map for up to four
            // zones.
            object(map, 1, "Domination", i, 1);
        }
        editor.loadMap(map);
        return objects.getPluginSettings();
    }

    static void object(ConfigNode map, int id, String data, int x, int y) {
        // Builds a game object node with a nested hex position and appends it to the map's
        // GAME_OBJECT list.
        ConfigNode o = map.createNode("GAME_OBJECT");
        o.put("OBJECT_ID", id);
        o.put("OBJECT_DATA", data);
        ConfigNode position = map.createNode("HEX_POSITION");
        position.put("X_POSITION", x);
        position.put("Y_POSITION", y);
        o.put("HEX_POSITION", position);
        map.add("GAME_OBJECT", o);
    }
}
