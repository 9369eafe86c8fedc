/*
 * Handles a hit in two parts. It may queue a beam image sprite on the game connection, with the
 * image named by the right node owner's query or region. Then it plays a sound named by the left
 * node owner's picked verb.
 */
package unnamed;

public class UnitHitEffectHandler implements Handler {
	public final PathNode right;
	public final PathNode left;
	public final int index;
	public final UnitClassNames outer;

	public UnitHitEffectHandler(UnitClassNames outer, PathNode right, PathNode left,
		int index) {
		this.outer = outer;
		this.right = right;
		this.left = left;
		this.index = index;
	}

	@Override
	public void handle(Sprite sprite)
	{
		NameGenerator skin = right.getOwner();
		// The query branch also needs canConnect to pass; the region branch is tried only when
		// this whole condition fails.
		if (left.hasCount() &&
			UnitClassNames.canConnect(outer,right, left) &&
			skin.getQuery() != null && !skin.getQuery().equals("")) {
			// The first argument is 2000000 when isActive is true and 2000004 otherwise; the
			// region branch picks the same way by isDebug.
			HoverImage beam = new HoverImage(skin.isActive() ? 2000000 :
				2000000 + 4, outer.gameScreen.loadImage("pics/smileywars/" +
				skin.getQuery()), null, null, null);
			// The lookup name is the decimal text of index, so index 7 gives "7".
			beam.setLookupName(index + "");
			beam.addStep(new Keyframe(0, 0));
			beam.addStep(new Keyframe(2000, 0, 0, 1.0f, 0.0f, -1, true));
			outer.gameScreen.getConnection().submit(
				new DelayedTask(0L, outer.new SpriteTask(beam)));
		} else if (left.hasCount() && skin.getRegion() != null &&
			!skin.getRegion().equals("")) {
			HoverImage beam = new HoverImage(skin.isDebug() ? 2000000 :
				2000000 + 4, outer.gameScreen.loadImage("pics/smileywars/" +
				skin.getRegion()), null, null, null);
			beam.setLookupName(index + "");
			beam.addStep(new Keyframe(0, 0));
			beam.addStep(new Keyframe(2000, 0, 0, 1.0f, 0.0f, -1, true));
			outer.gameScreen.getConnection().submit(
				new DelayedTask(0L, outer.new SpriteTask(beam)));
		}
		// The sound plays whichever beam branch ran, including neither; a null or empty verb, or a
		// null clip from the cache, plays nothing.
		String verb = left.getOwner().pickVerb();
		if (verb != null && !verb.equals("")) {
			LoopingAudioClip verbSound =
				UnitClassNames.getEntryCache(outer).obtain("pics/smileywars/sounds/" +
					verb);
			if (verbSound != null) {
				verbSound.play();
			}
		}
	}
}
