/*
 * Registers a one-shot listener that, on a protocol message, may fill in the login form and submit
 * a login. The constructor passes the form controls and nick values to an inner listener and
 * registers it under messageNames. The first message that reaches it either runs the login logic
 * or records the remember-password state, and then the listener unregisters itself. The active
 * flag, set through setActive, gates only the path taken when no nick is given.
 */
package unnamed;

import java.awt.Checkbox;

import javax.swing.JComboBox;

public class ProtocolWatcher {

    /**
     * The same array is passed to register in the constructor and to unregister in onMessage.
     */
    private static final Object[] messageNames = new Object[]{"CHANGE_PROTOCOL", "PROTOCOL_CONFIRMED", StateToken.STATE_ONE };
    private final MessageListener listener;
    /**
     * Defaults to false, so the no-nick branch of handleProtocol never submits until
     * setActive(true) is called.
     */
    private boolean active;

    public ProtocolWatcher(AppContext2 context, JComboBox<String> nickCombo, KeyForwardingTextField nickField, Checkbox rememberBox, KeyForwardingTextField inputField, AppContext2 client, String nick, String encodedNick) {
        listener = new ProtocolListener(nick, client, nickField, inputField, encodedNick, context, nickCombo, rememberBox);
        context.listenerRegistry.register(messageNames, listener);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private final class ProtocolListener implements MessageListener {

        private final String nick;
        private final AppContext2 client;
        private final KeyForwardingTextField nickField;
        private final KeyForwardingTextField inputField;
        private final String encodedNick;
        private final AppContext2 context;
        private final JComboBox<String> nickCombo;
        private final Checkbox rememberBox;

        private ProtocolListener(String nick, AppContext2 client, KeyForwardingTextField nickField, KeyForwardingTextField inputField, String encodedNick, AppContext2 context, JComboBox<String> nickCombo, Checkbox rememberBox) {
            super();
            this.nick = nick;
            this.client = client;
            this.nickField = nickField;
            this.inputField = inputField;
            this.encodedNick = encodedNick;
            this.context = context;
            this.nickCombo = nickCombo;
            this.rememberBox = rememberBox;
        }
        /**
         * Every payload, matching or not, ends with unregistering this listener, so it reacts at
         * most once and always returns false. A PackedKey payload only records the remember box as
         * "1" or "0".
         */
        @Override
        public boolean onMessage(Payload r) {
            if (r instanceof ConfigNode) {
                ConfigNode n = (ConfigNode) r;
                if (n.hasMessage("PROTOCOL_CONFIRMED") || n.hasMessage("CHANGE_PROTOCOL")) {
                    handleProtocol();
                }
            } else if (r instanceof PackedKey) {
                StatsRegistry.record("$CUSTOM", "$APPREMEMBERPASSWD," + (rememberBox.getState() ? "1" : "0"));
            }
            context.listenerRegistry.unregister(ProtocolWatcher.getMessageNames(), ProtocolWatcher.getListener(ProtocolWatcher.this));
            return false;
        }

        private final void handleProtocol() {
            String decodedNick = nick != null ? TextUtils.decodeUnderscores(nick) : null;
            String selected = (String) nickCombo.getSelectedItem();
            if (!TextUtils.isNullOrEmpty(decodedNick)) {
                if (!TextUtils.isNullOrEmpty(encodedNick)) {
                    // Goes on only when the combo is empty or already shows the decoded nick,
                    // ignoring case. An empty combo is filled with the decoded nick first.
                    if (decodedNick.equalsIgnoreCase(selected) || TextUtils.isNullOrEmpty(selected)) {
                        if (TextUtils.isNullOrEmpty(selected)) {
                            selected = decodedNick;
                            nickCombo.setSelectedItem(decodedNick);
                        }
                        if (TextUtils.isNullOrEmpty(nickField.getText())) {
                            // Parses encodedNick in radix 36, so "z" gives 35 and "10" gives 36.
                            nickField.setText(String.valueOf(Integer.parseInt(encodedNick, 36)));
                        }
                        client.submitLogin(selected, nickField.getText(), inputField.getText(), false);
                    }
                } else {
                    if (TextUtils.isNullOrEmpty(selected)) {
                        selected = decodedNick;
                        nickCombo.setSelectedItem(decodedNick);
                    }

                    // Without an encoded nick there is nothing to fill nickField with, so a login
                    // is sent only if that field already has text.
                    if (decodedNick.equalsIgnoreCase(selected) && !TextUtils.isNullOrEmpty(nickField.getText())) {
                        client.submitLogin(selected, nickField.getText(), inputField.getText(), false);
                    }
                }
            } else if (active && context.isConnected() && !TextUtils.isNullOrEmpty(inputField.getText())) {
                client.submitLogin(selected, nickField.getText(), inputField.getText(), false);
            }
        }
    }

    public static Object[] getMessageNames() {
        return messageNames;
    }

    public static MessageListener getListener(ProtocolWatcher protocolWatcher) {
        return protocolWatcher.listener;
    }

    public static boolean isActive(ProtocolWatcher protocolWatcher) {
        return protocolWatcher.active;
    }

}
