package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evnotix.tutorial.EvnoTixTutorial;

public class BarracksMenu implements ToolPanelListener {

	public static final String UPGRADE_BARRACKS = "UpgradeBarracks";
	
	private static final String HOVER_INFO = "HoverInfo";
	
	private static final String SPECIAL = "Special";

	public static final String SELL_UNIT_CONFIRM = "SellUnitConfirm";
	
	private GameEventSink game;
	
	private SpriteCanvas screen;
	
	private NetConnection actionSender;

	private ImageLoader imageLoader;

	private Map<String, SpriteInfo> buttonsByName;
	
	private byte currentLevel;
	
	private ProgressionTable stats;
	
	private SessionStats playerState;

	private WidgetFactory2 dialogFactory;
	
	private boolean dialogOpen = false;
	
	public static final String buyUnitLabel = "Buy Unit";
	
	private EvnoTixTutorial tutorial;
	
	@Override
	public void setEnabled(boolean b) {
		try {
			this.dialogOpen = b;
		} catch (SoundException ex) {
		}
	}

	
	private final void buildBarracksButton() {
		// Level 0 means no barracks yet, so the inactive artwork is loaded; any other level uses
		// the normal image.
		AnimatedImage baracke = imageLoader.loadImage("pics/smileywars/_artwork/dialogs/image-baracke"+(this.currentLevel == 0 ? "_inactive"
				: "")+"_TEMP.png");
		
		TextSpan label = new TextSpan(1, "Baracke", 16, 1, Color.WHITE, Color.BLACK);
		
		label.addStep(new Keyframe(57, 37));

		screen.addSprite(label);

		HoverImage thumb = new HoverImage(1, "BarracksImage", baracke, null, null, null);
		
		thumb.setLookupName("Main");

		thumb.addStep(new Keyframe(134, 181));
		
		screen.addSprite(thumb);

		TextSpan levelSprite = new TextSpan("LevelTextSprite", 1, "Stufe "+this.currentLevel, 12, 1, Color.WHITE, Color.BLACK, -1);
		
		// Sprites sharing the thumbnail's lookup name are placed relative to it, which is why the
		// level text and button use small offsets such as (0, -91).
		levelSprite.setLookupName(thumb.getName4());
		
		levelSprite.addStep(new Keyframe(0, -91));
		
		screen.addSprite(levelSprite);
		
		// does the barracks get an upgrade button, too?
		if(this.currentLevel < this.stats.startLevel) {
			// Shown only while currentLevel is below stats.startLevel; a built barracks gets a "+"
			// label at 16pt, an unbuilt one "Baracke bauen" at 14pt.
			BorderedTextLabel button = new BorderedTextLabel(12, null, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 41, 4, this.currentLevel > 0 ? "+" : "Baracke bauen", this.currentLevel > 0 ? 16 : 14, Color.WHITE, Color.BLACK, UPGRADE_BARRACKS, false, true);

			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			
			button.setOffsetY(-2);
			
			button.setLookupName(thumb.getName4());

			// A built barracks shifts the button 88 px right of the thumbnail so it sits beside
			// the level text; an unbuilt one stays centred under it.
			button.addStep(new Keyframe(this.currentLevel > 0 ? 88 : 0, -88));
			
			// The price for the next level is pointValues indexed by currentLevel, so that array
			// needs an entry for every level below startLevel or the lookup throws.
			int currentSessionPoints = this.playerState.count;
			
			// not enough points for the next level: grey out and disable the button
			if(currentSessionPoints < this.stats.pointValues[this.currentLevel]) {
				
				// Only the look and the enable flag change; the sprite is still added so the slot
				// stays filled.
				button.setImagePrefix("pics/smileywars/_interface/buttons/button-grey-large-noglow");
			
				button.setAlternateEnabled(false);
	
				button.setCursor(null);
			}
			
			screen.addSprite(button);
		}
	}

