package stubs.ui;

import stubs.StandInTests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.chat.ChatServerStandIn;
import unnamed.AppContext2;
import unnamed.ChatFrame;
import unnamed.SearchFormHandler;

/**
 * The server-defined windows as the program opens them against the chat-server stand-in: the
 * search form (window of the search channel), its most-used tags (TagDialog), the hi box of a
 * channel window (/hi send:) and a group window (SERVE_W2GROUP).
 */
class UiWindowsStandInTest {
    private ChatServerStandIn server;

    @BeforeEach
    void start() throws Exception {
        server = StandInTests.startChat();
    }

    @AfterEach
    void stop() throws Exception {
        StandInTests.stop(server);
    }



    private static Frame frameTitled(String title) {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && title.equals(f.getTitle())) {
                return f;
            }
        }
        return null;
    }

    /** A click on a part of the search form, as the mouse gives it. */
    private static void click(SearchFormHandler search, String part) throws Exception {
        java.lang.reflect.Field f = SearchFormHandler.class.getDeclaredField("componentValues");
        f.setAccessible(true);
        Component c = (Component) ((Hashtable) f.get(search)).get(part);
        EventQueue.invokeAndWait(() -> search.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
    }

    @Test
    void searchChannelOpensTheSearchFormAndItsTopTags() throws Exception {
        AppContext2 ben = StandInTests.login(server, "ben", "Suche");
        StandInTests.await("search form open", () -> ben.activeContext instanceof SearchFormHandler
                && ((SearchFormHandler) ben.activeContext).mainFrame.isShowing());
        SearchFormHandler search = (SearchFormHandler) ben.activeContext;
        assertEquals("Suche", search.getLabel());
        assertNotNull(frameTitled("Channel: Suche,  Nickname: ben"));

        // a search with tags, then "most used tags": the tags come back in the tag window
        EventQueue.invokeAndWait(() -> search.setComponentText("tags", "soul, schmuck"));
        click(search, "doSearch");
        click(search, "topTags");
        StandInTests.await("tag window open", () -> frameTitled("Beliebteste Tags") != null);
        ben.logout();
    }

    @Test
    void hiFromTheSearchFormShowsInTheHiBoxOfTheOtherUser() throws Exception {
        AppContext2 anna = StandInTests.login(server, "anna", "Flirt");
        AppContext2 ben = StandInTests.login(server, "ben", "Suche");
        StandInTests.await("windows open", () -> anna.getChatFrame("Flirt") != null && ben.activeContext instanceof SearchFormHandler);
        ChatFrame flirt = anna.getChatFrame("Flirt");

        // typed in the search form's chat line, as the hi button of a result sends it
        EventQueue.invokeAndWait(() -> ben.processInput((SearchFormHandler) ben.activeContext, null, null, "/hi send:anna", false));
        StandInTests.await("hi line in anna's hi box", () -> flirt.hiBox.nicks.contains("ben"));
        assertEquals(1, flirt.hiBox.texts.size());
        assertTrue(String.valueOf(flirt.hiBox.texts.get(0)).contains("ben"));
        anna.logout();
        ben.logout();
    }

    @Test
    void groupRequestOpensTheServedGroupWindow() throws Exception {
        AppContext2 anna = StandInTests.enter(server, "anna", "Flirt");
        EventQueue.invokeAndWait(() -> anna.w2Groups.sendRequest(0, "Flirt", 0, 0, "test"));
        StandInTests.await("group window open", () -> frameTitled("Gruppe Flirt") != null);
        anna.logout();
    }
}
