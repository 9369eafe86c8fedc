/*
 * Builds and runs a window for searching members and chatting. It holds a search form whose
 * settings are sent as a request node, result cards split into pages, a friends list, and a chat
 * panel with a grid of nick tabs. The forms are built from compact '~'-separated specs by
 * buildForm, addFormField and createComponent, and every named control is entered in
 * componentValues and componentNames, so the event handlers choose what to do by name. Server
 * nodes come in through acceptMessage, which fills friendList or listenerList and redraws a page
 * of 20. Chat lines come in through actionPerformed; they go into the entries history and drive
 * tab creation, filtering and highlighting. The constructor has to build the window before
 * anything looks up components by name, and disposeWindows ends the lifecycle by saving the search
 * options and unregistering.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener,
        KeyListener, ItemListener, ChatWindowHost, PropertyChangeListener {
    private static final String commandParamPrefix = ",command=", closeFrameCommand = "closeframe";
    private static final String hiSendPrefix = "/hi send:";
    private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
    private static final String EXECUTE_COMMAND_ACTION = "EXECUTE_COMMAND";
    private static final String NO_PIC_IMAGE = "nopic...my_10.mx_3.quadcut_56.shadow_4.border_3.gif";
    private static final Color HIGHLIGHT_COLOR;
    static {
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
    /**
     * batchSize is the friend page length used by refreshFriendPage; the search result pages write
     * the same 20 out as literals.
     */
    private static final int maxWidth = 1024, defaultHeight = 755, padding = 20, rowHeight = 31, DEFAULT_WIDTH = 300,
            buttonSize = 30, batchSize = 20;
    /**
     * Built with new String so it is a distinct object. History rows whose message slot is this
     * exact instance are notice rows, detected with == in isDuplicate and handleKeyAction. No
     * other empty string is the same reference.
     */
    private static final String emptyMarker = new String("");
    private static Font titleFont, boldFont;

    /**
     * Lightweight container that paints a gradient over its full bounds before its children when
     * colors are set, and paints like a plain container otherwise. It defaults to BorderLayout,
     * which the many add("Center", ...) calls rely on.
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
         * Returns this so that construction and coloring fit in one expression.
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
            // The gradient is drawn first so that super.paint puts the children on top of it.
            if (colors != null) {
                final Rectangle bounds = getBounds();
                TextLabel2.paintGradient(g, 0, 0, bounds.width, bounds.height, colors);
            }
            super.paint(g);
        }
    }

    /**
     * Created in the constructor and made the parent of the chat text container in
     * createComponent; toggleDetach schedules updates on it.
     */
    public final HiBox delayTimer;
    public AppContext2 session;
    /**
     * Chat history. Each element is String[]{nick, message, color}, capped at 300 by addToHistory.
     * Notice rows carry emptyMarker as the message and null as the color.
     */
    private Vector entries = new Vector();
    public JFrame mainFrame;
    public ComponentStrip listener;
    private JFrame detachedFrame;
    private GradientPanel attachedPanel, centerPanel, chatPanel;
    private Component chatBody;
    private Object chatBodyConstraints;
    private Component chatHeader;
    private Object bottomConstraints;
    private ShadowBorder borders;
    /**
     * Passed as keys to session.formatText and session.formatValue: listMonitor for the main
     * message field, chatMonitor for the message fields of whois dialogs.
     */
    private Object chatMonitor = new Object(), listMonitor = new Object();
    /**
     * Index into entries of the sender picked by the last Tab press, or -1 when there is none;
     * findLastValid walks backward from it.
     */
    private int historyIndex = -1;
    private Component currentPanel;
    private GradientPanel closePanel, friendPager;
    private Container chatContainer, bottomPanel, buttonPanel;
    private TextLabel2 filterPanel;
    /**
     * chatLines holds the labels drawn for friends and hitsVector those drawn for search results,
     * so notifyEach can forward events to each visible entry.
     */
    private Vector chatLines = new Vector(), hitsVector = new Vector();
    /**
     * Number of nick tabs in buttonPanel, capped at 31 by openPrivateChat.
     */
    private int itemCount;
    /**
     * Two-way registry filled by registerComponent: name to component and component to name.
     * Handlers map an event source to its name here, so renaming an entry in a form spec changes
     * which branch handles that control.
     */
    private Hashtable componentValues, componentNames;
    /**
     * Maps each tab cell from buildRows to one shared Vector that holds the cells followed by the
     * card container; showCardAt reads it.
     */
    private Hashtable groupedResults;
    /**
     * Search results by absolute result index. Slots not yet fetched are null and are filled by
     * addResults.
     */
    private Vector friendList;
    /**
     * loadedCount is the server's estimated result total. currentPage and friendCurrentPage are
     * the shown pages of search and friend results. pageIndex is the friend count that sizes the
     * friend pager.
     */
    private int loadedCount, currentPage, pageIndex, friendCurrentPage;
    /**
     * Friend results, replaced as a whole by setTags and sorted by nick in place.
     */
    private Vector listenerList = new Vector();
    /**
     * isDetached becomes true when the friends tab is clicked and false when the search tab is
     * clicked. isMaximized is set after friends were requested once, so later clicks on that tab
     * do not request them again.
     */
    private boolean isDetached, isMaximized;
    private GridBagConstraints constraints = new GridBagConstraints();
    /**
     * row and column are the layout cursor of buildForm and addFormField. columnCount is the width
     * of the tab grid: 4 normally, 8 while maximized or detached.
     */
    private int row = 0, column = 0, columnCount = 4;
    /**
     * isSearching tracks the maximized chat, detached tracks whether the chat sits in
     * detachedFrame, and isConnected is a one-time request for refreshResults to rebuild the chat.
     */
    private boolean isSearching, detached, isConnected;
    private final String roomName;
    private final boolean female, allowDetach, allowMaximize;
    /**
     * Time of the last search request sent by doSearchThrottled.
     */
    private long lastUpdateTime;
    /**
     * Decides in dispatchCommand whether a command that was not typed in the input box may be
     * sent.
     */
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
    private static final char SEPARATOR = '~';
    private static final String helpIconPath = "pics/search/icon_questionmark.b.my_2.gif";
    private static final String helpHtmlTag = "<span style=\"font-weight:normal\">[?]</span>", HINT_TEXT = "(Begriffe durch Komma getrennt)";
    /**
     * End columns for the form letters A, B, C and so on. A field tagged with a letter spans from
     * the current column up to that letter's value; for example 'C' ends at 93 in formLayoutA.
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
    /**
     * End columns of the chat form spec, indexed by letter in the same way.
     */
    private static final int[] columnWidths = {6, 19, 95, 295, 357, 361, 401, 419, 424};
    /**
     * Page links are registered under these prefixes plus a page number, e.g. "jumpToPage-S-4".
     * Both full prefixes have the same length, and handleJumpToPage relies on that to cut the
     * number off.
     */
    private static final String jumpToPagePrefix = "jumpToPage-",
            jumpToPageFPrefix = jumpToPagePrefix + "F-", JUMP_TO_PAGE_SEARCH_PREFIX = jumpToPagePrefix + "S-";
    private static final int refreshDelay = 3000;
    /**
     * Time of the last row added to entries, -1 before the first one; it is given to
     * RequestThrottle.isExpired.
     */
    private long lastAddTime = -1;
    /**
     * The two arrays are passed together to AppContext2.recordLimit and formatEntry; slot 2 is
     * null in both.
     */
    private Vector[] defaultValues = {new Vector(), new Vector(), null, new Vector()}, activeQueues = {new Vector(), new Vector(), null, new Vector()};
    /**
     * The order of steps is required. buildWindow creates and registers every component, so
     * initSearchControls, disableFocusTraversal and setInputComponent, which look components up by
     * name, must come after it. If the system look-and-feel cannot be set, the failure is ignored
     * and the default stays.
     */
    public SearchFormHandler(final AppContext2 session, final String roomName, final boolean female, final boolean allowDetach, final boolean allowMaximize,
            final boolean connected) {
        this.female = female;
        this.allowDetach = allowDetach;
        this.allowMaximize = allowMaximize;
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
        }
        // Tooltips appear after 50 ms and stay for 20 seconds (100 * 200 ms).
        ToolTipManager.sharedInstance().setInitialDelay(50);
        ToolTipManager.sharedInstance().setDismissDelay(100 * 200);
        this.session = session;
        this.roomName = roomName;
        this.componentValues = new Hashtable();
        this.componentNames = new Hashtable();
        this.friendList = new Vector();
        this.groupedResults = new Hashtable();
        this.delayTimer = new HiBox(session, null, null);
        buildWindow();
        initSearchControls();
        disableFocusTraversal();
        session.setInputComponent(getComponentByName(message2Key));
        this.linkHandler = new RequestThrottle(session);
        // Registered so that a global close request reaches propertyChange and disposes this
        // window; disposeWindows removes the listener again.
        AppContext2.changeSupport.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
    }
    private static final String EXECUTE_COMMAND_KEY = "EXECUTE_COMMAND";

    /**
     * Redraws one page of at most batchSize friends from listenerList into bottomPanel, sorted by
     * nick. For example, friendCurrentPage 1 with 25 friends draws offsets 20 to 24, which is 5
     * entries. A page with fewer than 4 entries is padded to 4 cells so the 4-column grid keeps
     * its width. The friend pager is then rebuilt, and the layout is validated only when
     * isDetached is set.
     */
    public void refreshFriendPage()
    {
	sortByNick();
	clearMatches();
	int ready = 0;
	for(int  i = 0; i < batchSize; ++i)
	{
	    int offset = friendCurrentPage * batchSize + i;
	    if(listenerList.size() > offset)
	    {
		ConfigNode result = (ConfigNode)listenerList.elementAt(offset);
		addSearchResult(result, bottomPanel, chatLines);
		ready++;
	    }
	}

	if (ready < 4) {
	    padContainer(bottomPanel, 4, 141);
	}

	refreshPager(true);
	if (isDetached)
	    AppletUtils.validateComponent(mainFrame);
    }

    /**
     * Bubble sort on the NICK strings, ignoring case, repeated until a full pass makes no swap.
     * Equal nicks are never swapped, so their order is kept. For example, [bob, Ann, carl] becomes
     * [Ann, bob, carl] after one pass with a swap and one pass without.
     */
    private final void sortByNick() {
	boolean switched = true; // set false when no switch happened
	while (switched) {
	    switched = false;
	    for (int i = 0; i < listenerList.size() - 1; i++)
	    { // compare obj if next is lower
		ConfigNode cur = (ConfigNode)listenerList.elementAt(i);
		ConfigNode next = (ConfigNode)listenerList.elementAt(i + 1);
		String curNick = cur.getString("NICK");
		// if cur > next -> switch
		if (curNick.compareToIgnoreCase(next.getString("NICK")) > 0) {
		    listenerList.set(i + 1, cur);
		    listenerList.set(i, next);
		    switched = true;
		}
	    }
	}
    }

    /**
     * Routes a server node by its flag to the matching update and returns true. It returns false
     * when none of these flags is present, so the caller can try elsewhere. Only the first
     * matching flag in this order is handled.
     */
    @Override
    public boolean acceptMessage(ConfigNode node)
    {
	if(node.hasFlag("SEARCH_RESULT"))
	{
	    try
	    {
	        // A fresh result set clears the old results. If it is also empty, the no-results panel
	        // is made visible and the form card is shown so the user can change the criteria.
	        // Errors in this block are swallowed, and the results are still added below.
	        if(node.getFlag("CLEAR_OLD_RESULTS"))
	        {
	            clearResults();
	            if(node.getList("RESULT").size() == 0)
	            {
	        	filterPanel.setVisible(true);
	        	showCardAt(getComponentByName(SEARCH_FORM_TAB));
	            }
	        }
	    } catch(Exception  ex) { }
	    addResults(node.getInt("RESULT_START_INDEX"),
		node.getList("RESULT"),
		node.getInt("ESTIMATED_RESULT_COUNT"));
        }
	else if (node.hasFlag("FRIEND_RESULT")) {
	    setTags(node.getList("RESULT"));
	}
	else if(node.hasFlag("SEARCH_RESULTS_CHANGED_ONLINESTATUS"))
	{
	    updateOnlineStatus(node.getList("MINI_RESULT"));
	}
	else if (node.hasFlag("FRIEND_RESULT_CHANGED_ONLINESTATUS"))
	{
		Vector goneOfflineNicks = node.getChild("GONE_OFFLINE_NICKS").getList("NICK");
		Vector cameOnlineResults = node.getChild("CAME_ONLINE_RESULTS").getList("RESULT");
		updateFriendList(goneOfflineNicks, cameOnlineResults);
	}
	else if(node.hasFlag("SHOW_TOP_SEARCH_TAGS"))
	{
	    showTopSearchTags(node.getList("SEARCH_TAG"));
	}
	else if(node.hasFlag("SHOW_MINIWHOIS"))
	{
	    // SEND_HI_OK is optional; when it is absent, the Hi button is not offered.
	    showWhois(
	        node.getString("NICK"),
	        node.getString("WHOIS_CONTENT"),
	        node.has("SEND_HI_OK") ? node.getFlag("SEND_HI_OK") : false);
	}
	else
	    return false;
	return true;
    }

    private final void showTopSearchTags(Vector tags)
    {
	try
	{
	    new TagDialog(this, tags);
	} catch(DecodeException  ex) { }
    }

	/**
	 * Adds the results that came online to the front of the list, removes
	 * the nicks that went offline and refreshes the results.
	 *
	 * @param removeOfflineNicks
	 * @param addOnlineResults
	 */
    private final void updateFriendList(Vector removeOfflineNicks, Vector addOnlineResults)
    {
	// Items are inserted at index 0 in reverse order, so [A, B] ends up as A, B at the front.
	// refreshFriendPage then sorts by nick again.
	for(int  i = addOnlineResults.size() - 1; i >= 0; --i)
	{
	    ConfigNode  result = (ConfigNode)addOnlineResults.elementAt(i);
	    String nick = result.getString("NICK");
	    // Removing the nick first keeps a friend who comes online again from appearing twice.
	    removeByNick(nick, listenerList);
	    listenerList.insertElementAt(result, 0);
	}

	// Offline removals run after the insertions, so a nick that is in both lists ends up removed.
	for(int j = 0; j < removeOfflineNicks.size(); ++j)
	{
	    String  nick = (String)removeOfflineNicks.elementAt(j);
	    removeByNick(nick, listenerList);
	}
	refreshFriendPage();
    }

    /**
     * Walks backward so that removing an element does not shift the elements still to be checked.
     * Every match, ignoring case, is removed, not just the first.
     */
    private final void removeByNick(String  nick, Vector resultList)
    {
	for(int  i = resultList.size() - 1; i >= 0; --i)
	{
	    ConfigNode existingResult = (ConfigNode)resultList.elementAt(i);
	    if(existingResult.getString("NICK").equalsIgnoreCase(nick))
	        resultList.removeElementAt(i);
	}
    }

    /**
     * Updates the online status of the results found in {@link #friendList}.
     */
    private final void updateOnlineStatus(Vector changedResult)
    {
	for(int  i = 0; i < changedResult.size(); ++i)
	{
	    ConfigNode result = (ConfigNode)changedResult.elementAt(i);
	    String nick = result.getString("NICK");
	    ConfigNode existingResult = findByNick(nick, friendList);
	    // Only results already in friendList are updated; nicks it does not hold are ignored.
	    if(existingResult != null)
	        existingResult.put("IS_ONLINE", result.getFlag("IS_ONLINE"));
	    // The page is redrawn once for each changed entry while isDetached is false.
	    if (!isDetached)
	        refreshPage();
	}
    }

    /**
     * Linear lookup that ignores case and returns the first match, or null.
     */
    private static ConfigNode findByNick(String  nick, Vector resultList)
    {
	for(int  i = 0; i < resultList.size(); ++i)
	{
	    ConfigNode defaultResult = (ConfigNode)resultList.elementAt(i);
	    if(defaultResult.getString("NICK").equalsIgnoreCase(nick)) return defaultResult;
	}
	return null;
    }

    @Override
    public String toString()
    {
	return roomName;
    }

    /**
     * Enables or disables the message field and every registered component. When disabled, the
     * message field shows local text 16 on the pink HIGHLIGHT_COLOR; when enabled, it is emptied
     * and turned white. Both frames are validated afterwards.
     */
    public void setControlsEnabled(boolean enable) {
    	setFieldState((JTextField)getComponentByName(message2Key), enable);

    	Enumeration e = componentNames.keys();
    	while (e.hasMoreElements()) {
    	    // componentNames also holds the Object[] pairs registered for picture slots. Casting
    	    // those to Component fails, and the catch skips them so the loop goes on.
    	    try {
    		((Component)e.nextElement()).setEnabled(enable);
    	    } catch(Exception ex) {
    	    }
    	}

    	AppletUtils.validateComponent(mainFrame);
    	if (detachedFrame != null)
    	    AppletUtils.validateComponent(detachedFrame);
    }

    private final void setFieldState(JTextField field, boolean enable) {
    	field.setText(enable ? "" : LocalText.getTextById(16));
    	field.setBackground(enable ? Color.white : HIGHLIGHT_COLOR);
    }

    /**
     * Only key presses in the main message field or in a whois message field are handled, and each
     * kind uses its own monitor.
     */
    @Override
    public void keyPressed(KeyEvent e) {

        Object comp = e.getSource();
        String command = (String) componentNames.get(comp);

        // Sources that are not registered fall back to the text between ",command=" and the next
        // comma in their toString.
        if (command == null) {
            String _command = comp.toString();
            int compBegin = _command.indexOf(",command=") + ",command=".length();
            int compEnd = _command.indexOf(',', compBegin + 1);
            if ((compBegin >= 0) && (compEnd > compBegin)) {
                command = _command.substring(compBegin, compEnd);
            }
        }

        Object monitor = null;

        if (message2Key.equals(command)) {
            monitor = listMonitor;
        } else if (command != null && command.startsWith(PRIVATE_MESSAGE_TO_KEY)) {
            monitor = chatMonitor;
        }

        if (monitor != null) {
            handleKeyAction(monitor, (JTextField) comp, false, e);
        }

    }

    /**
     * Completes only the text before the caret, using ChatFrame.completeWord, keeps the text after
     * the caret, and puts the caret at the end of the completed part.
     */
    private static void completeText(JTextField  field, String[] entries) {

	int caret = field.getCaretPosition();
	String fullText = field.getText();
	String text = fullText.substring(0, caret);
	String end = fullText.substring(caret);

	text = ChatFrame.completeWord(entries, text);
	field.setText(text + end);
	field.setCaretPosition(text.length());

    }

    /**
     * Up and Down (key codes 38 and 40) run session.formatText on the field, which is then
     * rewritten with the caret clamped to the new length. Shift+Tab or Escape (27) completes the
     * word before the caret from the tab nicks and the history senders. Plain Tab (9) steps
     * backward through earlier senders: it either highlights their tabs or writes a /p or /m
     * prefix and filters the chat to them. Other keys do nothing here.
     */
    private final void handleKeyAction(Object monitor, JTextField  textField, boolean fontFound, KeyEvent  event) {

        int keyCode = event.getKeyCode();
        boolean shifted = event.isShiftDown();

        boolean previousMatch = keyCode == 38;
        boolean nextMatch = keyCode == 40;
        boolean quickComplete = keyCode == 9;
	boolean escapePressed = keyCode == 27;

	if ((!previousMatch) && (!nextMatch)) {
	    if ((shifted && quickComplete) || escapePressed) {
		completeText(textField, collectNames());
	    } else if (quickComplete && entries.size() > 0) {
	        // findLastValid returns the same index when there is no other sender to step to, so
	        // that Tab press changes nothing.
	        int newIndex = findLastValid(historyIndex);
	        if (newIndex != historyIndex) {
		    historyIndex = newIndex;

		    String[] lastFieldsValues = null;
		    if (newIndex >=0) {
			lastFieldsValues = (String[]) entries.elementAt(newIndex);
		    }
                    JTextField messageField = (JTextField) getComponentByName(message2Key);

                    Object filterKey = (lastFieldsValues == null) ? null
                        : session.getFilterKey(lastFieldsValues[0], lastFieldsValues[1]);
		    // When every nick of the filter key already has a tab, those tabs are highlighted and
		    // the prefix is removed from the field, since typed text then goes to the selected
		    // tabs.
		    if (selectValues(filterKey)) {
			setPrefixedText("", messageField);
		    } else {
                        String nick = session.getNick(lastFieldsValues[0], lastFieldsValues[1]);

                        // Notice rows store emptyMarker in the message slot; for them the prefix
                        // is /m instead of /p. The check compares references.
                        boolean isGlobalMode = lastFieldsValues[1] == emptyMarker;

                        StringBuilder prefix = new StringBuilder().append(isGlobalMode ? "/m " : "/p ").append(nick);

                        setPrefixedText(prefix.append(":").toString(), messageField);

                        // The keys are nick hash codes, the same key sendToChat gives each line
                        // through setNickHash, so applyFilter can match lines to nicks.
                        Hashtable nicksToShow = new Hashtable<>();
                        // show only the messages of the chosen nicks
                        if (filterKey instanceof Vector) {
			    Vector activeTagsKeys = ((Vector)filterKey);

			    for (int i = 0; i < activeTagsKeys.size(); i++) {
				nicksToShow.put(new Integer(activeTagsKeys.elementAt(i).hashCode()), Boolean.TRUE);
			    }
                        } else {
			    nicksToShow.put(new Integer(filterKey.hashCode()), Boolean.TRUE);
			}

                        getChat().applyFilter(nicksToShow);
		    }
		}
	    }
	    return;
	}

     	int caretPosition = textField.getCaretPosition();
    	String text = session.formatText(
    	    monitor, fontFound, previousMatch,
    	    textField.getText());

	textField.setText(text);
	textField.setCaretPosition((caretPosition > text.length()) ?
	    text.length() : caretPosition);

    }

    /**
     * Replaces a leading "/...:" prefix with the given prefix and keeps the caret on the same character. For
     * example, "/p bob:hi" with the caret at 9 has the colon at 6, so the caret becomes 2. With
     * prefix "/m ann:" the result is "/m ann:hi" with the caret at 9.
     */
    private final void setPrefixedText(String prefix, JTextField textField) {
        String text = textField.getText().trim();

    	int caret = textField.getCaretPosition();
    	int prefixEnd = text.indexOf(':');

    	if (prefixEnd >= 0 && text.startsWith("/")) {
            caret = Math.max(caret - prefixEnd - 1, 0);
    	    text = text.substring(prefixEnd + 1);
    	}

    	text = prefix + text;
    	textField.setText(text);
	textField.setCaretPosition(Math.min(caret + prefix.length(), text.length()));
    }

    /**
     * Union of the nicks of all open tabs and all history senders. Duplicates collapse in the set,
     * and the order is unspecified.
     */
    private final String[] collectNames() {
        HashSet names = new HashSet();
        for (int i = 0; i < buttonPanel.getComponentCount(); i++) {
            ChatTab frame = getWindowAt(i);
            if (frame != null) {
                names.add(frame.getNick());
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.get(i);
            names.add(entry[0]);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * For a Vector of nicks, the first call clears the highlight of every tab that does not match,
     * and later calls only switch matches on. So exactly the listed nicks that have tabs end up
     * highlighted. Returns true only if every nick matched a tab; a single nick is handled the
     * same way.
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
     * With negative true, every tab is set to whether it matches, so all others lose their
     * highlight. With false, only matching tabs are switched on. A null match matches nothing.
     */
    private final boolean selectMatching(String match, boolean negative) {
        boolean anyMatched = false;
        for (int i = 0; i < buttonPanel.getComponentCount(); i++) {
            boolean matched;
            ChatTab frame = getWindowAt(i);
            if (frame != null) {
                matched = match != null && frame.getNick().equalsIgnoreCase(match);
                if (negative || matched) {
                    frame.setHighlighted(matched);
                }
                anyMatched |= matched;
            }

        }
        return anyMatched;
    }

    /**
     * Searches entries backward from end for a sender to step to. It skips own keys and, before
     * wrapping, keys already seen from end onward. After passing index 0 it wraps once to the last
     * entry and then skips only own keys. For keys [a, b, a, c, b] and end 2, the seen set is {a,
     * c, b}: indexes 1 and 0 are skipped and the wrap returns 4. It returns end itself if nothing
     * qualifies. With end -1 it scans from the last entry down and returns -1 if nothing
     * qualifies.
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
        for (position--; position != end; position--) {
            if (position < 0) {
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

    /**
     * A name counts as own when it equals the session's search title, ignoring case, or when the
     * session reports it as known.
     */
    private final boolean isOwnName(String name) {
        return name.equalsIgnoreCase(session.getSearchTitle()) || session.isKnownName(name);
    }

    /**
     * Cleans the age fields after every key release and passes every release on to
     * session.dispatchKey.
     */
    public void keyReleased(KeyEvent event) {
        String match = (String) componentNames.get(event.getSource());
        //age fields keep at most their last two digits
        if ("ageFrom".equals(match) || "ageTo".equals(match)) {
            JTextField field = (JTextField) event.getSource();
            String input = field.getText();
            // Non-digits are stripped before the cut, so "1a89" becomes "189" and then "89". The
            // field is rewritten only when the result differs from the input, which leaves normal
            // typing untouched.
            String digits = input.replaceAll("[^0-9]+", "");
            int length = digits.length();
            String adapted = digits;
            if (length > 2) {
                adapted = adapted.substring(length - 2, length);
            }
            if (!adapted.equals(input)) {
                event.consume();
                field.setText(adapted);
            }
        }
        session.dispatchKey(this, event.getKeyCode(), event.getModifiersEx());
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * Both frames in a fixed order; after disposeWindows, either may be null.
     */
    public Vector getChildren() {
        Vector vec = new Vector();
        vec.addElement(mainFrame);
        vec.addElement(detachedFrame);
        return vec;
    }

    /**
     * How many page links the pager shows around page itemId. The 1-based page number is compared
     * with limits, and the first limit it does not exceed picks the size. Page 0 (number 1) gives
     * 20, page 20 (number 21) gives 17, and any number above 106 gives 13.
     */
    private final int widthForIndex(int itemId) {
        int result;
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
            return AppContext2.formatEntry(activeQueues, defaultValues, type, value);
        } catch (DecodeException e) {
            return null;
        }
    }

    public boolean isVisible() {
        return false;
    }

    /**
     * Builds a fixed-size 500x470 dialog with the whois text, a message field and buttons, then
     * hands it to session.showFrame. The message field and the send button both carry
     * "privmessageto" plus the nick, so Enter and the button take the same path in
     * actionPerformed. The close button carries "closeframe". The Hi button is added only when
     * isFree is true and sends its /hi command through its own command flags.
     */
    public void showWhois(String name, final String message, final boolean isFree) {
        TextLabel2 messageLabel;
        JFrame frame;
        frame = new FadingFrame("MiniWhois: " + name);
        ComponentStrip wallpaper = new ComponentStrip(SearchFormHandler.this);
        final SearchFormHandler commandListener = SearchFormHandler.this;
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
                JTextField messageField = new JTextField();
                messageField.setFont(AppletUtils.getDefaultFont(false, false, 16));
                messageField.setActionCommand(PRIVATE_MESSAGE_TO_KEY + name);
                messageField.addActionListener(commandListener);
                addListeners(messageField);

                messageLabel = new TextLabel2(session, 10, 20, true, true, false);
                messageLabel.layoutContent();
                messageLabel.setText("\u00b016\u00b0Deine Nachricht an _\u00b0BB\u00b0" + AppContext2.buildLink(name, false, "w", "w"));
                messageLabel.setPadding(20, 25);
                messageLabel.setBackground(AppletUtils.parseHexColor("d0cffc"));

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

                bottom = layoutBorder(messageField, messageLabel, null, flowPanel, null);
            }
            Container inner = layoutBorder(top, header, null, bottom, null);
            inner.setBackground(TagDialog.BACKGROUND_COLOR);
            GradientPanel content = createPaddedPanel(inner, 10, 10, 0, 10);
            content.setColors(gradientColors);

            frame.setContentPane(wallpaper);
            frame.add(content);
        }
        session.showFrame(frame, true);
    }

  // Breadth-first search of the component's window for the first text field.
  public JTextField findTextField(Component component) {
        Frame window = findWindow(component);
        Vector vector = new Vector();
        vector.add(window);
        for (int i = 0; i < vector.size(); i++) {
            Component c = (Component) vector.get(i);
            if (c instanceof Container) {
                Container container = (Container) c;
                for (int j = 0; j < container.getComponentCount(); j++) {
                    c = container.getComponent(j);
                    vector.add(c);
                    // The check runs while children are queued, so a text field is returned as
                    // soon as its parent is scanned. In a whois dialog this finds its message
                    // field.
                    if (c instanceof JTextField) {
                        return (JTextField) c;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void onUserAction(ClientContext context, ConfigNode node) {

    }

     /**
      * Climbs from the component's parent to the topmost ancestor and casts it to Frame. The
      * component itself is never returned, so it must have a parent.
      */
     private final Frame findWindow(Component component) {
       Container container;
        for (container = component.getParent(); container.getParent() != null; container = container.getParent()) {
            ;
        }
        return (Frame) container;
    }

   @Override
   public void handleEvent(String name, ConfigNode node) {

    }
  /**
   * Only the sort choice reacts here, by redrawing the friend page, which sorts by nick. The
   * chosen sort mode is read by doSearchThrottled for the next search.
   */
  public void itemStateChanged(ItemEvent e) {
        Object name = componentNames.get(e.getSource());
        if ("sort".equals(name)) {
            refreshFriendPage();
        }
    }
    @Override
    public boolean isAllowed(String nick) {
        return false;
    }

    /**
     * Answers with the chat label's background color; getBackground below answers with its
     * secondary color.
     */
    @Override
    public Color getForeground() {
        try {
            return getChat().getBackground();
        } catch (DecodeException decodeexception) {
            return null;
        }
    }
    @Override
    public Color getBackground() {
        try {
            return getChat().getSecondaryColor();
        } catch (DecodeException decodeexception) {
            return null;
        }
    }


    public void propertyChange(PropertyChangeEvent e) {
        if ("CLOSE_ALL_WINDOWS".equals(e.getPropertyName())) {
            dispose();
        }
    }

    @Override
    public boolean accepts(ConfigNode node) {
        return false;
    }
    @Override
    public Frame getFrame() {
        return mainFrame;
    }

    public static Font getChatFont() {
        return boldFont;
    }


 /**
  * Static entry points that ChatTab uses to reach the owner's private methods. setOptionSafely and
  * applyQuietly turn a DecodeException into false or into nothing.
  */
 public static boolean setOptionSafely(SearchFormHandler handler,
                                  String match, boolean negative) {
        try {
            return handler.selectMatching(match, negative);
        } catch (DecodeException decodeexception) {
            return false;
        }
    }

    public static void applyQuietly(SearchFormHandler handler,
                                   String command) {
        try {
            handler.sendCommand(command);
        } catch (DecodeException decodeexception) {
            ;
        }
    }

    public static void refreshSafely(SearchFormHandler handler) {
        handler.refreshPreview();
    }

    /**
     * A nick tab inside buttonPanel. The label sits in the center of its own GradientPanel, and
     * that panel is what the grid holds and swaps. Hovering shows a close icon on the east side, a
     * release selects, toggles or whispers, and dragging moves the tab in the grid. The highlight
     * state feeds the owner's selection, pictures and chat filter.
     */
    private static class ChatTab extends JLabel
        implements MouseListener, MouseMotionListener {
      private String nick;
        private int lastWidth = 0;
        /**
         * Cap applied in getPreferredSize; it is 3 until withWidth changes it.
         */
        private int maxWidth =3;
        private GradientPanel panel;
        private SearchFormHandler owner;
        private JLabel indicator;
        private boolean dragged;
        private boolean highlighted;
        private ShadowBorder border;
        private String whisperCommand;
        private Object value;
        private static final Color HIGHLIGHT_BG = new Color(236, 236, 186);

        public ChatTab(String nick,SearchFormHandler owner) {
             this.owner = owner;
             setFont(getChatFont());
             this.nick =nick;
             // Sent by a release that is neither on the close icon nor made with the left button.
             whisperCommand = "/w " + nick;
             this.setText("...");
             // 2 is SwingConstants.LEFT.
             this.setHorizontalTextPosition(2);
             this.panel = new GradientPanel();
             this.panel.add("Center", this);
             this.panel.setBorder(border = (new ShadowBorder(7, 9, 7, 8)).setAlpha(0.2F));
             this.panel.addMouseListener(this);
             this.addMouseListener(this);
             this.addMouseMotionListener(this);
             this.panel.addMouseMotionListener(this);

        }

        public void setValue(Object obj)
        {
        try {
            value = obj;
            }
        catch(DecodeException _ex) { }
        }
        public Object getValue()
        {
            return this.value;
        }

        public Container getPanel() {
            return this.panel;
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        public Dimension getPreferredSize() {
            try {
                Dimension dimension = super.getPreferredSize();
                dimension.width = dimension.width < this.maxWidth ? dimension.width : this.maxWidth;
                return dimension;
            } catch (DecodeException decodeexception) {
                return null;
            }
        }
        /**
         * The nick is truncated again only when the width changes, to 5 pixels less than the new
         * width with a trailing "...", so repeated layouts at the same width skip measuring the
         * text.
         */
        public void reshape(int x, int y, int width, int height)
        {
            if(width != this.lastWidth)
            {
                this.lastWidth = width;
                this.setText(TextUtils.truncateText(this.nick, width - 5, this.getFont(), "..."));
            }
            super.reshape(x, y, width, height);
        }
        public String getNick()
        {
            return this.nick;
        }
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Hit test in screen coordinates, so an event from the label, the panel or the icon can be
         * tested against any of them. A hidden or missing component never contains the pointer.
         */
        private final boolean isOverComponent(Component component, MouseEvent e) {
            if (component != null && component.isShowing()) {
                Point point = component.getLocationOnScreen();
                Point pointer = AppContext2.getLocationOnScreen(e);
                pointer.translate(-point.x, -point.y);
                return component.contains(pointer);
            } else {
                return false;
            }
        }

        /**
         * While the panel holds only the label, the close icon is added once the pointer is over
         * the panel. While the icon is present, it shows the stronger image when the pointer is on
         * it and the lighter one over the rest of the panel, and it is removed once the pointer
         * leaves the panel.
         */
        private final void updateHover(MouseEvent e) {
            boolean overPanel = this.isOverComponent(this.panel, e);
            boolean overIndicator = this.isOverComponent(this.indicator, e);
            if (this.panel.getComponentCount() == 1)
            {
                if(overPanel)
                    this.addIndicator();

            } else
            if (overPanel) {
                this.owner.setLabelIcon(this.indicator, overIndicator ? "button_X_100.gif" : "button_X_50.gif");
            } else {
                this.removeIndicator();
            }
        }

        public void removeIndicator()
        {
            try
            {
                if(this.indicator != null)
                {
                    this.indicator = null;
                    // The icon is the panel's second child, added by addIndicator, which is why
                    // index 1 is removed.
                    this.panel.remove(1);
                    AppletUtils.validateComponent(this.panel);
                }
            }
            catch(DecodeException _ex) { }
        }

        public void addIndicator()
        {
                if(this.indicator == null)
                {
                    this.indicator = new JLabel();
                    this.indicator.addMouseListener(this);
                    this.panel.add("East", this.owner.setLabelIcon(this.indicator, "button_X_50.gif"));
                    AppletUtils.validateComponent(this.panel);
                }
        }

        public void mouseEntered(MouseEvent e) {
            try {
                this.updateHover(e);
            } catch (DecodeException decodeexception) {
                ;
            }
        }

        public void mouseExited(MouseEvent e) {
            try {
                this.updateHover(e);
            } catch (DecodeException decodeexception) {
                ;
            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
            // A release that ends a drag only clears the drag flag. Otherwise, a release over the
            // close icon removes the tab. A left-button release (0x10 is InputEvent.BUTTON1_MASK)
            // selects only this tab, or toggles it when Shift or Ctrl is held. Any other button
            // sends the whisper command for the nick.
            try {
                if (this.dragged) {
                    this.dragged = false;
                } else
                if (this.isOverComponent(this.indicator, e)) {
                    this.owner.removeTab(this.panel);
                } else
                if ((e.getModifiers() & 0x10) != 0) {
                    if (!e.isShiftDown()  && !e.isControlDown()) {
                        setOptionSafely(this.owner,
                                               this.getNick(), true);
                    } else {
                        this.toggleHighlight();
                    }
                } else {
                    applyQuietly(this.owner, this.whisperCommand);
                }

            } catch (DecodeException decodeexception) {
                ;
            }
        }

        public boolean isHighlighted() {
            return this.highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            if (this.isHighlighted() != highlighted) {
                this.toggleHighlight();
            }
        }

        /**
         * Switching off is always allowed, but switching on only while fewer than 5 tabs are
         * highlighted, so at most 5 are selected; with 4 highlighted, a fifth can still be added.
         * Each change refreshes the owner's pictures, summary and chat marks.
         */
        private final void toggleHighlight() {
            if (this.isHighlighted()  || this.owner.getCount() < 5) {
                this.highlighted = !this.highlighted;
                this.setBackground(this.highlighted ? HIGHLIGHT_BG : null);
                this.setOpaque(this.highlighted);
                this.border.setShadowColor(this.highlighted ? HIGHLIGHT_BG : null);
                this.panel.repaint();
                refreshSafely(this.owner);
            }
        }

        /**
         * Only a drag that leaves the tab's panel moves it, and the flag keeps the following
         * release from counting as a click.
         */
        public void mouseDragged(MouseEvent e) {
            if (!this.isOverComponent(this.panel, e)) {
                this.owner.dragWindow(this.panel, e);
                this.dragged = true;
            }
        }

        public static Color getHighlightColor()
        {
            return HIGHLIGHT_BG;
        }

        public void mouseMoved(MouseEvent e) {
        }

        public ChatTab withWidth(int maxWidth)
        {
            try
            {
                this.maxWidth = maxWidth;
                }
             catch(DecodeException _ex) { return null; }
            return this;
        }

        public static void flipHighlight(ChatTab tab)
        {
            tab.toggleHighlight();
        }
    }

	/**
	 * Creates both frames and the layout: the chat section in grid column 1 and the search tab in
	 * column 2 with weightx 10000, so almost all extra width goes to the search part. Each
	 * section's constraints are cloned and kept, so toggleMaximize and toggleDetach can put the
	 * section back into the same cell.
	 */
	public void buildWindow() {
		titleFont = AppletUtils.getDefaultFont(false, false, 12);
		boldFont = AppletUtils.getDefaultFont(true, false, 12);
		mainFrame = new JFrame("Channel: " + roomName + ",  Nickname: " + session.getNickname());
		mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		mainFrame.addWindowListener(this);
		mainFrame.setBackground(background);
		detachedFrame = new JFrame("Channel: " + roomName + "-Chat, Nickname: " + session.getNickname());
		// The detached chat frame only hides when closed; windowClosing then moves the chat back
		// into the main frame.
		detachedFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		detachedFrame.addWindowListener(this);
		attachedPanel = new GradientPanel().setColors(gradientColors);
		detachedFrame.add(attachedPanel);
		GradientPanel gradientPanel = new GradientPanel(new GridBagLayout()).setColors(gradientColors);
		// The chat part is built first: it creates the border that the search rows add their headers to.
		Container bottomPanel = buildPanel();
		Container upperPanel = buildSearchTab();
		TextButton chatButton = TextButton.createNamed("x");
		chatButton.setColorSets(TextButton.PINK_SHADES, TextButton.RED_SHADES, TextButton.PINK_SHADES);
		chatButton.addMouseListener(this);
		currentPanel = chatButton;
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.fill = GridBagConstraints.BOTH;
		gridConstraints.weightx = 1.0;
		gridConstraints.weighty = 1.0;
		gridConstraints.gridwidth = 1;
		gridConstraints.gridx = 1;
		gradientPanel.add(bottomPanel, gridConstraints);
		chatHeader = bottomPanel;
		bottomConstraints = gridConstraints.clone();
		++gridConstraints.gridx;
		gridConstraints.weightx = 10000;
		gradientPanel.add(upperPanel, gridConstraints);
		chatBody = upperPanel;
		chatBodyConstraints = gridConstraints.clone();
		chatPanel = gradientPanel;
		centerPanel = new GradientPanel();
		centerPanel.add(BorderLayout.CENTER, gradientPanel);
		// Tooltip definitions: entries "key:title|text" separated by '~'
		applyTooltips("labelTags:Tags|Trage deine Suchbegriffe (Interessen, Gruppen, Orte) mit Komma getrennt ein. Beispiel:<br>\"soul, handtaschen, schmuck\".~labelNear:Mitglieder in meiner N\u00e4he|W\u00e4hle aus, wie h\u00e4ufig du Leute aus deiner<br>n\u00e4heren Umgebung finden m\u00f6chtest.~labelNew:Neue Mitglieder|W\u00e4hle aus, wie h\u00e4ufig du neu registrierte<br>Mitglieder (bis 500 Onlineminuten) finden m\u00f6chtest.~foundIfStammi:Lange dabei|W\u00e4hle diesen Punkt aus, wenn dich nur<br>Mitgliedern finden sollen, die bei Plauderhaus<br>schon l\u00e4nger (ab 5000 Onlineminuten)<br>dabei sind.~foundIfCrossMatch:Cross Match| W\u00e4hlst du diesen Punkt, findet dich jemand<br>\u00fcber die Suche nur dann, wenn auch<br>deine Suchkriterien auf sein Profil passen.~foundIfSearching:In der Suche|Mache hier ein H\u00e4kchen und du kannst nur<br>dann gefunden werden, wenn du dich<br>gerade hier, im Channel \"SUCHE\" aufh\u00e4ltst.~");
		mainFrame.add(centerPanel);
		mainFrame.setMinimumSize(new Dimension(1024, 755));
		mainFrame.setSize(1024, 755);
		mainFrame.setVisible(true);
		// Order matters: the old content pane must be captured before it is replaced, then nested
		// inside the new ComponentStrip so the built layout stays visible.
		Container floatingContainer = mainFrame.getContentPane();
		listener = new ComponentStrip(this);
		mainFrame.setContentPane(listener);
		mainFrame.getContentPane().add(floatingContainer);
		detachedFrame.setMinimumSize(new Dimension(512, 755));
		detachedFrame.setSize(1024, 755);
		detachedFrame.setVisible(false);
	}

	/**
	 * Shows a hand cursor on the two clickable labels. It makes needPLZ visible only when
	 * allowMaximize is false, hides three search reasons when allowDetach is false, and starts
	 * with the no-results panel and the filter check box hidden. It needs the components
	 * registered by buildWindow.
	 */
	private final void initSearchControls() {
		Component component = getComponentByName("topTags");
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		component = getComponentByName("needPLZ");
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		component.setVisible(!allowMaximize);
		if (!allowDetach) {
			getComponentByName("forMarry").setVisible(false);
			getComponentByName("forMeet").setVisible(false);
			getComponentByName("forCS").setVisible(false);
		}
		filterPanel.setVisible(false);
		getComponentByName("filterMode").setVisible(false);
	}

	/**
	 * Each '~' entry has the form key:title|text, and every "SUCHE" is first replaced with the
	 * room name. For "labelNew:Neue Mitglieder|..." the component named labelNew gets an HTML
	 * tooltip with the title in bold above a rule and the text below it. The key must name a
	 * registered JComponent.
	 */
	private final void applyTooltips(final String tooltips) {
		final StringTokenizer tokens = new StringTokenizer(
				tooltips.replaceAll("SUCHE", roomName), SEPARATOR + "");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			int colon = token.indexOf(':');
			final int bar = token.indexOf('|', colon);
			final String key = token.substring(0, colon);
			final JComponent component = (JComponent) getComponentByName(key);
			final StringBuilder html = new StringBuilder();
			html.append("<html><font face='Arial' style='font-size:9px'><b>");
			html.append(token.substring(colon + 1, bar));
			html.append("</b></font><hr><font face='Arial' style='font-size:9px'>");
			html.append(token.substring(bar + 1));
			html.append("</font></font></html>");
			component.setToolTipText(html.toString());
		}
	}

	/**
	 * Lookup in the name registry; an unknown name gives null.
	 */
	private final Component getComponentByName(final String key) {
		try {
			return (Component) componentValues.get(key);
		} catch (GuardException e) {
			return null;
		}
	}

	/**
	 * Tab has to reach keyPressed instead of moving focus, since handleKeyAction uses it to step
	 * through senders.
	 */
	private final void disableFocusTraversal() {
		((JTextField) getComponentByName("message2")).setFocusTraversalKeysEnabled(false);
	}

	/**
	 * Stores a chat line and shows it, unless isDuplicate refuses it as a repeat within the
	 * throttle period. When the color value carries a notice, the extracted notice is stored as an
	 * extra row with emptyMarker and a null color, which sendToChat never draws. A tab for the
	 * sender may be opened in either case.
	 */
	private final void recordMessage(final String name,
			final String message, final String color) {
		final String[] valArray = { name, message, color };
		if (addToHistory(valArray)) {
			String entry = TextLabel2.extractNotice(color, ImageLoader.NOTICE_MARKER);
			if (entry != null) {
				final String[] notyVal = { entry, emptyMarker, null };
				addToHistory(notyVal);
			}

			sendToChat(valArray);
		}

		tryOpenPrivateChat(name, message);
	}

	/**
	 * Rows with a null color are never drawn. In filter mode with tabs selected, a line from a
	 * sender who is not selected is drawn only if its text contains a selected nick: with ann
	 * selected, "hi ann" from bob shows and "hi" does not. Without filter mode or without a
	 * selection, every row is drawn.
	 */
	private final boolean shouldShow(final String[] row) {
		if (row[2] == null) {
			return false;
		}
		if (!isFilterMode()) {
			return true;
		}

		final String nick = row[0];
		final Vector names = collectSelected();
		if (names.size() != 0 && !names.contains(nick)) {
			final String message = row[1];
			for (int i = 0; i < names.size(); i++) {
				if (message.indexOf((String) names.elementAt(i)) >= 0) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	@Override
	public String getLabel() {
		return roomName;
	}

	private final boolean isFilterMode() {
		try {
			return ((JCheckBox) getComponentByName("filterMode")).isSelected();
		} catch (GuardException e) {
			return false;
		}
	}

	/**
	 * A missing openPP box counts as not selected.
	 */
	private final boolean isPrivateOpen() {
		final JCheckBox checkBox = (JCheckBox) getComponentByName("openPP");
		return checkBox != null && checkBox.isSelected();
	}

	/**
	 * The sender's hash is set on the chat before the line is appended; markSelected and
	 * applyFilter use the same hash key for nicks. Lines from the own nick are formatted as own
	 * messages.
	 */
	private final void sendToChat(final String[] row) {
		if (shouldShow(row)) {
			final boolean ownMsg = row[0]
					.equalsIgnoreCase(session.getOwnNick());
			TextLabel2 chat = getChat();
			final int hash;
			chat.setNickHash((hash = row[0].hashCode()));
			chat = getChat();
			chat.appendMessage(session.formatMessage(row[0],
					row[1], row[2], false, "\u00b0RR\u00b0", null, true, ownMsg));
		}
	}

	/**
	 * Appends the row when isDuplicate allows it and keeps at most 300 rows. Each dropped head row
	 * shifts historyIndex down by one, stopping at -1. A row from a sender that is not own resets
	 * historyIndex, so the next Tab starts from the newest entry.
	 */
	private final boolean addToHistory(final String[] value) {
		if (isDuplicate(value)) {
			entries.addElement(value);
			lastAddTime = System.currentTimeMillis();
			while (entries.size() > 300) {
				entries.remove(0);
				--historyIndex;
				if (historyIndex < 0) {
					historyIndex = -1;
				}
			}

			if (!isOwnName(value[0])) {
				historyIndex = -1;
			}

			return true;
		}
		return false;
	}

	/**
	 * Returns true when the row may be stored, i.e. it differs from the last
	 * stored non-marker row or the throttle period has passed.
	 */
	private final boolean isDuplicate(final String[] value) {
		try {
			if (RequestThrottle.isExpired(lastAddTime)) {
				return true;
			}

			// Notice rows are skipped, so the new row is compared with the newest real message; a
			// row equal to it in nick, message and color is refused.
			for (int i = entries.size() - 1; i >= 0; i--) {
				final String[] row;
				if ((row = (String[]) entries
						.get(i))[1] != emptyMarker) {
					return differs(value, row);
				}
			}

			return true;
		} catch (GuardException e) {
			return false;
		}
	}

	/**
	 * Compares slot by slot with equals; one difference is enough.
	 */
	private final boolean differs(final String[] value, final String[] row) {
		for (int i = 0; i < value.length; i++) {
			if (!value[i].equals(row[i])) {
				return true;
			}
		}
		return false;
	}

	private final int[] countMatches(final String name,
			final String ownNick) {
		// counts[0] is the number of rows from name, and counts[1] is the number of rows from
		// ownNick that mention name. A row from name counts only in counts[0].
		final int counts[] = new int[2];
		for (int i = 0; i < entries.size(); i++) {
			if (((String[]) entries.elementAt(i))[0]
					.equalsIgnoreCase(name)) {
				counts[0]++;
			} else if (((String[]) entries.elementAt(i))[0]
					.equalsIgnoreCase(ownNick)
					&& ((String[]) entries.elementAt(i))[1].indexOf(name) >= 0) {
				counts[1]++;
			}
		}

		return counts;
	}

	/**
	 * True when name has no row of its own or the own nick never mentioned it; setHoverState shows
	 * the close icon on such tabs.
	 */
	private final boolean isNewEntry(final String name) {
		final int counts[] = countMatches(name,
				session.getOwnNick());
		return counts[0] == 0 || counts[1] == 0;
	}

	private final TextLabel2 getChat() {
		try {
			return (TextLabel2) getComponentByName("chat");
		} catch (GuardException e) {
			return null;
		}
	}

	/**
	 * Builds the chat section from the chat spec, which registers the chat label and the tab grid,
	 * and wraps it in a gradient panel, a shadow border and an outer empty border. The shadow
	 * border is kept in borders because buildRows attaches its header strip to it.
	 */
	private final Container buildPanel() {
		Container container;
		final GradientPanel shadowPanel;
		final GradientPanel outerPanel;
		container = buildForm(
				"G-:H  Chat~H attachChat:I button_chat_detach2.gif~\n~A :+ ~H+chat:T ~\n~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~\n~A :+z~H-:*T~\n~A :+z~D msgDescr:L ~E pic1:P ~F :+ ~H pic2:P ~\n~H :+f~\n~A :+ ~C filterMode:C Filtermodus~D-:h ~E help:b Hilfe~F :+ ~H admincall:b Meldung~\n~H :+f~\n~A :+ ~H-message2:F6~\n~H :+f~\n",
				columnWidths, true);

		final GradientPanel innerPanel = new GradientPanel()
                .setColors(gradientColors2);
		innerPanel.add("Center", container);

		shadowPanel = new GradientPanel();
		shadowPanel.add("Center", innerPanel);
		shadowPanel.setBorder(borders = new ShadowBorder(5, 4, 8, 5));
		outerPanel = new GradientPanel();

		outerPanel.add("Center", shadowPanel);
		outerPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 6));

		return outerPanel;
	}

	private final AnimatedImage loadSearchPic(final String picname) {
		return session.loadImage("pics/search/" + picname);
	}
	private static final int DEFAULT_FIELD_WIDTH = 20;
	private static int[] batchSizes;

	/**
	 * Rebuilds a pager. Old page links under the prefix are unregistered first, and a window of
	 * page numbers around the current page is shown, with "..." where pages are cut off. For
	 * maxPage 30 and page 25 the window size is 17, so it starts at index 17 and would end at 34;
	 * it is shifted to 13..30, showing numbers 14 to 30. The current page is gray and not
	 * registered, so clicking it does nothing.
	 */
	private final void populatePager(Container container, String listenerKey, int maxPage, int currentPageNumber)
	{
		try
		{
			removeSearchTabs(listenerKey);
			TextButton previousPageButton = TextButton.createNamed(" \u25c4 ");
			TextButton nextPageButton = TextButton.createNamed(" \u25ba ");
			// Pfeile nur verknüpfen, wenn es eine vorige bzw. nächste Seite gibt
			if (currentPageNumber > 0)
				registerPageComponent(listenerKey, currentPageNumber - 1, previousPageButton);
			if (currentPageNumber < maxPage - 1)
				registerPageComponent(listenerKey, currentPageNumber + 1, nextPageButton);
			addListeners(previousPageButton);
			addListeners(nextPageButton);
			// Ausschnitt der angezeigten Seitennummern um die aktuelle Seite herum
			int startPage;
			int endPage;
			if (maxPage < widthForIndex(currentPageNumber))
			{
				startPage = 0;
				endPage = maxPage;
			}
			else
			{
				startPage = currentPageNumber - widthForIndex(currentPageNumber) / 2;
				if (startPage < 0)
					startPage = 0;
				endPage = startPage + widthForIndex(currentPageNumber);
				if (endPage > maxPage)
				{
					startPage -= endPage - maxPage;
					endPage = maxPage;
				}
			}
			// With maxPage 0, as on the first call with totals of -1, the container is just
			// emptied.
			container.removeAll();
			if (endPage > startPage)
			{
				Container pagingPanel = new Container();
				pagingPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 3));
				if (startPage > 0)
					pagingPanel.add(new JLabel("..."));
				for (int j = startPage; j < endPage; j++)
				{
					// Page numbers below 10 get a leading space.
					JLabel pageNumberLabel = new JLabel((j + 1 < 10 ? " " : "") + String.valueOf(j + 1));
					pageNumberLabel.setFont(boldFont);
					pageNumberLabel.setForeground(j == currentPageNumber ? Color.gray : Color.blue);
					pageNumberLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					addListeners(pageNumberLabel);
					if (j != currentPageNumber)
						registerPageComponent(listenerKey, j, pageNumberLabel);
					pagingPanel.add(pageNumberLabel);
				}
				if (endPage < maxPage)
					pagingPanel.add(new JLabel("..."));
				container.setLayout(new BorderLayout());
				container.add("Center", createPaddedPanel(layoutBorder(pagingPanel, null, previousPageButton, null, nextPageButton), 0, 4, 0, 4));
			}
		}
		catch (DecodeException e)
		{
		}
	}

	/**
	 * Removes every registration whose name starts with the prefix from both maps, so links from
	 * an earlier pager no longer resolve to pages.
	 */
	private final void removeSearchTabs(String editListenerKey)
	{
		try
		{
			for (Enumeration getKey = componentNames.keys(); getKey.hasMoreElements(); )
			{
				Object key = getKey.nextElement();
				String namesValue = componentNames.get(key).toString();
				if (componentNames.get(key).toString().startsWith(editListenerKey))
				{
					componentValues.remove(namesValue);
					componentNames.remove(key);
				}
			}
		}
		catch (DecodeException e)
		{
		}
	}

	/**
	 * The name is the prefix plus the page index, e.g. "jumpToPage-F-2", which handleClick routes
	 * to handleJumpToPage.
	 */
	private final void registerPageComponent(String namesValue, int i, Component component)
	{
		registerComponent(new StringBuilder().append(namesValue).append(i).toString(), component);
	}

	/**
	 * Returns the card panel under the tab row. Card "1" shows search results with the sort bar
	 * and search pager, "2" shows the given form container, and "3" shows friends with the friend
	 * pager. The card order must match the tab order in buildRows, since showCardAt picks the card
	 * by the position of the clicked tab.
	 */
	private final Container buildLayout(Container container)
	{
		closePanel = new GradientPanel();
		friendPager = new GradientPanel();
		// Both pagers start empty, because totals of -1 give zero pages.
		updatePager(closePanel, "jumpToPage-S-", -1, -1);
		updatePager(friendPager, "jumpToPage-F-", -1, -1);
		// Buttons und Sortierleiste
		Container sortBar = buildSortBar();
		chatContainer = new Container();
		chatContainer.setLayout(new GridLayout(0, 4, 0, 0));
		padRows();
		bottomPanel = new Container();
		bottomPanel.setLayout(new GridLayout(0, 4, 0, 0));
		Container searchParamPanel = new Container();
		CardLayout searchPanelCardLayout = new CardLayout();
		searchParamPanel.setLayout(searchPanelCardLayout);
		Component topParamPanel = layoutBorder(createHeaderPanel(chatContainer), sortBar, null, closePanel, null);
		Component bottomParamPanel = layoutBorder(createHeaderPanel(bottomPanel), null, null, friendPager, null);
		searchParamPanel.add("1", topParamPanel);
		searchParamPanel.add("2", createHeaderPanel(container));
		searchParamPanel.add("3", bottomParamPanel);
		return searchParamPanel;
	}

	/**
	 * The order of the Choice's items is the sort mode index that doSearchThrottled sends.
	 */
	private final Container buildSortBar()
	{
		try
		{
			Choice newSortChoice = new Choice();
			newSortChoice.addItemListener(this);
			newSortChoice.addItem("Übereinstimmung");
			newSortChoice.addItem("Entfernung");
			newSortChoice.addItem("Alter");
			newSortChoice.addItem("Singles");
			registerComponent("sort", newSortChoice);
			TabButton newRefreshText = new TabButton("Sortieren: ");
			TextButton refreshSearchParameterButton = TextButton.createNamed("Aktualisieren");
			TextButton editSearchParametersButton = TextButton.createNamed("Anpassen");
			registerComponent("doSearch", refreshSearchParameterButton);
			registerComponent("editSearch", editSearchParametersButton);
			addListeners(refreshSearchParameterButton);
			addListeners(editSearchParametersButton);
			Component sortBorder = layoutBorder(null, null, newSortChoice, null, refreshSearchParameterButton);
			return createPaddedPanel(layoutBorder(createPaddedPanel(sortBorder, 0, 0, 0, 8), null, newRefreshText, null, editSearchParametersButton), 8, 5, 3, 5);
		}
		catch (DecodeException e)
		{
			return null;
		}
	}

	private final Component createHintPanel()
	{
		Container hintPanel = new Container();
		hintPanel.setLayout(new BorderLayout());
		JLabel hintLabel = new JLabel("<html><b> &nbsp; Bitte Suchparameter ausf\u00fcllen und auf den \"Suchen\"-Button dr\u00fccken.");
		hintPanel.add("Center", hintLabel);
		return hintPanel;
	}


	private static final char FIELD_SEPARATOR = '~';


	// The spec's first character selects the kind of component, the second is an option
	// and the rest is its text.
	private final Component createComponent(String name, String graphicData, int buttonHeight)
	{
		// The registry entry for name points to the component that receives clicks
		// (mouseForwarder), which can differ from the returned wrapper. For picture slots and the
		// chat it is the inner TextLabel2, which getChat and showPictureSwitch cast to. Components
		// that do not set a font of their own get titleFont.
		Component component = null, mouseForwarder = null;
		boolean needsDefaultFont = true;
		char ch = graphicData.charAt(0);
		char option = graphicData.charAt(1);
		switch (ch)
		{
			case '*':
				component = buildLayoutPanel();
				needsDefaultFont = false;
				break;
			case '+':
				// Spacer: option ' ' gives 1, and a letter gives its offset from 'a', so 'e' gives
				// 4 and 'k' gives 10.
				component = TabButton.create(buttonHeight, option == ' ' ? 1 : option - 97);
				break;
			case '-':
				component = TabButton.createSeparator(buttonHeight, 1, bluePurpleColor);
				break;
			case 'b':
			case 'B':
				TextButton button = TextButton.createNamed(graphicData.substring(2));
				button.setFont(boldFont);
				component = ch == 'B' ? layoutBorder(button, null, null, null, null) : button;
				needsDefaultFont = false;
				button.addActionListener(this);
				if (ch == 'B') {
					// the framed button is what is clicked: registered under the name, its release runs the
					// form's action (handleClick), as the sort bar's buttons do
					mouseForwarder = button;
					button.addMouseListener(this);
				}
				break;
			case 'H':
			case 'h':
				String caption = graphicData.substring(2);
				TabButton actualComponent = new TabButton(caption);
				actualComponent.setFont(AppletUtils.getDefaultFont(true, false, 18));
				if (ch == 'H')
				{
					actualComponent.setBackground(highlightColor);
					actualComponent.setFill(2 * buttonHeight / 3, buttonHeight / 4);
				}
				component = actualComponent;
				needsDefaultFont = false;
				break;
			case 'I':
				JLabel label = new JLabel();
				setLabelIcon(label, graphicData.substring(2));
				if (option == 'H')
				{
					label.setBackground(highlightColor);
					label.setOpaque(true);
				}
				component = label;
				needsDefaultFont = false;
				break;
			case 'L':
			case 'l':
				caption = graphicData.substring(2);
				JLabel attachment = new JLabel(caption);
				// 4, 0 and 2 are the Swing RIGHT, CENTER and LEFT constants, chosen by option 'r',
				// 'c' or any other character.
				attachment.setHorizontalAlignment(option == 'r' ? 4 : option == 'c' ? 0 : 2);
				attachment.setFont(ch == 'L' ? boldFont : titleFont);
				component = attachment;
				needsDefaultFont = false;
				break;
			case 'F':
				// A digit option sets the font size to 10 plus the digit; for example "F6" on the
				// message field gives 16.
				component = new JTextField(graphicData.substring(2), 2);
				if (option >= '0' && option <= '9')
				{
					component.setFont(AppletUtils.getDefaultFont(false, false, 10 + (option - 48)));
					needsDefaultFont = false;
				}
				break;
			case 'C':
				caption = graphicData.substring(2);
				// Option 'x' starts the box checked, as for forTalk.
				JCheckBox checkBox = new JCheckBox(caption, option == 'x');
				checkBox.setContentAreaFilled(false);
				checkBox.setMargin(new Insets(0, 0, 0, 0));
				component = checkBox;
				break;
			case 'O':
				caption = graphicData.substring(2);
				JComboBox combo = new JComboBox();
				combo.setBorder(null);
				combo.setOpaque(false);
				StringTokenizer tokens = new StringTokenizer(caption, "|");
				while (tokens.hasMoreTokens())
					combo.addItem(tokens.nextToken());
				component = combo;
				break;
			// Picture slot: a card panel that shows either an empty cell ("off") or the picture
			// ("on"). The layout and the panel are registered as an Object[] under "switch-" plus
			// the name, for showPictureSwitch.
			case 'P':
				TextLabel2 tabLabel = new TextLabel2(session, 10, 10, false, false, false);
				tabLabel.attachHost(mainFrame, this);
				tabLabel.setBackgroundColor(gradientColors2[1]);
				tabLabel.setDimensions(56, 56);
				GradientPanel labelPanel = new GradientPanel();
				labelPanel.add(BorderLayout.CENTER, tabLabel);
				labelPanel.setBorder(BorderFactory.createLineBorder(bluePurpleColor, 1));
				CardLayout cardLayout = new CardLayout();
				GradientPanel cardPanel = new GradientPanel(cardLayout);
				cardPanel.add("off", TabButton.create(1, 1));
				cardPanel.add("on", labelPanel);
				registerComponent(new StringBuilder().append("switch-").append(name).toString(), new Object[] { cardLayout, cardPanel });
				needsDefaultFont = false;
				component = cardPanel;
				mouseForwarder = tabLabel;
				break;
			// Chat display. Its registered name maps to the TextLabel2 itself, so getChat returns
			// it. The link color is parsed from the bracketed triple with the brackets cut off.
			case 'T':
				TextLabel2 textLabel = new TextLabel2(session, 500, 10000, false, false, true);
				textLabel.attachHost(mainFrame, this);
				textLabel.setBackgroundColor(highlightColor);
				textLabel.setBackgroundImage(loadSearchPic("background_001.jpg"), 0);
				textLabel.setDimensions(100, 40);
				textLabel.setLineSpacing(12);
				textLabel.lineSpacing = 12;
				textLabel.setLinkColorText("[192,20,58]");
				textLabel.setLinkColor(AppletUtils.parseColor("[192,20,58]".substring(1, "[192,20,58]".length() - 1)));
				GradientPanel textPanel = new GradientPanel();
				textPanel.add(BorderLayout.CENTER, textLabel);
				textPanel.setBorder(BorderFactory.createLineBorder(bluePurpleColor, 1));
				needsDefaultFont = false;
				ComponentStrip textContainer = new ComponentStrip(this);
				textLabel.setOwnerPanel(textContainer);
				delayTimer.setParent(textContainer);
				textContainer.add(textPanel);
				component = textContainer;
				mouseForwarder = textLabel;
				break;

			default:
				break;
		}
		if (mouseForwarder == null)
			mouseForwarder = component;
		if (name != null)
			registerComponent(name, mouseForwarder);
		if (needsDefaultFont)
			component.setFont(titleFont);
		addListeners(component);
		return component;
	}


	/**
	 * Both maps must stay in step; removeSearchTabs deletes from both.
	 */
	private final void registerComponent(String name, Object component)
	{
		this.componentValues.put(name, component);
		this.componentNames.put(component, name);
	}


	/**
	 * Leaves the icon unchanged when the image cannot be loaded, and returns the label for
	 * chaining.
	 */
	public JLabel setLabelIcon(JLabel label, String icon)
	{
		AnimatedImage image = loadSearchPic(icon);
		if (image != null) {
			label.setIcon(new ImageIcon(image.getDisplayImage()));
		}
		return label;
	}


	/**
	 * Every component reports mouse, motion and focus events to this handler, so handleClick,
	 * focus handling and hover work by registry name. Text fields also get action and key
	 * listeners plus a cut/copy/paste popup; check boxes get action events.
	 */
	private final void addListeners(Component component)
	{
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		component.addFocusListener(this);
		if ((component instanceof JTextField))
		{
			JTextField textField = (JTextField)component;
			textField.addActionListener(this);
			textField.addKeyListener(this);
			JPopupMenu popupMenu = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem(new DefaultEditorKit.CutAction());
			menuItem.setText("Cut");
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
			menuItem.setText("Copy");
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
			menuItem.setText("Paste");
			popupMenu.add(menuItem);
			textField.setComponentPopupMenu(popupMenu);
		} else if ((component instanceof JCheckBox)) {
			((JCheckBox)component).addActionListener(this);
		}
	}


	@Override
	public void mouseDragged(MouseEvent event) {
	}


	@Override
	public void mouseMoved(MouseEvent event) {
	}


	@Override
	public void mouseClicked(MouseEvent event) {
	}
    
  
  
  private final String readField (Object key) {
  	try {
  		return ((JTextField)key).getText().trim();
  	} catch (UiException3 ex) {
  		return null;
  	}
  }
    
  private final void updateField (Object key, JTextField field) {
  	try {
  		field.setText(session.formatValue(key,true,false,field.getText()));
  	} catch (UiException3 ex) {}
  }
    
  /**
   * Both full page prefixes are 13 characters long, so the number after either one is parsed;
   * "jumpToPage-S-3" gives page 3. When isDetached is false, the entries of the page below
   * loadedCount must already be in friendList; for page 2 with loadedCount 45 that means indexes
   * 40 to 44. If one is missing, the server is asked for the range and the page is drawn when
   * addResults arrives. When isDetached is set, paging is local.
   */
  private final void handleJumpToPage(String command) {
  	int targetPage = Integer.parseInt(command.substring("jumpToPage-F-".length()));
       
  	if (!isDetached) {
  		currentPage = targetPage;
  		int firstIndex = targetPage*20;
  		int lastIndex = (targetPage+1)*20;
            
  		boolean haveAll = true;
  		for (int i = firstIndex;i<lastIndex; i++) {
  			if (i>=loadedCount)
  				continue;
  			if (i < friendList.size()) {
  				if (friendList.elementAt(i)==null) { //don't have this one
  					haveAll = false;					
  					break;
  				}
  			} else {
  				haveAll = false;
  				break;
  			}
  		}
        
  		if (!haveAll) {
  			// ask the server for the missing results of this page
  			ConfigNode request = session.messageFactory.createMessage("SEARCH_UPDATE_REQUEST");
  			request.putShort("RESULT_COUNT_START_OFFSET",(short)(firstIndex));
  			request.putShort("RESULT_COUNT_MINIMUM_NEEDED",(short)(lastIndex));
  			session.send(request);
  			return;
  		}
  		refreshPage();
  	} else { //purely local
  		friendCurrentPage = targetPage;
  		refreshFriendPage();
  	}
  }
    
  /**
   * Empty messages are dropped; otherwise the text goes out as /p nick:message through the
   * throttled path.
   */
  private final void sendPrivateCommand(String nick, String message) {
  	if (message.length()>0)
  		sendCommand(new StringBuilder().append("/p ").append(nick).append(":").append(message).toString());
  }
  
  private final void sendCommand (String command) {
  	try {
  		dispatchCommand(command,false);
  	} catch (UiException3 ex) {
  		return;
  	}
  }
  
    
  /**
   * Commands typed in the input box skip the linkHandler check; other commands go out only when it
   * allows them. Text that the session does not handle as input is sent to the room as chat.
   */
  private final void dispatchCommand(String commandText, boolean inputBox) {
  	if (inputBox || linkHandler.allow(commandText,inputBox,true)) 
  		if (!session.processInput(this, mainFrame, getChat(), commandText, false))
  			session.sendChat(roomName, commandText);
  }
  
  /**
   * Switches between hiding the search section, with an 8-column tab grid, and restoring it in the
   * cell kept in chatBodyConstraints, with 4 columns. The toggle icon is swapped to match.
   */
  private final synchronized void toggleMaximize() {
  	JLabel toggle = (JLabel)getComponentByName("maxChat");
  	isSearching = !isSearching;
    if (isSearching) {
    	chatPanel.remove(chatBody);
    	setColumnCount(8);
    } else {
    	chatPanel.add(chatBody,chatBodyConstraints);
    	setColumnCount(4);
    }
    setLabelIcon(toggle, isSearching ? "button_chat_minimize.gif" : "button_chat_maximize.gif");
  	AppletUtils.validateComponent(mainFrame);
  }
  
  /**
   * Moves the chat section between the main frame and detachedFrame, using the saved constraints
   * in both places. The detached panel is given a GridBagLayout first because those constraints
   * are GridBagConstraints. The detached frame opens 23 pixels down and to the right of the main
   * frame, and the grid uses 8 columns while detached.
   */
  private final synchronized void toggleDetach() {
  	JLabel detachLabel = (JLabel)getComponentByName("attachChat");
  	detached = !detached;
  	if (detached) {
  		chatPanel.remove(chatHeader);
  		attachedPanel.setLayout(new GridBagLayout());
  		attachedPanel.add(chatHeader, bottomConstraints);     	
  		setColumnCount(8);
      
  		detachedFrame.move(mainFrame.getX()+23, mainFrame.getY()+23);
  		detachedFrame.setVisible(true);
  	} else {
  		attachedPanel.remove(chatHeader);
  		chatPanel.add(chatHeader,bottomConstraints);
  		setColumnCount(4);
  		detachedFrame.setVisible(false);      	
  	}

  	setLabelIcon(detachLabel, detached ? "button_chat_reattach.gif" : "button_chat_detach2.gif");
  	AppletUtils.validateComponent(mainFrame);
  	delayTimer.scheduleUpdate(0);
    
  	// schedule a second update after a delay
  	delayTimer.scheduleUpdate(1000);
  }

  /**
   * The Vector for key holds the tab cells in order and ends with the card container. Each cell is
   * styled as selected when it is key, and key's position is kept. On reaching the container, the
   * card layout goes to the first card and steps forward that many times, so the container must
   * come last. For the searchFormTab cell, position 1 selects the second card.
   */
  private final void showCardAt(Object key) {
  	try {
      Vector v = (Vector)groupedResults.get(key);
      int index = 0;
      for (int i = 0;i<v.size();i++) {
      	Object entry = v.elementAt(i);
      	if (entry instanceof JComponent) { 
      		JComponent c =(JComponent)entry;
      		styleSelection(c,(JLabel)c.getComponent(0),entry==key);
      		if (entry==key) {
      			index = i;
      		}
      	} else {
      		Container container = (Container)entry;
      		CardLayout cl = (CardLayout)container.getLayout();
      		cl.first(container);
      		for (int j =0;j<index;j++) cl.next(container);
      	}
      }
      
    } catch (UiException3 ex) {}
  }
  
  
  /**
   * Resets the search results to an empty first page and refills the empty grid with placeholder
   * cells.
   */
  private final void clearResults() {
  	friendList.removeAllElements();
  	loadedCount = 0;
  	currentPage = 0;
  	clearHits();
  	padRows();
  }
  
  private final void clearHits() {
  	try {
  		hitsVector.clear();
  		chatContainer.removeAll();
  	} catch (UiException3 ex) {}
  }
  
  private final void clearMatches() {
  	try {
  		chatLines.clear();
  		bottomPanel.removeAll();
  	} catch (UiException3 ex) {}
  }
  
  private final void clearInfo() {
  	try {
    buttonPanel.removeAll();
} catch (UiException3 ex) {}
  }
    
  /**
   * Reads one result node and draws it as a card; SEND_HI_OK is optional and counts as false when
   * absent.
   */
  private final void addSearchResult(ConfigNode result, Container table, Vector results) {
  	String nick = result.getString("NICK");
  	byte age = result.getByte("AGE");
  	byte gender = result.getByte("GENDER");
  	short distance = result.getShort("DISTANCE");
  	byte percentMatch = result.getByte("MATCHING_PERCENT");
  	Vector tags = result.getVector("SEARCH_TAG");
  	String tagsText = joinList(tags); 
  	String imageUrl = result.getString("IMAGE");
  	boolean isOnline = result.getBoolean("IS_ONLINE");
  	boolean sendHi = result.has("SEND_HI_OK") ? result.getBoolean("SEND_HI_OK") : false;
  	addChatEntry(nick, age, gender, distance, percentMatch, tagsText, imageUrl,isOnline,table,results,sendHi);
  }
	private final static String MAX_CHAT = "maxChat";
	private static final int DEFAULT_SIZE = 300;

	/**
	 * Draws one result card with a fixed size of 135x102 and adds it both to table and to results,
	 * the Vector that notifyEach walks. A missing image uses the no-picture file. Gender 1 selects
	 * the girl button images and 'w', 0 gives a blank and other values 'm'. An age of 0 or less, a
	 * negative distance and a negative match percent are left out. The Hi button appears only when
	 * sendHi is set, with '<' in the nick escaped by a backslash. The nick is cut to 105 pixels in
	 * the bold 12-point font.
	 */
	private final void addChatEntry(String nick, int age, int gender, int distance, int percentMatch, String tagsText, String imageUrl, boolean isOnline, Container table, Vector results, boolean sendHi) {
		String shortTags = tagsText;
		// Tag texts longer than 11 characters keep 10 plus "...". A 12-character text becomes 13
		// characters, while one of exactly 11 stays whole.
		if (shortTags.length() > 11) {
			shortTags = shortTags.substring(0, 10) + "...";
		}
		String shortNick = TextUtils.truncateText(nick, 105, AppletUtils.getDefaultFont(true, false, 12), "...");
		String picture = imageUrl;
		if (picture == null) {
			picture = "nopic...my_10.mx_3.quadcut_56.shadow_4.border_3.gif";
		}
		String boyOrGirl = "boy_btn";
		if (gender == 1) {
			boyOrGirl = "girl_btn";
		}
		TextLabel2 label = new TextLabel2(this.session, 20, 100, true, true, false);
		label.attachPane(listener);
		label.attachHost(this.mainFrame, this);
		label.setHighlightColors(ChatTab.getHighlightColor(), HIGHLIGHT_COLOR2);
		label.setClickActions(this, new ActionEvent(nick, 0, AppContext2.ACTION_PRIMARY), new ActionEvent(nick, 0, AppContext2.ACTION_SECONDARY));
		label.setBorderColor(highlightColor);
		label.prepare();
		label.setFixedSize(135, 102);
		label.lineHeight = 12;
		label.setOverlay(null);
		label.setMarkup("°3° "
				+ "°#12>py_"
				+ (isOnline ? 'g' : 'r')
				+ ".gif<B°"
				+ (" _" + shortNick + "_°3#")
				+ "° "
				+ ("°r#>search/underline_nickbox.gif<#>" + picture + "<#+8002#r+0070")
				+ "°°4°"
				+

				((" °#r°_" + ((gender == 0) ? ' ' : (gender == 1) ? 'w' : 'm') + " " + (age <= 0 ? " " : String.valueOf(age)) + "_"))
				+ "#"
				+ (distance < 0 ? "" : ("°>search/icon_distance.gif<°" + distance + "km"))
				+ " #"
				+ (percentMatch < 0 ? " " : buildGaugeHtml(percentMatch))
				+

				(sendHi ? ("_°K>" + "{button}  Hi  " + "||images|" + boyOrGirl + ".ending_511~" + boyOrGirl + "_hover.ending_511~" + boyOrGirl + "_hover.ending_511.mx_1.my_1|textcolor|0,0,0|call|/hi send:" + nick.replace("<", "\\<") + "|width|58|noborder|1|heigth|22" + "|icon|" + "hi-whois-smiley-absender_1xwinken...alwayscopy.gif<" + "K°_ ") : "")

				+ "#°3°"
				+ " "
				+ "#°10°"
				+ shortTags
				, false, false);
		GradientPanel panel = new GradientPanel();
		panel.add("Center", label);
		panel.setBorder(new ShadowBorder(3, 3, 3, 3));
		results.addElement(label);
		table.add(panel);
	}

	/**
	 * Spaces and ampersands in the nick are escaped as %20 and %26 before it goes into the query.
	 * The counter is the hour count modulo 512, so the address changes each hour and repeats after
	 * 512 hours.
	 */
	private final String buildPhotoUrl(String nick) {
		// Stundenzähler (9 Bit) als Cache-Zähler in der Adresse
		long hours = System.currentTimeMillis() / 3600000L & 0x1ffL;
		String encoded = nick.replaceAll(" ", "%20");
		encoded = encoded.replaceAll("&", "%26");
		return new StringBuilder()
				.append("fotos/photos.example?n=")
				.append(encoded)
				.append("&cnt=")
				.append(hours)
				.append("&...my_10.mx_3.quadcut_56.shadow_4.border_3.jpg")
				.toString();
	}

	private final boolean tryOpenPrivateChat(String nick, String message) {
		try {
			if (!nick.equalsIgnoreCase(this.session.getOwnNick())) {
				return openPrivateChat(nick);
			} else if (message != null && message.indexOf(44, 1) == message.length() - 1) {
				nick = message.substring(1, message.length() - 1).trim();
				return openPrivateChat(nick);
			} else {
				return false;
			}
		} catch (DecodeException ex) {
			return false;
		}
	}

	/**
	 * Adds a tab only when fewer than 31 exist, the nick is not the own one, it is not blocked and
	 * it has no tab yet. The history must also hold a line from the own nick containing the nick
	 * and a line from the nick containing the own nick. The tab is inserted at itemCount %
	 * columnCount, and a tab that becomes the only one is highlighted. The grid and preview are
	 * refreshed, and /pp opens when openPP is checked. Returns whether a tab was added.
	 */
	private final boolean openPrivateChat(String nick) {
		if (!(this.itemCount >= 31)) {
			if (!(nick.equalsIgnoreCase(this.session.getOwnNick()))) {
				if (!(session.isNickBlocked(nick))) {
					if (indexOfNick(nick) < 0) {
						if (isInIgnoreList(this.session.getOwnNick(), nick)) {
							if (isInIgnoreList(nick, this.session.getOwnNick())) {
								ChatTab tab = new ChatTab(nick, this);
								tab.setValue(nick);
								addListeners(tab);
								Container tabBar = this.buttonPanel;
								Container tabPanel = tab.getPanel();
								int counter = this.itemCount;
								SearchFormHandler handler = this;
								tabBar.add(tabPanel, counter % handler.columnCount);
								itemCount++;
								if (itemCount == 1) {
									ChatTab.flipHighlight(tab);
								}
								this.relayoutItems();
								refreshPreview();
								if (this.isPrivateOpen()) {
									openChatWindow("/pp "
											+ nick);
								}
								return true;
							}
							return false;
						}
						return false;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * True when some history row from nick, matched ignoring case, contains ignore in its message
	 * text; that containment check is case-sensitive.
	 */
	private final boolean isInIgnoreList(String nick, String ignore) {
		try {
			for (int i = 0; i < this.entries.size(); i++) {
				String[] entry = (String[]) this.entries.get(i);
				if (nick.equalsIgnoreCase(entry[0])) {
					if (entry[1] != null) {
						if (entry[1].indexOf(ignore) >= 0) {
							return true; // Eintrag gefunden
						}
					}
				}
			}
			return false;
		} catch (DecodeException ex) {
			return false;
		}
	}

	private final void openChatWindow(String message) {
		this.session.processInput(this, this.mainFrame,
				getChat(), message, false);
	}

	/**
	 * A tab that is not found gives index -1 and skips the moves. While the tab rises, a target in
	 * the top row beyond that row's real tabs is clamped to the last real one: with 4 columns and
	 * 6 tabs, index 7 goes to 1 rather than 3, which keeps placeholder slots out of the swaps.
	 */
	public void removeTab(GradientPanel tab) {
		// Tab zuerst zeilenweise nach oben schieben, dann entfernen
		int i = indexOfComponent(tab);
		while (i >= columnCount) {
			int targetIndex = i - columnCount;
			int maxColumn = this.itemCount % columnCount;
			if (targetIndex < columnCount && targetIndex >= maxColumn && maxColumn > 0) {
				targetIndex = maxColumn - 1;
			}
			swapComponents(i, targetIndex);
			i -= columnCount;
		}
		this.buttonPanel.remove(tab);
		this.itemCount--;
		relayoutItems();
		refreshPreview();
	}

	/**
	 * The pointer position is made relative to the dragged panel. Past the left or right edge the
	 * tab swaps with its neighbour in the same row; past the top or bottom edge it swaps with the
	 * tab one row away. Each move happens only when such a slot exists and swapComponents accepts
	 * it, and the grid is laid out again only after a swap.
	 */
	public void dragWindow(Component window, MouseEvent move) {
		// Mausposition relativ zum gezogenen Fenster berechnen
		Point windowLocation = window.getLocationOnScreen();
		Point sourceLocation = ((Component) move.getSource()).getLocationOnScreen();
		int pointerX = move.getX();
		int windowX = windowLocation.x;
		int xPosition = pointerX - windowX + sourceLocation.x;
		int pointerY = move.getY();
		int windowY = windowLocation.y;
		int sourceY = sourceLocation.y;
		int yPosition = pointerY - windowY + sourceY;
		int i = indexOfComponent(window);
		if (i >= 0) {
			boolean droppedButtonHorizontal = false;
			if (xPosition < 0 && i % columnCount > 0) {
				droppedButtonHorizontal = swapComponents(i, i - 1);
				if (droppedButtonHorizontal) {
					i--;
				}
			} else if (xPosition > window.getWidth()) {
				if (i % columnCount < columnCount - 1)
				{
					droppedButtonHorizontal = swapComponents(i, i + 1);
					if (droppedButtonHorizontal) {
						i++;
					}
				}
			}
			if (yPosition < 0 && i >= columnCount) {
				droppedButtonHorizontal |= swapComponents(i, i - columnCount);
			} else if (yPosition > window.getHeight() && i < itemCount - columnCount) {
				droppedButtonHorizontal |= swapComponents(i, i + columnCount);
			}
			if (!droppedButtonHorizontal)
				return;
			relayoutItems();
		}
	}

	/**
	 * Returns the last matching index, or -1 when the component is absent.
	 */
	private final int indexOfComponent(Component component) {
		try {
			int i = this.buttonPanel.getComponentCount() - 1;
			while (i >= 0) {
				if (this.buttonPanel.getComponent(i) == component) {
					return i;
				}
				i--;
			}
			return i;
		} catch (DecodeException ex) {
			return 0;
		}
	}

	private final int indexOfNick(String nick) {
		for (int i = 0; i < this.buttonPanel.getComponentCount(); i++) {
			ChatTab tab = getWindowAt(i);
			if (tab != null) {
				if (tab.getNick().equalsIgnoreCase(nick)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Each grid cell is a tab panel whose first child is the ChatTab; cells without one, such as
	 * placeholders, give null.
	 */
	private final ChatTab getWindowAt(int index) {
		try {
			return (ChatTab) ((Container) this.buttonPanel.getComponent(index)).getComponent(0);
		} catch (Exception e) {
			return null;
		}
	}
    private static final int DEFAULT_LIMIT = 300;

    public ImageLoader imageLoader;
    private static final String TAGS_HINT = "(Begriffe durch Komma getrennt)";

    /**
     * Refuses when either cell is a TabButton placeholder. The higher index is removed first so
     * the lower index stays valid, then both components are reinserted in crossed positions; a=5,
     * b=1 is handled as a=1, b=5.
     */
    private final boolean swapComponents(int a, int b) {
        if (a > b) {
            int tmp = a;
            a = b;
            b = tmp;
        }
        Component c1 = buttonPanel.getComponent(a);
        Component c2 = buttonPanel.getComponent(b);
        if (c1 instanceof TabButton || c2 instanceof TabButton) {
            return false;
        }
        buttonPanel.remove(b);
        buttonPanel.remove(a);
        buttonPanel.add(c2, a);
        buttonPanel.add(c1, b);
        return true;
    }

    /**
     * Drops every child that is not a Container, then refills the grid. At the 31-tab limit, the
     * button held in currentPanel takes index 3. Otherwise an incomplete row gets placeholders at
     * the first-row positions after the remainder; for example, 6 tabs in 4 columns get them at
     * indexes 2 and 3. This matches openPrivateChat inserting new tabs at itemCount % columnCount.
     */
    private final void relayoutItems() {
        try {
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
                    buttonPanel.add(TabButton.create(1, 1), i);
                }
            }

            AppletUtils.validateComponent(chatHeader);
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

    /**
     * The first selected nick goes to picture slot pic2 and the second to pic1. The description
     * line lists all selected nicks, and the chat is then re-marked or rebuilt.
     */
    private final void refreshPreview() {
        Vector selected = collectSelected();
        showPictureSwitch("pic2", selected.size() > 0 ? (String) selected.elementAt(0) : null);
        showPictureSwitch("pic1", selected.size() > 1 ? (String) selected.elementAt(1) : null);
        JLabel msgDescr = (JLabel) getComponentByName("msgDescr");
        msgDescr.setText(buildSummary(selected, msgDescr.getText()));
        refreshResults();
    }

    /**
     * For a nick, loads its photo, sets the clicks to /pp and /w for it and flips the slot's card
     * to "on". For null, it clears the image and shows "off".
     */
    private final void showPictureSwitch(String key, String name) {
        try {
            TextLabel2 pictureAction = (TextLabel2) getComponentByName(key);
            pictureAction.setContentPane(listener);
            pictureAction.setImage(name == null ? null : session.loadImage(new StringBuffer().append("pics/").append(buildPhotoUrl(name)).toString()), null, 6);
            pictureAction.setActions(this, new ActionEvent("EXECUTE_COMMAND", 0, new StringBuffer().append("/pp ").append(name).toString()), new ActionEvent("EXECUTE_COMMAND", 0, new StringBuffer().append("/w ").append(name).toString()));
            // holds the card layout and its container for this picture slot
            Object result = componentValues.get(new StringBuffer().append("switch-").append(key).toString());
            CardLayout switchLayout = (CardLayout) ((Object[]) result)[0];
            switchLayout.show((Container) ((Object[]) result)[1], name == null ? "off" : "on");
        } catch (SilentException e) {
        }
    }

    /**
     * The chat is rebuilt from the full history while filter mode is on, and once more after it
     * was switched off, using the flag set in actionPerformed. endUpdate runs even if a line
     * fails. Outside filter mode the selected nicks' hashes are marked; in filter mode the marks
     * are cleared.
     */
    private final void refreshResults() {
        if (isFilterMode() || takePendingRefresh()) {
            try {
                getChat().beginUpdate();
                getChat().clear();
                for (int i = 0; i < entries.size(); i++) {
                    sendToChat((String[]) entries.elementAt(i));
                }
                getChat().flush();
            } finally {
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
        getChat().markSelected(activeInternal);
    }

    /**
     * Returns the pending flag and clears it, so one request causes one rebuild.
     */
    private final boolean takePendingRefresh() {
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
            ChatTab tab = getWindowAt(i);
            if (tab != null && tab.isHighlighted()) {
                result.addElement(tab.getValue());
            }
        }
        return result;
    }

    /**
     * Joins the selected nicks after local text 113, each escaped and colored blue, with commas
     * and " und " before the last: [ann, bob, cy] gives "ann, bob und cy" and [ann, bob] gives
     * "ann und bob". No selection gives an empty string.
     */
    private final String buildSummary(Vector selected, String defaultValue) {
        if (selected.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(LocalText.getTextById(113));
        for (int i = 0; i < selected.size(); i++) {
            if (i > 0) {
                sb.append(i + 1 < selected.size() ? ", " : " und ");
            }
            sb.append(new StringBuffer().append("<font color=blue>").append(escapeHtml(selected.elementAt(i).toString())).append("</font>").toString());
        }
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Only '<' is replaced.
     */
    public static String escapeHtml(String text) {
        try {
            return TextLabel2.replaceText(text, "<", "&lt;");
        } catch (SilentException e) {
            return null;
        }
    }

    /**
     * Picks a bar image number from the percentage with a = 51 - (percent + 1) / 2. Between 6 and
     * 44, a is moved to the number in its group of four that leaves remainder 2 when divided by 4.
     * 100% gives 1, 50% gives 26, 40% gives 31 and then 30, and 60% gives 21 and then 22. Up to
     * 50% the text uses a different style prefix and wider padding, and values under 10 get two
     * extra spaces.
     */
    private final String buildGaugeHtml(int percent) {
        int a = 51 - (percent + 1) / 2;
        if (a > 5 && a < 45) {
            a |= 3;
            --a;
        }
        return new StringBuffer().append("°>search/bar_").append(a).append("...w_1.my_1.gif<").append(percent <= 50 ? 'W' : 'D').append("10°").append(percent <= 50 ? "         " : " ").append(percent < 10 ? "  " : "").append(percent).append("%°r°").toString();
    }

    @Override
    public void showLabel(String text) {
    }

    @Override
    public void dispose() {
        disposeWindows();
    }

    @Override
    public Font getFont() {
        try {
            return AppletUtils.getDefaultFont(false, false, 13);
        } catch (SilentException e) {
            return null;
        }
    }

    @Override
    public TextLabel2 getContentPanel() {
        return getChat();
    }

    /**
     * Sends name as a command through the throttled path and reports success.
     */
    @Override
    public boolean tryOpen(String name, boolean groupChat, boolean openIgnoredUser) {
        try {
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

    /**
     * Removes the tab of that nick.
     */
    @Override
    public void removeEntry(String userhash) {
        try {
            removeTab(getWindowAt(indexOfNick(userhash)).panel);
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

    /**
     * Inserts the text at the caret, with a leading space unless the caret is at the start, and
     * moves the caret after it; "hi" with caret 2 and "ann" gives "hi ann" with caret 6.
     */
    @Override
    public void setCaption(String alias) {
        JTextField field = (JTextField) getComponentByName("message2");
        int caretPos = field.getCaretPosition();
        String text = field.getText();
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

    /**
     * Reads the form into a SEARCH_REQUEST_PARAMETERS node. The ages default to 16 and 25 when
     * their fields hold no digits, combo boxes give their selected index, and each checked box
     * adds its protocol value under a shared tag. Tags come from the tags field, where the
     * placeholder counts as empty. loadSearchSettings does the reverse.
     */
    public ConfigNode buildSearchParams() {
        ConfigNode params = session.protocol.createMessage(new StringBuffer().append("").append("SEARCH_REQUEST_PARAMETERS").toString());
        params.putByte("AGE_FROM", (byte) readInt("ageFrom", 16));
        params.putByte("AGE_TO", (byte) readInt("ageTo", 25));
        params.putByte("GENDER", (byte) readInt("gender", 0));
        addIfChecked(params, "forTalk", "SEARCH_REASON", new StringBuffer().append("").append("TALKING").toString());
        addIfChecked(params, "forFriendship", "SEARCH_REASON", new StringBuffer().append("").append("FRIENDSHIP").toString());
        addIfChecked(params, "forFlirt", "SEARCH_REASON", new StringBuffer().append("").append("FLIRT").toString());
        addIfChecked(params, "forMeet", "SEARCH_REASON", new StringBuffer().append("").append("MEETING").toString());
        addIfChecked(params, "forMarry", "SEARCH_REASON", new StringBuffer().append("").append("MARIAGE").toString());
        addIfChecked(params, "forCS", "SEARCH_REASON", new StringBuffer().append("").append("EROTIC_TALKING").toString());
        addTags(params, "SEARCH_TAG", getComponentText("tags"));
        addIfChecked(params, "showOnlyFoto", "SEARCH_OPTION", new StringBuffer().append("").append("ONLY_WITH_FOTO").toString());
        addIfChecked(params, "preferSingles", "SEARCH_OPTION", new StringBuffer().append("").append("PREFER_SINGLES").toString());
        params.putByte("SHOW_MEMBERS_NEAR_ME", (byte) readInt("nearMembers", 0));
        params.putByte("SHOW_NEW_MEMBERS", (byte) readInt("newMembers", 0));
        params.putByte("SEXUAL_ORIENTATION", (byte) readInt("wantedSex", 0));
        addIfChecked(params, "foundIfStammi", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("THEY_ARE_LONGTERM_MEMBERS").toString());
        addIfChecked(params, "foundIfCrossMatch", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("THEY_MATCH_MY_SEARCH_CRITERIA").toString());
        addIfChecked(params, "foundIfSearching", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("ONLY_WHILE_I_AM_IN_SEARCH_CHANNEL").toString());
        addIfChecked(params, "foundNever", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("NEVER").toString());
        addIfChecked(params, "foundOften", "OTHERS_FIND_ME_WHEN", new StringBuffer().append("").append("OFTEN").toString());
        return params;
    }

    // adds at most 20 comma separated tags, each shorter than 30 characters
    private final void addTags(ConfigNode params, String tag, String text) {
        // Tokens are trimmed and lower-cased, and tokens that are too long still use up one of the
        // 20 slots. Characters other than a-z, ä, ö, ü, digits and space are removed after the
        // length check, so " Hand-Taschen" becomes "handtaschen".
        int i = 20;
        StringTokenizer tokens = new StringTokenizer(text, ",");
        while (i-- > 0 && tokens.hasMoreTokens()) {
            String value = tokens.nextToken().trim().toLowerCase();
            if (value.length() < 30) {
                params.addValue(tag, new StringBuffer().append(value.replaceAll("[^a-zäöü0-9 ]", "")).append("").toString());
            }
        }
    }

    private final void addIfChecked(ConfigNode params, String key, String tag, String value) {
        if (isComponentChecked(key, false)) {
            // The protocol value looked up for value is sent, not value itself. Several checked boxes add
            // several values under one tag.
            params.addValue(tag, new StringBuffer().append(session.protocol.lookupValue(tag, value)).append("").toString());
        }
    }

    /**
     * Combo boxes and choices give their selected index. Other components give the number formed
     * by the digits in their text, or def when there are none, as for "ab" or an empty field.
     */
    private final int readInt(String key, int def) {
        Component c = getComponentByName(key);
        if (c instanceof JComboBox) {
            return ((JComboBox) c).getSelectedIndex();
        }
        if (c instanceof Choice) {
            return ((Choice) c).getSelectedIndex();
        }
        try {
            return Integer.parseInt(getComponentText(key).replaceAll("[^0-9]", ""));
        } catch (NumberFormatException x) {
            return def;
        }
    }

	private Vector vectorValue = new Vector();

	/**
	 * Check boxes give their state. Other components are read as text, where only "true", ignoring
	 * case, counts as checked.
	 */
	private final boolean isComponentChecked(String key, boolean def) {
		try {
			Component c = getComponentByName(key);
			if (c instanceof JCheckBox) {
				return ((JCheckBox) c).isSelected();
			}
			return Boolean.parseBoolean(getComponentText(key));
		} catch (UiException3 e) {
			return false;
		}
	}

	/**
	 * The tags placeholder counts as empty text. A name without a text component logs a line and
	 * gives an empty string.
	 */
	public final String getComponentText(String key) {
		Component c = getComponentByName(key);
		if (c instanceof JTextComponent) {
			String text = ((JTextComponent) c).getText();
			if (text.equals("(Begriffe durch Komma getrennt)")) {
				text = "";
			}
			return text;
		} else if (c instanceof TextComponent) {
			return ((TextComponent) c).getText();
		} else {
			System.out.println("Missing component " + key + " / " + c);
			return "";
		}
	}

	/**
	 * Fills the form from a stored parameter node, the reverse of buildSearchParams. Byte values
	 * select combo indexes or are written as text into the age fields, and each box is checked
	 * when its catalog value is in the node's list.
	 */
	public void loadSearchSettings(ConfigNode message) {
		{ // age
			int ageFrom = message.getByteValue("AGE_FROM");
			setComboIndex("ageFrom", ageFrom);
			int ageTo = message.getByteValue("AGE_TO");
			setComboIndex("ageTo", ageTo);
		}
		{ // gender
			int gender = message.getByteValue("GENDER");
			setComboIndex("gender", gender);
		}
		{ // forWhat?
			Vector v = message.getList("SEARCH_REASON");
			setCheckBox("forTalk", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "TALKING")));
			setCheckBox("forFriendship", v.contains(session.searchCatalog
					.lookupValue("SEARCH_REASON", "FRIENDSHIP")));
			setCheckBox("forFlirt", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "FLIRT")));
			setCheckBox("forMeet", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "MEETING")));
			setCheckBox("forMarry", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "MARIAGE")));
			setCheckBox("forCS", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "EROTIC_TALKING")));
		}
		{ // tags
			Vector tags = message.getList("SEARCH_TAG");
			setComponentText("tags", joinList(tags));
		}
		{
			Vector tags = message.getList("SEARCH_OPTION");
			setCheckBox("showOnlyFoto",
					tags.contains(session.searchCatalog.lookupValue(
							"SEARCH_OPTION", "ONLY_WITH_FOTO")));
			setCheckBox("preferSingles",
					tags.contains(session.searchCatalog.lookupValue(
							"SEARCH_OPTION", "PREFER_SINGLES")));
		}
		{ // Mitgliedergruppen
			setComboIndex("nearMembers", message.getByteValue("SHOW_MEMBERS_NEAR_ME"));
			setComboIndex("newMembers", message.getByteValue("SHOW_NEW_MEMBERS"));
		}
		{
			setComboIndex("wantedSex", message.getByteValue("SEXUAL_ORIENTATION"));
		}
		{ // Suchdetails
			Vector others = message.getList("OTHERS_FIND_ME_WHEN");
			setCheckBox("foundIfStammi",
					others.contains(session.searchCatalog.lookupValue(
							"OTHERS_FIND_ME_WHEN",
							"THEY_ARE_LONGTERM_MEMBERS")));
			setCheckBox("foundIfCrossMatch",
					others.contains(session.searchCatalog.lookupValue(
							"OTHERS_FIND_ME_WHEN",
							"THEY_MATCH_MY_SEARCH_CRITERIA")));
			setCheckBox("foundIfSearching",
					others.contains(session.searchCatalog.lookupValue(
							"OTHERS_FIND_ME_WHEN",
							"ONLY_WHILE_I_AM_IN_SEARCH_CHANNEL")));
			setCheckBox("foundNever", others.contains(session.searchCatalog
					.lookupValue("OTHERS_FIND_ME_WHEN", "NEVER")));
			setCheckBox("foundOften", others.contains(session.searchCatalog
					.lookupValue("OTHERS_FIND_ME_WHEN", "OFTEN")));
		}
		AppletUtils.validateComponent(mainFrame);
	}

	/**
	 * Joins with ", ", so [a, b] gives "a, b"; an empty list gives an empty string.
	 */
	private final String joinList(Vector tags) {
		StringBuffer buffer = new StringBuffer();
		{
			for (int i = 0; i < tags.size(); i++) {
				if (i > 0) {
					buffer.append(", ");
				}
				buffer.append(tags.elementAt(i));
			}
		}
		return buffer.toString();
	}

	private final void setCheckBox(String key, boolean checked) {
		Component c = getComponentByName(key);
		if (c instanceof JCheckBox) {
			((JCheckBox) c).setSelected(checked);
		} else {
			setComponentText(key, checked ? "true" : "false");
		}
	}

	private final void setComboIndex(String key, int index) {
		try {
			Component c = getComponentByName(key);
			if (c instanceof JComboBox) {
				((JComboBox) c).setSelectedIndex(index);
			} else {
				setComponentText(key, String.valueOf(index));
			}
		} catch (UiException3 e) {
		}
	}

	/**
	 * An empty tags value is shown as the placeholder, matching focusLost; missing components are
	 * logged.
	 */
	public final void setComponentText(String key, String text) {
		Component c = getComponentByName(key);
		if (c instanceof JTextComponent) {
			((JTextComponent) c)
					.setText(String.valueOf(withTagPlaceholder(key, text)));
		} else if (c instanceof TextComponent) {
			((TextComponent) c).setText(String.valueOf(text));
		} else {
			ImageLoader.log("Missing component " + key + " / " + c + " = "
					+ text);
		}
	}

	private final String withTagPlaceholder(String key, String text) {
		try {
			if (key.equals("tags") && (text.trim().length() == 0)) {
				text = "(Begriffe durch Komma getrennt)";
			}
			return text;
		} catch (UiException3 e) {
			return null;
		}
	}

	/**
	 * Places results at their absolute indexes starting at first, padding friendList with nulls up
	 * to first. With 20 results held and first 40, indexes 20 to 39 become null before the new
	 * results go to index 40 onward. Existing slots are overwritten, and newFriends is emptied in
	 * the process. loadedCount takes the new estimate, and the current page is redrawn.
	 */
	public void addResults(int first, Vector newFriends, int total) {
		loadedCount = total;
		ImageLoader.log("Search: total = " + total);
		while (first > friendList.size()) {
			friendList.add(null);
		}
		while (newFriends.size() > 0) {
			if (first < friendList.size()) {
				friendList.setElementAt(newFriends.remove(0), first);
			} else {
				friendList.add(newFriends.remove(0));
			}
			first++;
		}
		refreshPage();
	}

	/** clear panel and create sub entries for current entries */
	private final void refreshPage() {
		// Only non-null results are drawn, so gaps that were not fetched are skipped. An empty
		// page gets placeholder cells, the search pager is rebuilt, and the layout is validated
		// when isDetached is false.
		clearHits();
		// 20 entries per page
		int firstEntryOnPage = currentPage * 20;
		int count = 0;
		for (int i = 0; i < 20; i++) {
			int index = firstEntryOnPage + i;
			if (friendList.size() > index) {
				Object objectAtIndex = friendList.elementAt(index);
				if (objectAtIndex != null) {
					ConfigNode friend = (ConfigNode) objectAtIndex;
					addSearchResult(friend, chatContainer, hitsVector);
					count++;
				}
			}
		}
		if (count == 0) {
			padRows();
		}
		refreshPager(false);
		if (!isDetached) {
			AppletUtils.validateComponent(mainFrame);
		}
	}

	/** updates the page links of the friend pager or the search pager */
	private final void refreshPager(boolean friends) {
		if (friends) {
			updatePager(friendPager, "jumpToPage-F-",
					friendCurrentPage, pageIndex);
		} else {
			updatePager(closePanel, JUMP_TO_PAGE_SEARCH_PREFIX, currentPage,
					loadedCount);
		}
	}

	/**
	 * Rounds up to whole pages of 20: 45 entries give 3 pages, 40 give 2, and 0 or -1 give 0.
	 */
	private final void updatePager(GradientPanel pagerPanel, String prefix,
			int activePage, int totalEntries) {
		try {
			int rows = ((totalEntries + 20 - 1) / 20);
			populatePager(pagerPanel, prefix, rows, activePage);
		} catch (UiException3 e) {
		}
	}

	/**
	 * Keeps the given Vector itself as the friend list, so later sorting and updates change it in
	 * place; pageIndex keeps its size for the pager.
	 */
	public void setTags(Vector tagvector) {
		try {
			this.listenerList = tagvector;
			pageIndex = tagvector.size();
			refreshFriendPage();
		} catch (UiException3 e) {
		}
	}
  private static Font titleFont1;

  /**
   * Builds the right-hand section: a title bar, the tab row from buildRows, and below it the card
   * panel. Its form card stacks the basic, advanced and visibility forms, with the visibility form
   * next to the no-results panel. Each form spec uses its own column layout.
   */
  private final Container buildSearchTab() {
    Container tab = new Container();

    TabButton groupSearchButton=new TabButton("Suche nach Online-Mitgliedern");
     groupSearchButton.setFont(AppletUtils.getDefaultFont(true, false, 18));
groupSearchButton.setBackground(highlightColor);
     groupSearchButton.setFill(256, 172);
    Container searchParameters=buildForm("A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~J :+ ~K :+ ~L :+ ~\n~A :+ " +
                                          "~H-:h Grundeinstellungen~\n~A :+ ~B :L Alter:" +
                                          "~C ageFrom:F 18" +
                                          "~D :Lcbis" +
                                          "~E ageTo:F 35" +
                                          "~F :+ ~H :L Geschlecht:" +
                                          "~J gender:O egal|weibl.|männl.~\n" +
                                          "~A :+k~E :- ~F :+ " +
                                          "~J :- ~\n~A :+ " +
                                          "~K :L Du suchst jemanden zum...~\n" +
                                          "~B :+ ~F forTalk:CxReden" +
                                          "~I forFriendship:C Freundschaft knüpfen" +
                                          "~K forFlirt:C Flirten/Kennenlernen~\n" +
                                          "~B :+ ~F forMeet:C Rendezvous" +
                                          "~I forMarry:C Heiraten" +
                                          "~K forCS:C Abenteuer~\n" +
                                          "~A :+r~K :- ~\n" +
                                          "~A :+ ~B labelTags:L <html>Tags <span style=\"font-weight:normal\">[?]</span>:" +
                                          "~J tags:F (Begriffe durch Komma getrennt)" +
                                          "~K topTags:Lr<html><font color=blue><u>Beliebteste Tags</u></font></html>" +
                                          "~\n~A :+r~K :- ~\n~K :+l",formLayoutA,false);

    Container advancedParameters=buildForm("A :+ ~F-:h Erweiterte Einstellungen~\n~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~" +
                          "\n~A :+ ~F showOnlyFoto:C Nur Mitglieder mit Foto anzeigen~" +
                          "\n~A :+f~C :- ~\n~A :+ ~F preferSingles:C Singles bevorzugen~\n~A :+f~C :- ~\n~A :+ ~B labelNear:l <html>Mitglieder in meiner Nähe <span style=\"font-weight:normal\">[?]</span>:~C nearMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen~F needPLZ:Lr<html><font color=red><u>Bitte PLZ angeben.</u></font></html>" +
                          "~\n~A :+f~C :- ~\n~A :+ ~B labelNew:l <html>Neue Mitglieder <span style=\"font-weight:normal\">[?]</span>:~C newMembers:O anzeigen|bevorzugt anzeigen|nicht anzeigen" +
                          "~\n~A :+f~C :- ~\n" +
                          "~A :+ ~B :l Sexuelle Ausrichtung:" +
                          "~C wantedSex:O hetero|$HOMO|bi~D :+ ~\n" +
                          "~A :+f~C :- ~\n~B :+t~\n",formLayoutB,false);
    Container finderParameters=buildForm("A :+ ~D-:h Andere finden mich...~\n~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~"+
                                          "\n~A :+ ~D foundIfStammi:C <html>wenn der Suchende schon länger bei ExampleChat ist <span style=\"font-weight:normal\">[?]</span>~\n" +
                                          "~A :+f~D :- ~\n" +
                                          "~A :+ ~D foundIfCrossMatch:C <html>wenn der Suchende auf meine Suchkriterien passt <span style=\"font-weight:normal\">[?]</span>~\n" +
                                          "~A :+f~D :- ~\n" +
                                          "~A :+ ~D foundIfSearching:C <html>nur wenn ich selbst die Suche benutze <span style=\"font-weight:normal\">[?]</span>~\n" +
                                          "~A :+f~D :- ~\n" +
                                          "~A :+ ~D foundNever:C niemals~\n~A :+f" +
                                          "~D :- ~\n" +
                                          "~A :+ ~D foundOften:C häufig~E :+ ~\n~A :+f~D :- ~\n~D :+t~\n" +
                                          "~B :+ ~C doSearch:B SUCHEN~\n",formLayoutC,false);

    this.filterPanel=new TextLabel2(session,50,500,true,true,false);
    filterPanel.setListener(listener);
    filterPanel.setBackgroundColor(AppletUtils.parseHexColor("ffffff"));
    filterPanel.setBackgroundImage("fc827d.gif-", null,9);
    filterPanel.setPreferredDimensions(200, 180);
    filterPanel.setBorders(true,true,true,true);
    filterPanel.setText("\u00b03>JUSTIFY<\u00b0 #\u00b0W18\u00b0_Keine Ergebnisse_\u00b0-12K\u00b0 #Mit den aktuellen Suchein-\u00b0K\u00b0stellungen konnten _derzeit keine_ passenden Ergebnisse gefunden werden.# #\u00c4ndere deine Suchparameter oder versuche es sp\u00e4ter noch einmal.",true,false);

    Container searchPanel,paramEditor,filterContainer;
    Container resultsPanel=layoutBorder(null,null,null,this.filterPanel,null);
    Container filterPanel=new Container();
    filterPanel.setLayout(new GridLayout(0,1));
    filterPanel.add(searchParameters);
    filterPanel.add(advancedParameters);
    filterPanel.add(layoutBorder(null,null,finderParameters,null,resultsPanel));
    filterContainer=buildLayout(filterPanel);

    searchPanel=filterContainer;
    // This is the same container as searchPanel and filterContainer; it is passed to buildRows
    // and also added to the tab at line 137.
    Container sendNotification=searchPanel;

    paramEditor=buildRows("12 searchTab:Suchergebnisse" +
"\nsearchFormTab:Anpassen" +
"\nfriendsTab:Freunde",sendNotification);

    GridBagConstraints gbc;
    gbc=new GridBagConstraints();
    tab.setLayout(new GridBagLayout());
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=0;
    gbc.gridy=0;
    gbc.gridwidth=100;
    tab.add(TabButton.create(1,8),gbc);
    gbc.gridy++;
    gbc.gridwidth=1;
    tab.add(TabButton.create(6,1),gbc);
    gbc.gridwidth=99;
    gbc.gridx++;
    tab.add(groupSearchButton,gbc);
    gbc.gridx=0;
    gbc.gridwidth=100;
    gbc.gridy++;
    tab.add(TabButton.create(1,8),gbc);
    gbc.gridy++;
    tab.add(paramEditor,gbc);
    gbc.gridy++;
    gbc.weightx=1;
    gbc.weighty=1;
    gbc.fill=GridBagConstraints.BOTH;
    gbc.gridx=0;
    gbc.gridwidth=100;
    tab.add(sendNotification,gbc);
    gbc.gridx=0;
    gbc.gridwidth=100;
    gbc.weightx=0;
    gbc.weighty=0;
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridy++;
    tab.add(TabButton.create(1,8),gbc);
    gbc.gridy++;
    return tab;

  }

	/**
	 * Creates buttonPanel, the grid of nick tabs, in the south of a filler so the rows sit at the
	 * bottom edge, with a spacer 56 wide on the east. It runs during buildPanel, and every method
	 * that walks the tabs needs it.
	 */
	private final Container buildLayoutPanel() {
		try {
			Container forms = new Container();
			buttonPanel = forms;
			buttonPanel.setLayout(new GridLayout(0,columnCount,0,0));
			Container buttons = new Container();
			forms = buttons;
			forms.setLayout(new BorderLayout());
			forms.add(BorderLayout.CENTER,TabButton.create(1,1));
			forms.add(BorderLayout.SOUTH,buttonPanel);
			Container mainPanel = new Container();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(BorderLayout.EAST,TabButton.create(1,56));
			mainPanel.add(BorderLayout.CENTER,forms);
			return mainPanel;
		}
		catch (DecodeException de) {
			return null;
		}
	}

	/**
	 * Changes the grid width and pads the rows again for it.
	 */
	private final void setColumnCount(int count) {
		columnCount = count;
		GridLayout layout = (GridLayout)buttonPanel.getLayout();
		layout.setColumns(count);
		relayoutItems();
	}

	private final void padRows() {
		try {
			padContainer(chatContainer,4,141);
		}
		catch (DecodeException de) {
		}
	}

	/**
	 * Adds placeholder cells until the container holds compCount children; a container that is
	 * already full enough is left alone.
	 */
	private final void padContainer(Container container, int compCount, int itemWidth) {
		try {
			while  (container.getComponentCount() < compCount) {
				container.add(TabButton.create(itemWidth,1));
			}
		}
		catch (DecodeException de) {
		}
	}
	
	/**
	 * Keeps container at its preferred size in the top-left corner, with a filler below it, inside
	 * an empty border.
	 */
	private final Component createHeaderPanel(Container container) {
		GradientPanel mainPanel = new GradientPanel();
		GradientPanel innerPanel = new GradientPanel();
		mainPanel.add(BorderLayout.WEST,innerPanel);
		innerPanel.add(BorderLayout.NORTH,container);
		innerPanel.add(BorderLayout.CENTER,TabButton.create(1,1));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(8,2,4,3));
		return mainPanel;
	}

	private final GradientPanel createPaddedPanel(Component component, 
												int top, int left,
												int bottom, int right) {
		GradientPanel panel = new GradientPanel();
		panel.add(BorderLayout.CENTER,component);
		panel.setBorder(BorderFactory.createEmptyBorder(top,left,bottom,right));
		return panel;
	}

	/**
	 * Null slots stay empty, so callers pass only the regions they use.
	 */
	public static Container layoutBorder(
							Component center,
							Component north,
							Component west,
							Component south,
							Component east) {
		try {
			Container container = new Container();
			container.setLayout(new BorderLayout());
			if (center != null) {
			  container.add(BorderLayout.CENTER,center);
			}
			if (north != null) {
			  container.add(BorderLayout.NORTH,north);
			}
			if (east != null) {
			  container.add(BorderLayout.EAST,east);
			}
			if (south != null) {
			  container.add(BorderLayout.SOUTH,south);
			}
			if (west != null) {
			  container.add(BorderLayout.WEST,west);
			}
			return container;
		}
		catch (DecodeException de) {
			return null;
		}
	}
	/**
	 * The spec starts with a two-digit font size and a space, followed by one "key:caption" line
	 * per tab; "12 searchTab:..." gives size 12. Each cell is registered under its key and mapped
	 * in groupedResults to the shared Vector, and the first cell is styled as selected. header is
	 * appended last, which is the order showCardAt needs. The flat header strip is attached to
	 * borders, so buildPanel must have run first.
	 */
	private final Container buildRows(String info, Container header) {
		Vector resultList = new Vector();
		Container titleCont = new Container();
		titleCont.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		JLabel jlabel = new JLabel("  ");
		jlabel.setBorder(ShadowBorder.createFlatBorder());
		String countStr = info.substring(0,2);
		int count = Integer.parseInt(countStr);
		info = info.substring(3);
		StringTokenizer token = new StringTokenizer(info,"\n");
		boolean firstRow = true;
		while (token.hasMoreTokens()) {
			info = token.nextToken();
			String key = null;
			int index = info.indexOf(":");
			if (index >= 0) {
				key = info.substring(0,index);
				info = info.substring(index+1);
			}
			GradientPanel result = createLabelCell(info,count,firstRow);
			addListeners(result);
			titleCont.add(result);
			if (key != null) {
				registerComponent(key,result);
			}
			resultList.addElement(result);
			groupedResults.put(result,resultList);
			firstRow = false;
		}
		if (header != null) {
			resultList.addElement(header);
		}
		JLabel headerPanel = new JLabel("");
		headerPanel.setBorder(ShadowBorder.createFlatBorder());
		borders.addChild(headerPanel);
		Container border = new Container();
		border.setLayout(new BorderLayout());
		border.add(BorderLayout.WEST,titleCont);
		border.add(BorderLayout.CENTER,headerPanel);
		Container mainCont = new Container();
		mainCont.setLayout(new BorderLayout());
		mainCont.add(BorderLayout.WEST,jlabel);
		mainCont.add(BorderLayout.CENTER,border);
		return mainCont;
	}

	/**
	 * Selected cells get the rounded border in the background color and an opaque label in that
	 * color; other cells stay transparent.
	 */
	private final void styleSelection(
					JComponent component, 
					JLabel label, 
					boolean selected) {
		try {
			component.setBorder(
						ShadowBorder.createRoundedBorder(
							selected, 
							background));
			label.setBackground(
				selected ?
					background : null);
			label.setOpaque(selected);
		}
		catch (DecodeException de) {
		}
	}

	private final GradientPanel createLabelCell(String info,
											int itemCount, 
											boolean first) {
		
		JLabel result = new JLabel(info);
		result.setFont(
			AppletUtils.getDefaultFont(
				true, false, itemCount));
		GradientPanel cell = 
			new GradientPanel();
		cell.setLayout(new BorderLayout());
		cell.add(BorderLayout.CENTER,result);
		styleSelection(cell,result,first);
		return cell;
	}
	/**
	 * Parses a spec into a GridBag panel. "$HOMO" is first replaced by a word chosen by female.
	 * Entries are split on '~': a "\n" entry starts the next row, and any other entry begins with
	 * a column letter that picks its end column from columnWidths (A is index 0), with the rest
	 * going to addFormField. Forms that are not standalone are wrapped in a left-aligned flow
	 * panel so they keep their preferred size.
	 */
	private final Container buildForm(String form, 
									int[] columnWidths, boolean standalone) {

	    String expandedForm = TextLabel2.replace(form,"$HOMO",
							female ? "lesbisch" : "schwul");

		StringTokenizer parts = new StringTokenizer(expandedForm,"~");  // SEPARATOR
		
		Container panel = new Container();
		panel.setLayout(new GridBagLayout());
		resetGrid();
		while (parts.hasMoreTokens()) {
			String part = parts.nextToken();
			if ("\n".equals(part)) {
				nextRow();
			}
			else {
				int columnWidth = columnWidths[(part.charAt(0) - 'A')];
				part = part.substring(1);
				addFormField(panel,part,columnWidth);
			}
		}
		if (standalone) {
			return panel;
		}
		else {
			Container container = new Container();
			container.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			container.add(panel);
			return container;
		}
	}

	/**
	 * The entry after the column letter holds a fill character, an optional name ending at ':',
	 * and the component spec. For " ageFrom:F 18" in formLayoutA after a B entry, the name is
	 * ageFrom, the spec is "F 18", and the field spans from column 71 to 93, which is 22 cells.
	 * '+' fills both ways with both weights at 1, '-' fills horizontally with x weight 1, and
	 * other characters fill horizontally with no weight. The cursor then moves to the end column.
	 */
	private final Component addFormField(Container container, 
										String info, 
										int endColumn) {
		char ch = info.charAt(0);
		int index = info.indexOf(":",1);
		String id = (index == 1 ? null : info.substring(1,index));
		info = info.substring(index+1);
		Component result = createComponent(id, info, endColumn - column);
		constraints.gridx = column;
		constraints.gridy = row;
		constraints.gridwidth = endColumn - column;
		constraints.fill = (ch == '+' || ch == '*') ?
			GridBagConstraints.BOTH :
			GridBagConstraints.HORIZONTAL;
			
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = (ch == '+' || ch == '-') ?
				1.0 : 0.0;
		constraints.weighty = (ch == '+') ?
				1.0 : 0.0;
		column = endColumn;
		((GridBagLayout)container.getLayout()).setConstraints(result,constraints);
		container.add(result);
		return result;
	}

	private final void resetGrid() {
		try {
			row = 0;
			column = 0;
		}
		catch (DecodeException de) {
			
		}
	}

	private final void nextRow() {
		row++;
		column = 0;
	}
    
    /**
     * MouseListener interface
     */
    public void mouseEntered(MouseEvent event)
    {
        // Hovering over the button in currentPanel shows close icons on the tabs that isNewEntry
        // reports; leaving it hides them again.
        if (event.getSource() == currentPanel)
        {
            setHoverState(true);
        }
    }

    /**
     * Mouse hover effect indication techniques are applied
     * @param value When true apply techniques
     */
    private final void setHoverState(boolean value)
    {
        try
        {
            for (int i = 0; i < buttonPanel.getComponentCount(); i++)
            {
                ChatTab window = getWindowAt(i);
                if (null != window)
                {
                    if (value)
                    {
                        if (isNewEntry(window.getNick()))
                        {
                            window.addIndicator();
                        }
                    }
                    else
                    {
                        window.removeIndicator();
                    }
                }
            }

        }
        catch (IgnoredException ie)
        {
            // Nothing to do
        }
    }

    public void mouseExited(MouseEvent event)
    {
        if (event.getSource() == currentPanel)
        {
            setHoverState(false);
        }
    }

    public void mousePressed(MouseEvent e)
    {
        /* nothing to do */
    }

    /**
     * Mouse button released actually triggers the corresponding action.
     */
    public void mouseReleased(MouseEvent event)
    {
        try
        {
            handleClick(event.getSource());
        }
        catch (IgnoredException ie)
        {
            // Nothing to do
        }
    }

    /**
     * Click event was handled
     * @param source Clicked component
     */
    private final void handleClick(Object source) 
    {
        // get menu item text
        String action = (String)componentNames.get(source);
        
        // Dispatches by registry name. Tab cells switch cards; the friends tab also sets
        // isDetached and requests friends the first time. The maximize control is ignored while
        // detached, and reattaching first ends a maximize so the search section is back. Page
        // links, the top-tags label and the needPLZ label send their requests, and unregistered
        // sources do nothing.
        if (groupedResults.containsKey(source))
        {
            showCardAt(source);
            if ("friendsTab".equals(action))
            {
                isDetached = true;
                // display list of friends
                if (!isMaximized)
                {
                    isMaximized = true;
                    session.send(session.rootNode.createNode("UPDATE_FRIENDS"));
                }
            }
            else if ("searchTab".equals(action))
            {
                isDetached = false;
            }
        }
        else if (maxChatName.equals(action))
        {
            if (!detached)
            {
                toggleMaximize();
            }
        }
        else if ("attachChat".equals(action))
        {
            if (isSearching)
            {
                toggleMaximize();
            }
            toggleDetach();
        }
        // show search card panel
        else if ("editSearch".equals(action))
        {
            showCardAt(getComponentByName(SEARCH_FORM_TAB));
        }
        else if ("doSearch".equals(action))
        {
            doSearchThrottled();
            AppletUtils.validateComponent(mainFrame);
        }
        else if (action != null && action.startsWith("jumpToPage-"))
        {
            handleJumpToPage(action);
        }
        else if ("topTags".equals(action))
        {
            session.send(session.rootNode.createNode("REQUEST_TOP_SEARCH_TAGS"));
        }
        else if ("needPLZ".equals(action))
        {
            sendCommand("/edit");
        }
    }

    public void focusGained(FocusEvent event)
    {
        // The tags placeholder is cleared on focus so the user types into an empty field; the age
        // fields select their text so typing replaces it.
        Object source = event.getSource();
        String name = (String)componentNames.get(source);
        if ("tags".equals(name))
        {
            JTextField tf = (JTextField)source;
            if (tf.getText().equals(HINT_TEXT))
            {
                tf.setText("");
            }
        }
        else
        {
            if ("ageFrom".equals(name) || "ageTo".equals(name))
            {
                JTextField tf = (JTextField)source;
                tf.selectAll();
            }
        }
    }
    
    public void focusLost(FocusEvent event)
    {
        // An empty tags field gets the placeholder back.
        Object source = event.getSource();
        String name = (String)componentNames.get(source);
        if ("tags".equals(name))
        {
            JTextField tf = (JTextField)source;
            if (tf.getText().trim().length() == 0)
            {
                tf.setText(HINT_TEXT);
            }
        }
    }
    
    @Override
    public void refresh()
    {
        if (session != null)
        {
            session.requestFocusOn(getComponentByName("message2"));
        }
    }
    
    /**
     * Starts a new search, at most once every three seconds.
     */
    private final void doSearchThrottled()
    {
        long now = System.currentTimeMillis();
        if (lastUpdateTime+3*1000 < now)
        {
            lastUpdateTime = now;
            // Before sending, the no-results panel is hidden, old results are cleared, and the
            // results tab is shown by passing its registered cell to handleClick. The request asks
            // for 20 results with the sort mode taken from the sort choice.
            filterPanel.setVisible(false);
            clearResults();
            handleClick(componentValues.get("searchTab"));
            ConfigNode contact = session.rootNode.createNode("SEARCH_NEW_REQUEST");
            contact.put("SEARCH_REQUEST_PARAMETERS", buildSearchParams());
            contact.putByte("SEARCH_SORT_MODE",(byte)readInt(SORT, 0));
            contact.putInt("RESULT_COUNT_MINIMUM_NEEDED", 20);
            session.send(contact); 
        }
    }

    /**
     * Disposes windows where needed and explicitly state null's
     * Saves the search parameters
     */
    private final void disposeWindows()
    {
        // The null checks let this run again without disposing twice. Only the active context
        // stores its search options and window state before clearing itself; every run unregisters
        // this handler and its close listener.
        if (detachedFrame != null)
        {
            detachedFrame.dispose();
            detachedFrame = null;
        }
        
        if (mainFrame != null)
        {
            mainFrame.dispose();
            mainFrame = null;
        }

        if (session.activeContext == this)
        {
            // store the current search options on the server
            ConfigNode contact = session.rootNode.createNode("STORE_SEARCH_OPTIONS");
            contact.put("SEARCH_REQUEST_PARAMETERS", buildSearchParams());
            session.send(contact);

            session.storeWindowState(roomName, -1, -1, -1, -1, -1);
            session.activeContext = null;
        }
        AppContext2.contextRegistry.unregister(this);
        AppContext2.changeSupport.removePropertyChangeListener("CLOSE_ALL_WINDOWS", this);
    }
    
    public void windowActivated(WindowEvent e)
    {
        /* nothing to do */
    }

    public void windowClosed(WindowEvent e)
    {
        /* nothing to do */
    }

    /**
     * Close chat attached to bottom left or detached. 
     */
    public void windowClosing(WindowEvent e)
    {
        // Closing the detached frame reattaches the chat; closing the main frame disposes
        // everything.
        if (e.getSource() == detachedFrame)
        {
            toggleDetach();
        }
        else if (e.getSource() == mainFrame)
        {
            disposeWindows();
        }
    }

    public void windowDeactivated(WindowEvent e)
    {
        /* nothing to do */
    }

    public void windowDeiconified(WindowEvent e)
    {
        /* nothing to do */
    }

    public void windowIconified(WindowEvent e)
    {
        /* nothing to do */
    }

    public void windowOpened(WindowEvent e)
    {
        /* nothing to do */
    }

    /**
     * Notify all elements with passed event object
     * @param labels Components
     * @param event AWTEvent object
     */
    public void notifyEach(Vector labels, Object event)
    {
        try
        {
            for (int i = 0; i < labels.size(); i++)
            {
                TextLabel2 label = (TextLabel2)labels.elementAt(i);
                label.handleEvent(event);
            }
        }
        catch (IgnoredException ie)
        {
            // Nothing to do
        }
    }

    /**
     * ActionListener interface needed to recognise command for table items.
     */
    public void actionPerformed(ActionEvent e)
    {         
        // Commands are compared with == against the constants, so they match only when they are
        // the same String instance; equal text built at run time falls through. A CHAT_MESSAGE
        // source is String[]{nick, message, color, room}. It is recorded when it comes from this
        // room or from a sender the session does not ignore.
        Object source = e.getSource();

        String command = e.getActionCommand();
        if (AppContext2.CHAT_MESSAGE == command)
        {
            String[] data = (String[])source;
            if (data[3].equalsIgnoreCase(roomName) || !session.isIgnored(data[0]))
            {
                recordMessage(data[0], data[1], data[2]);
            }
        }
        else
        {
            final boolean maxChatCommand = AppContext2.MAX_CHAT_COMMAND == command;
            final boolean toggleFilterCommand = AppContext2.TOGGLE_FILTER_COMMAND == command;
            // Both toggles are forwarded to every drawn result label and sent as a /wold command
            // that skips the throttle.
            if (maxChatCommand || toggleFilterCommand)
            {
                String cmd = source.toString();
                notifyEach(hitsVector, e);
                notifyEach(chatLines, e);
                dispatchCommand(new StringBuilder().append("/wold -+").append(cmd).toString(), true);  
            }
            else if (command == "closeframe")
            {
                Frame f = findWindow((Component)source);
                f.dispose();
            }
            else if (command.startsWith("privmessageto"))
            {
                command = command.substring("privmessageto".length());
                JTextField textField = findTextField((Component)source);
                String text = textField.getText();
                text = text.trim();
                if (text.length() > 0)
                {
                    sendPrivateCommand(command, text);
                    updateField(chatMonitor, textField);
                    Frame f = findWindow((Component)source); // close the message window
                    f.dispose();
                }
            }
            else if (source == "EXECUTE_COMMAND")
            {
                dispatchCommand(command, true);
            }
            else
            {
                String name = (String)componentNames.get(source);
                if (name != null)
                {
                    if (name.equals("help"))
                    {
                        dispatchCommand("/help search", true);
                    }
                    else if (name.equals("admincall"))
                    {
                        dispatchCommand("/admincall -", true);
                    }
                    else if (name.equals("foundOften"))
                    {
                        if (((JCheckBox)source).isSelected())
                        {
                            ((JCheckBox)getComponentByName("foundNever")).setSelected(false);
                        }
                    }
                    else if (name.equals("foundNever"))
                    {
                        if (((JCheckBox)source).isSelected())
                        {
                            ((JCheckBox)getComponentByName("foundOften")).setSelected(false);
                        }
                    }
                    else if (name.equals("filterMode"))
                    {
                        // Switching filter mode off requests one full rebuild, so lines hidden by
                        // the filter come back.
                        if (!isFilterMode())
                        {
                            isConnected = true;
                        }
                        
                        refreshResults();
                    }
                    else if (name.startsWith("jumpToPage-"))
                    {
                        handleJumpToPage(name);
                    }
                    else if (name.startsWith("message2"))
                    {
                        // A line starting with '/' is sent as a command. Other text goes to all
                        // highlighted tabs as one /p command: the Vector text "[ann, bob]" loses
                        // its brackets, giving "/p ann, bob:text". Without a selection, a local
                        // line explains that no nick is selected.
                        String message = readField(source);
                        
                        if (message.startsWith("/"))
                        {
                            sendCommand(message);
                            updateField(listMonitor, (JTextField)source);
                        }
                        else // address the selected nicks
                        {
                            if (getCount() > 0)
                            {
                                Vector selected = collectSelected();
                                String nick = selected.toString();
                                nick = nick.substring(1, nick.length() - 1);
                                sendPrivateCommand(nick, message);
                                updateField(listMonitor, (JTextField)source);
                                
                                historyIndex = -1;
                            }
                            else
                            {
                                recordMessage("James", session.getTimeString(), "Es ist kein Nickname zum ansprechen ausgewählt.");
                            }
                        }
                    }
                    else if (source == getChat())
                    {
                        // Chat actions carry the command after a one-character prefix and are sent
                        // through the throttled path.
                        dispatchCommand(e.getActionCommand().substring(1), false);
                    }
                }
            }
        }
    }
}
