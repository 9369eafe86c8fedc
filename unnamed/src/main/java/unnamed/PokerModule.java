/*
 * A card-game server connection: handleMessage prints debug info, connects, and if that succeeds
 * attaches a message handler, registers itself under gameId and joins the room. withGameId replays
 * another instance's message with a copied parameter table whose gameId is replaced. The instance
 * always reports itself as inactive and ready, and setActive and onMessage2 do nothing.
 */
package unnamed;

import java.util.Hashtable;

public class PokerModule extends CardServerConnection {
	
	public PokerModule() {
	}
	
	public void withGameId(PokerModule defaultView, String newGameId) {
		// A copy, so the other instance's params keep their gameId.
		Hashtable params = new Hashtable(defaultView.params);
		params.put("gameId", newGameId);
		handleMessage(defaultView.username, defaultView.context, defaultView.frame, defaultView.protocol, params);
	}
	
	@Override
	public boolean handleMessage(String username, ClientContext context, MainWindow window, ConfigNode protocol, Hashtable params) {
		super.handleMessage(username, context, window, protocol, params);
		printDebugInfo();
		// The handler is attached only when connect succeeds, but true is returned either way.
		if (connect()) {
			connection.addListener(new CardMessageHandler(context, getServerPort()));
			connection.registerGame(gameId, this);
			connection.joinRoom(window, gameId);
		}
		return true;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean connect() {
		boolean b = super.connect();
		// The sleep interval is set to 1 only when the connection succeeded and an underlying
		// connection exists.
		if (b && connection != null && connection.getConnection() != null) {
			connection.getConnection().setSleepInterval(1L);
		}
		return b;
	}

	@Override
	public void onMessage2(ConfigNode n) {

	}

	
	public void printDebugInfo() {
		// the one-time password itself is not printed
		System.out.println("Poker-Module (class PokerModule)\n  ServerPort:"
				+ params.get("serverPort")+"  One-timePwd:" + (params.get("oneTimePassword") == null ? null : "***"));
	}

	@Override
	public MainFrame createGameView(NetConnection connection, boolean[] channelNumbers, boolean[] tablePlacement) {
		try {
			return new CardTableView(context, frame, gameId, protocol, connection, tablePlacement, channelNumbers);
		} catch (InputError2 e) {
			return null;
		}
	}
	
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setActive(boolean b) {

	}
}
