/*
 * Manages one card-server connection per server port for game handlers, and shows simple message
 * windows around login. handleMessage stores the name, context, window, protocol and parameters
 * that connect, getServerPort and dispose later read, so it must run first. Under a lock on the
 * runtime class, connect reuses a connection kept as a context property keyed by name plus port,
 * or cuts one whose session token no longer matches. When nothing usable remains, it builds a
 * RemoteConnection and NetConnection from the protocol string, logs in with a one-time password
 * and publishes the result. Subclasses supply createGameView.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * Holds per-table state set by handleMessage; these fields stay null until it is called.
 */
public abstract class CardServerConnection implements MessageHandler2 {
    /**
     * Replaced in connect when null or closed, and can be shared with other handlers through the
     * context property.
     */
    public RemoteConnection connection = null;

    /**
     * Name of the property in the client context that stores the connection
     */
    public static final String CARD_SERVER_CONNECTION_NAME = "cardServerConnection";

    // GENERATE PROTOCOL OBJECT:

    private static final String PROTOCOL_DEFINITION = "1281045530;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;CHANNEL_NAME;TEXT;" +
            "IMAGE;USER_NAME;RED;GREEN;BLUE;COLOR;TOP_FADE_FROM;MIDDLE_FADE_TO;BOTTOM_SOLID;SPECULAR_SHADING;LOGGIN_RESULT;LOGGIN_PROCESSED;WIDTH;HEIGHT;POS_X;POS_Y;SCALE;ROTATE;OPACITY;POSITION;DIMENSIONS;COMPONENT_ID;" +
            "Z_INDEX;TRANSPARENT_COLOR;TIME_MILLIS;GAME_ID;MONEY_AMOUNT;PASSWORD;LONG;INT;STRING;FLOAT;CLICK_MSG;SIMPLE_POKER_BUTTON;CUSTOM_BUTTON;BASE_COMPONENT;GROUP_MEMBERS;GROUP;REFERENCE_DIMENSIONS;TEXT_LABEL;FILL_TEXT_LABEL;ZIMAGE;ROOM_INIT;POKER_STYLE_PRESETS;POKER_BUTTONS_INIT;POKER_INIT;MENU_BUTTON_SETTING;" +
            "PRE_SELECT_CONTROL_BUTTON_SETTING;FOLD_BUTTON_SETTING;CHECK_BUTTON_SETTING;BET_BUTTON_SETTING;BET_SLIDER_SETTING;BET_SLIDER_ADJUST_BUTTONS_SETTING;BET_SLIDER_INTERVAL_BUTTONS_SETTING;CHAT_SETTING;MENU_BUTTONS;FOLD_BUTTON;CHECK_BUTTON;CALL_BUTTON;BET_BUTTON;RAISE_BUTTON;POKER_BUTTON_SETTING;" +
            "FRAME_COLOR;INPUT_BOX_BACKGROUND_COLOR;CHAT_AREA_BACKGROUND_COLOR;MAX_DIMENSIONS;HOVER_IMAGE;CLICK_IMAGE;LEFT_CLICK_FUNCTION;ANIMATE_COMPONENT;DELAYED_REMOVE_COMPONENT;SOUND;PIE_CUTOUT;TURN_CHANGES;ADD_TO_TEXT_LOG;BET_TYPE;" +
            "MONEY_TYPE;CALL_AMOUNT;CALL_DISPLAY_AMOUNT;MIN_BET_AMOUNT;SELECTED_BET_AMOUNT;FIRST_BET_TAB_AMOUNT;MAX_BET_AMOUNT;MAX_IS_ALLIN;CLICK_BET_INCREMENT;CONTROLLER_ID;TIMEOUT_SOUND;DIRECT_CONTROLS;REMOVE_CONTROLS;SIT_OUT_CHECK_BOX;" +
            "SIT_OUT_CONTROLS;CHECK_BOX_STATE;ENABLE_MSG;DISABLE_MSG;VISIBLE_STATE;REGULAR_BUTTON;CHECK_BOX_BUTTON;OUT_OF_TURN_CONTROLS;FULL_BUTTON_SETTINGS;OUT_OF_GAME_FLEXFRAME;FINISH_ANIMATION_FIRST;MAIN_COMPONENT;ADDITIONAL_COMPONENTS;" +
            "ANIMATION_STEP;ANIMATION_FLAG_AND_ARG;ANIMATION_FLAG;ANIMATION_FLAG_ARG;FILENAME;PLAY_OFFSET;ANGLE_ANIMATION;START_ANGLE;END_ANGLE;ANGLE;ADD_HAND_CARDS_IMGS1;ADD_HAND_CARDS_IMGS2;SORT_INDEX;ADD_HAND_CARDS;" +
            "REMOVE_ALL_HAND_CARDS;SET_ACTIVE_CARDS;JOIN_ROOM;LEAVE_ROOM;LOGIN;LOGOUT;LONG_CONTROLLER;INT_CONTROLLER;FLOAT_CONTROLLER;STRING_CONTROLLER;VOID_CONTROLLER;;5;;20;;;9;;23;;9;;9;;9;;9;;2;;2;;2;;29;30;31;;32;;32;;32;;33;34;35;;0;;37;;3;;3;;3;;3;;6;;6;;2;;41;42;43;44;45;;39;40;;3;;3;;32;45;;4;;9;;5;;9;" +
            ";5;;4;;9;;6;;9;;26;59;;26;;48;46;49;;11;48;12;;62;63;;47;;62;50;92;;48;26;;62;27;93;94;95;;52;25;65;11;66;12;11;67;12;11;68;12;11;64;12;;73;74;75;76;77;78;79;80;81;;82;83;84;85;86;87;;52;70;71;;88;;88;;88;;88;;88;;88;;88;;88;;39;89;90;91;;11;60;12;;60;;60;;61;;61;;61;;36;;32;" +
            ";50;;50;;47;;27;;27;;59;;128;129;11;130;12;;48;51;127;;48;134;135;;48;11;136;12;;52;11;66;12;11;67;12;11;68;12;11;64;12;11;96;12;11;97;12;11;98;12;11;99;12;;52;26;;0;;0;;53;;53;;53;;53;;53;;53;;1;;53;;5;;98;;52;102;103;104;105;106;107;108;109;110;111;112;113;;52;;57;118;119;120;121;;52;11;116;12;;0;;59;;59;;" +
            "0;;125;59;;125;119;120;118;;52;11;66;12;11;67;12;11;122;12;11;123;12;;62;26;36;47;;52;26;;1;;48;;11;48;12;;51;46;11;131;12;;132;133;;0;;4;;9;;51;;137;138;51;;139;;139;;6;;11;68;12;;11;68;12;;3;;52;140;141;11;142;12;11;51;12;;52;;52;11;142;12;;52;;52;;28;54;;;112;55;;112;56;;112;58;;112;57;;112;;:LOGGED_IN;NOT_LOGGED;;MULTIPLES;POT_PARTS;;CHIPS;KNUDDELS;PLAYMONEY;;CHECKED;UNCHECKED;;ALWAYS;WHEN_OPENED;;SPEED_UP_FROM_ZERO;SLOW_DOWN_TO_ZERO;;;";

