package unnamed;

/**
 * Result of a plugin's check of the map before it is sent to the server.
 */
public class MapValidator {

	/**
	 * Each constant carries the German text describing it. OK is the only value that reports no
	 * problem.
	 */
	public enum ValidationStatus {
		/** Nothing to complain about. */
		OK("OK"),
		/** A player has no start point on the map. */
		START_POINTS("Nicht jeder Spieler hat einen Startpunkt."),
		/** The number of win zones does not fit the number of teams. */
		WIN_ZONES("Die Anzahl der Winzones passt nicht zur Anzahl der Teams.");

		public final String message;

		private ValidationStatus(String message) {
			this.message = message;
		}
	}
}
