package unnamed;

/**
 * Told when a building starts producing another unit type.
 */
public interface UnitTypeObserver {
	/**
	 * Implementations get a PlayerInfo and a ClientContext and return nothing.
	 */
	void unitTypeChanged(PlayerInfo type, ClientContext sink);
}