    /**
     * Set from the name argument of handleMessage and returned by getModuleName.
     */
    public String username;

    public ClientContext context;
    public MainWindow frame;
    public ConfigNode protocol;
    /**
     * Must hold serverPort, and oneTimePassword when a new login is made; a missing gameId leaves
     * gameId null.
     */
    public Hashtable params;
    /**
     * Passed to unregisterGame by dispose.
     */
    public String gameId;

    /**
     * @see MessageHandler2#handleMessage(
     *      String, ClientContext,
     *      MainWindow, ConfigNode,
     *      Hashtable)
     */
    @Override
    public boolean handleMessage(String name, ClientContext context,
                                 MainWindow frame, ConfigNode protocol,
                                 Hashtable params) {
        username = name;
        this.context = context;
        this.frame = frame;
        this.protocol = protocol;
        this.params = params;
        // The cast throws ClassCastException if the stored value is not a String.
        gameId = (String) params.get("gameId");

        // Always reports the message as handled.
        return true;
    }

    /**
     * 1. Try to retrieve a stored connection from the client context. If possible, and
     * that connection's name (session token) matches, then we are done.
     * 2. Else, create a new connection object and try to log in.
     * 3. If the login is sucessful, store the connection in the client context.
     * If not, then display an error message window.
     *
     * @return boolean: true if login succeeded.
     */
    public boolean connect() {
        // Locks on the runtime class, so handlers of the same concrete subclass run connect one at
        // a time, while different subclasses do not block each other; the recursive call below
        // re-enters this monitor, which Java allows.
        synchronized (getClass()) {
            // A missing or closed connection is replaced by the context property under the key,
            // e.g. port 5000 gives cardServerConnection5000; the lookup may still yield null.
            if (connection == null || connection.isClosed()) {
                connection =
                        (RemoteConnection) context.getProperty(
                                CARD_SERVER_CONNECTION_NAME +
                                        getServerPort());
            }

            // A stored connection made for another session token is cut at the network level; the
            // closed check that follows then decides whether to build a new one.
            if ((connection != null) &&
                    (!connection.matchesName(context.getSessionToken()))) {
                NetConnection netc = connection.getConnection();
                if (netc != null) {
                    netc.disconnect();
                }
            }

            // Builds a fresh connection only when none is usable; otherwise falls through to
            // return true.
            if (connection == null || connection.isClosed()) {
                // retrieve a default connection from the client context
                Object conn = context.getParameter(CARD_SERVER_CONNECTION_NAME +
                        getServerPort());

                // A RemoteConnection given as a context parameter under the same key is
                // disconnected rather than reused.
                if (conn instanceof RemoteConnection) {
                    NetConnection netc = ((RemoteConnection) conn).getConnection();
                    if (netc != null) {
                        netc.disconnect();
                    }
                }

                // create a new connection
                ConfigNode p = ConfigNode.parse(PROTOCOL_DEFINITION);
                // The protocol tree is parsed anew for each connection, and the same tree goes to
                // both RemoteConnection and NetConnection.
                connection = new RemoteConnection(context, p,
                        context.getSessionToken(),
                        getServerPort());

                // Uses a single-element port array and the RemoteConnection as the handler of
                // network traffic.
                NetConnection netc =
                        new NetConnection(p,
                                context.getServerAddress(),
                                new int[]{getServerPort()}, connection);

                // The two sides are linked before start and login, so each already refers to the
                // other when they run.
                connection.setConnection(netc);
                netc.start();

                // Progress window with a 2000 ms delay: if login returns sooner, visible is
                // cleared first and the timer then calls setVisible(false), so the window never
                // appears.
                MessageDialog frm =
                        new MessageDialog(LocalText.getTextById(120),
                                LocalText.getTextById(121), 2000);

                // The boolean result chooses between the failure path and publishing the
                // connection.
                boolean success =
                        connection.login((String) params.get("oneTimePassword"));

                frm.visible = false;
                frm.dispose();

                // On failure an error window appears at once (delay 0), the table window is closed
                // and this handler unregisters its game; the field keeps the failed connection.
                if (!success) {
                    new MessageDialog(LocalText.getTextById(120),
                            LocalText.getTextById(122), 0);
                    frame.dispose();
                    dispose();
                    return false;
                }

                // If the context refuses the property, connect runs again with the new connection
                // still in the field, on the thread already holding the class lock.
                if (!context.setProperty(CARD_SERVER_CONNECTION_NAME +
                        getServerPort(), connection))
                    return connect();

                return true;
            }
            // Reached when the current or stored connection is open.
            return true;
        }
    }

