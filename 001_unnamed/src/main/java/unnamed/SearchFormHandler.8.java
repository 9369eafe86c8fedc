package unnamed;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener, KeyListener, ItemListener, PanelActionListener, PropertyChangeListener {

    private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
    private static final Color HIGHLIGHT_COLOR2;
    private static final String ATTACH_CHAT = "attachChat";
    private static final String maxChatName = "maxChat";
    private static final String SORT = "sort";
    private static final String DO_SEARCH = "doSearch";
    private static final String EDIT_SEARCH = "editSearch";
    private static final String SEARCH_FORM_TAB = "searchFormTab";
    private static final String reattachIconName = "button_chat_reattach.gif";
    private static final String CLOSE_ICON = "button_X_100.gif";
    private static final Color BORDER_COLOR;
    private static final int DEFAULT_LIMIT = 300;

    public ImageLoader imageLoader;
    private Vector entries = new Vector();
    public JFrame mainFrame;
    public ContentPane listener;
    private Component chatHeader;
    private Component currentPanel;
    private Container buttonPanel;
    private int itemCount;
    private Hashtable componentValues;
    private int columnCount = 4;
    private boolean isConnected;
    private static final String TAGS_HINT = "(Begriffe durch Komma getrennt)";

    private final boolean swapComponents(int a, int b) {
        if (a > b) {
            int tmp = a;
            a = b;
            b = tmp;
        }
        Component c1 = buttonPanel.getComponent(a);
        Component c2 = buttonPanel.getComponent(b);
        if (c1 instanceof CounterLabel || c2 instanceof CounterLabel) {
            return false;
        }
        // Index b is removed before a, so the lower index a still points at the same slot;
        // swapping 1 and 3 in [x0,x1,x2,x3] yields [x0,x3,x2,x1].
        buttonPanel.remove(b);
        buttonPanel.remove(a);
        buttonPanel.add(c2, a);
        buttonPanel.add(c1, b);
        return true;
    }

    private final void relayoutItems() {
        try {
            // Components are removed from the end backwards so the remaining indices stay valid.
            for (int i = buttonPanel.getComponentCount() - 1; i >= 0; i--) {
                if (!(buttonPanel.getComponent(i) instanceof Container)) {
                    buttonPanel.remove(i);
                }
            }

            if (itemCount == 31) {
                buttonPanel.add(currentPanel, 3);
            } else if (itemCount % columnCount > 0) {
                // pad the incomplete row with placeholder labels
                for (int i = itemCount % columnCount; i < columnCount; i++) {
                    buttonPanel.add(CounterLabel.create(1, 1), i);
                }
            }

            ColorUtil.validateComponent(chatHeader);
        } catch (SilentException e) {
        }
    }

    public int getCount() {
        try {
            return collectSelected().size();
        } catch (SilentException e) {
            return 0;
        }
    }

    private final void refreshPreview() {
        Vector selected = collectSelected();
        // The first selected value goes to slot pic2 and the second to pic1. A missing value
        // switches its slot to the "off" card.
        showPictureSwitch("pic2", selected.size() > 0 ? (String) selected.elementAt(0) : null);
        showPictureSwitch("pic1", selected.size() > 1 ? (String) selected.elementAt(1) : null);
        JLabel msgDescr = (JLabel) getComponent4("msgDescr");
        msgDescr.setText(buildSummary(selected, msgDescr.getText()));
        refreshResults();
    }

    private final void showPictureSwitch(String key, String name) {
        try {
            TextPanel2 pictureAction = (TextPanel2) getComponent4(key);
            pictureAction.setContentPane(listener);
            pictureAction.setImage(name == null ? null : imageLoader.loadImage(new StringBuffer().append("pics/").append(buildPhotoUrl(name)).toString()), 6);
            pictureAction.setActions(this, new ActionEvent("EXECUTE_COMMAND", 0, new StringBuffer().append("/pp ").append(name).toString()), new ActionEvent("EXECUTE_COMMAND", 0, new StringBuffer().append("/w ").append(name).toString()));
            // holds the card layout and its container for this picture slot
            Object result = componentValues.get(new StringBuffer().append("switch-").append(key).toString());
            // The entry under "switch-" plus key is an array holding the CardLayout and the
            // container it lays out.
            CardLayout switchLayout = (CardLayout) ((Object[]) result)[0];
            switchLayout.show((Container) ((Object[]) result)[1], name == null ? "off" : "on");
        } catch (SilentException e) {
        }
    }

    private final void refreshResults() {
        // In filter mode the short-circuit skips takePendingRefresh, so a pending refresh flag
        // survives until the first refresh outside filter mode.
        if (isFilterMode() || takePendingRefresh()) {
            try {
                getChat().beginUpdate();
                getChat().clear();
                for (int i = 0; i < entries.size(); i++) {
                    sendToChat((String[]) entries.elementAt(i));
                }
                getChat().flush();
            } finally {
                // endUpdate runs even if a chat call throws, so begin and end calls stay paired.
                getChat().endUpdate();
            }
        }
        Hashtable activeInternal = new Hashtable();
        if (!isFilterMode()) {
            Vector selected = collectSelected();
            for (int i = 0; i < selected.size(); i++) {
                activeInternal.put(new Integer(selected.elementAt(i).hashCode()), Boolean.TRUE);
            }
        }
        // Selection is matched by the hashCode of each value. In filter mode the table stays
        // empty, so no entry is marked.
        getChat().markSelected(activeInternal);
    }

    private final boolean takePendingRefresh() {
        // The flag is consumed: it reports true once and is then cleared.
        try {
            if (isConnected) {
                isConnected = false;
                return true;
            }
            return false;
        } catch (SilentException e) {
            return false;
        }
    }

    public Vector collectSelected() {
        Vector result = new Vector();
        for (int i = 0; i < buttonPanel.getComponentCount(); i++) {
            ResultItem p = getWindowAt(i);
            // Slots with no item give null and are skipped.
            if (p != null && p.isSelected()) {
                result.addElement(p.getValue());
            }
        }
        return result;
    }

    private final String buildSummary(Vector selected, String defaultValue) {
        // With nothing selected the text becomes empty; defaultValue is not used.
        if (selected.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(Messages.get(113));
        for (int i = 0; i < selected.size(); i++) {
            if (i > 0) {
                // Values are joined as "A, B und C", or "A und B" for two.
                sb.append(i + 1 < selected.size() ? ", " : " und ");
            }
            sb.append(new StringBuffer().append("<font color=blue>").append(escapeHtml(selected.elementAt(i).toString())).append("</font>").toString());
        }
        sb.append("</html>");
        return sb.toString();
    }

    public static String escapeHtml(String t) {
        try {
            // Only '<' is escaped; null comes back on SilentException.
            return TextPanel2.replaceText(t, "<", "&lt;");
        } catch (SilentException e) {
            return null;
        }
    }

    private final String buildGaugeHtml(int percent) {
        // The gauge image moves in steps of 4: 51 - (percent + 1) / 2 is forced to 4k+2 between 6
        // and 44, so both 40% and 45% give a = 30, while 0% gives 51 and 100% gives 1.
        int a = 51 - (percent + 1) / 2;
        if (a > 5 && a < 45) {
            a |= 3;
            --a;
        }
        return new StringBuffer().append("°>search/bar_").append(a).append("...w_1.my_1.gif<").append(percent <= 50 ? 'W' : 'D').append("10°").append(percent <= 50 ? "         " : " ").append(percent < 10 ? "  " : "").append(percent).append("%°r°").toString();
    }

    @Override
    public void showLabel(String d) {
    }

    @Override
    public void dispose() {
        release();
    }

    @Override
    public Font getFont() {
        try {
            return ColorUtil.createFont(false, false, 13);
        } catch (SilentException e) {
            return null;
        }
    }

    @Override
    public TextPanel2 getContentPanel() {
        return getChat();
    }

    @Override
    public boolean tryOpen(String name, boolean groupChat, boolean openIgnoredUser) {
        try {
            // Success is reported whenever no SilentException occurs; both flags are ignored.
            sendCommand(name);
            return true;
        } catch (SilentException e) {
            return false;
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void removeEntry(String userhash) {
        try {
            ResultItem.removeListeners(getWindowAt(indexOfNick(userhash)));
        } catch (SilentException e) {
        }
    }

    @Override
    public void addEntry(String nick, boolean reactivate, boolean icon, boolean groupIcon) {
        try {
            setCaption(nick);
        } catch (SilentException e) {
        }
    }

    @Override
    public void setCaption(String alias) {
        JTextField field = (JTextField) getComponent4("message2");
        int caretPos = field.getCaretPosition();
        String text = field.getText();
        // A space separates the alias from earlier text; at the start no space is added. With
        // "hi", caret 2 and alias "bob", the text becomes "hi bob" and the caret moves to 6.
        if (caretPos > 0) {
            alias = new StringBuffer().append(" ").append(alias).toString();
        }
        field.setText(new StringBuffer().append(text.substring(0, caretPos)).append(alias).append(text.substring(caretPos)).toString());
        field.setCaretPosition(caretPos + alias.length());
    }

    @Override
    public void onClose() {
        if (mainFrame != null) {
            mainFrame.show();
        }
    }

    public Message2 buildSearchParams() {
        Message2 s = imageLoader.protocol.createMessage(new StringBuffer().append("").append("SEARCH_REQUEST_PARAMETERS").toString());
        // The int is narrowed to a byte, so a typed 300 is sent as 44. An unselected combo box
        // yields -1.
        s.putByte("AGE_FROM", (byte) readInt("ageFrom", 16));
        s.putByte("AGE_TO", (byte) readInt("ageTo", 25));
        s.putByte("GENDER", (byte) readInt("gender", 0));
        addIfChecked(s, "forTalk", "SEARCH_REASON", new StringBuffer().append("").append("TALKING").toString());
        addIfChecked(s, "forFriendship", "SEARCH_REASON", new StringBuffer().append("").append("FRIENDSHIP").toString());
        addIfChecked(s, "forFlirt", "SEARCH_REASON", new StringBuffer().append("").append("FLIRT").toString());
        addIfChecked(s, "forMeet", "SEARCH_REASON", new StringBuffer().append("").append("MEETING").toString());
        addIfChecked(s, "forMarry", "SEARCH_REASON", new StringBuffer().append("").append("MARIAGE").toString());
        addIfChecked(s, "forCS", "SEARCH_REASON", new StringBuffer().append("").append("EROTIC_TALKING").toString());
        addTags(s, "SEARCH_TAG", getComponentText("tags"));
        addIfChecked(s, "showOnlyFoto", "SEARCH_OPTION", new StringBuffer().append("").append("ONLY_WITH_FOTO").toString());
        addIfChecked(s, "preferSingles", "SEARCH_OPTION", new StringBuffer().append("").append("PREFER_SINGLES").toString());
        s.putByte("SHOW_MEMBERS_NEAR_ME", (byte) readInt("nearMembers", 0));
        s.putByte("SHOW_NEW_MEMBERS", (byte) readInt("newMembers", 0));
        s.putByte("SEXUAL_ORIENTATION", (byte) readInt("wantedSex", 0));
        addIfChecked(s, "foundIfStammi", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("THEY_ARE_LONGTERM_MEMBERS").toString());
        addIfChecked(s, "foundIfCrossMatch", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("THEY_MATCH_MY_SEARCH_CRITERIA").toString());
        addIfChecked(s, "foundIfSearching", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("ONLY_WHILE_I_AM_IN_SEARCH_CHANNEL").toString());
        addIfChecked(s, "foundNever", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("NEVER").toString());
        addIfChecked(s, "foundOften", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("OFTEN").toString());
        return s;
    }

    // adds at most 20 comma separated tags, each shorter than 30 characters
    private final void addTags(Message2 s, String tag, String text) {
        int i = 20;
        StringTokenizer stz = new StringTokenizer(text, ",");
        // Every token read uses one of the 20 slots, including those dropped for length.
        while (i-- > 0 && stz.hasMoreTokens()) {
            String na = stz.nextToken().trim().toLowerCase();
            // Length is checked before the character filter, so a sent tag can be shorter than the
            // token. A token of only spaces becomes an empty tag.
            if (na.length() < 30) {
                s.addValue(tag, new StringBuffer().append(na.replaceAll("[^a-zäöü0-9 ]", "")).append("").toString());
            }
        }
    }

    private final void addIfChecked(Message2 s, String key, String tag, String x) {
        if (isComponentChecked(key, false)) {
            // The protocol value looked up for x is sent, not x itself. Several checked boxes add
            // several values under one tag.
            s.addValue(tag, new StringBuffer().append(imageLoader.protocol.lookupValue(tag, x)).append("").toString());
        }
    }

    private final int readInt(String key, int def) {
        Component c = getComponent4(key);
        if (c instanceof JComboBox) {
            return ((JComboBox) c).getSelectedIndex();
        }
        if (c instanceof Choice) {
            return ((Choice) c).getSelectedIndex();
        }
        try {
            // Only digits are kept, so "ab 18" reads as 18 and "1-2" as 12. Text with no digit
            // parses "" and falls back to def.
            return Integer.parseInt(getComponentText(key).replaceAll("[^0-9]", ""));
        } catch (NumberFormatException x) {
            return def;
        }
    }

}
