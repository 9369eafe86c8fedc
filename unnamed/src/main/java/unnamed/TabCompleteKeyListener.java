package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.text.JTextComponent;

/**
 * Key handling of a chat input line: Enter sends the line, Tab completes the nick being typed
 * from the nicks of the window (pressing Tab again moves on to the next matching nick), every
 * typed key is passed on to the window.
 */
public class TabCompleteKeyListener extends KeyAdapter {
    private final JTextComponent field;
    private final InputHost host;
    /** Matches of the current completion and the one shown; null when no completion runs. */
    private List<String> matches;
    private int matchIndex;
    /** Start of the word being completed. */
    private int wordStart;
    private String lastCompleted;

    public TabCompleteKeyListener(JTextComponent field, InputHost host, ImageLoader client) {
        this.field = field;
        this.host = host;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isControlDown()) {
            // Consumed so no other handler acts on the Tab.
            e.consume();
            complete();
            return;
        }
        // Any other key ends the running completion, so the next Tab starts again from the word at
        // the caret.
        matches = null;
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isShiftDown()) {
            e.consume();
            // When the field is not editable, Enter is still consumed but nothing is sent.
            if (field.isEditable()) {
                // lastCompleted is the nick inserted last since the previous submit, or null.
                host.submitInput(field.getText(), lastCompleted);
                lastCompleted = null;
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // The typed tab character is dropped and never reaches the window.
        if (e.getKeyChar() == '\t') {
            e.consume();
            return;
        }
        host.handleKeyTyped(e);
    }

    private void complete() {
        String text = field.getText();
        int caret = Math.min(field.getCaretPosition(), text.length());
        if (matches == null) {
            wordStart = wordStart(text, caret);
            matches = completions(text.substring(wordStart, caret), host.getChannelNicks(), host.getNickList());
            matchIndex = -1;
            if (matches.isEmpty()) {
                matches = null;
                return;
            }
        }
        // Cycles round. With three matches the index goes 0, 1, 2, 0.
        matchIndex = (matchIndex + 1) % matches.size();
        String nick = matches.get(matchIndex);
        // On a repeated Tab the caret sits after the nick inserted before, so that nick is the
        // text replaced.
        field.setText(text.substring(0, wordStart) + nick + text.substring(caret));
        field.setCaretPosition(wordStart + nick.length());
        lastCompleted = nick;
    }

    /** Where the word ending at {@code caret} begins: after the last blank, comma or colon before it. */
    public static int wordStart(String text, int caret) {
        int i = caret;
        // For "hi bob,al" with the caret at the end (9), the word starts at 7.
        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1)) && text.charAt(i - 1) != ','
                && text.charAt(i - 1) != ':') {
            i--;
        }
        return i;
    }

    /**
     * The nicks that begin with the prefix, ignoring case, each once, in the order of the lists
     * (nicks of the channel first). An empty prefix matches nothing.
     */
    public static List<String> completions(String prefix, String[]... lists) {
        Set<String> seen = new LinkedHashSet<>();
        List<String> result = new ArrayList<>();
        if (prefix.isEmpty()) {
            return result;
        }
        String p = prefix.toLowerCase(Locale.ROOT);
        for (String[] list : lists) {
            if (list == null) {
                continue;
            }
            for (String nick : list) {
                if (nick != null && nick.toLowerCase(Locale.ROOT).startsWith(p)
                        && seen.add(nick.toLowerCase(Locale.ROOT))) {
                    result.add(nick);
                }
            }
        }
        return result;
    }
}
