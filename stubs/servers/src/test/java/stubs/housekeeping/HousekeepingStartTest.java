package stubs.housekeeping;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import javafx.scene.media.MediaPlayer;

import base.GroupChatStandalone;
import base.ServerSetting;
import base.UserContext;
import melderen.persistence.CookieMap2;
import stubs.chat.ChatServerStandIn;
import stubs.chat.StandInHttp;
import stubs.graphql.GraphQlStandIn;
import unnamed.AppContext2;
import unnamed.CategoryPanel;
import unnamed.ChatFrame;
import unnamed.DialogHost;
import unnamed.GroupConnectionListener;
import unnamed.ImageLoader;
import unnamed.KCodeDesigner;
import unnamed.SoundPlayer2;
import unnamed.StatsRegistry;
import unnamed.UserContextManager;

/**
 * The client's own housekeeping as one start of the program does it (GroupChatStandalone.main in
 * the working directory): the saved login of the metastore, the resource pack, the log, desktop
 * shortcuts of typed commands, the music of a channel's style, the developer's tools, the statistics
 * and the window state saved at close.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HousekeepingStartTest {
    private static final String[] MADE = { "install.properties", "persistence2.data", "cookies.data", "bin/resources.zip" };
    private static final byte[] PICTURE = { 1, 2, 3, 4 };
    private static boolean hadLogs, hadBin;
    private static Path home;
    private static String oldHome;
    private static HttpServer http;
    private static ChatServerStandIn chat;
    private static GraphQlStandIn graphQl;
    private static GroupChatStandalone client;

    @BeforeAll
    static void start() throws Exception {
        for (String name : MADE) {
            Assumptions.assumeFalse(new File(name).exists(), "the working directory holds a client's " + name);
        }
        hadLogs = new File("logs").exists();
        hadBin = new File("bin").exists();
        home = Files.createTempDirectory("home");
        Files.createDirectories(home.resolve("Desktop"));
        oldHome = System.setProperty("user.home", home.toString());
        System.setProperty("melderenUpdateRunning", "test");
        http = StandInHttp.start(0);
        chat = new ChatServerStandIn(0);
        chat.httpPort = http.getAddress().getPort();
        Thread t = new Thread(chat::run);
        t.setDaemon(true);
        t.start();
        graphQl = new GraphQlStandIn(0); // joining a channel connects GraphQL too
        System.setProperty("serversetting.DE.graphQlUrl", graphQl.url());
        System.setProperty("speedtest.url", "http://localhost:" + chat.httpPort + "/client.jar");
        // a login of the installer, and a resource pack
        Files.writeString(Path.of("install.properties"), "metasession=standin-session\n");
        new File("bin").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("bin/resources.zip"))) {
            zip.putNextEntry(new ZipEntry("pics/packed.png"));
            zip.write(PICTURE);
        }
        // started as the README says: the metastore and the categories at the chatServerUrlSecure= argument
        GroupChatStandalone.main(new String[] { "localhost", "" + chat.getPort(), "chatServerUrlSecure=http://localhost:" + http.getAddress().getPort() });
        client = (GroupChatStandalone) ImageLoader.instance;
    }

    @AfterAll
    static void stop() throws Exception {
        // the closed program no longer follows the connection events of another client
        for (PropertyChangeListener l : AppContext2.changeSupport.getPropertyChangeListeners()) {
            if (l instanceof GroupConnectionListener && ((GroupConnectionListener) l).context instanceof GroupChatStandalone) { // both starts
                AppContext2.changeSupport.removePropertyChangeListener(l);
            }
        }
        if (http != null) {
            http.stop(0);
            chat.close();
        }
        System.clearProperty("serversetting.DE.graphQlUrl");
        System.clearProperty("speedtest.url");
        if (graphQl != null) {
            graphQl.stop();
        }
        System.clearProperty("melderenUpdateRunning");
        if (oldHome != null) {
            System.setProperty("user.home", oldHome);
        }
        for (String name : MADE) {
            new File(name).delete();
        }
        for (String dir : new String[] { hadLogs ? null : "logs", hadBin ? null : "bin", home == null ? null : home.toString() }) {
            if (dir != null && new File(dir).exists()) {
                try (Stream<Path> files = Files.walk(Path.of(dir))) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    /** The login window's category tab (its text, the pictures being missing art) shows its display group and lists its channels; a click there fills the channel field. */
    @Test
    @Order(0)
    void categoryTabListsItsChannels() throws Exception {
        CategoryPanel tabs = client.categoryPanel;
        StandInTests.await("categories shown", () -> tabs.getText().contains("Spiele"));
        EventQueue.invokeAndWait(() -> tabs.smiley.select(6)); // the third tab: /doubleaction /tp-showgrp 3|/changecategory 2
        StandInTests.await("its channels", () -> client.channelData.getNames().equals(List.of("Billard", "Bingo", "MauMau")));
        assertEquals(Set.of(3), tabs.getSelection());
        client.actionPerformed(new ActionEvent(client.channelData, 0, "lBingo"));
        assertEquals("Bingo", client.channelSearchField.getText());
    }

    @Test
    @Order(1)
    void loginOfTheMetastoreIsOffered() {
        UserContext saved = client.getContextManager().lookupUserOnServer(ServerSetting.DE, "anna");
        assertNotNull(saved);
        assertEquals("standin", saved.getPassword());
    }

    @Test
    @Order(2)
    void resourcePackIsReadAtStart() throws Exception {
        assertArrayEquals(PICTURE, StandInTests.poll(() -> ImageLoader.resources.get("pics/packed.png")));
    }

    @Test
    @Order(3)
    void logIsWrittenAsMainConfiguresIt() throws Exception {
        File log = new File("logs", "melderen.log");
        assertTrue(StandInTests.poll(() -> log.isFile() && log.length() > 0));
        assertTrue(Files.readString(log.toPath()).contains("GroupChatStandalone"));
    }

    @Test
    @Order(4)
    void typedCommandsMakeDesktopShortcuts() throws Exception {
        client.submitLogin("anna", "standin", "Flirt", false);
        ChatFrame flirt = StandInTests.poll(() -> client.getChatFrame("Flirt"));
        assertNotNull(flirt);
        EventQueue.invokeAndWait(() -> {
            client.processInput((DialogHost) flirt, flirt, null, "/turboicon", false);
            client.processInput((DialogHost) flirt, flirt, null, "/channelicon", false);
        });
        try (Stream<Path> links = Files.list(home.resolve("Desktop"))) {
            assertEquals(2, links.filter(p -> p.toString().endsWith(".lnk")).count());
        }
    }

    @Test
    @Order(5)
    void styleOfAChannelPlaysItsMusicUntilItIsLeft() throws Exception {
        ChatFrame flirt = client.getChatFrame("Flirt");
        EventQueue.invokeAndWait(() -> client.processInput((DialogHost) flirt, flirt, null, "/go Musik", false));
        MediaPlayer player = StandInTests.poll(() -> SoundPlayer2.mediaPlayer);
        assertEquals("http://localhost:" + chat.httpPort + "/sounds/musik.wav", player.getMedia().getSource());
        assertTrue(StandInTests.poll(() -> player.getStatus() != MediaPlayer.Status.UNKNOWN));
        Frame musik = (Frame) client.getChatFrame("Musik");
        EventQueue.invokeAndWait(() -> musik.dispatchEvent(new WindowEvent(musik, WindowEvent.WINDOW_CLOSING)));
        // stopped (halted where the machine has no sound device), and no player for "-"
        assertTrue(StandInTests.poll(() -> player.getStatus() == MediaPlayer.Status.STOPPED || player.getStatus() == MediaPlayer.Status.HALTED));
        assertSame(player, SoundPlayer2.mediaPlayer);
    }

    @Test
    @Order(6)
    void typedKCodeOpensTheDesignerThatRendersTheLineOfTheCaret() throws Exception {
        ChatFrame flirt = client.getChatFrame("Flirt");
        EventQueue.invokeAndWait(() -> client.processInput((DialogHost) flirt, flirt, null, "/kcode", false));
        KCodeDesigner designer = (KCodeDesigner) StandInTests.poll(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof KCodeDesigner && f.isVisible()).findFirst().orElse(null));
        // typed once its poller sleeps in its loop: it starts by reading the text and setting the last designer's
        StandInTests.await("the designer's poller", () -> Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.stream(s)
                .anyMatch(f -> f.getMethodName().equals("sleep")) && Arrays.stream(s).anyMatch(f -> f.getClassName().equals(KCodeDesigner.class.getName()))));
        EventQueue.invokeAndWait(() -> firstTextArea(designer).setText("eins\n_zwei_ drei"));
        // the line of the caret (the end), in the chat's text view
        assertTrue(StandInTests.poll(() -> designer.editor.getText().equals("_zwei_ drei")));
        EventQueue.invokeAndWait(designer::dispose);
    }

    private static JTextArea firstTextArea(Container c) {
        for (Component child : c.getComponents()) {
            JTextArea a = child instanceof JTextArea ? (JTextArea) child : child instanceof Container ? firstTextArea((Container) child) : null;
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    @Test
    @Order(7)
    void typedSpeedTestMeasuresTheDownloadOfItsSetting() throws Exception {
        ChatFrame flirt = client.getChatFrame("Flirt");
        EventQueue.invokeAndWait(() -> client.processInput((DialogHost) flirt, flirt, null, "/speedtest", false));
        Integer kbits = StandInTests.poll(() -> client.speedStats.counters.getOrDefault("SpeedTest", new java.util.LinkedHashMap<>())
                .get("statistics.throughput.kbits~"));
        assertTrue(kbits != null && kbits > 0);
    }

    @Test
    @Order(8)
    void statisticsFlushedAtOnceAreSentOnce() {
        StatsRegistry.record("test.flush", "1");
        client.flushTask.run();
        assertTrue(StatsRegistry.getPendingStats().isEmpty());
    }

    @Test
    @Order(9)
    void windowStateIsSavedAtCloseAndRestoredAtTheNextStart() throws Exception {
        Frame frame = client.frame;
        EventQueue.invokeAndWait(() -> {
            frame.setBounds(37, 41, 430, 610);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        // the next start finds it with the last login
        assertArrayEquals(new int[] { 37, 41, 430, 610 }, StandInTests.poll(() -> {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("persistence2.data"))) {
                UserContextManager next = new UserContextManager();
                next.setPersistence((CookieMap2) in.readObject());
                next.refreshCurrentUser();
                return "anna".equals(next.getUserContext().getNick()) ? (int[]) next.getUserEntry("frameStat") : null;
            } catch (Exception e) {
                return null;
            }
        }));
        GroupChatStandalone.main(new String[] { "localhost", "" + chat.getPort() });
        GroupChatStandalone next = (GroupChatStandalone) ImageLoader.instance;
        StandInTests.await("the window where it was left", () -> next.frame.getBounds().equals(new java.awt.Rectangle(37, 41, 430, 610)));
        EventQueue.invokeAndWait(() -> next.frame.dispatchEvent(new WindowEvent(next.frame, WindowEvent.WINDOW_CLOSING)));
    }
}
