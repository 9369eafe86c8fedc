/*
 * Registers itself with the context's message router for APPLETACTION messages; for each
 * ConfigNode message it runs the ACTIONCMD string as an action on the context's action target and
 * reports the message handled.
 */
package unnamed;

/**
 * Handles APPLETACTION messages and passes their command to the context.
 */
public class AppletActionHandler implements MessageListener {
	
	private static final Object[] appletActionKeys = new Object[] { "APPLETACTION" };
	private final AppContext2 app;
	
	public AppletActionHandler( final AppContext2 app ) {
		this.app = app;
		app.getMessageRouter().register( appletActionKeys, this );
	}
	
	@Override
	public boolean onMessage(Payload message) {
		try {
			if ( message instanceof ConfigNode ) {
				app.performAction( ((ConfigNode)message).getString("ACTIONCMD"), this.app.getActionTarget() );
				return true;
			} else {
				return false;
			}
		} catch ( final AppletException e ) {
			return false;
		}
	}

}
