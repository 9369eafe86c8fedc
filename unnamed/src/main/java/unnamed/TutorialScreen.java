/*
 * Defines the contract for a tutorial screen: subclasses take a GameScreen, unit sprite keys, a
 * delay, messages, titles and events, while onShow and onHide default to doing nothing. The only
 * concrete work, addBackground, reads the public resources field, so that field must be set before
 * it runs.
 */
package unnamed;

import java.util.List;

public abstract class TutorialScreen {
	
	public static final int INVALID_INDEX = -3;
	public static final int NO_SELECTION = -2;
public static final int BUTTON_Y = 75;
	public static final int BUTTON_X_RIGHT = 484;
	public static final int LABEL_X = 97;
	public static final int PADDING = 16;
	public static final int PANEL_WIDTH = 200;
	public static final int MARGIN = 8;
	public static final int LABEL_Y = 86;
	public static final int PANEL_HEIGHT = 980;

	public static final String READY_STATUS = "Ready";
	public static final String NEXT_TUTORIAL_TEXT = "Nächstes Tutorial";
	public static final String UNIT_CHOSEN_EVENT = "UnitChosen";
	public static final String BARRACKS_EVENT = "Baracke";
public GameScreen resources;
	
	public abstract void setResources(GameScreen resources);

	public abstract void onEnter();
	
	public abstract void setUnits(List<SpriteKey> units);
	
	public abstract void setDelay(long delay);
	
	public abstract void showMessage(String msg);
	
	public abstract void showTitle(String text);
	
	public abstract void showEvent(byte eventId, String arg);
	
	public void onShow() {
		
	}

	public void addBackground(SpriteCanvas canvas) {
		// The image is loaded through resources on every call, and the sprite gets the
		// NO_SELECTION index of -2.
		HoverImage hover = new HoverImage(TutorialScreen.NO_SELECTION, resources.loadImage("pics/backgrounds/sw_channelbg_002-scale.jpg"),
				null, null, null);
		hover.setLookupName("ALL_LOBBY_TILES");
		// The single keyframe resolves to (504, 345).
		hover.addStep(new Keyframe(800 - 24 - 272, 69 + 276));
		canvas.addSprite(hover);
	}
	
	public void onHide() {
		
	}
}
