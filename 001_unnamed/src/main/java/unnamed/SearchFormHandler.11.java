package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class SearchFormHandler implements MouseMotionListener,
        MouseListener,
        ActionListener,
        WindowListener,
        DialogHost,
        FocusListener,
        KeyListener,
        ItemListener,
        PanelActionListener,
        PropertyChangeListener {
    public AppContext2 session;

    private Vector entries = new Vector();

    public JFrame mainFrame;
    private JFrame detachedFrame;

    private GradientPanel chatPanel;
    private Component chatBody;
    private Container buttonPanel;

    private Hashtable componentNames;
    /**
     * slot 2 is null in both arrays; the two are handed to AppContext2 as a pair
     */
    private Vector[] defaultValues = new Vector[]{new Vector(), new Vector(), null, new Vector()};
    private Vector[] activeQueues = new Vector[]{new Vector(), new Vector(), null, new Vector()};

    private boolean isDetached;
    private boolean isSearching;

    /**
     * union of the result items' data and the first field of each entry; exact duplicates
     * collapse, names differing only in case are both kept, and the order is not fixed
     */
    private final String[] collectNames() {
        HashSet names = new HashSet();
        for (int i = 0; i < buttonPanel.getComponentCount(); i++) {
            ResultItem frame = getWindowAt(i);
            if (frame != null) {
                names.add(frame.getData());
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            String[] names1 = (String[]) entries.get(i);
            names.add(names1[0]);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * takes one String or a Vector of Strings. The first string of a Vector replaces the selection
     * and later ones only add to it; the result is true only if every string matched, and an empty
     * Vector gives true and changes nothing. A DecodeException counts as no match
     */
    private final boolean selectValues(Object entries) {
        boolean buf = false;
        try {
            if (entries instanceof Vector) {
                Vector vec = (Vector) entries;
                buf = true;
                for (int i = 0; i < vec.size(); i++) {
                    buf &= selectMatching((String) vec.elementAt(i), i == 0);
                }
            } else {
                buf = selectMatching((String) entries, true);
            }
        } catch (DecodeException e) {
            buf = false;
        }
        return buf;
    }

    /**
     * with negative set, every item is set to whether it matches, so non-matches are cleared;
     * otherwise only matching items are switched on. Case is ignored, and a null match never
     * matches, so with negative it clears all. Returns whether any item matched
     */
    private final boolean selectMatching(String match, boolean negative) {
        boolean flag = false;
        for (int i = 0; i < buttonPanel.getComponentCount(); i++) {
            boolean match2;
            ResultItem frame = getWindowAt(i);
            if (frame != null) {
                match2 = match != null && frame.getData().equalsIgnoreCase(match);
                if (negative || match2) {
                    frame.setToggled(match2);
                }
                flag |= match2;
            }

        }
        return flag;
    }

    /**
     * returns the closest index before end, walking backwards and wrapping once, whose entry is
     * not an own name; before the wrap, keys that also occur at index end or later are skipped as
     * well. A negative end searches from the list end and gives -1 if every entry is skipped; with
     * end >= 0, end itself comes back when none qualifies
     */
    final private int findLastValid(int end) {
        int position;
        String[] word;
        int entCount;
        Hashtable set;
        boolean markAll;
        String key;
        //calculate start point
        position = end;
        entCount = entries.size();
        if (position < 0) {
            position = entCount;
        }
        //collect the keys of the entries from the start point on
        set = new Hashtable();
        for (int i = position; i < entCount; i++) {
            word = (String[]) entries.elementAt(i);
            set.put(session.buildKey(word[0], word[1]), this);
        }
        //walk backwards to the closest valid entry, wrapping around once
        markAll = false;
        // the loop stops on reaching end again, so each index is visited at most once
        for (position--; position != end; position--) {
            if (position < 0) {
                // after the wrap, keys that also occur later are accepted; only own names are
                // still skipped
                markAll = true;
                position = entCount - 1;
            }
            word = (String[]) entries.elementAt(position);
            key = session.buildKey(word[0], word[1]);
            if (isOwnName(key) || !markAll && set.containsKey(key)) {
                continue;
            }
            break;
        }
        return position;
    }

    private final boolean isOwnName(String name) {
        return name.equalsIgnoreCase(session.getSearchTitle()) || session.isKnownName(name);
    }

    public void keyReleased(KeyEvent event) {
        String match = (String) componentNames.get(event.getSource());
        //age fields keep at most their last two digits
        if ("ageFrom".equals(match) || "ageTo".equals(match)) {
            JTextField field = (JTextField) event.getSource();
            String input = field.getText();
            // non-digits are stripped first, then the last two digits kept, e.g. "a123" becomes
            // "23"
            String digits = input.replaceAll("[^0-9]+", "");
            int length = digits.length();
            String adapted = digits;
            if (length > 2) {
                adapted = adapted.substring(length - 2, length);
            }
            // the text is only replaced when it differs, so normal typing keeps its caret
            if (!adapted.equals(input)) {
                event.consume();
                field.setText(adapted);
            }
        }
        // the key still goes to the session even when an age field was rewritten
        session.dispatchKey(this, event.getKeyCode(), event.getModifiersEx());
    }

    public void keyTyped(KeyEvent event) {
    }

    public Vector getChildren() {
        Vector vec = new Vector();
        vec.addElement(mainFrame);
        vec.addElement(detachedFrame);
        return vec;
    }

    /**
     * itemId is zero based and value = itemId + 1 takes the size of the first limit it does not
     * exceed, e.g. itemId 10 gives 11 and size 20, itemId 11 gives 18, and anything past 106 falls
     * back to 13
     */
    private final int widthForIndex(int itemId) {
        int result;
        // sizes has one element more than limits; the extra last one is the fallback
        final int sizes[] = {20, 18, 17, 16, 15, 14, 13};
        final int[] limits = {11, 17, 93, 98, 101, 106};
        int value = itemId + 1;
        result = sizes[sizes.length - 1];
        for (int i = 0; i < limits.length; i++) {
            if (value <= limits[i]) {
                result = sizes[i];
                break;
            }
        }
        return result;
    }

    public void setLimit(String entries, int value) {
        try {
            AppContext2.recordLimit(activeQueues, defaultValues, entries, value);
        } catch (DecodeException e) {
        }
    }

    public String formatValue(int type, long value) {
        try {
            // a DecodeException yields null instead of a formatted value
            return AppContext2.formatEntry(activeQueues, defaultValues, type, value);
        } catch (DecodeException e) {
            return null;
        }
    }

    public boolean isVisible() {
        return false;
    }

    public void showWhois(String name, final String message, final boolean isFree) {
        TextLabel2 message2;
        JFrame frame;
        frame = new FadingFrame("MiniWhois: " + name);
        ComponentStrip wallpaper = new ComponentStrip(SearchFormHandler.this);
        final SearchFormHandler commandListener = SearchFormHandler.this;
        // 600 - 100 - 30 gives a fixed 500 x 470 window
        frame.setSize(new Dimension(500, 600 - 100 - 30));
        frame.setResizable(false);
        {
            TabButton header = new TabButton("Mini-Whois von " + name);
            header.setFont(AppletUtils.getDefaultFont(true, false, 18));
            header.setBackground(highlightColor);
            header.setFill(256, 172);
            TextLabel2 body = new TextLabel2(session, 50, 500, true, true, false);
            body.setContent(message, true, false);
            body.setForegroundColor(AppletUtils.parseHexColor("cfcdfc"));
            body.setImage("a3a0f9.gif-", null, 9);
            body.fontSize = 12;

            GradientPanel top = createPaddedPanel(body, 5, 0, 5, 0);

            Container bottom;
            {
                JTextField message1 = new JTextField();
                message1.setFont(AppletUtils.getDefaultFont(false, false, 16));
                // the field and the send button share one command, so Enter and a click take the
                // same path
                message1.setActionCommand(PRIVATE_MESSAGE_TO_KEY + name);
                message1.addActionListener(commandListener);
                addListeners(message1);

                message2 = new TextLabel2(session, 10, 20, true, true, false);
                message2.layoutContent();
                message2.setText("\u00b016\u00b0Deine Nachricht an _\u00b0BB\u00b0" + AppContext2.buildLink(name, false, "w", "w"));
                message2.setPadding(20, 25);
                message2.setBackground(AppletUtils.parseHexColor("d0cffc"));

                Container flowPanel = new GradientPanel();
                flowPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 16));
                TextButton sendButton = TextButton.createNamed("Absenden");
                TextButton closeButton = TextButton.createNamed("Schlie\u00dfen");
                sendButton.setEventCommand(PRIVATE_MESSAGE_TO_KEY + name);
                closeButton.setEventCommand("closeframe");
                flowPanel.add(sendButton);
                if (isFree) {
                    TextButton hiButton = TextButton.createInContext(session, "  Hi!  ");
                    hiButton.setCommandFlags("/hi send:" + name, false, true);
                    flowPanel.add(hiButton);
                }
                flowPanel.add(closeButton);
                sendButton.addActionListener(commandListener);
                closeButton.addActionListener(commandListener);

                bottom = layoutBorder(message1, message2, null, flowPanel, null);
            }
            Container inner = layoutBorder(top, header, null, bottom, null);
            inner.setBackground(TagDialog.BACKGROUND_COLOR);
            GradientPanel content = createPaddedPanel(inner, 10, 10, 0, 10);
            content.setColors(gradientColors);

            // the content pane is set first because JFrame.add puts content into the current
            // content pane
            frame.setContentPane(wallpaper);
            frame.add(content);
        }
        session.showFrame(frame, true);
    }

    private static class GradientPanel extends JComponent {
        private Color[] colors;

        public GradientPanel() {
            this(new BorderLayout());
        }

        public GradientPanel(LayoutManager layout) {
            setLayout(layout);
        }

        public GradientPanel setColors(Color[] colors) {
            this.colors = colors;
            return this;
        }

        public void paint(Graphics g) {
            Rectangle bounds;
            // the gradient is drawn before super.paint so children appear on top; without colors
            // nothing extra is painted
            if (colors != null) {
                bounds = getBounds();
                TextLabel2.paintGradient(g, 0, 0,
                        bounds.width,
                        bounds.height,
                        colors);
            }
            super.paint(g);
        }
    }

    private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
    private static final String message2Key = "message2";

    private static final String SEARCH_FORM_TAB = "searchFormTab";

    private static final String MINIMIZE_ICON = "button_chat_minimize.gif";
    private static final String reattachIconName = "button_chat_reattach.gif";

    private static final Color highlightColor;

    private static final String HINT_TEXT = "(Begriffe durch Komma getrennt)";

    private static final Color[] gradientColors;

}//class
