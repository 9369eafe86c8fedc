package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Chat and search user interface.
 */
public class AppContext3 implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener, KeyListener, ItemListener, PanelActionListener, PropertyChangeListener
{  
    /** Prefix of command parameters */
    private static final String commandParamPrefix = ",command=";
    
    /** Private Nachricht */
    private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
    
    /** Action name of the maximize chat button */
    private static final String maxChatName = "maxChat";
    
    /** Option key of the sort mode */
    private static final String SORT = "sort";
    
    /** String identifying a searchForm-state */
    private static final String SEARCH_FORM_TAB = "searchFormTab";

    /** Icon of the reattach chat button */
    private static final String reattachIconName = "button_chat_reattach.gif";

    /** Icon of the close button */
    private static final String CLOSE_ICON = "button_X_100.gif";
    
    private static final Color BORDER_COLOR;

    /** Default width of frames */
    private static final int DEFAULT_WIDTH = 300;

    private static final int batchSize = 20;
        
    /** Client session used to send requests */
    public AppContext2 session;
    
    /** Main frame */
    public JFrame mainFrame;
    
    /** Window while the chat is detached */
    private JFrame detachedFrame;

    /** Lock object for the private message fields */
    private Object chatMonitor = new Object();

    /** Lock object for the chat input field */
    private Object listMonitor = new Object();

    private int historyIndex = -1;

    /** Current displayed panel */
    private Component currentPanel;
    
    /** Container of the chat tabs */
    private Container buttonPanel;
    
    /** Filter Panel */
    private TextLabel2 filterPanel;

    /** Labels notified of /wold actions */
    private Vector chatLines = new Vector();
    
    /** Labels notified of /wold actions */
    private Vector hitsVector = new Vector();

    /** Hashtable name to corresponding component */
    private Hashtable componentValues;
    /** Hashtable component to corresponding name */
    private Hashtable componentNames;
    /** Components that switch the displayed card */
    private Hashtable groupedResults;
    
    /** True while the friends tab is shown */
    private boolean isDetached;
    /** True once the friend list has been requested */
    private boolean isMaximized;
    private boolean isSearching;
    private boolean detached;
    
    private boolean isConnected;

    private final String roomName;
    
    /** Time of the last search request */
    private long lastUpdateTime;
    
    /** Template-text for empty tags textField */
    private static final String HINT_TEXT = "(Begriffe durch Komma getrennt)";

    /** Closing tags for html */
    private static final String HTML_CLOSE_TAGS = "</font></font></html>";
    
    /** String identifier for jumpToPage-Action prefix */
    private static final String jumpToPageFPrefix = "jumpToPage-F-";
    
