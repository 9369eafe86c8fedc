package stubs.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.EventQueue;
import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import base.GroupChatStandalone;
import stubs.StandInTests;
import unnamed.ChatFrame;
import unnamed.DialogHost;
import unnamed.JxBrowserFactory;

/**
 * The program without JavaFX (started without -Djdk.gtk.version=3 where GTK 2 is installed): its
 * sounds play nothing and its windows keep answering (within 20 s: after 30 s the hang detector would
 * replace a held event thread).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(20)
class SoundWithoutJavaFxTest {
    private static ChatServerStandIn server;
    private static GroupChatStandalone client;

    @BeforeAll
    static void start() throws Exception {
        Assumptions.assumeFalse(new File("persistence2.data").exists(), "the working directory holds a client's persistence2.data");
        System.clearProperty("jdk.gtk.version"); // as started without it: the channel window has AWT load GTK 2
        server = StandInTests.startChat();
        client = new GroupChatStandalone(new String[0], "localhost", server.getPort());
    }

    @AfterAll
    static void stop() throws Exception {
        StandInTests.stop(server);
        new File("persistence2.data").delete();
    }

    /** A message sound in a channel window (a private dialog's blink) plays nothing and does not hold up the window. */
    @Test
    @Order(1)
    void messageSoundPlaysNothing() throws Exception {
        client.submitLogin("anna", "pw", "Flirt", false);
        StandInTests.await("Flirt window", () -> client.getChatFrame("Flirt") != null);
        EventQueue.invokeAndWait(() -> client.playSound("toktok.au"));
        assertFalse(JxBrowserFactory.isJavaFxStarted());
    }

    /** Entering a channel with music plays nothing: a line typed after it shows. */
    @Test
    @Order(2)
    void musicOfAChannelPlaysNothing() throws Exception {
        ChatFrame flirt = client.getChatFrame("Flirt");
        EventQueue.invokeAndWait(() -> client.processInput((DialogHost) flirt, flirt, null, "/go Musik", false));
        ChatFrame musik = StandInTests.poll(() -> client.getChatFrame("Musik"));
        musik.sendInput("hallo", true, false, "typed");
        StandInTests.await("the line after the music", () -> musik.getContentPanel().getText().contains("hallo"));
    }
}
