/*
 * Client side of a server session that logs in, joins and leaves rooms, and routes incoming
 * messages to game windows and handlers. Two maps keyed by game name hold the open MainFrame
 * windows and the CardServerConnection of each game; closing a window removes it and sends
 * LEAVE_ROOM. Login blocks: it waits for stop() to mark the scene ready, sends LOGIN, then polls
 * until onMessage sees a successful LOGGIN_PROCESSED. Other messages go to the first registered
 * listener that accepts their window or game, or else to the router built in the constructor.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Timer;

public class RemoteConnection implements SceneLifecycle, WindowListener {

	private NetConnection connection;
	/**
	 * Set true only by stop(); waitForReady polls it.
	 */
	private boolean ready;
	/**
	 * Set only in handleLogin when the result equals the LOGGED_IN constant, and never cleared
	 * here.
	 */
	private boolean loggedIn;

	private final HashMap gameWindows;
	private final HashMap games;
	private final ConfigNode messages;
	private final String nameKey;
	private final ClientContext client;
	private final Vector listeners;
	private final PokerMessageHandler router;

	public RemoteConnection(
	                        ClientContext client,
			ConfigNode messages,
			String userName,
			int mode) {
				
			this.client = client;
		
			gameWindows = new HashMap();
		
			games = new HashMap();
			
		this.messages = messages;
		
		ready = false;
		loggedIn = false;
		
		// Trimmed and lower-cased for matchesName; a null userName throws NullPointerException
		// here.
		nameKey = userName.trim().toLowerCase();
		
		router = new PokerMessageHandler((AppContext2)client, mode);
		
		
		listeners = new Vector();
	}

	public void setConnection(NetConnection connection) {
		try {
			this.connection = connection;
		} catch (ConnectionStateException e) {
		}
	}
	
	public NetConnection getConnection() {
		return connection;
	}

	@Override
	public void start() {
	}

	@Override
	public void reset() {
		
		try {
			Iterator it = gameWindows.values().iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof MainFrame) {
					((MainFrame)o).addMainButtons();
				}
			}
		} catch (Exception e) {}
		
	}

	@Override
	public void stop() {
		try {
			ready = true;
		} catch (ConnectionStateException e) {
		}
	}

	public boolean isClosed() {
		return connection == null || !connection.isConnected();
	}

	public void send(ConfigNode n) {
		try {
			sendMessage(n);
		} catch (ConnectionStateException e) {
		}
	}

	/**
	 * Polls every 100 ms until ready is set and a connection exists, or until 30 seconds have
	 * passed, then returns ready alone.
	 */
	private final boolean waitForReady() {

		long max = System.currentTimeMillis();
		while((!ready || connection == null) && max + 30000l > System
				.currentTimeMillis())
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		return ready;
	}

	/**
	 * Blocks the calling thread for up to 30 seconds for readiness and another 30 for the login
	 * reply; USER_NAME carries the client's session token and PASSWORD carries the argument.
	 */
	public boolean login(String stringRepresentation) {

		if(!waitForReady())
			return false;

		ConfigNode n = messages.createNode("LOGIN");
		n.put("USER_NAME", client
				.getSessionToken());
		n.put("PASSWORD",
				stringRepresentation);
		// send discards the message when there is no live connection, and in that case the wait
		// below runs until it times out.
		send(n);

		long max = System.currentTimeMillis();
		while(!loggedIn && max + 30000l > System.currentTimeMillis()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		}
		return loggedIn;
	}

	public void joinRoom(MainWindow window, String gameId) {

		ConfigNode m = messages.createNode("JOIN_ROOM");
		m.put("GAME_ID", gameId);
		send(m);
		
		// One-shot 10 second timer: if no window is stored under gameId by then, the given window
		// is disposed.
		new RoomTimeout(window, gameId, 10000);
	}

	public void registerGame(String gameName, CardServerConnection cardServerConnection) {
		// Null names are ignored; the key is stored as given, while getGame, getWindow and
		// unregisterGame trim the name before looking it up.
		if(gameName == null)
			return;
		games.put(gameName, cardServerConnection);
	}

	public void unregisterGame(String gameName, CardServerConnection cardServerConnection) {
		try {
			if(gameName == null)
				return;

			gameName = gameName.trim();
			// Only the connection instance that was registered can remove the entry, so an older
			// holder cannot drop a newer registration; the game's window is then disposed.
			if(games.get(gameName) == cardServerConnection) {
				games.remove(gameName);

				MainFrame wnd = getWindow(gameName);
				if(wnd != null) {
					wnd.dispose();
				}
			}
		} catch (ConnectionStateException e) {
		}

	}

	public CardServerConnection getGame(String gameName) {
		try {
			if(gameName == null)
				return null;

			return (CardServerConnection)games.get(gameName.trim());
		} catch (ConnectionStateException e) {
			return null;
		}
	}

	public boolean sendMessage(ConfigNode n) {
		if(connection != null && connection.isConnected() && n != null) {
			log(new StringBuilder().append("Sending: ").append(n
					.getNodeName()).toString());
			return connection.sendMessage(n);
		} else {
			return false;
		}
	}
	
	/**
	 * Keeps at most one listener per concrete class; a later listener of a class already present
	 * is ignored and does not replace the first.
	 */
	public void addListener(PokerMessageHandler listener) {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				if (listeners.get(i).getClass() == listener.getClass()) {
					return;
				}
			}
			listeners.add( listener );
		} catch (ConnectionStateException e) {
		}
	}

	@Override
	public void onMessage(ConfigNode n) {

		if(n.getNodeName().equals("LOGGIN_PROCESSED")) {
			handleLogin(n);

		} else { 
			
			String gameName = router.getGameId(n);

			// The first listener that accepts either this game's window or its connection takes
			// the message and routing ends; the router sees only messages that no listener
			// accepted.
			for (int i = 0; i < listeners.size(); i++) {
				MainFrame wnd = getWindow(gameName);
				CardServerConnection game = getGame(gameName);
				PokerMessageHandler listener = (PokerMessageHandler)listeners.get(i);
				
				if (listener.acceptsFrame( wnd ) || listener.acceptsModule ( game ) ) {
					listener.handleMessage ( n );
					return;
				}
			}
			
			router.handleMessage(n);
		}
	}

	private final void handleLogin(ConfigNode n) {
		
		try {
			byte result = n.getByte("LOGGIN_RESULT");
			Byte logged = n.getConstant(
					"LOGGIN_RESULT", "LOGGED_IN");

			if(logged != null
					&& result == logged.byteValue()) {
				loggedIn = true;
			}
		} catch (ConnectionStateException e) {
		}
	}

	public MainFrame getWindow(String gameName) {
		try {
			if(gameName == null)
				return null;

			return (MainFrame)gameWindows.get(gameName.trim());
		} catch (ConnectionStateException e) {
			return null;
		}
	}

	public void putWindow(String gameName, MainFrame wnd) {
		try {
			gameWindows.put(gameName, wnd);
		} catch (ConnectionStateException e) {
		}

	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * Only MainFrame sources count: the window is dropped from the map under its user name,
	 * detached from this listener and disposed, and a LEAVE_ROOM for that name is sent.
	 */
	@Override
	public void windowClosed(WindowEvent e) {

		if(e.getSource() instanceof MainFrame) {
			MainFrame mainWnd = (MainFrame)e.getSource();

			String gameName = mainWnd.getUserName();
			if(gameName != null) {
				gameWindows.remove(gameName);
			}
			mainWnd.removeWindowListener(this);
			mainWnd.dispose();

			if(messages != null) {
				ConfigNode m = messages.createNode("LEAVE_ROOM");
				m.put("GAME_ID", gameName);
				send(m);
			}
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

	/**
	 * Case-insensitive comparison of trimmed names; a null argument throws NullPointerException.
	 */
	public boolean matchesName(String currentUserName) {
		try {
			return nameKey.equals(currentUserName.trim().toLowerCase());
		} catch (ConnectionStateException e) {
			return false;
		}
	}

	private final void log(String msg) {
	}

	public ConfigNode getMessages() {
		return messages;
	}

	private class RoomTimeout implements ActionListener {

		public RoomTimeout(MainWindow wnd, String gameId, int millis) {
			room = wnd;
			this.gameId = gameId;
			final Timer timer = TimerRegistry.newSwingTimer(millis, this);
			timer.setRepeats(false);
			timer.start();
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				if (gameId == null) return;

				final HashMap gameList = gameWindows;
				
				if (gameList.get(gameId) == null) {
					if (room != null) room.dispose();
				}
			} catch (ConnectionStateException e) {
			}

		}

		public final String gameId;
		public final MainWindow room;
	}
	
}
