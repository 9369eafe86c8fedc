package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Completer of a list field of the profile editor: while typing, the list box jumps to the first
 * suggestion that begins with the text; a value is sent to the server as a W2E_ACTION that adds
 * it to the field (ACTIONTYPE 2, the type the field adds on), and the field opens (ACTIONTYPE 1)
 * and closes (ACTIONTYPE 0) its suggestions with the server.
 */
public class SuggestionListener extends KeyAdapter {
    private final TypeAheadListBox model;
    private final ClientContext session;
    private final AutoCompleteField field;
    private final int maxLength;

    public SuggestionListener(TypeAheadListBox model, ClientContext session, AutoCompleteField field, int maxLength) {
        this.model = model;
        this.session = session;
        this.field = field;
        this.maxLength = maxLength;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        String text = field.getTextField().getText();
        // Emptying the field leaves the list selection where it was.
        if (text != null && !text.isEmpty()) {
            model.selectItem(text);
        }
    }

    /** A value can be sent when it is not blank and not longer than the field allows. */
    public boolean isUsable(String value) {
        // Only the trimmed length counts. With maxLength 3, "  abc  " is usable and "abcd" is not.
        return value != null && !value.trim().isEmpty() && value.trim().length() <= maxLength;
    }

    /** Asks the server to add the value to the field; the field shows it when the server confirms. */
    public void sendValue(String value) {
        // This method does not check isUsable itself, and a null value throws NullPointerException
        // at trim.
        session.showScreen(action(session, 2, value.trim()));
        // The field is emptied as soon as the request goes out, not when the server confirms.
        field.getTextField().setText("");
    }

    public void sendSuggestRequest(ClientContext target, SuggestionListener listener) {
        target.showScreen(action(target, 1, null));
    }

    public void sendSuggestResponse(ClientContext target, SuggestionListener listener) {
        target.showScreen(action(target, 0, null));
    }

    private final ConfigNode action(ClientContext target, int type, String value) {
        ConfigNode node = target.getCurrentScreen().createNode("W2E_ACTION");
        node.putString("OWNER_NICK", target.getSessionToken());
        node.putInt("ACTIONTYPE", type);
        ConfigNode entry = node.createNode("W2E_ENTRY");
        entry.putString("STRING_ID", field.getName());
        // Open and close requests pass null, so their entry carries only the field name.
        if (value != null) {
            entry.putString("STRING_VALUE", value);
        }
        node.setChild("W2E_ENTRY", entry);
        return node;
    }
}
