/*
 * Keeps one window per group string id, opening or refreshing it when a message for its service
 * arrives, and builds group requests. onUserAction must run first, since it stores the context and
 * session that new windows and sendRequest depend on. acceptMessage ignores messages for other
 * services and reads the title and three optional text panels. It then reuses the window stored
 * under the message's id, or creates and registers one, and updates and shows it. The handler
 * listens to each window it creates and, when one closes, removes the table entry keyed by the
 * title that window reports.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

public class W2GroupHandler implements ChatWindowHost, WindowListener {
    /**
     * Maps string ids to MainWindow3 instances; Hashtable rejects a null key, so a null id would
     * make containsKey throw NullPointerException.
     */
    private final Hashtable groups = new Hashtable();
    private ClientContext windowContext;
    private ConfigNode session;


    @Override
    public void onUserAction(ClientContext ctx, ConfigNode session) {
        try {
            this.windowContext = ctx;
            this.session = session;
        } catch (ConnectionException5 ex) {
        }
    }

    @Override
    public void onClose() {
    }

    public String serviceName() {
        return "SERVE_W2GROUP";
    }

    @Override
    public boolean acceptMessage(ConfigNode message) {
        // Messages for another service are rejected before any field is read.
        if (!message.isFor(serviceName())) {
            return false;
        }

        /*
         * The string id is the key for the window table.
         */
        final String key = message.getString("STRING_ID");

        final String windowTitle = message.getString("TITLE");
        // Each panel may be null when its child node is absent or reading it fails; update
        // receives it as is.
        final TextStyle header = loadTextPanel(message, "W2GROUP_HEADER");
        final TextStyle left = loadTextPanel(message, "W2GROUP_LEFT_COLUMN");
        final TextStyle center = loadTextPanel(message, "W2GROUP_CENTER_COLUMN");

        final MainWindow3 window;
        if (groups.containsKey(key)) {
            window = (MainWindow3) groups.get(key);
        } else {
            window = new MainWindow3(key, windowContext);
            // The listener is added only when the window is created, so a reused window is never
            // registered twice.
            window.addWindowListener(this);
            groups.put(key, window);
        }

        window.update(windowTitle, header, left, center);
        window.setVisible(true);

        return true;
    }

    private final TextStyle loadTextPanel(ConfigNode message, String name) {
        try {
            ConfigNode node = message.getChild(name);
            // A missing panel node yields null instead of an exception.
            if (node == null) {
                return null;
            }
            return TextStyle.fromConfig(node.getChild("TEXTPANELTEXT"));
        } catch (ConnectionException5 ex) {
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
        if (e.getSource() instanceof MainWindow3) {
            String title = ((MainWindow3) e.getSource()).getWindowTitle();
            // Removal uses the title the window reports as the key, so a later message builds a
            // fresh window only if that title equals the STRING_ID used at creation.
            groups.remove(title);
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /*
     * Builds a REQUEST_W2GROUP node for the given group and hands it to the client.
     */
    public void sendRequest(int int_id, String string_id, int subType, int page, String sourceId) {
        // session is null until onUserAction runs, so calling this earlier throws
        // NullPointerException.
        ConfigNode request = session.createNode("REQUEST_W2GROUP");
        request.putString("STRING_ID", string_id);
        request.putInt("INT_ID", int_id);
        // Page and member type are narrowed to short, so values outside -32768..32767 wrap: 70000
        // becomes 4464.
        request.putShort("PAGE", (short) page);
        request.putShort("MEMBERTYPE", (short) subType);
        // windowContext must actually be an AppContext2, or the hand-off that follows throws
        // ClassCastException.
        request.putString("SOURCEID", sourceId);
        ((AppContext2) windowContext).showScreen(request);
    }

}
