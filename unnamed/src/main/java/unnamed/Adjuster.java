/*
 * Handler that, for each handled sprite, advances the owner's session mark, adds step to its
 * count, sets its limit and reapplies the sort order.
 */
package unnamed;

public class Adjuster implements Handler {

	public final GameScreen owner;
	public final int end;
	public final int step;

	public Adjuster(GameScreen owner, int start, int end) {
		this.owner = owner;
		this.step = start;
		this.end = end;
	}



	@Override
	public void handle(Sprite card) {

		SpriteKey session = GameScreen.getSession(owner);

		session.mark++;

		session.count += step;

		// Mark was incremented above, so limit is the sort-key gap between the new mark and the
		// previous one.
		GameScreen.getSession(owner).limit = 
			GameScreen.sortKey(owner, GameScreen.getSession(owner).mark) -
			GameScreen.sortKey(owner, GameScreen.getSession(owner).mark - 1);

		GameScreen.applySortOrder(owner, end - step);
	}
}