    public int getServerPort() {
        try {
            // Uses toString, so a String or a number both parse; a SafeRuntimeException from the
            // lookup or parse yields port 0.
            return Integer.parseInt(params.get("serverPort").toString());
        } catch (SafeRuntimeException e) {
            return 0;
        }
    }

    /**
     * @see unnamed.MessageHandler2#dispose()
     */
    @Override
    public void dispose() {
        // Skipped when connect never set a connection.
        if (connection != null) {
            // Passes this handler along with gameId, which is null if the parameter was missing.
            connection.unregisterGame(gameId, this);
        }
    }

    /**
     * @see unnamed.MessageHandler2#getModuleName()
     */
    @Override
    public String getModuleName() {
        // Returns the name given to handleMessage, or null before it runs.
        return username;
    }

    /**
     * Returns the main window for this table.
     */
    public MainWindow getFrame() {
        return frame;
    }

    /**
     * Returns the client context for this table.
     */
    public ClientContext getContext() {
        return context;
    }

    /**
     * Creates the game view for the given connection.
     */
    public abstract MainFrame createGameView(NetConnection connection,
                                             boolean[] visibleIndices,
                                             boolean[] activeIndices);

    /**
     * A non-interactive message window, shown at once or after the given delay.
     */
    public static class MessageDialog extends AppFrame implements ActionListener {
        /**
         * Read when the timer fires; clearing it beforehand keeps a delayed window hidden.
         */
        public boolean visible = true;

        /**
         * A delay of 0 shows the window at once; any other value waits that many milliseconds and
         * then applies visible, e.g. 2000 waits two seconds.
         */
        public MessageDialog(String title, String message, int closeAfterMillis) {
            setTitle(title);
            setSize(250, 200);
            JPanel panelView = new JPanel();
            JTextArea textArea = new JTextArea();

            panelView.setLayout(new GridLayout(1, 1));
            textArea.setEditable(false);
            textArea.setLineWrap(true);

            textArea.setText(message);

            panelView.add(textArea);
            setContentPane(panelView);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            if (closeAfterMillis == 0) {
                setVisible(true);
            } else {
                // The timer comes from TimerRegistry with this dialog as its listener.
                Timer timer =
                        TimerRegistry.newSwingTimer(closeAfterMillis, this);
                // One-shot, so actionPerformed runs a single time.
                timer.setRepeats(false);
                timer.start();
            }
        }

        /**
         * Shows the window once the delay has passed, unless it was cleared meanwhile.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // A SafeRuntimeException while showing or hiding is swallowed and does not reach
                // the timer.
                setVisible(visible);
            } catch (SafeRuntimeException e0) {
            }
        }
    }
}
