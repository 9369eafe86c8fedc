/*
 * Keeps one bingo frame per sheet id and drives those frames from protocol messages. handleMessage
 * stores the loader, config and theme, resets the sheet table and starts a repeating 100 ms Swing
 * timer; after that, messages from onMessage2 are routed by type in dispatchMessage. The handlers
 * create sheets, apply cell, pattern, chat and called-number updates, set sheet states, and manage
 * vote box popups. After each handled message and on each timer tick, every tracked frame syncs
 * its sound state. Window closing and dispose stop tracking frames and tear them down.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class BingoManager implements MessageHandler2, WindowListener, ActionListener {

	private Hashtable sheets;		//Bingo frames by sheet id
	private ClientContext loader;
	private VoteBarTheme settings;
	
	/**
	 * One-element arrays act as shared flags: the same array objects go to BingoFrame.create, so
	 * frames already built see later changes to element 0.
	 */
	private final boolean[]	showWindows		= new boolean[1],
					soundEnabled	= new boolean[1];
	
	/**
	 * Built with zero delay and no listener; handleMessage sets the 100 ms delay and registers
	 * this manager before starting it.
	 */
	private final Timer		refreshTimer = new Timer(0, null);

	private MainWindow config;
	private String roomName;

	public BingoManager() {
	}

	@Override
	public String getModuleName() {
		// Holds the nick given to handleMessage, so it is null until that call.
		return roomName;
	}
	
	@Override
	public boolean isActive() {
		return false;
	}
	
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void setActive(boolean b) {}

	/**
	 * Must run before any other message so that loader, config, settings and the sheet table are
	 * set. It always returns true.
	 */
	@Override
	public boolean handleMessage(String nick, ClientContext loader, MainWindow config, ConfigNode message, Hashtable sheets) {
		try {
			// Look-and-feel failures are ignored and the current look and feel stays in place.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch(javax.swing.UnsupportedLookAndFeelException e){
		} catch(ClassNotFoundException e){
		} catch(InstantiationException e){
		} catch(IllegalAccessException e){}
		
		this.roomName = nick;
		this.loader = loader;
		this.config = config;
		// A fresh table is made on each call, so sheets tracked before are no longer reachable
		// from here.
		this.sheets = new Hashtable();
		this.settings = VoteBarTheme.tryCreate();
		
		showWindows[0]		= true;
		soundEnabled[0]		= true;
		
		//Refresh the sheets periodically
		refreshTimer.addActionListener(this);
		// Every 100 ms a tick calls actionPerformed, which runs repaintAll.
		refreshTimer.setDelay(100);
		refreshTimer.setRepeats(true);
		refreshTimer.start();
		
		return true;
	}

	@Override
	public void dispose() {
		// The timer stops first so repaintAll does not run while frames are being torn down.
		refreshTimer.stop();
		refreshTimer.removeActionListener(this);
	
		// With this flag cleared, createSheet disposes any sheet it builds afterwards instead of
		// showing it.
		showWindows[0] = false;
		while (!sheets.isEmpty()) {
			// getWindows returns a snapshot, so removing entries inside the loop does not disturb
			// iteration. Each frame is disposed, then whatever is stored under its game id is
			// removed and disposed too, until the table is empty.
			for(BingoFrame bFrame : (List<BingoFrame>)getWindows()) {
				disposeWindow(bFrame);
				if(bFrame != null) {
					disposeWindow((BingoFrame)sheets.remove(new Long(bFrame.getGameId())));
				}
			}
		}
	}

	@Override
	public void onMessage2(ConfigNode message) {
		try {
			// A ConfigException13 is dropped here, so a malformed message is ignored.
			dispatchMessage(message);
		}catch (ConfigException13 e) {
		}
	}

	/**
	 * Routes on message type and then runs repaintAll. A ConfigException13 returns early and skips
	 * repaintAll, and an unknown type throws a RuntimeException, which skips it too.
	 */
	public void dispatchMessage(ConfigNode message) {
		try {
			if(message.isType("BINGO_INIT")) {
				createSheet(message);
				
			} else if(message.isType("BINGO_UPDATE")) {	//Refresh all fields and add messages
				applyUpdate(message);
				
			} else if(message.isType("BINGO_SET_STATE")) {
				setState(message);
			
			} else if(message.isType("FINALIZE_VOTEBOX")) {
				finalizeVoteBox();
			
			} else if(message.isType("UPDATE_VOTEBOX") ||
					  message.isType("UPDATE_VOTEBOX_TIMEOUT") ||
					  message.isType("SET_VOTEBOX_LOG") ||
					  message.isType("VOTEBOX_IMAGE_CLICKED_SUCCESS")
					  ) {
				
				//Repaint only the sheets whose vote box matches the message
				repaintMatching(message);
			
			} else if(message.isType("REMOVE_VOTEBOX")) {
				removeVoteBox();
			
			} else if(message.isType("SHOW_VOTEBOX")) {
				showVoteBox(message);	//Shows votebox
				
			} else if(message.isType("VOTEBOX_SETTINGS")) {
				// The theme object is the one showVoteBox hands to each new VoteBox, so loaded
				// settings apply to vote boxes shown afterwards.
				settings.loadSettings(message);
		
			} else if(message.isType("PLAY_SOUND")) {	//play the sound on the first sheet
				String soundFile=message.getString("FILENAME");
				// Plays only when a file name is given, sound is enabled and a sheet exists. The
				// "first" sheet is whichever frame the Hashtable enumeration yields first, not a
				// fixed one.
				if(soundFile!=null&&soundEnabled[0]&&!sheets.isEmpty()){
					BingoFrame bingoFrame = (BingoFrame)sheets.elements().nextElement();
					if (bingoFrame!=null) {
						// A null clip is skipped and nothing is played.
						AudioClip soundClip = loader.loadSound(soundFile);
						if(soundClip!=null)bingoFrame.playSound(soundClip);
					}
				}
				
			} else {
				throw new RuntimeException("Unknown protocol type: "+message.getType());
			}
			
			//Refresh all sheets
			repaintAll();
			
		} catch (ConfigException13 e) {
				return;
		}
	}

	private final void repaintAll() {
		try {
			// Every value put into the table comes from createSheet, so each is a BingoFrame.
			for(BingoFrame bingoFrame : (Collection<BingoFrame>)sheets.values()) {
				bingoFrame.syncSoundState();
			}
		}catch (ConfigException13 e) {
		}
	}

	/**
	 * Sets the state of a bingo sheet and shows its active text and button.
	 */

	private final void setState(ConfigNode msg) {
		// Looks the sheet up by BINGO_SHEET_ID, and ignores ids that are not tracked. Each nested
		// text may be null when its child is absent.
		long id;
		byte result;
		String txt;
		
		id = msg.getLong("BINGO_SHEET_ID");
		result = msg.getConstant("BINGO_SHEET_STATE_CONST");
		txt = this.getNestedText(msg, "BINGO_ACTIVE_TEXT");
		String label = getNestedText(msg, "BINGO_ACTIVE_BUTTON_LABEL");
		String command = getNestedText(msg, "BINGO_ACTIVE_BUTTON_COMMAND");

		BingoFrame bingoFrame = (BingoFrame) sheets.get(new Long(id));

		if(bingoFrame != null) {
			bingoFrame.showResult(result, txt, label, command);

			//A finished sheet is disposed on close and no longer tracked
			if(result == bingoFrame.markType.GAME_END){
				// After GAME_END the manager stops listening, so closing this frame disposes it
				// directly. Removing it from the table makes later updates and dispose skip it.
				bingoFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				bingoFrame.removeWindowListener(this);
				sheets.remove(new Long(id));
			}
		}
	}
	
	/**
	 * Returns the TEXT of the named child message, or null if there is none.
	 */
	private final String getNestedText(ConfigNode parent, String childName) {

		// A ConfigException13 also yields null, so callers cannot tell a missing child from a
		// malformed one.
		try {
			ConfigNode child = parent.getChild(childName);
			if(child == null) {
				return null;
			} else {
				return child.getString("TEXT");
			}
		} catch(ConfigException13 e) {
			return null;
		}
	}

	private final void showVoteBox(ConfigNode message) {
		VoteBox vbox;

		for(BingoFrame sheet:(List<BingoFrame>)getWindows()) {
			// A separate VoteBox is built on each pass, so no two sheets share a popup instance.
			vbox = new VoteBox((ImageLoader)loader, config, message, settings);
			if(sheet != null) {
				sheet.setPopup(vbox);
			}
		}
	}

	private final void removeVoteBox() {
		for(BingoFrame sheet : (List<BingoFrame>)getWindows()) {
			if(sheet != null) {
				sheet.closePopup();
			}
		}
	}

	private final void repaintMatching(ConfigNode message) {
		try {

			for(BingoFrame sheet:(List<BingoFrame>)getWindows()) {
				if(sheet != null) {
					// ChatFrame.matches decides whether the message concerns this sheet's popup;
					// only matching sheets are revalidated and repainted.
					if(ChatFrame.matches(message, sheet.getPopup())) {
						AppletUtils.validateComponent(sheet.getContentPane());
						sheet.getContentPane().repaint();
					}
				}
			}
		}catch (ConfigException13 e) {
		}
	}

	private final void finalizeVoteBox() {
		for(BingoFrame sheet : (List<BingoFrame>)getWindows()) {
			if(sheet != null) {
				VoteBox vbox = sheet.getPopup();
				// Sheets showing no popup are skipped.
				if(vbox != null) {
					vbox.endVote();
				}
			}
		}
	}

	/**
	 * Returns a fixed-size snapshot copied under the table's lock, so callers may change the table
	 * while iterating. Before handleMessage, when the table is null, it returns an empty list.
	 */
	private final List/*<BingoFrame>*/ getWindows() {
		if(sheets == null) {
			return Collections.EMPTY_LIST;
		} else {	//Synchronized copy
			synchronized(sheets) {
				return Arrays.asList(sheets.values().toArray());
			}
		}
	}

	private final void applyUpdate(ConfigNode msg) {
		// Collects TimedKey chat lines per game id from both per-sheet and global messages, so
		// each frame gets one sorted batch at the end.
		Map/*<Long, List<TimedKey>>*/ gmByGame = new HashMap();
		boolean[] reflected;
		int[] rowWidths;
		byte[][] patterns;
		msg.getString("CHANNEL_NAME");
		// This local list shadows the field, so the frame table is reached through this.sheets.
		Vector/*<ConfigNode>*/ sheets = msg.getVector("BINGO_SHEET_UPDATE");
		Vector/*<Byte>*/ field;
		Vector/*<ConfigNode>*/ patternsV;
		
		//Refresh separate games
		if(sheets != null) {
			for(Object sheetOb : sheets) {
				ConfigNode sheet = (ConfigNode) sheetOb;
				
				long 		sheetId = sheet.getLong("BINGO_SHEET_ID");
				Vector field2 = sheet.getVector("BINGO_FIELD_UPDATE");
				Vector messages = sheet.getVector("BINGO_GAME_MESSAGE");

				BingoFrame sheetFrame = (BingoFrame) this.sheets.get(new Long(sheetId));

				// Updates for untracked sheet ids are dropped entirely, cells and messages alike.
				if(sheetFrame!=null) {
					if(field2!=null) {
						for(Object f:field2) {
							ConfigNode fieldu=(ConfigNode)f;
							int index=fieldu.getInt("INDEX");
							short value=fieldu.getShort("BINGO_FIELD");
							sheetFrame.markCell(index, value, fieldu.getByte("BINGO_FIELD_STATES"), true, false);
						}
					}
					if(messages!=null){	//Buffer the messages of this game
						for(int i=0; i<messages.size(); i++) {
							ConfigNode gameMessage = (ConfigNode)messages.get(i);
							int mesId = gameMessage.getInt("MES_ID");
							String txt = gameMessage.getString("TEXT");
							addToList(gmByGame, sheetId, new TimedKey(mesId, txt));
						}
					}
				}
			}
		}
		
		//Rebuild pattern
		patternsV = msg.getVector("BINGO_PATTERN");

		// The three arrays run in parallel: index i of each describes the same pattern. A null
		// entry becomes width 0, an empty pattern and not reflected. For example, two nodes with
		// row width 5 and 25 states each give rowWidths {5,5} and two patterns of length 25.
		if(patternsV!=null&&!patternsV.isEmpty()){	//Some games don't have a pattern
			reflected = new boolean[patternsV.size()];
			rowWidths = new int[reflected.length];
			patterns = new byte[reflected.length][];
			
			
			for(int i=0; i<reflected.length; i++){
				ConfigNode mess=((ConfigNode)patternsV.get(i));
				if (mess==null) {
					rowWidths[i]=0;
					patterns[i]=new byte[0];
					reflected[i]=false;
				}else{
					rowWidths[i] = mess.getByte("BINGO_PATTERN_ROW_WIDTH");

					field = mess.getVector("BINGO_FIELD_STATES");
					patterns[i]=new byte[field.size()];
					for(int j=0; j<field.size(); j++){
						patterns[i][j]=((Byte)field.get(j)).byteValue();
					}
					reflected[i]= mess.getBoolean("BINGO_PATTERN_REFLECTED");
				}
			}
		
			// Every tracked sheet gets the same arrays plus a new BingoStates built from the whole
			// message.
			for(Object bf:getWindows())
				((BingoFrame)bf).buildPatterns(rowWidths, patterns, reflected, new BingoStates(msg));
		}
		
		
		//Add message to update later on for all games
		Vector msgs = msg.getVector("BINGO_GAME_MESSAGE");

		if(msgs != null) {
			for(int i=0; i<msgs.size(); i++) {
				String txt = ((ConfigNode)msgs.get(i)).getString("TEXT");
				int mesId = ((ConfigNode)msgs.get(i)).getInt("MES_ID");
				TimedKey key = new TimedKey(mesId, txt);
				
				// Each global message is queued for every tracked sheet, and the same TimedKey
				// instance is shared among them.
				for(BingoFrame bf:(List<BingoFrame>)getWindows())
					addToList(gmByGame, bf.getGameId(), key);
			}
		}
		
		//Show the called numbers on their sheets
		Vector calledNumbers=msg.getVector("BINGO_HISTORY_UPDATE");
		if (calledNumbers!=null) {
			// Holds the table lock while showing each called number and its round on the sheet
			// named in that entry; entries for unknown sheets are skipped.
			synchronized(this.sheets) {
				for(int i=0; i<calledNumbers.size(); i++) {
					String mark=((ConfigNode)calledNumbers.get(i)).getString("BINGO_CALLED_NUMBER");
					long sheetId = ((ConfigNode)calledNumbers.get(i)).getLong("BINGO_SHEET_ID");
					int round = ((ConfigNode)calledNumbers.get(i)).getInt("BINGO_ROUND");
					BingoFrame frame = (BingoFrame)this.sheets.get(new Long(sheetId));
					
					if(frame != null) {
						frame.showMessage(mark, round, true);
					}
				}
			}
		}
		
		//Update chat for every frame
		for(BingoFrame frame : (List<BingoFrame>)getWindows()) {
			List/*<TimedKey>*/ messages = (List/*<TimedKey>*/)gmByGame.get(new Long(frame.getGameId()));
			if(messages != null) {
				// The sort uses TimedKey's natural ordering, so per-sheet and global lines are
				// merged in that order rather than in the order they were read.
				Collections.sort(messages);
				frame.appendChat(messages);
			}
		}
	}

	/**
	 * On the first use of an id it stores an empty ArrayList and recurses once to append. For
	 * example, adding to id 7 in an empty map stores 7 → [], and the second call makes it [value].
	 */
	private final void addToList(Map map, long id, Object value) {
		try {

			Object list = map.get(new Long(id));

			if(list == null) {
				map.put(new Long(id), new ArrayList/*<Object>*/());
				addToList(map, id, value);
			} else {
				((ArrayList)list).add(value);
			}
		} catch(ConfigException13 e) {
		}
	}

	/**
	 * Builds a frame from the BINGO_SHEET child. Absent field, state, pattern or called-number
	 * vectors become empty arrays.
	 */
	private final void createSheet(ConfigNode message) {
		byte gameType;
		byte result;
		Vector field;
		int[] patternWidths, fields;
		byte[] states;
		boolean[] reflected;
		byte[][] patterns;
		String[] numbers;
		String nick = message.getString("CHANNEL_NAME");
		ConfigNode sheetNode = message.getChild("BINGO_SHEET");
		Vector patternsV = message.getVector("BINGO_PATTERN");
		Vector calledNumbers = message.getVector("BINGO_CALLED_NUMBER");
		long sheetId = sheetNode.getLong("BINGO_SHEET_ID");
		result = sheetNode.getConstant("BINGO_SHEET_STATE_CONST");
		gameType = sheetNode.getByte("BINGO_SHEET_MATRIX_SIZE");
	
		fields = new int[0];
		field=sheetNode.getVector("BINGO_FIELD");
		if (field!=null) {
			int[] tmp=new int[field.size()];
			// Each Short is copied into tmp and then into fields with a cast back to short, so
			// values keep their short range; for example, -3 stays -3.
			for(int i=0; i<field.size(); tmp[i]=((Short)field.get(i)).shortValue(), i++);

			fields=new int[tmp.length];
			for(int i=0; i<tmp.length; fields[i]=(short)tmp[i], i++);
			tmp=null;
		}

		field = sheetNode.getVector("BINGO_FIELD_STATES");
		if(field == null) {
			states = new byte[0];
		} else {
			states = new byte[field.size()];
			for(int i=0; i<field.size(); states[i]=((Byte)field.get(i)).byteValue(), i++);
		}
		
		if(patternsV == null) {
			patterns = new byte[0][0];
			reflected = new boolean[0];
			patternWidths = new int[0];
		}else{
			patternWidths = new int[patternsV.size()];
			reflected = new boolean[patternWidths.length];
			patterns = new byte[patternWidths.length][];
			
			for(int i=0; i<reflected.length; i++){
				ConfigNode mess=((ConfigNode)patternsV.get(i));
				if (mess==null) {
					patternWidths[i]=0;
					patterns[i]=new byte[0];
					reflected[i]=false;
				}else{
					patternWidths[i] = mess.getByte("BINGO_PATTERN_ROW_WIDTH");
					
					field = mess.getVector("BINGO_FIELD_STATES");
					patterns[i]=new byte[field.size()];
					for(int j=0; j<field.size(); patterns[i][j]=((Byte)field.get(j)).byteValue(), j++);
					reflected[i]= mess.getBoolean("BINGO_PATTERN_REFLECTED");
				}
			}
		}
		if (calledNumbers==null) {
			numbers = new String[0];
		}else{
			numbers = new String[calledNumbers.size()];
			// Each called-number entry must be a String, or the cast fails.
			for(int i=0; i<numbers.length; numbers[i]=(String)calledNumbers.get(i), i++);
		}
		
		// The two flag arrays are passed by reference. A null result leaves nothing tracked or
		// shown.
		BingoFrame bingoFrame = BingoFrame.create(loader, new BingoStates(message), sheetId, gameType, nick, config, fields, states, patternWidths, patterns, reflected, numbers, soundEnabled, showWindows);
		if(bingoFrame == null) {
			return;
		}
		
		bingoFrame.addWindowListener(this);
		// Storing under an existing id replaces the earlier frame. The new frame takes its
		// location, and then the old one is disposed. Exceptions are printed rather than thrown,
		// so the new sheet is still shown.
		Object old = sheets.put(new Long(sheetId), bingoFrame);
		
		//Move former sheet and close it
		if(old != null && old instanceof BingoFrame) {
			try {
				bingoFrame.setLocation(((BingoFrame)old).getLocation());
			}catch(Exception e) {
				e.printStackTrace();
			}
			try {
				disposeWindow((BingoFrame)old);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// The initial state is shown without text, button label or command.
		bingoFrame.showResult(result, null, null, null);

		// When windows are off (after dispose) the new frame is disposed at once but stays in the
		// map.
		if(showWindows[0]) {
			bingoFrame.setVisible(true);
		} else {
			bingoFrame.dispose();
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Stops tracking the closed sheet and disposes it, together with
	 * any other frame that was registered under the same id.
	 */

	@Override
	public void windowClosing(WindowEvent e) {
		// Frames removed earlier by setState are no longer tracked, so remove returns null for
		// them and disposeWindow ignores that null.
		if(e.getWindow() instanceof BingoFrame) {
			BingoFrame frame = (BingoFrame)e.getWindow();
			BingoFrame old = (BingoFrame)sheets.remove(new Long(frame.getGameId()));
			if(old != frame) {
				disposeWindow(old);
			}
			
			disposeWindow(frame);
		}
	}

	public void disposeWindow(BingoFrame frame) {
		if(frame == null) {
			return;
		}
		
		//First remove our handlers, then close the window
		WindowListener[] l = frame.getWindowListeners();
		for(int i=0; i<l.length; ++i) {
			if(l[i] instanceof BingoManager) {
				frame.removeWindowListener(l[i]);
			}
		}

		frame.setVisible(false);
		// Swapping in an empty JPanel detaches the old components before the frame is disposed.
		frame.setContentPane(new JPanel());
		frame.dispose();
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

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each timer tick resyncs the sound state of all tracked sheets.
		repaintAll();
	}
}
