/*
 * Subscribes to frame-string events on the message bus and forwards ConfigNode payloads to
 * ControlPanel.openFrameString. Reuse requests pass true and updates pass false.
 */
package unnamed;

public class OpenFrameListener implements MessageListener {

	private static final Object[] EVENT_NAMES;

	static {
		Object[] eventNames = null;
		try {
			eventNames = new Object[] {"OPEN_REUSE_FRAMESTRING", "UPDATE_OPENED_FRAMESTRING"};
		} catch (StateException12 e) {}
		EVENT_NAMES = eventNames;
	}

	private final AppContext2 host;
	
	public OpenFrameListener(AppContext2 sc) {
		this.host = sc;
		sc.messageBus.subscribe(EVENT_NAMES, this);
	}

	@Override
	public boolean onMessage(Payload message) {
		if (!(message instanceof ConfigNode)) {
			return false;
		}
		
		ConfigNode data = (ConfigNode) message;
		// The update key is checked first, so a payload carrying both keys is handled as an
		// update.
		if (data.contains("UPDATE_OPENED_FRAMESTRING")) {
			ControlPanel.openFrameString(data, host, false);
		} else if (data.contains("OPEN_REUSE_FRAMESTRING")) {
			ControlPanel.openFrameString(data, host, true);
		}
		
		return false;
	}
}
