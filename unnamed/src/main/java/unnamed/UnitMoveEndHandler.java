/*
 * When a move ends, looks up the unit's smiley on the sprite's canvas and calls updateImage on it.
 * If the node is dirty, it also stops that node's sound.
 */
package unnamed;

public class UnitMoveEndHandler implements Handler {
	public final PathNode node;
	public final UnitClassNames outer;

	public UnitMoveEndHandler(UnitClassNames outer, PathNode node) {
		this.outer = outer;
		this.node = node;
	}

	@Override
	public void handle(Sprite sprite) {
		try {
			SpriteCanvas canvas = sprite.getParent();
			SmileyWidget smiley = (SmileyWidget)canvas.getSprite("Unit:" + node.getSerial());
			if (smiley != null)
				smiley.updateImage(1, smiley.getAlignment(), outer.gameScreen,
					-1, false);
			if (node.getDirty()) {
				LoopingAudioClip sound =
					UnitClassNames.getEntryCache(outer).obtain("pics/smileywars/sounds/" +
						node.getOwner().getDetail());
				if (sound != null) {
					sound.stop();
				}
				// Clearing the flag makes later calls skip the sound lookup until the flag is set
				// again.
				node.setDirty(false);
			}
		} catch (InventoryError e) {
			return;
		}
	}
}
