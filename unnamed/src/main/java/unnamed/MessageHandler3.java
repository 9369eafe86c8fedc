/*
 * A CardServerConnection whose handleMessage runs the base handling, prints two request
 * parameters, and, when connect() succeeds, adds a ChartCommandHandler, registers this game and
 * joins its room. Game views are ChartWriter instances.
 */
package unnamed;

import java.util.Hashtable;

public class MessageHandler3 extends CardServerConnection {
	public void printStats() {
		// Joins decoded label text with two values looked up in params.
		System.out.println(new StringBuilder().append(StringDecoder.endsWith("", 115)).append(params.get(StringDecoder.endsWith("", 21))).append(StringDecoder.endsWith("", 3)).append(params.get(StringDecoder.endsWith("", 72))).toString());
	}

	public void copyWith(MessageHandler3 other, String value) {
		// The table is copied so that the added entry does not change other.params, then the
		// message is handled again using other's fields.
		Hashtable params = new Hashtable(other.params);
		params.put(StringDecoder.endsWith("", 78), value);
		handleMessage(other.username, other.context, other.frame, other.protocol, params);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public MainFrame createGameView(NetConnection client, boolean[] flags1, boolean[] flags2) {
		try {
			return new ChartWriter(context, frame, gameId, protocol, client, flags2, flags1);
		} catch (CancelledException2 e) {
			// A cancelled construction yields no view, so callers get null.
			return null;
		}
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void setActive(boolean active) {
	}

	@Override
	public boolean handleMessage(String user, ClientContext clientContext, MainWindow mainWindow, ConfigNode config, Hashtable parameters) {
		super.handleMessage(user, clientContext, mainWindow, config, parameters);

		printStats();
		if (connect()) {
			connection.addListener(new ChartCommandHandler(clientContext, getServerPort()));
			connection.registerGame(gameId, this);
			connection.joinRoom(mainWindow, gameId);
		}
		return true;
	}

	@Override
	public void onMessage2(ConfigNode message) {
	}
}
