package unnamed;

/**
 * Unit effects of a battle screen: the chat prefix of team games ({@link TeamChatFormatter}), the
 * end of a unit's move ({@link UnitMoveEndHandler}) and the hit effect of an attack
 * ({@link UnitHitEffectHandler}), with the unit sounds they play.
 */
public class UnitClassNames {
	/**
	 * Read directly by the handlers through their outer reference.
	 */
	public final GameScreen gameScreen;
	private final EntryCache sounds;
	private final boolean teamGame;

	public UnitClassNames(GameScreen gameScreen, EntryCache sounds, boolean teamGame) {
		this.gameScreen = gameScreen;
		this.sounds = sounds;
		this.teamGame = teamGame;
	}

	/** In a team game chat lines go to the team ("/t "). */
	public static boolean shouldPrefix(UnitClassNames outer) {
		return outer.teamGame;
	}

	/**
	 * Static accessor through which the handlers reach the private sound cache.
	 */
	public static EntryCache getEntryCache(UnitClassNames outer) {
		return outer.sounds;
	}

	/** Whether the two units stand on neighbouring hexes. */
	public static boolean canConnect(UnitClassNames outer, PathNode from, PathNode to) {
		return Anchor4.fromPoints(from.getPosition(), to.getPosition()) != null;
	}

	/** Adds the sprite to the battle canvas when the task runs. */
	public class SpriteTask implements Runnable {
		private final Sprite sprite;

		/**
		 * Being an inner class, it is created from an instance, as outer.new SpriteTask(...), and
		 * adds to that instance's screen.
		 */
		public SpriteTask(Sprite sprite) {
			this.sprite = sprite;
		}

		@Override
		public void run() {
			gameScreen.getCanvas().addSprite(sprite);
		}
	}
}
