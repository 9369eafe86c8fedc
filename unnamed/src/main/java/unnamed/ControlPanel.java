package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A window the server describes in a frame string (messages OPEN_REUSE_FRAMESTRING and
 * UPDATE_OPENED_FRAMESTRING, or a text the client shows itself).
 * <p>
 * A frame string is a head line {@code title|width|height[|handler|argument]} followed by one line
 * per component, {@code type:name:text} (the name may be empty), each on a row of its own:
 * L label, F text field, A text area (text {@code maxLength|counterName} counts its characters into
 * the label counterName), O choice (items separated by '|'), C checkbox, T text panel (markup),
 * P empty panel, B button (text {@code caption|command}; command "closeframe" closes the window,
 * any other is run as typed, with each {@code $name} replaced by the value of that component).
 * A handler is a {@link MessageHandler} registered under that name; it gets the window and the
 * argument once the window is built.
 */
public class ControlPanel extends Frame {
    /** The open windows. */
    public static final Vector instances = new Vector();

    static {
        // Handlers are registered before any window can be built, so a handler name in the head
        // line resolves on the first build.
        MessageHandler.Registrar.registerAll();
    }

    private final AppContext2 host;
    /**
     * Null for windows made by create(String, host); findByName never matches those.
     */
    private final String frameId;
    private final Hashtable components = new Hashtable();
    private final Vector items = new Vector();

    private ControlPanel(String frameId, AppContext2 host) {
        this.frameId = frameId;
        this.host = host;
        setLayout(new GridBagLayout());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
    }

    /** Builds (but does not show) the window of a frame string. */
    public static ControlPanel create(String frameString, AppContext2 host) {
        return create(frameString, host, null);
    }

    private static ControlPanel create(String frameString, AppContext2 host, String frameId) {
        ControlPanel panel = new ControlPanel(frameId, host);
        panel.build(frameString);
        return panel;
    }

    /**
     * Opens the window of a frame string message, or rebuilds the open windows of its id. An update
     * of a single text panel (UPDATE_PANELID) is left to FrameStringHandler.
     */
    public static void openFrameString(ConfigNode data, AppContext2 host, boolean open) {
        String id = data.getString("OPENED_FS_ID");
        String frameString = data.getString("FS_STRING");
        List frames = findByName(id, host);
        // A new window opens only when open is set and a frame string is present.
        if (frames.isEmpty()) {
            if (open && frameString != null) {
                AppletUtils.showFrame(create(frameString, host, id));
            }
        } else if (!data.has("UPDATE_PANELID") && frameString != null) {
            for (Object f : frames) {
                ControlPanel panel = (ControlPanel) f;
                panel.build(frameString);
                new ResizeThread(panel).start();
                if (data.getBoolean("FOCUS")) {
                    AppletUtils.showFrame(panel);
                }
            }
        }
    }

