package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * One object acts as the listener for mouse, action, window, focus, key, item and property events,
 * and as dialog and chat host, so every handler must tell its sources apart.
 */
public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener,
        KeyListener, ItemListener, ChatWindowHost, PropertyChangeListener {
    private static final String commandParamPrefix = ",command=", closeFrameCommand = "closeframe";
    private static final String hiSendPrefix = "/hi send:";
    private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
    private static final String EXECUTE_COMMAND_ACTION = "EXECUTE_COMMAND";
    private static final String NO_PIC_IMAGE = "nopic...my_10.mx_3.quadcut_56.shadow_4.border_3.gif";
    private static final Color HIGHLIGHT_COLOR;
    static {
        // A failure is rethrown unchecked, so class initialization fails instead of leaving a
        // final constant unassigned.
        try {
            HIGHLIGHT_COLOR = new Color(255, 180, 180);
        } catch (UiException3 ex) {
            throw new RuntimeException();
        }
    }
    private static final Color HIGHLIGHT_COLOR2;
    static {
        try {
            HIGHLIGHT_COLOR2 = new Color(216, 216, 166);
        } catch (UiException3 ex) {
            throw new RuntimeException();
        }
    }
    /**
     * These keys equal field names in the form specs below (message2, msgDescr, attachChat,
     * doSearch, pic1, pic2, tags, searchFormTab); renaming one side alone breaks the match.
     */
    private static final String message2Key = "message2";
    private static final String msgDescrKey = "msgDescr";
    private static final String ATTACH_CHAT = "attachChat", maxChatName = "maxChat";
    private static final String SORT = "sort";
    private static final String DO_SEARCH = "doSearch";
    private static final String EDIT_SEARCH = "editSearch";
    private static final String SEARCH_FORM_TAB = "searchFormTab";
    private static final String PIC1_IMAGE = "pic1";
    private static final String pic2Key = "pic2";
    public static final String tagsKey = "tags";
    private static final String MINIMIZE_ICON = "button_chat_minimize.gif";
    /**
     * detachIcon is the same file name the chatFormSpec attachChat button uses.
     */
    private static final String maximizeButtonImage = "button_chat_maximize.gif", detachIcon = "button_chat_detach2.gif", reattachIconName = "button_chat_reattach.gif", CLOSE_BUTTON_IMAGE = "button_X_50.gif", CLOSE_ICON = "button_X_100.gif";
    private static final Color BORDER_COLOR;
    static {
        try {
            BORDER_COLOR = new Color(255, 255, 206);
        } catch (UiException3 ex) {
            throw new RuntimeException();
        }
    }
    private static final String crimsonColorSpec = "[192,20,58]";
    private static final int maxWidth = 1024, defaultHeight = 755, padding = 20, rowHeight = 31, DEFAULT_WIDTH = 300,
            buttonSize = 30, batchSize = 20;
    private static final String emptyMarker = new String("");
    private static Font titleFont, boldFont;

    /**
     * A container that paints its gradient behind its children; with colors left null it paints
     * nothing of its own.
     */
    private static class GradientPanel extends JComponent {
        private Color[] colors;
        public GradientPanel() {
            this(new BorderLayout());
        }
        public GradientPanel(final LayoutManager layout) {
            setLayout(layout);
        }
        /**
         * Returns this so creation and coloring can be chained.
         */
        public GradientPanel setColors(final Color[] colors) {
            try {
                this.colors = colors;
                return this;
            } catch (UiException3 ex) {
                return null;
            }
        }
        @Override
        public void paint(final Graphics g) {
            if (colors != null) {
                final Rectangle bounds = getBounds();
                TextPanel2.paintGradient(g, 0, 0, bounds.width, bounds.height, colors);
            }
            // Runs after the gradient so children are drawn on top of it.
            super.paint(g);
        }
    }

    public final HiBox delayTimer;
    public AppContext2 session;
    private Vector entries = new Vector();
    public JFrame mainFrame;
    public ContentPane listener;
    private JFrame detachedFrame;
    private GradientPanel attachedPanel, centerPanel, chatPanel;
    private Component chatBody;
    private Object chatBodyConstraints;
    private Component chatHeader;
    private Object bottomConstraints;
    private ShadowBorder borders;
    private Object chatMonitor = new Object(), listMonitor = new Object();
    private int historyIndex = -1;
    private Component currentPanel;
    private GradientPanel closePanel, friendPager;
    private Container chatContainer, bottomPanel, buttonPanel;
    private TextPanel2 filterPanel;
    private Vector chatLines = new Vector(), hitsVector = new Vector();
    private int itemCount;
    private Hashtable componentValues, componentNames;
    private Hashtable groupedResults;
    private Vector friendList;
    private int loadedCount, currentPage, pageIndex, friendCurrentPage;
    private Vector listenerList = new Vector();
    private boolean isDetached, isMaximized;
    private GridBagConstraints constraints = new GridBagConstraints();
    private int row = 0, column = 0, columnCount = 4;
    private boolean isSearching, detached, isConnected;
    private final String roomName;
    private final boolean female, allowDetach, allowMaximize;
    private long lastUpdateTime;
    private RequestThrottle linkHandler;
    private static final Color bluePurpleColor, background, highlightColor;
    static {
        try {
            bluePurpleColor = new Color(135, 133, 199);
            background = new Color(185, 185, 255);
            highlightColor = new Color(215, 215, 255);
        } catch (UiException3 ex) {
            throw new RuntimeException();
        }
    }
    /**
     * Must stay the same character that separates entries in the form specs.
     */
    private static final char SEPARATOR = '~';
    private static final String helpIconPath = "pics/search/icon_questionmark.b.my_2.gif";
    /**
     * Both strings appear verbatim inside the specs below (the "[?]" help marker and the tags
     * field text), so any change must be made in both places.
     */
    private static final String helpHtmlTag = "<span style=\"font-weight:normal\">[?]</span>", HINT_TEXT = "(Begriffe durch Komma getrennt)";
    /**
     * formLayoutA has twelve ascending values, one per column letter A to L in searchFormSpec;
     * formLayoutB has seven, one per letter A to G in advancedFormSpec.
     */
    private static final int[] formLayoutA = {8, 71, 93, 123, 145, 180, 191, 254, 303, 315, 434, 440},
            formLayoutB = {8, 180, 316, 355, 432, 439, 479}, formLayoutC = {8, 100, 235, 319, 340, 417, 424};
    // Form descriptions: entries separated by '~', rows separated by "~\n~"
    private static final String searchFormSpec = "A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~J :+ ~K :+ ~L :+ ~\n"
            + "~A :+ ~H-:h Grundeinstellungen~\n"
            + "~A :+ ~B :L Alter:~C ageFrom:F 18~D :Lcbis~E ageTo:F 35~F :+ ~H :L Geschlecht:~J gender:O egal|weibl.|männl.~\n"
            + "~A :+k~E :- ~F :+ ~J :- ~\n"
            + "~A :+ ~K :L Du suchst jemanden zum...~\n"
            + "~B :+ ~F forTalk:CxReden~I forFriendship:C Freundschaft knüpfen~K forFlirt:C Flirten/Kennenlernen~\n"
            + "~B :+ ~F forMeet:C Rendezvous~I forMarry:C Heiraten~K forCS:C Abenteuer~\n"
            + "~A :+r~K :- ~\n"
            + "~A :+ ~B labelTags:L <html>Tags <span style=\"font-weight:normal\">[?]</span>:~J tags:F (Begriffe durch Komma getrennt)~K topTags:Lr<html><font color=blue><u>Beliebteste Tags</u></font></html>~\n"
            + "~A :+r~K :- ~\n"
            + "~K :+l",
            advancedFormSpec = "A :+ ~F-:h Erweiterte Einstellungen~\n"
            + "~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~\n"
            + "~A :+ ~F showOnlyFoto:C Nur Mitglieder mit Foto anzeigen~\n"
            + "~A :+f~C :- ~\n"
            + "~A :+ ~F preferSingles:C Singles bevorzugen~\n"
            + "~A :+f~C :- ~\n"
            + "~A :+ ~B labelNear:l <html>Mitglieder in meiner Nähe <span style=\"font-weight:normal\">[?]</span>:~C nearMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen~F needPLZ:Lr<html><font color=red><u>Bitte PLZ angeben.</u></font></html>~\n"
            + "~A :+f~C :- ~\n"
            + "~A :+ ~B labelNew:l <html>Neue Mitglieder <span style=\"font-weight:normal\">[?]</span>:~C newMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen~\n"
            + "~A :+f~C :- ~\n"
            + "~A :+ ~B :l Sexuelle Ausrichtung:~C wantedSex:O hetero|$HOMO|bi~D :+ ~\n"
            + "~A :+f~C :- ~\n"
            + "~B :+t~\n",
            foundFormSpec = "A :+ ~D-:h Andere finden mich...~\n"
            + "~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~\n"
            + "~A :+ ~D foundIfStammi:C <html>wenn der Suchende schon länger bei Chatland ist <span style=\"font-weight:normal\">[?]</span>~\n"
            + "~A :+f~D :- ~\n"
            + "~A :+ ~D foundIfCrossMatch:C <html>wenn der Suchende auf meine Suchkriterien passt <span style=\"font-weight:normal\">[?]</span>~\n"
            + "~A :+f~D :- ~\n"
            + "~A :+ ~D foundIfSearching:C <html>nur wenn ich selbst die Suche benutze <span style=\"font-weight:normal\">[?]</span>~\n"
            + "~A :+f~D :- ~\n"
            + "~A :+ ~D foundNever:C niemals~\n"
            + "~A :+f~D :- ~\n"
            + "~A :+ ~D foundOften:C häufig~E :+ ~\n"
            + "~A :+f~D :- ~\n"
            + "~D :+t~\n"
            + "~B :+ ~C doSearch:B SUCHEN~\n",
            chatFormSpec = "G-:H  Chat~H attachChat:I button_chat_detach2.gif~\n"
            + "~A :+ ~H+chat:T ~\n"
            + "~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~\n"
            + "~A :+z~H-:*T~\n"
            + "~A :+z~D msgDescr:L ~E pic1:P ~F :+ ~H pic2:P ~\n"
            + "~H :+f~\n"
            + "~A :+ ~C filterMode:C Filtermodus~D-:h ~E help:b Hilfe~F :+ ~H admincall:b Meldung~\n"
            + "~H :+f~\n"
            + "~A :+ ~H-message2:F6~\n"
            + "~H :+f~\n",
            htmlHeaderStart = "<html><font face='Arial' style='font-size:9px'><b>", htmlHeaderMiddle = "</b></font><hr><font face='Arial' style='font-size:9px'>",
            HTML_CLOSE_TAGS = "</font></font></html>",
            helpTexts = "labelTags:Tags|Trage deine Suchbegriffe (Interessen, Gruppen, Orte) mit Komma getrennt ein. Beispiel:<br>\"soul, handtaschen, schmuck\".~labelNear:Mitglieder in meiner Nähe|Wähle aus, wie häufig du Leute aus deiner<br>näheren Umgebung finden möchtest.~labelNew:Neue Mitglieder|Wähle aus, wie häufig du neu registrierte<br>Mitglieder (bis 500 Onlineminuten) finden möchtest.~foundIfStammi:Lange dabei|Wähle diesen Punkt aus, wenn dich nur<br>Mitgliedern finden sollen, die bei Chatland<br>schon länger (ab 5000 Onlineminuten)<br>dabei sind.~foundIfCrossMatch:Cross Match| Wählst du diesen Punkt, findet dich jemand<br>über die Suche nur dann, wenn auch<br>deine Suchkriterien auf sein Profil passen.~foundIfSearching:In der Suche|Mache hier ein Häkchen und du kannst nur<br>dann gefunden werden, wenn du dich<br>gerade hier, im Channel \"SUCHE\" aufhältst.~",
            tabsSpec = "12 searchTab:Suchergebnisse\nsearchFormTab:Anpassen\nfriendsTab:Freunde";
    private static final String searchTitle = "Suche nach Online-Mitgliedern";
    private static final String backgroundImage = "background_001.jpg";
    private static final Color[] gradientColors, gradientColors2;
    static {
        try {
            gradientColors = new Color[]{new Color(157, 154, 249), new Color(223, 222, 253)};
            gradientColors2 = new Color[]{new Color(180, 178, 250), new Color(230, 229, 254)};
        } catch (UiException3 ex) {
            throw new RuntimeException();
        }
    }
    private static final int[] columnWidths = {6, 19, 95, 295, 357, 361, 401, 419, 424};
    /**
     * The derived prefixes are "jumpToPage-F-" and "jumpToPage-S-". Both start with
     * jumpToPagePrefix, so a startsWith test must check the longer prefixes first or every jump
     * matches the plain one.
     */
    private static final String jumpToPagePrefix = "jumpToPage-",
            jumpToPageFPrefix = jumpToPagePrefix + "F-", JUMP_TO_PAGE_SEARCH_PREFIX = jumpToPagePrefix + "S-";
    private static final int refreshDelay = 3000;
    /**
     * -1 marks that nothing has been added yet.
     */
    private long lastAddTime = -1;
    /**
     * Slot 2 is null in both arrays, so any loop over them has to skip or null-check that index.
     */
    private Vector[] defaultValues = {new Vector(), new Vector(), null, new Vector()}, activeQueues = {new Vector(), new Vector(), null, new Vector()};
    private ContentPane searchPanel;
    public SearchFormHandler(final AppContext2 session, final String roomName, final boolean female, final boolean allowDetach, final boolean allowMaximize,
            final boolean connected) {
        this.female = female;
        this.allowDetach = allowDetach;
        this.allowMaximize = allowMaximize;
        try {
            // This sets the look and feel for the whole process on every construction. Any failure
            // is ignored and the current look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
        }
        // ToolTipManager is shared, so these delays apply to every tooltip in the application. The
        // tooltip appears after 50 ms and is dismissed after 100 * 200 = 20000 ms.
        ToolTipManager.sharedInstance().setInitialDelay(50);
        ToolTipManager.sharedInstance().setDismissDelay(100 * 200);
        this.session = session;
        this.roomName = roomName;
        this.componentValues = new Hashtable();
        this.componentNames = new Hashtable();
        this.friendList = new Vector();
        this.groupedResults = new Hashtable();
        this.delayTimer = new HiBox(session, null, null);
        // The window is built and its visibility set before the message2 component is looked up
        // and handed to the session as its input component.
        buildWindow();
        updateVisibility();
        session.setInputComponent(getComponent4(message2Key));
        this.linkHandler = new RequestThrottle(session);
        // Registering on a static change support keeps this instance reachable until it is removed
        // as a listener again.
        AppContext2.changeSupport.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
    }
}
