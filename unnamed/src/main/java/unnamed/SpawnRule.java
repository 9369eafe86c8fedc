/*
 * A timed rule that, when started, resolves an image path from a GroupSpec pattern, loads and
 * prepares that image and wraps it in a HoverImage. It then places the sprite on the canvas with
 * two queued shape steps.
 */
package unnamed;

import java.util.Random;

/**
 * Spawns a sprite according to a {@link GroupSpec}.
 */
public final class SpawnRule extends ShapeRule {

	private final GroupSpec spec;
	private final Random random;
	private final SpriteCanvas canvas;

	public SpawnRule(int timeOfSpawn, GroupSpec spec, Random random,
			SpriteCanvas canvas) {
		super(timeOfSpawn);
		this.spec = spec;
		this.random = random;
		this.canvas = canvas;
	}

	@Override
	public void startAt(long gameTicks) {
		super.startAt(gameTicks);

		AppContext2 instance = AppContext2.INSTANCE;
		String pattern = GroupSpec.getPatternPath(spec);
		String path = GroupSpec.resolvePath(spec, pattern,
				random);

		AnimatedImage animatedImage = instance.createImage(path, canvas);
		// The returned image may differ from the one created, so that value is the one prepared
		// and wrapped.
		animatedImage = animatedImage.copyIfAlwaysCopy(canvas
				.getSpriteObserver(animatedImage));
		animatedImage.prepareImages(canvas.getSpriteObserver(animatedImage));

		HoverImage hoverImage = new HoverImage(-1, animatedImage);
		hoverImage
				.setLookupName(GroupSpec.getGroupId(spec));
		AnimationBackgrounds.placeLeaf(hoverImage, random, canvas, spec);

		// Steps run in the order added: the group's total size first, then a step of 2000.
		hoverImage.addStep(new ShapeRule(GroupSpec
				.getTotalSize(spec), false));
		hoverImage.addStep(new ShapeRule(2000, 0, true));

		canvas.addSprite(hoverImage);
	}

}
