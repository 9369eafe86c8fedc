package stubs.chat;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.net.URL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.AppContext2;
import unnamed.ChatFrame;
import unnamed.PrivateChatFrame;
import unnamed.TextLabel2;

/**
 * Two clients, each through its own AppContext2 (connect, handshake, login, channel window),
 * against the chat-server stand-in: a line typed in one window shows in the other's, and a
 * private line reaches only its addressee.
 */
class ChatClientLoopTest {
    private ChatServerStandIn server;

    @BeforeEach
    void start() throws Exception {
        server = StandInTests.startChat();
    }

    @AfterEach
    void stop() throws Exception {
        StandInTests.stop(server);
    }

    @Test
    void emptyNickIsAnsweredByTheClientAndLoginOpensTheChannelWindow() throws Exception {
        AppContext2 ctx = new AppContext2("localhost", server.getPort());
        ctx.submitLogin(" ", "pw", "Flirt", false);
        assertFalse(ctx.isConnected(), "an empty nick must not connect");
        ctx.submitLogin("Tester", "pw", "Flirt", false);
        StandInTests.await("", () -> ctx.isLoggedIn() && ctx.getChatFrame("flirt") != null);
        assertEquals("Tester", ctx.getNickname());
        ctx.logout();
    }

    @Test
    void publicLineReachesTheChannelAndPrivateLineOnlyItsAddressee() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        AppContext2 ben = StandInTests.enter(server, "ben", "Lounge");
        AppContext2 carl = StandInTests.enter(server, "carl", "Lounge");
        ChatFrame annaWindow = anna.getChatFrame("Lounge");
        StandInTests.await("", () -> annaWindow.getContentPanel().getText().contains("carl"));

        annaWindow.sendInput("Hallo ben", true, false, "typed");
        StandInTests.await("", () -> ben.getChatFrame("Lounge").getContentPanel().getText().contains("anna:_ Hallo ben"));

        annaWindow.sendInput("/p ben:geheim", true, false, "typed");
        // ben's dialog with anna (in this one process both clients' dialogs are listed together)
        StandInTests.await("", () -> PrivateChatFrame.findByChannels("anna") != null && PrivateChatFrame.findByChannels("anna").chatView != null
                && PrivateChatFrame.findByChannels("anna").chatView.getText().contains("geheim"));
        StandInTests.await("", () -> PrivateChatFrame.findByChannels("ben") != null);
        assertNull(PrivateChatFrame.findByChannels("carl"));
        assertFalse(carl.getChatFrame("Lounge").getContentPanel().getText().contains("geheim"));
        anna.logout();
        ben.logout();
        carl.logout();
    }

    @Test
    void theMessageSoundIsLoadedFromTheChatPort() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        // the base GroupChatStandalone.buildMainWindow sets; a private dialog's line plays "toktok.au" from it (PrivateChatFrame.blink)
        anna.baseUrl = new URL("http", "localhost", server.getPort(), "/");
        assertNotNull(anna.loadClip("toktok.au"));
        anna.logout();
    }

    /** A long public line wraps between its words within the chat beside the nick list. */
    @Test
    void longLineWrapsWithinTheChatBesideTheNickList() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        TextLabel2 chat = anna.getChatFrame("Lounge").getContentPanel();
        anna.getChatFrame("Lounge").sendInput("lang ".repeat(40), true, false, "typed");
        StandInTests.await("the line wrapped within the chat", () -> chat.getText().contains("lang lang") && chat.getWidth() > 0
                && chat.getTextWidth() <= chat.getWidth());
        anna.logout();
    }

    /** A chat past its buffer (the debug client sets its size) drops its oldest lines, not all but the last. */
    @Test
    void fullChatBufferKeepsTheLatestLines() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        ChatFrame lounge = anna.getChatFrame("Lounge");
        TextLabel2 chat = lounge.getContentPanel();
        int buffer = TextLabel2.maxBufferSize;
        TextLabel2.maxBufferSize = 45; // three lines "anna: Zeile 10"
        try {
            for (int i = 10; i < 30; i++) {
                lounge.sendInput("Zeile " + i, true, false, "typed");
            }
            StandInTests.await("the last line", () -> chat.getText().contains("Zeile 29"));
            int row = chat.getFontMetrics(chat.font.deriveFont((float) chat.fontSize)).getHeight();
            assertTrue(chat.getContentHeight() >= 3 * row, chat.getContentHeight() + " < 3 * " + row);
        } finally {
            TextLabel2.maxBufferSize = buffer;
        }
        anna.logout();
    }

    /** After the quest notice (its quest's panel in the chat) the line typed next is drawn as the chat's last. */
    @Test
    void lineAfterTheQuestNoticeIsDrawnAtTheEndOfTheChat() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        ChatFrame flirt = anna.getChatFrame("Flirt");
        TextLabel2 chat = flirt.getContentPanel();
        for (String line : new String[] { "eins", "zwei", "drei" }) {
            flirt.sendInput(line, true, false, "typed");
        }
        StandInTests.await("the notice's panel", () -> chat.findOverlay("QuestNotificationPanel") != null);
        flirt.sendInput("vier", true, false, "typed");
        StandInTests.await("the line", () -> chat.getText().contains("vier"));
        BufferedImage shot = new BufferedImage(chat.getWidth(), chat.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> {
            java.awt.Graphics g = shot.getGraphics();
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, shot.getWidth(), shot.getHeight());
            chat.paint(g);
        });
        // the last line's row: above the empty one the next line takes, at the end of the text or of the chat once it scrolls
        int bottom = Math.min(chat.getContentHeight(), chat.getHeight()) - chat.padding;
        boolean drawn = false;
        for (int y = bottom - 2 * chat.getFontMetrics(chat.font.deriveFont((float) chat.fontSize)).getHeight(); y < bottom; y++) {
            for (int x = 2; x < shot.getWidth() / 2; x++) {
                drawn |= (shot.getRGB(x, y) & 0xff) < 128;
            }
        }
        assertTrue(drawn);
        anna.logout();
    }
}
