package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagLayout;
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
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener, KeyListener, ItemListener, ChatWindowHost, PropertyChangeListener {
	
	private static final String message2Key = "message2";
	private static final String DO_SEARCH ="doSearch";
	private static final String NO_PIC_IMAGE = "nopic...my_10.mx_3.quadcut_56.shadow_4.border_3.gif";
	private static final String SEARCH_FORM_TAB = "searchFormTab";
	private static final String MINIMIZE_ICON = "button_chat_minimize.gif";
	private static final String detachIcon = "button_chat_detach2.gif";
	private static final String reattachIconName = "button_chat_reattach.gif";
	private static final String CLOSE_BUTTON_IMAGE = "button_X_50.gif";
	private final static int DEFAULT_WIDTH = 300;

  public final HiBox delayTimer;
    
  public ImageLoader session;
  public JFrame mainFrame;
  private JFrame detachedFrame;
  private GradientPanel attachedPanel;
  private GradientPanel chatPanel;
  private Component chatBody;
  private Object chatBodyConstraints;
  private Component chatHeader;
  private Object bottomConstraints;
  
  private Container chatContainer;
  private Container bottomPanel;
  private Container buttonPanel;
    
  private Vector chatLines = new Vector();
  private Vector hitsVector = new Vector();
    
  private Hashtable componentValues;
    
  private Hashtable groupedResults; 
  private Vector friendList;
  private int loadedCount;
	private int currentPage;
	private int friendCurrentPage;
  private boolean isDetached;
	private boolean isSearching;
	private boolean detached;
	private final String roomName;
    private RequestThrottle linkHandler; 
  
  private static final int[] columnWidths;
  
  private static final String JUMP_TO_PAGE_SEARCH_PREFIX = "jumpToPage-S-";


  
  private static class GradientPanel extends JComponent {
  	private Color[] colors;

  	public GradientPanel () {
  		this(new BorderLayout());
  	}
 
  	public GradientPanel(LayoutManager mgr) {
      super();
      setLayout(mgr);
  	}
  	public GradientPanel setColors(Color[] colors) {
  		try { 
  			this.colors=colors;
  		} catch (UiException3 ex) {
  			return null;
  		}
  		return this;
  	}
      
  	@Override
  	public void paint(Graphics g) {
  		// The gradient is painted before super.paint so child components draw over it. It fills
  		// local coordinates from 0,0 to the panel's size.
  		if (colors != null) {
  			Rectangle r = this.getBounds();
  			TextPanel2.fillGradient(g, 0, 0, r.width, r.height, colors);
  		}
  		super.paint(g);
  	}
  }
    
  
  
  private final String readField (Object key) {
  	try {
  		// The key must be a JTextField. The returned text is trimmed.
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
   * The target page is parsed from the text after a 13-character prefix, which both jump prefixes
   * share. Non-numeric text makes parseInt throw.
   */
  private final void handleJumpToPage(String s) {
  	int targetPage = Integer.parseInt(s.substring("jumpToPage-F-".length()));
       
  	if (!isDetached) {
  		currentPage = targetPage;
  		// Pages hold 20 results, so page 2 covers indices 40 to 59. The last index is exclusive.
  		int firstIndex = targetPage*20;
  		int lastIndex = (targetPage+1)*20;
            
  		boolean haveAll = true;
  		// Indices at or past loadedCount are skipped. A slot below it that is missing from
  		// friendList, or null there, means the page is incomplete.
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
        
  		// currentPage is already set, but refreshPage is skipped until the missing range arrives.
  		if (!haveAll) {
  			// ask the server for the missing results of this page
  			ServerMessage m = session.messageFactory.createMessage("SEARCH_UPDATE_REQUEST");
  			// Both bounds are sent as shorts, so they only carry indices up to 32767.
  			m.putShort("RESULT_COUNT_START_OFFSET",(short)(firstIndex));
  			m.putShort("RESULT_COUNT_MINIMUM_NEEDED",(short)(lastIndex));
  			session.send(m);
  			return;
  		}
  		refreshPage();
  	} else { //purely local
  		friendCurrentPage = targetPage;
  		refreshResults2();
  	}
  }
    
  private final void sendPrivateCommand(String nick, String message) {
  	// An empty message sends nothing. Otherwise it is sent as "/p nick:message".
  	if (message.length()>0)
  		sendCommand(new StringBuilder().append("/p ").append(nick).append(":").append(message).toString());
  }
  
  private final void sendCommand (String str) {
  	try {
  		dispatchCommand(str,false);
  	} catch (UiException3 ex) {
  		return;
  	}
  }
  
    
  private final void dispatchCommand(String commandText, boolean inputBox) {
  	// Text from the input box skips the linkHandler check.
  	if (inputBox || linkHandler.allow(commandText,inputBox,true)) 
  		if (!session.handleCommand(this, mainFrame, getChat(), commandText, false))
  			session.sendChat(roomName, commandText);
  }
  
  private final synchronized void toggleMaximize() {
  	JLabel toggle = (JLabel)getComponent4("maxChat");
  	isSearching = !isSearching;
    if (isSearching) {
    	// Maximizing removes the chat body and doubles the columns from 4 to 8. Restoring re-adds
    	// it with its saved constraints.
    	chatPanel.remove(chatBody);
    	setColumnCount(8);
    } else {
    	chatPanel.add(chatBody,chatBodyConstraints);
    	setColumnCount(4);
    }
    setLabelIcon(toggle, isSearching ? "button_chat_minimize.gif" : "button_chat_maximize.gif");
  	AppletUtils.validateComponent(mainFrame);
  }
  
  private final synchronized void toggleDetach() {
  	JLabel jl = (JLabel)getComponent4("attachChat");
  	detached = !detached;
  	if (detached) {
  		chatPanel.remove(chatHeader);
  		attachedPanel.setLayout(new GridBagLayout());
  		attachedPanel.add(chatHeader, bottomConstraints);     	
  		setColumnCount(8);
      
  		// The detached frame opens 23 pixels right of and below the main frame.
  		detachedFrame.move(mainFrame.getX()+23, mainFrame.getY()+23);
  		detachedFrame.setVisible(true);
  	} else {
  		attachedPanel.remove(chatHeader);
  		chatPanel.add(chatHeader,bottomConstraints);
  		setColumnCount(4);
  		detachedFrame.setVisible(false);      	
  	}

  	setLabelIcon(jl, detached ? "button_chat_reattach.gif" : "button_chat_detach2.gif");
  	AppletUtils.validateComponent(mainFrame);
  	// This update runs right after validation, and a second one follows later.
  	delayTimer.scheduleUpdate(0);
    
  	// schedule a second update after a delay
  	delayTimer.scheduleUpdate(1000);
  }

  private final void showCardAt(Object key) {
  	try {
      Vector v = (Vector)groupedResults.get(key);
      int index = 0;
      // Components that come before the card container fix the index used to flip it. If the key
      // is not found, the first card stays shown.
      for (int i = 0;i<v.size();i++) {
      	Object try2 = v.elementAt(i);
      	if (try2 instanceof JComponent) { 
      		JComponent c =(JComponent)try2;
      		styleSelection(c,(JLabel)c.getComponent(0),try2==key);
      		if (try2==key) {
      			index = i;
      		}
      	} else {
      		Container container = (Container)try2;
      		CardLayout cl = (CardLayout)container.getLayout();
      		cl.first(container);
      		// Shows the card at the key's position. For index 2 that is first, then next twice.
      		for (int j =0;j<index;j++) cl.next(container);
      	}
      }
      
    } catch (UiException3 ex) {}
  }
  
  
  private final void clearResults() {
  	friendList.removeAllElements();
  	loadedCount = 0;
  	currentPage = 0;
  	clearHits();
  	// Rows are padded again only after the counters and hits are reset.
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
    
  private final void addSearchResult(ServerMessage m, Container table, Vector ja) {
  	String nick = m.getString("NICK");
  	byte age = m.getByte("AGE");
  	byte gender = m.readByte("GENDER");
  	short distance = m.getShort("DISTANCE");
  	byte percentMatch = m.getByte("MATCHING_PERCENT");
  	Vector tags = m.getVector("SEARCH_TAG");
  	String tagsText = joinList(tags); 
  	String imageUrl = m.getString("IMAGE");
  	boolean isOnline = m.getBoolean("IS_ONLINE");
  	// If SEND_HI_OK is absent, false is used.
  	boolean sendHi = m.has("SEND_HI_OK") ? m.getBoolean("SEND_HI_OK") : false;
  	addChatEntry(nick, age, gender, distance, percentMatch, tagsText, imageUrl,isOnline,table,ja,sendHi);
  }
    


}