    public static List findByName(String frameId, ClientContext host) {
        List found = new ArrayList();
        // Vector locks each call but not a whole loop, so iteration locks the list to keep
        // concurrent add or remove out.
        synchronized (instances) {
            for (Object o : instances) {
                ControlPanel p = (ControlPanel) o;
                // Windows are matched by host identity, so each host sees only its own windows; a
                // null id matches nothing.
                if (p.host == host && frameId != null && frameId.equals(p.frameId)) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    public static List<ControlPanel> findByPattern(String regex, ClientContext host) {
        List<ControlPanel> found = new ArrayList<ControlPanel>();
        synchronized (instances) {
            for (Object o : instances) {
                ControlPanel p = (ControlPanel) o;
                // String.matches needs the whole id to match, e.g. "edit.*" matches "edit1" but
                // "edit" does not.
                if (p.host == host && p.frameId != null && p.frameId.matches(regex)) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    public String getFrameId() {
        return frameId;
    }

    public Component findComponent(String name) {
        return name == null ? null : (Component) components.get(name);
    }

    /** The components in the order of the frame string. */
    public Vector getItems() {
        return items;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify can run again when a disposed window is shown anew; the check keeps one entry
        // and one FRAME_CREATED.
        if (!instances.contains(this)) {
            instances.addElement(this);
            AppContext2.events.firePropertyChange("FRAME_CREATED", null, this);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // removeElement is true only for the first call, so FRAME_CLOSED fires once even when both
        // windowClosing and "closeframe" dispose.
        if (instances.removeElement(this)) {
            AppContext2.events.firePropertyChange("FRAME_CLOSED", this, null);
        }
    }

    private void build(String frameString) {
        // Everything is cleared first, so rebuilding an open window keeps none of its old
        // components or names.
        removeAll();
        components.clear();
        items.removeAllElements();
        String[] lines = frameString.split("\n");
        // With the limit of 5 the argument keeps any further '|', e.g. "T|300|200|h|a|b" gives the
        // argument "a|b".
        String[] head = lines[0].split("\\|", 5);
        setTitle(head[0]);
        // A head line with fewer than three parts, or a non-numeric size, throws here after the
        // window has been emptied.
        setSize(Integer.parseInt(head[1].trim()), Integer.parseInt(head[2].trim()));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        for (int i = 1; i < lines.length; i++) {
            // With the limit of 3 the text may contain ':', e.g. "B:ok:Send|go a:b" gives the text
            // "Send|go a:b".
            String[] part = lines[i].split(":", 3);
            // Lines with fewer than three parts, such as blank lines, are skipped.
            if (part.length < 3) {
                continue;
            }
            char type = part[0].isEmpty() ? ' ' : part[0].charAt(0);
            Component comp = createComponent(type, part[2]);
            if (comp == null) {
                continue;
            }
            c.gridy = i;
            // Only text panels, text areas and empty panels take extra height.
            c.weighty = type == 'T' || type == 'A' || type == 'P' ? 1 : 0;
            add(comp, c);
            items.addElement(comp);
            // Unnamed components cannot be found or used as $name; a repeated name keeps the later
            // component.
            if (!part[1].isEmpty()) {
                components.put(part[1], comp);
            }
        }
        for (Object o : items) {
            // Counters are attached in a second pass, once every line has been built. A name such
            // as "200|count" gives a limit of 200 shown in the label "count".
            if (o instanceof TextArea && ((TextArea) o).getName().indexOf('|') > 0) {
                String[] count = ((TextArea) o).getName().split("\\|");
                ((TextArea) o).addKeyListener(new CharacterCounter(host, (TextArea) o, this, count[1], Integer.parseInt(count[0])));
            }
        }
        validate();
        // The handler runs last, on the validated window, with the argument or null.
        if (head.length > 3) {
            MessageHandler handler = MessageHandler.Registrar.load(head[3]);
            if (handler != null) {
                handler.handle(this, head.length > 4 ? head[4] : null);
            }
        }
    }

    private Component createComponent(char type, String text) {
        switch (type) {
            case 'L':
                return new TabButton(text);
            case 'F':
                return new TextField(text);
            case 'A':
                TextArea area = new TextArea();
                // The name is set only when '|' follows at least one character, which is the
                // condition the counter pass checks.
                if (text.indexOf('|') > 0) {
                    area.setName(text);
                }
                return area;
            case 'O':
                Choice choice = new Choice();
                for (String item : text.split("\\|")) {
                    // Empty items are dropped, e.g. "a||b" gives two entries.
                    if (!item.isEmpty()) {
                        choice.add(item);
                    }
                }
                return choice;
            case 'C':
                return new Checkbox(text);
            case 'T':
                TextLabel2 label = new TextLabel2(host, 100, 1000, true, true, false);
                label.setText(text, false);
                return label;
            case 'P':
                return new Panel();
            case 'B':
                String[] b = text.split("\\|", 2);
                Button button = new Button(b[0]);
                // A button without '|' closes the window.
                String command = b.length > 1 ? b[1] : "closeframe";
                button.addActionListener(e -> runCommand(command));
                return button;
            default:
                return null;
        }
    }

    private void runCommand(String command) {
        if ("closeframe".equals(command)) {
            dispose();
            return;
        }
        for (Object key : components.keySet()) {
            command = command.replace("$" + key, valueOf((Component) components.get(key)));
        }
        host.sendCommand(command, this);
    }

    private static String valueOf(Component c) {
        if (c instanceof TextComponent) {
            return ((TextComponent) c).getText();
        }
        if (c instanceof Choice) {
            // A choice with no items yields the text "null".
            return String.valueOf(((Choice) c).getSelectedItem());
        }
        if (c instanceof Checkbox) {
            return ((Checkbox) c).getState() ? "1" : "0";
        }
        // Labels, panels and buttons give an empty string.
        return "";
    }
}