	private final void addFrameDecorations() {
		TiledImage allimages = new TiledImage(0, "Background", this.imageLoader.
                                                                loadImage( "pics/smileywars/panel_pattern.gif" ),
				3, 1, 0, 0);

		allimages.setLookupName("Main");
		
		// Centring the tiled background uses integer division; an odd screen width or height
		// rounds the centre down by half a pixel.
		allimages.addStep(new Keyframe(this.screen.getWidth() / 2, this.screen.getHeight() / 2));

		screen.addSprite(allimages);
		
		// create the "rivets" for the item menu border
		AnimatedImage topleft = this.imageLoader.loadImage("pics/smileywars/_interface/other/rivet.png");
		
		// left, top
		this.dialogFactory.createWindow(1, topleft, null, "Main", 2 + 3, 3 + 5, null);

		this.dialogFactory.createWindow(1, topleft, null, "Main", 2 + 3, 449 + 3, null);
	
		this.dialogFactory.createWindow(1, topleft, null, "Main", 2 + 3, 468 + 3, null);
	
		// left, bottom
		this.dialogFactory.createWindow(1, topleft, null, "Main", 2 + 3, this.screen.getHeight() - 3 -5, null);
	
		this.dialogFactory.createWindow(1, topleft, null, "Main", this.screen.getWidth() - 2 -5, 3 + 5, null);
		
		this.dialogFactory.createWindow(1, topleft, null, "Main", this.screen.getWidth() - 2 -5, 60 + 3, null);
		
		this.dialogFactory.createWindow(1, topleft, null, "Main", this.screen.getWidth() - 2 -5, 76 + 3, null);
		
		this.dialogFactory.createWindow(1, topleft, null, "Main", this.screen.getWidth() - 2 -5, this.screen.getHeight() - 3 -5, null);
	
		TiledImage box = new TiledImage(1, null, this.imageLoader.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"),
				8, 1, 0, 0);
		
		box.setLookupName("Main");
		
		box.addStep(new Keyframe(this.screen.getWidth() - 252, 74));
		
		screen.addSprite(box);
		
		HoverImage tl = new HoverImage(1, this.imageLoader.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tl.png"),
				 null, null, null);

		tl.setLookupName("Main");
		
		tl.addStep(new Keyframe(this.screen.getWidth() - 508, 74));
		
		screen.addSprite(tl);
		
		// back tiled border
		TiledImage backbox = new TiledImage(1, null, this.imageLoader.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_cr.png"),
				1, 6, 0, 0);

		backbox.setLookupName("Main");
		
		backbox.addStep(new Keyframe(254, 267));

		// The clip rectangle is centred on the keyframe: 8 px wide and 378 px tall, from -189 to
		// +189.
		backbox.addStep(new ShapeRule(new Rectangle(-4, -189, 8, 378)));
		
		screen.addSprite(backbox );
		
		HoverImage br = new HoverImage(1, this.imageLoader.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_br.png"),
				 null, null, null);

		br.setLookupName("Main");
		
		br.addStep(new Keyframe(254, 460));
		
		screen.addSprite(br);
		
		TiledImage ment = new TiledImage(1, null,
                this.imageLoader.loadImage( "pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"), 4, 1, 0, 0);
		
		ment.setLookupName("Main");
		
		ment.addStep(new Keyframe(124, 466));

		screen.addSprite(ment);
	}

	/**
	 * Keys are each sprite's sheetPath; a later sprite with the same path replaces the earlier
	 * one. The map is rebuilt on every call, not merged.
	 */
	public void indexUnits(List<SpriteInfo> sprites) {
		this.buttonsByName = new HashMap<String, SpriteInfo>();
	
		// Each element is cast back to SpriteInfo, so a list holding other types fails here with a
		// ClassCastException.
		for(Object o : sprites) {
			SpriteInfo s = (SpriteInfo)o;

			this.buttonsByName.put(s.sheetPath, s);
		}
	}

	
	public void setLevel(byte level) {
		try {
			this.currentLevel = level;
		} catch (SoundException ex) {
		}
	}

	@Override
	public void setTutorial(EvnoTixTutorial tutorial) {
		try {
			this.tutorial = tutorial;
		} catch (SoundException ex) {
		}
	}

	@Override
	public boolean isActive() {
		try {
			// Reports active only while a tutorial is set and running; with none set it returns
			// false.
			return tutorial != null && tutorial.isRunning();
		} catch (SoundException ex) {
		}
		return false;
	}

    @Override
    public void setStatus(String msg, byte kind) {
    	// kind 1: show the message in a popup
    	if(kind == 1) {
			// The dialog flag is set before the popup is built so the menu counts as open while
			// the popup shows.
			this.setEnabled(true);
			
			Sprite field = this.game.createField(20, msg, new String[] {"Ok"}, new String[] {"Close Popup"});
			
			field.addStep(new Keyframe(screen.getWidth() / 2, screen.getHeight() / 2));
		}
    }
    
}