    /**
     * MouseListener interface
     */
    public void mouseEntered(MouseEvent event)
    {
        // Only the current panel triggers the hover indicators.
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
        // An IgnoredException ends the loop, so the remaining tabs keep their current indicator
        // state.
        try
        {
            for (int i = 0; i < buttonPanel.getComponentCount(); i++)
            {
                ChatTab window = getWindowAt(i);
                // Components in the tab container that are not chat tabs yield null and are
                // skipped.
                if (null != window)
                {
                    if (value)
                    {
                        // Indicators are added only for new entries but removed from every tab.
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
            // The action fires on release; mousePressed does nothing.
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
        
        // Card-switching components are checked first, so they never reach the named actions
        // below.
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
            // Maximize is ignored while the chat is detached.
            if (!detached)
            {
                toggleMaximize();
            }
        }
        else if ("attachChat".equals(action))
        {
            // Maximize is toggled back first when isSearching is set, and only then is the chat
            // detached or reattached.
            if (isSearching)
            {
                toggleMaximize();
            }
            toggleDetach();
        }
        // show search card panel
        else if ("editSearch".equals(action))
        {
            // Switches to the search form card without starting a search.
            showCardAt(getComponent4(SEARCH_FORM_TAB));
        }
        else if ("doSearch".equals(action))
        {
            doSearchThrottled();
            // Revalidates the main frame after the results are cleared and the search is sent.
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
        Object source = event.getSource();
        String name = (String)componentNames.get(source);
        if ("tags".equals(name))
        {
            JTextField tf = (JTextField)source;
            // The field is cleared only while it shows exactly the hint, so typed text is kept.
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
                // Selecting the age value lets a typed value replace it.
                tf.selectAll();
            }
        }
    }
    
    public void focusLost(FocusEvent event)
    {
        Object source = event.getSource();
        String name = (String)componentNames.get(source);
        if ("tags".equals(name))
        {
            JTextField tf = (JTextField)source;
            // Whitespace-only input counts as empty and is replaced by the hint.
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
            // Without a session there is nothing to move focus to.
            session.requestFocusOn(getComponent4("message2"));
        }
    }
    
    /**
     * Starts a new search, at most once every three seconds.
     */
    private final void doSearchThrottled()
    {
        long now = System.currentTimeMillis();
        // The first search always passes because lastUpdateTime starts at 0. After that a request
        // goes out only when more than 3000 ms have passed: with the last request at 10000 ms, the
        // earliest accepted time is 10001 ms.
        if (lastUpdateTime+3*1000 < now)
        {
            lastUpdateTime = now;
            filterPanel.setVisible(false);
            clearResults();
            // Runs the search tab through the normal click path, so the tab is shown and
            // isDetached is cleared just as on a user click.
            handleClick(componentValues.get("searchTab"));
            ConfigNode contact = session.rootNode.createNode("SEARCH_NEW_REQUEST");
            contact.putNode("SEARCH_REQUEST_PARAMETERS", buildSearchParams());
            // The sort option is narrowed to a byte, so values outside -128..127 wrap around.
            contact.putByte("SEARCH_SORT_MODE",(byte)readIntOption(SORT, 0));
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
        if (detachedFrame != null)
        {
            // Fields are nulled after dispose, so a second call skips the frames already disposed.
            detachedFrame.dispose();
            detachedFrame = null;
        }
        
        if (mainFrame != null)
        {
            mainFrame.dispose();
            mainFrame = null;
        }

        // Only the active context stores the search options and window state and clears itself
        // from the session. Unregistering happens in every case.
        if (session.activeContext == this)
        {
            // store the current search options on the server
            ConfigNode contact = session.rootNode.createNode("STORE_SEARCH_OPTIONS");
            contact.putNode("SEARCH_REQUEST_PARAMETERS", buildSearchParams());
            session.send(contact);

            session.storeWindowState(roomName, -1, -1, -1, -1, -1);
            session.activeContext = null;
        }
        AppContext2.contextRegistry.unregister(this);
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
        if (e.getSource() == detachedFrame)
        {
            // Closing the detached frame reattaches the chat instead of closing the context.
            toggleDetach();
        }
        else if (e.getSource() == mainFrame)
        {
            // Closing the main frame tears down this whole context.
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
     * @param v Components
     * @param event AWTEvent object
     */
    public void notifyEach(Vector v, Object event)
    {
        try
        {
            // An IgnoredException from one label stops notification of the labels after it.
            for (int i = 0; i < v.size(); i++)
            {
                TextLabel2 tl = (TextLabel2)v.elementAt(i);
                tl.handleEvent(event);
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
        Object source = e.getSource();

        String command = e.getActionCommand();
        // Compares by reference, so only an event carrying the AppContext2.CHAT_MESSAGE instance
        // itself matches. Its source is then a String array of sender, time, text and room.
        if (AppContext2.CHAT_MESSAGE == command)
        {
            String[] data = (String[])source;
            // A message for this room is always shown. Other messages are shown only if the sender
            // is not ignored.
            if (data[3].equalsIgnoreCase(roomName) || !session.isIgnored(data[0]))
            {
                recordMessage(data[0], data[1], data[2]);
            }
        }
        else
        {
            final boolean maxChatCommand = AppContext2.MAX_CHAT_COMMAND == command;
            final boolean toggleFilterCommand = AppContext2.TOGGLE_FILTER_COMMAND == command;
            if (maxChatCommand || toggleFilterCommand)
            {
                String cmd = source.toString();
                notifyEach(hitsVector, e);
                notifyEach(chatLines, e);
                // Every hit and chat label is notified before the /wold command is sent.
                dispatchCommand(new StringBuilder().append("/wold -+").append(cmd).toString(), true);  
            }
            else if (command == "closeframe")
            {
                Frame f = findWindow((Component)source);
                f.dispose();
            }
            else if (command.startsWith("privmessageto"))
            {
                // Strips the prefix and leaves the target, so "privmessagetoX" becomes "X".
                command = command.substring("privmessageto".length());
                JTextField textField = findTextField((Component)source);
                String text = textField.getText();
                text = text.trim();
                // Blank input leaves the message window open and sends nothing.
                if (text.length() > 0)
                {
                    sendPrivateCommand(command, text);
                    // The private message field is updated under chatMonitor, and the chat input
                    // below under listMonitor.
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
                            ((JCheckBox)getComponent4("foundNever")).setSelected(false);
                        }
                    }
                    else if (name.equals("foundNever"))
                    {
                        if (((JCheckBox)source).isSelected())
                        {
                            ((JCheckBox)getComponent4("foundOften")).setSelected(false);
                        }
                    }
                    else if (name.equals("filterMode"))
                    {
                        if (!isFilterMode())
                        {
                            // isConnected is set only while filter mode is off, and is not reset
                            // in this class.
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
                        String message = readField(source);
                        
                        // Input starting with a slash is sent as a command and never addressed to
                        // nicks.
                        if (message.startsWith("/"))
                        {
                            sendCommand(message);
                            updateField(listMonitor, (JTextField)source);
                        }
                        else // address the selected nicks
                        {
                            if (getCount() > 0)
                            {
                                Vector v = collectSelected();
                                // Vector.toString yields "[a, b]". Cutting the first and last
                                // characters leaves "a, b" as the addressee list. getCount() > 0
                                // keeps this from running with nothing selected.
                                String nick = v.toString();
                                nick = nick.substring(1, nick.length() - 1);
                                sendPrivateCommand(nick, message);
                                updateField(listMonitor, (JTextField)source);
                                
                                // The history position is reset only here, not after a slash
                                // command.
                                historyIndex = -1;
                            }
                            else
                            {
                                // Shown locally only; nothing is sent when no nick is selected.
                                recordMessage("James", session.getTimeString(), "Es ist kein Nickname zum ansprechen ausgewählt.");
                            }
                        }
                    }
                    else if (source == getChat())
                    {
                        // Drops the first character of the action command, so an empty command
                        // throws StringIndexOutOfBoundsException.
                        handleChatAction(e.getActionCommand().substring(1));
                    }
                }
            }
        }
    }
}
