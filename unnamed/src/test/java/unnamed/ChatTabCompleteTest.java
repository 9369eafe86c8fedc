/*
 * Tests drive TabCompleteKeyListener with synthetic key events, completing the last word of a chat
 * input line and sending it with Enter. A stub Host supplies two nick lists and records each
 * submitted line together with the tab value passed alongside it. The static helpers completions
 * and wordStart are checked on their own first. Then a JTextField is driven key by key. Last, the
 * listener is attached to an EditorPanel to show that Tab reaches it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Tab completion and sending in a chat input line. */
class ChatTabCompleteTest {

    /** A window with an input line: records what it sends. */
    private static final class Host implements InputHost {
        /**
         * sent and tabs grow in step, one entry each per submitInput call, so tabs.get(i) belongs
         * to sent.get(i).
         */
        final List<String> sent = new ArrayList<>();
        final List<String> tabs = new ArrayList<>();

        @Override
        public ImageLoader getClient() {
            // No client is needed by these tests, so null is returned.
            return null;
        }

        @Override
        public void submitInput(String line, String tab) {
            sent.add(line);
            tabs.add(tab);
        }

        @Override
        public void handleKeyTyped(KeyEvent event) {
        }

        @Override
        public String[] getNickList() {
            return new String[] { "Bernd", "anna" };
        }

        @Override
        public String[] getChannelNicks() {
            // With prefix "be", the field test expects ben, then Benjamin, then Bernd, so the
            // listener is expected to offer these channel nicks before getNickList's entries.
            return new String[] { "Anna", "ben", "Benjamin" };
        }
    }

    private static void press(TabCompleteKeyListener l, JTextField f, int code, char c, boolean shift) {
        // Calls the listener directly rather than posting to the event queue, so no focus or
        // visible window is needed; shift sets SHIFT_DOWN_MASK.
        l.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, shift ? KeyEvent.SHIFT_DOWN_MASK : 0, code, c));
    }

    @Test
    void completionRules() {
        // Matching ignores case and keeps list order, first array before second; "BEN" is dropped
        // as a case-insensitive duplicate of "ben".
        assertEquals(List.of("ben", "Benjamin", "Bernd"),
                TabCompleteKeyListener.completions("BE", new String[] { "ben", "Benjamin" }, new String[] { "Bernd", "BEN" }));
        // An empty prefix yields nothing, even though every entry starts with "".
        assertEquals(List.of(), TabCompleteKeyListener.completions("", new String[] { "ben" }));
        // A null list is skipped instead of failing.
        assertEquals(List.of("anna"), TabCompleteKeyListener.completions("an", null, new String[] { "anna" }));
        // "/p ben,an" has length 9 and ',' at index 6, so the word being completed starts at 7;
        // ':' at 355 splits the same way.
        assertEquals(7, TabCompleteKeyListener.wordStart("/p ben,an", 9));
        assertEquals(7, TabCompleteKeyListener.wordStart("/p ben:an", 9));
        assertEquals(0, TabCompleteKeyListener.wordStart("an", 2));
    }

    @Test
    void tabCyclesThroughNicksAndEnterSendsTheLine() {
        JTextField field = new JTextField("hallo be");
        // Caret 8 is the end of "hallo be", so the word under completion is "be" at 6..8.
        field.setCaretPosition(8);
        Host host = new Host();
        TabCompleteKeyListener l = new TabCompleteKeyListener(field, host, null);
        press(l, field, KeyEvent.VK_TAB, '\t', false);
        assertEquals("hallo ben", field.getText());
        press(l, field, KeyEvent.VK_TAB, '\t', false);
        assertEquals("hallo Benjamin", field.getText());
        // The third Tab gives Bernd, and the fourth wraps back to the first match.
        press(l, field, KeyEvent.VK_TAB, '\t', false);
        press(l, field, KeyEvent.VK_TAB, '\t', false);
        assertEquals("hallo ben", field.getText());
        // Shift+Enter must not send.
        press(l, field, KeyEvent.VK_ENTER, '\n', true);
        assertTrue(host.sent.isEmpty());
        press(l, field, KeyEvent.VK_ENTER, '\n', false);
        assertEquals(List.of("hallo ben"), host.sent);
        // The tab value recorded with the line is the last completed nick.
        assertEquals("ben", host.tabs.get(0));
        field.setText("xy");
        field.setCaretPosition(2);
        // "xy" matches no nick, so Tab leaves the text unchanged.
        press(l, field, KeyEvent.VK_TAB, '\t', false);
        assertEquals("xy", field.getText());
        press(l, field, KeyEvent.VK_ENTER, '\n', false);
        // A line sent without any completion carries a null tab value.
        assertNull(host.tabs.get(1));
    }

    /** The private dialog's input panel (PrivateChatFrame's wiring): Tab reaches the completion, not the focus traversal. */
    @Test
    void tabInThePrivateDialogsInputCompletesTheNick() {
        EditorPanel input = new EditorPanel(null);
        input.textArea.setText("hallo be");
        input.textArea.setCaretPosition(8);
        // The listener edits textArea but is registered on getInputComponent.
        input.getInputComponent().addKeyListener(new TabCompleteKeyListener(input.textArea, new Host(), null));
        KeyEvent tab = new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t');
        // The focus manager may consume Tab as focus traversal; the loop below only runs listeners
        // on an unconsumed event, so the assertion holds only if traversal left Tab alone and the
        // listener is among the panel's key listeners.
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().processKeyEvent(input, tab);
        for (java.awt.event.KeyListener l : input.getKeyListeners()) {
            if (!tab.isConsumed() && l instanceof TabCompleteKeyListener) {
                l.keyPressed(tab);
            }
        }
        assertEquals("hallo ben", input.textArea.getText());
    }
}
