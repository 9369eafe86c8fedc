package stubs.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.AppContext2;
import unnamed.ChatFrame;
import unnamed.ConfigNode;
import unnamed.PrivateChatFrame;

/**
 * The chat loop through the client's own wire classes (frame header, text codec, generic
 * protocol) against the stand-in: handshake, login, join, a public line, a private line, whois.
 */
class ChatStandInLoopTest {
    private static final String S = AppContext2.separator;
    private ChatServerStandIn server;

    /** One connection speaking the client's wire format. */
    private static final class Conn implements AutoCloseable {
        final Socket socket;
        final InputStream in;
        final OutputStream out;

        Conn(int port) throws IOException {
            socket = new Socket("localhost", port);
            socket.setSoTimeout(3000);
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        void send(String line) throws IOException {
            out.write(AppContext2.encodeFrame(line));
            out.flush();
        }

        String read() throws IOException {
            return AppContext2.getCodec().decode(AppContext2.readFrame(null, in));
        }

        /** The next line whose opcode is op, skipping others; null on timeout. */
        String next(String op) throws IOException {
            try {
                while (true) {
                    String l = read();
                    if (l.startsWith(op + S)) {
                        return l;
                    }
                }
            } catch (SocketTimeoutException e) {
                return null;
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @BeforeEach
    void start() throws IOException {
        server = new ChatServerStandIn(0);
        Thread t = new Thread(server::run);
        t.setDaemon(true);
        t.start();
    }

    @AfterEach
    void stop() throws IOException {
        server.close();
    }

    private Conn login(String nick, String password, String channel) throws IOException {
        Conn c = new Conn(server.getPort());
        ConfigNode protocol = ConfigNode.parse(AppContext2.BOOTSTRAP_PROTOCOL);
        ConfigNode hash = protocol.createNode("CONFIRM_PROTOCOL_HASH");
        hash.putLong("PROTOCOL_HASH", Long.parseLong(protocol.getProtocolHash()));
        StringBuilder l = new StringBuilder(":").append(S);
        for (byte b : protocol.encode(hash)) {
            l.append((char) (b & 0xff));
        }
        c.send(l.toString());
        ConfigNode answer = protocol.loadFrom(c.read(), 2);
        assertTrue(answer.isType("PROTOCOL_CONFIRMED"));
        c.send("n" + S + nick + S + password + S + channel);
        return c;
    }

    @Test
    void loginJoinPublicAndPrivateLines() throws IOException {
        Conn anna = login("anna", "pw1", "Lounge");
        assertTrue(anna.next("n").startsWith("n" + S + "anna" + S));
        // Lounge is made before ben's Flirt, so it is ben's first channel, where his private lines go
        assertTrue(anna.next("o").startsWith("o" + S + "Lounge" + S));
        Conn ben = login("ben", "pw2", "");
        try (anna; ben) {
            assertEquals("u" + S + "Lounge" + S + "anna", anna.next("u"));
            assertEquals("u" + S + "Flirt" + S + "ben", ben.next("u"));
            ben.send("e" + S + "Flirt" + S + "/go Lounge");
            assertEquals("u" + S + "Lounge" + S + "anna" + S + "ben", ben.next("u"));
            assertEquals("+" + S + "Lounge" + S + "ben", anna.next("+"));

            ben.send("e" + S + "Lounge" + S + "Hallo °12°_Anna_#!");
            assertEquals("k" + S + "Lounge" + S + "ben" + S + "Hallo °12°_Anna_#!", anna.next("k"));
            assertEquals("k" + S + "Lounge" + S + "ben" + S + "Hallo °12°_Anna_#!", ben.next("k"));

            try (Conn carl = login("carl", "pw3", "Lounge")) {
                anna.send("e" + S + "Lounge" + S + "/p ben:geheim");
                assertEquals("p" + S + "Lounge" + S + "anna" + S + "ben" + S + "geheim", ben.next("p"));
                assertEquals("p" + S + "Lounge" + S + "anna" + S + "ben" + S + "geheim", anna.next("p"));
                assertNull(carl.next("p"));

                carl.send("e" + S + "Lounge" + S + "/w anna");
                String whois = carl.next("w");
                assertTrue(whois.startsWith("w" + S + "anna" + S) && whois.contains("Lounge"), whois);
            }
        }
    }

    @Test
    void refusesEmptyPasswordAndNickInUse() throws IOException {
        try (Conn a = login("anna", "", "")) {
            assertTrue(a.next("!").startsWith("!" + S));
        }
        try (Conn a = login("anna", "x", "")) {
            assertEquals("n", a.next("n").split(S)[0]);
            try (Conn b = login("ANNA", "y", "")) {
                assertTrue(b.next("!").contains("anna"));
            }
        }
    }

    @Test
    void servesCategoriesFromItsDataFile() throws IOException {
        HttpServer http = StandInHttp.start(0);
        try {
            URL url = new URL("http://localhost:" + http.getAddress().getPort() + "/rest/channel_category/list/de?");
            String json = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json.contains("\"categories\"") && json.contains("Flirt"), json);
        } finally {
            http.stop(0);
        }
    }

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long until = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    /** Whether the client's private dialog with the partner shows the text (looked at on the event thread). */
    private static boolean shows(AppContext2 client, String partner, String text) {
        boolean[] found = new boolean[1];
        try {
            EventQueue.invokeAndWait(() -> {
                for (PrivateChatFrame f : PrivateChatFrame.getInstances()) {
                    found[0] |= f.getClient() == client && f.channelNames.equalsIgnoreCase(partner)
                            && f.chatView.getText().contains(text);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return found[0];
    }

    /** Two clients (needs a display): "/p ben:…" typed in anna's channel window opens the private dialog on both sides. */
    @Test
    void privateLineOpensTheDialogOnBothSides() throws Exception {
        AppContext2 anna = new AppContext2("localhost", server.getPort());
        AppContext2 ben = new AppContext2("localhost", server.getPort());
        try {
            anna.submitLogin("anna", "pw1", "Flirt", false);
            ben.submitLogin("ben", "pw2", "Flirt", false);
            await(() -> anna.getChatFrame("Flirt") != null && ben.getChatFrame("Flirt") != null, "both in Flirt");
            ChatFrame room = anna.getChatFrame("Flirt");
            EventQueue.invokeAndWait(() -> room.sendInput("/p ben:geheim", true, false, "textField"));
            await(() -> shows(anna, "ben", "geheim") && shows(ben, "anna", "geheim"), "the dialog with the line on both sides");
        } finally {
            EventQueue.invokeAndWait(PrivateChatFrame::disposeAll);
            anna.logout();
            ben.logout();
        }
    }
}
