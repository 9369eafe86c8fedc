package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTextField;

public
class  SearchFormHandler
    implements MouseMotionListener, MouseListener, ActionListener, WindowListener,
	       DialogHost, FocusListener, KeyListener, ItemListener,
	       PanelActionListener, PropertyChangeListener
{
    private static final String hiSendPrefix = "/hi send:";
    private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
    private static final String EXECUTE_COMMAND_KEY = "EXECUTE_COMMAND";

    private static final Color HIGHLIGHT_COLOR;

    private static final String message2Key = "message2";
    private static final String SEARCH_FORM_TAB = "searchFormTab";
    private static final String pic2Key = "pic2";

    private static final String MINIMIZE_ICON = "button_chat_minimize.gif";
    private static final String reattachIconName = "button_chat_reattach.gif";

    private static final int DEFAULT_WIDTH = 300;
    private static final int batchSize = 20;

    /** Marker compared by identity against the second value of a history entry. */
    private static final String emptyMarker;

    public AppContext2 session;

    /** Vector&lt;String[]&gt; of history entries travelled with the Tab key */
    private Vector entries = new Vector<>();

    public JFrame mainFrame;
    private JFrame detachedFrame;

    private Object chatMonitor = new Object();
    private Object listMonitor = new Object();

    /** Index into entries of the currently chosen history entry */
    private int historyIndex = -1;

    /** Container the search results are added to */
    private Container bottomPanel;
    private TextLabel2 filterPanel;
    private Vector chatLines = new Vector<>();

    private Hashtable componentValues;
    /** Maps components to their key names. */
    private Hashtable componentNames;

    private Vector friendList;
    /** Vector&lt;ConfigNode&gt; of the search results, used for paging */
    private Vector listenerList = new Vector<>();
    private int friendCurrentPage;
    private boolean isDetached;
    private final String roomName;
    private static final int[] columnWidths;

    public void refreshResults2()
    {
	// Sorting happens before paging, so every page follows nick order.
	sortByNick();
	clearMatches();
	int ready = 0;
	for(int  i = 0; i < batchSize; ++i)
	{
	    // Example: page 2 with a batch size of 20 covers offsets 40 to 59. Offsets past the end of
	    // the list are skipped.
	    int offset = friendCurrentPage * batchSize + i;
	    if(listenerList.size() > offset)
	    {
		ConfigNode obj = (ConfigNode)listenerList.elementAt(offset);
		addSearchResult(obj, bottomPanel, chatLines);
		ready++;
	    }
	}

	// A page with fewer than 4 results is padded.
	if (ready < 4) {
	    padContainer(bottomPanel, 4, 141);
	}

	refreshPager(true);
	if (isDetached)
	    AppletUtils.validateComponent(mainFrame);
    }

    /**
     * Bubble sort by nick, ignoring case. Passes repeat until one makes no swap. Equal nicks keep
     * their order. An empty or single-item list needs no pass.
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

    @Override
    public boolean acceptMessage(ConfigNode node)
    {
	if(node.hasFlag("SEARCH_RESULT"))
	{
	    // Failures while clearing are swallowed, so the new results are still added.
	    try
	    {
	        if(node.getFlag("CLEAR_OLD_RESULTS"))
	        {
	            clearResults();
	            // An empty result list shows the filter panel and switches to the search form tab.
	            if(node.getList("RESULT").size() == 0)
	            {
	        	filterPanel.setVisible(true);
	        	selectTab(getComponent4(SEARCH_FORM_TAB));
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
	    showWhois(
	        node.getString("NICK"),
	        node.getString("WHOIS_CONTENT"),
	        node.isSet("SEND_HI_OK") ? node.getFlag("SEND_HI_OK") : false);
	}
	else
	    return false;
	// Only the first matching flag is handled. Messages with none of the flags return false.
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
	// refreshResults2 then sorts by nick again.
	for(int  i = addOnlineResults.size() - 1; i >= 0; --i)
	{
	    ConfigNode  result = (ConfigNode)addOnlineResults.elementAt(i);
	    String nick = result.getString("NICK");
	    // Removing any existing entry first keeps a nick from being listed twice.
	    removeByNick(nick, listenerList);
	    listenerList.insertElementAt(result, 0);
	}

	// Offline nicks are removed after the online ones are added, so a nick that appears in both
	// lists ends up removed.
	for(int j = 0; j < removeOfflineNicks.size(); ++j)
	{
	    String  nick = (String)removeOfflineNicks.elementAt(j);
	    removeByNick(nick, listenerList);
	}
	refreshResults2();
    }

    private final void removeByNick(String  nick, Vector resultList)
    {
	// Walking backwards lets elements be removed without skipping the next one.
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
	    if(existingResult != null)
	        existingResult.setFlag("IS_ONLINE", result.getFlag("IS_ONLINE"));
	    // The page is refreshed once per changed result, and only while attached.
	    if (!isDetached)
	        refreshPage();
	}
    }

    private static ConfigNode findByNick(String  nick, Vector resultList)
    {
	for(int  i = 0; i < resultList.size(); ++i)
	{
	    ConfigNode defaultResult = (ConfigNode)resultList.elementAt(i);
	    // Returns the first match ignoring case, or null when there is none.
	    if(defaultResult.getString("NICK").equalsIgnoreCase(nick)) return defaultResult;
	}
	return null;
    }

    @Override
    public String toString()
    {
	return roomName;
    }

    public void setControlsEnabled(boolean enable) {
    	// Enabling clears the message field, including anything typed. Disabling fills it with
    	// local text 16 on the highlight colour.
    	setFieldState((JTextField)getComponent4(message2Key), enable);

    	Enumeration e = componentNames.keys();
    	while (e.hasMoreElements()) {
    	    // A failure on one component does not stop the rest from being updated.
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

    @Override
    public void keyPressed(KeyEvent e) {

        Object comp = e.getSource();
        String command = (String) componentNames.get(comp);

        if (command == null) {
            String _command = comp.toString();
            // If the component has no registered name, the command is read from its toString,
            // between ",command=" and the next comma.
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
     * Only the text before the caret is completed. For "hel|lo world", "hel" is passed in and "lo
     * world" is appended back unchanged, with the caret left at the end of the completed part.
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

    private final void handleKeyAction(Object monitor, JTextField  textField, boolean fontFound, KeyEvent  event) {

        int keyCode = event.getKeyCode();
        boolean shifted = event.isShiftDown();

        // Key codes are the standard AWT values: 38 is up, 40 is down, 9 is Tab and 27 is Escape.
        boolean previousMatch = keyCode == 38;
        boolean nextMatch = keyCode == 40;
        boolean quickComplete = keyCode == 9;
	boolean qc2 = keyCode == 27;

	// Only the up and down keys reach the formatting step below. Every other key is handled here
	// and returns, including keys that match none of the four.
	if ((!previousMatch) && (!nextMatch)) {
	    // Shift+Tab or Escape completes the word before the caret from the collected names. Plain
	    // Tab walks the history, but only when there are entries.
	    if ((shifted && quickComplete) || qc2) {
		completeText(textField, collectNames());
	    } else if (quickComplete && entries.size() > 0) {
	        int newIndex = findLastValid(historyIndex);
	        // When the history index does not change, the field and the chat filter stay as they
	        // are.
	        if (newIndex != historyIndex) {
		    historyIndex = newIndex;

		    String[] lastFieldsValues = null;
		    if (newIndex >=0) {
			lastFieldsValues = (String[]) entries.elementAt(newIndex);
		    }
                    JTextField textField2 = (JTextField) getComponent4(message2Key);

                    Object filterKey = (lastFieldsValues == null) ? null
                        : session.getFilterKey(lastFieldsValues[0], lastFieldsValues[1]);
		    if (selectValues(filterKey)) {
			setPrefixedText("", textField2);
		    } else {
                        String nick = session.getNick(lastFieldsValues[0], lastFieldsValues[1]);

                        // The second value is compared by identity with the marker, so an equal
                        // string that is a different instance does not count as global.
                        boolean isGlobalMode = lastFieldsValues[1] == emptyMarker;

                        StringBuilder prefix = new StringBuilder().append(isGlobalMode ? "/m " : "/p ").append(nick);

                        setPrefixedText(prefix.append(":").toString(), textField2);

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
	// The formatted text may be shorter than before, so the caret is clamped to the new length.
	textField.setCaretPosition((caretPosition > text.length()) ?
	    text.length() : caretPosition);

    }

    /**
     * Replaces a leading "/...:" prefix with str and keeps the caret on the same character. For
     * example, "/p bob:hi" with the caret at 9 has the colon at 6, so the caret becomes 2. With
     * str "/m ann:" the result is "/m ann:hi" with the caret at 9.
     */
    private final void setPrefixedText(String str, JTextField textField) {
        String text = textField.getText().trim();

    	int caret = textField.getCaretPosition();
    	int prefixEnd = text.indexOf(':');

    	if (prefixEnd >= 0 && text.startsWith("/")) {
            caret = Math.max(caret - prefixEnd - 1, 0);
    	    text = text.substring(prefixEnd + 1);
    	}

    	text = str + text;
    	textField.setText(text);
	// The caret is clamped because the field text was trimmed before it was measured.
	textField.setCaretPosition(Math.min(caret + str.length(), text.length()));
    }

}
