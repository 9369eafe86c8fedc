package unnamed;

/**
 * Builds the knuddelBuy sprite messages.
 */
public class KnuddelBuyBubble {

	/** The AppContext to interact with */
	private final AppContext context;
	
	/** Schedules the updates of the messages */
	private final DelayedTableUpdate worker;
	
	/** The message without the minimized flag */
	private String plainMessage;

	/** The message with the minimized flag */
	private String bubbleMessage;
	
	/** Toggles between the "sad" and "knock" images */
	private boolean alternate = true;
	
	/**
	 * Creates a new bubble
	 * 
	 * @param context The Appcontext to interact with
	 */
	public KnuddelBuyBubble( AppContext context ) {
		this.context = context;
		// Runs before the worker exists, so updateMessage must not touch the worker.
		this.updateMessage( false, false );
		this.worker = new DelayedTableUpdate( context.getImageLoader(), this );
	}
	
	/**
	 * Restarts the timer of the bubble
	 */
	public void restartTimer() {
		
		// Verwerfe geplante Aktualisierung
		this.worker.cancel();

		// Nachricht für den Kauf setzen
		this.updateMessage( true, true );
		
		// Update feuern, nach 500 ms wieder zur Standard-Nachricht wechseln
		long unpurchasedMsgDelay = 500L;
		// Fires the purchased message right away; the reset to the default message 500 ms later
		// does not fire an update itself.
		this.worker.fireTableUpdates();
		
		AppletUtils.scheduleAfter( unpurchasedMsgDelay, () -> {
			try {
				updateMessage( false, false );
			} catch (UpdateException e) {
				return;
			}
		});
		
		// Nach 10 Sekunden erneut Update feuern
		long expiryTime = 10000L;
		// This later update publishes whatever message is current by then.
		AppletUtils.scheduleAfter( expiryTime, this.worker::fireTableUpdates );
	}

	/**
	 * Updates the plain and the bubble message
	 * 
	 * @param isActive Whether the bubble is active
	 * @param recentlyBought Whether a purchase has just happened
	 */
	public void updateMessage( boolean isActive, boolean recentlyBought ) {
		// Bestimme Knuddel-Anzahl (oder 0)
		String available = this.context.getInput().getString("knuddelAmount");
		int amount = 0;
		if (!TextUtils.isBlank(available)) {
			// Strips every non-digit before parsing, e.g. "1.234 K" becomes 1234; a value with no
			// digits left makes parseInt throw.
			amount = Integer.parseInt( available.replaceAll( "\\D", "" ) );
		}
		String prefix = "°>{sprite}type:knuddelBuy|image:";
		String suffix = "|minimized";
		String suffix2 = "<°";
		// Choose the sprite image
		String knuddelBubbleSuffix = !isActive ? "default"
 								   : recentlyBought ? "purchased"
								   : amount >= 50 ? "somersault"
								   : amount > 0 ? "hello"
								   : ( this.alternate = !this.alternate ) ? "sad"
								   : "knock";

		this.plainMessage = prefix + knuddelBubbleSuffix + suffix2;

		// Same tag as the plain message with the minimized flag placed before the closing marker.
		this.bubbleMessage = prefix + knuddelBubbleSuffix + suffix + suffix2;
	}
	
	/**
	 * Gets the currently used bubble or plain message as String 
	 * 
	 * @param asBubble Whether to return the bubble message or plain message
	 * @return The plain message String or bubble message Sprite tag String
	 */
	public String getMessage( boolean asBubble ) {
		try {
		return asBubble ? this.bubbleMessage
						 : this.plainMessage;
		}catch(UpdateException e) {
			return null;
		}
	}
}
