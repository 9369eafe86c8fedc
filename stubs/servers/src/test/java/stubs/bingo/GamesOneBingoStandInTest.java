package stubs.bingo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import stubs.StandInTests;
import stubs.chat.ChatServerStandIn;
import unnamed.AppContext2;
import unnamed.BingoFrame;
import unnamed.VoteBox;

/**
 * Against the chat stand-in: at the bingo table "/bingo vote" opens a vote on both players' sheets; a
 * click on an image is counted and answered, and the vote ends once both voted.
 */
class GamesOneBingoStandInTest {

    private static void type(AppContext2 client, String line) throws Exception {
        EventQueue.invokeAndWait(() -> client.getChatFrame("Bingo").sendInput(line, true, false, "typed"));
    }

    private static VoteBox box(String nick) {
        for (Window w : Window.getWindows()) {
            if (w instanceof BingoFrame && w.isDisplayable() && ((BingoFrame) w).getTitle().contains("Nick: " + nick + ",")) {
                return ((BingoFrame) w).getPopup();
            }
        }
        return null;
    }

    /** What the box keeps of the vote (its field). */
    private static Object field(VoteBox box, String name) {
        try {
            java.lang.reflect.Field f = VoteBox.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(box);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A click on the n-th image of the box, where the box shows it. */
    private static void click(VoteBox box, int image) throws Exception {
        Rectangle b = box.getImageBounds(image);
        EventQueue.invokeAndWait(() -> box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                b.x + b.width / 2, b.y + b.height / 2, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    void aVoteOpensAClickIsCountedAndAnsweredAndTheVoteEnds() throws Exception {
        ChatServerStandIn server = StandInTests.startChat();
        AppContext2 anna = StandInTests.enter(server, "anna", "Bingo");
        AppContext2 ben = StandInTests.enter(server, "ben", "Bingo");
        type(anna, "/bingo");
        type(ben, "/bingo");
        StandInTests.await("both sheets", () -> {
            int n = 0;
            for (Window w : Window.getWindows()) {
                n += w instanceof BingoFrame && w.isDisplayable() ? 1 : 0;
            }
            return n == 2;
        });
        type(anna, "/bingo vote");
        StandInTests.await("the vote on both sheets", () -> box("anna") != null && box("ben") != null);
        VoteBox annas = box("anna"), bens = box("ben");
        click(annas, 1);
        StandInTests.await("anna's vote counted and answered", () -> (int) field(annas, "voted") == 1 && ((int[]) field(bens, "votes"))[1] == 1);
        click(bens, 1);
        StandInTests.await("the vote's end", () -> (boolean) field(annas, "ended") && (boolean) field(bens, "ended"));
        assertArrayEquals(new int[] { 0, 2, 0 }, (int[]) field(annas, "votes"));
        StandInTests.stop(server);
    }
}
