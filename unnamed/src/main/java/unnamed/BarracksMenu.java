/*
 * Builds and runs a barracks screen on a SpriteCanvas and turns clicks on it into BARRACKS_ACTION
 * messages sent over the game's NetConnection. setTool must come first, because it caches the
 * canvas, config node, connection and game data that every other method uses. hide() rebuilds all
 * sprites under "Main" from that data, and show() tears them down. Button clicks reach
 * actionPerformed as command strings, which may carry ":" plus a unit id. The dialogOpen flag
 * switches actionPerformed between normal commands and popup commands, and a tutorial, when set,
 * can veto any command.
 */
package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evnotix.tutorial.EvnoTixTutorial;

public class BarracksMenu implements ToolPanelListener {

	/**
	 * Command of the upgrade button; actionPerformed compares it with equals, not as a prefix.
	 */
	public static final String UPGRADE_BARRACKS = "UpgradeBarracks";
	
	/**
	 * Prefix of the special text sprites, followed by ":" and the special's sheetPath.
	 */
	private static final String HOVER_INFO = "HoverInfo";
	
	private static final String SPECIAL = "Special";

	/**
	 * Same text as SELL_UNIT_COMMAND + "Confirm", which promptSell builds for the OK button's
	 * command.
	 */
	public static final String SELL_UNIT_CONFIRM = "SellUnitConfirm";

	/**
	 * Specials keyed by sheetPath, filled by indexUnits; while null, buildSpecials draws nothing.
	 */
	private Map<String, SpriteInfo> buttonsByName;
	
	/**
	 * Barracks level from setLevel; 0 selects the inactive image and the build label, and the
	 * value indexes stats.pointValues.
	 */
	private byte currentLevel;
	
	private ProgressionTable stats;
	
	public static final String buyUnitLabel = "Buy Unit";

	/**
	 * Used as a prefix: sell commands read "SellUnit:" plus the unit id, and the confirm command
	 * extends it to "SellUnitConfirm:" plus the id.
	 */
	public static final String SELL_UNIT_COMMAND = "SellUnit";
	private static final String SELL_UNIT_ABORT_COMMAND = "SellUnitAbort";
	private GameEventSink game;
	private SpriteCanvas screen;
	private ConfigNode actionParams;
	private NetConnection actionSender;
	private ClientContext context;
	private SessionStats playerState;
	private List<KeyedBytes> units;
	private WidgetFactory2 dialogFactory;
	/**
	 * True while a sell prompt or status popup is up; actionPerformed then handles only confirm,
	 * abort and "Close Popup".
	 */
	private boolean dialogOpen = false;
	private EvnoTixTutorial tutorial;
	/**
	 * Keeps repeated setTool calls from adding the listeners twice.
	 */
	private boolean listenersAttached = false;

	/**
	 * Linear search by key that returns the first match, or null when no unit has the id.
	 */
	private final KeyedBytes findUnit(byte unitId) {
		try {
			for (KeyedBytes unit : this.units) {
				if (unit.key == unitId)
					return unit;
			}
		} catch (SoundException ignored) {
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// A running tutorial may block any command, including popup ones, before anything else
		// happens.
		if ((this.tutorial != null) && (!this.tutorial.isAllowed(event.getActionCommand())))
			return;
		if (this.tutorial != null)
			this.tutorial.actionPerformed(event);
		String str;
		// Bubble clicks are handled before the dialog check, so they work while a popup is open;
		// the bubble is the event's source.
		if (event.getActionCommand().equals("BUBBLECLICK")) {
			TipBubble bubble = (TipBubble)event.getSource();
			if (bubble.isDone()) {
					if (this.tutorial != null)
						this.tutorial.wake();
			}
			else {
					bubble.expireTime();
			}

			return;
		}
		if (this.dialogOpen) {
			if (event.getActionCommand().startsWith(SELL_UNIT_COMMAND + "Confirm")) {
				// For "SellUnitConfirm:7" the part after ":" is "7"; a non-numeric id makes
				// parseInt throw.
				int unitId = Integer.parseInt(event.getActionCommand().split(":")[1]);
				// The prompt is closed and the flag cleared before the sell message goes out.
				abortSale();
				sendBarracksSell(unitId);
				this.screen.playAudio(this.context.loadSound("pics/smileywars/_sounds/menu/button_cancel_acclivity_converted.wav"), 0L, null);
			} else if (event.getActionCommand().equals(SELL_UNIT_ABORT_COMMAND)) {
				abortSale();
			} else if (event.getActionCommand().equals("Close Popup")) {
				this.dialogOpen = false;
				this.game.finish();
			}
		} else if (event.getActionCommand().equals(UPGRADE_BARRACKS)) {
			sendBarracksAction();
		} else if (event.getActionCommand().startsWith("BuyUnit")) {
			str = event.getActionCommand();
			int unitId = Integer.parseInt(str.split(":")[1]);
			applyUnitAction(unitId);
		} else if (event.getActionCommand().startsWith(SELL_UNIT_COMMAND)) {
			str = event.getActionCommand();
			int unitId = Integer.parseInt(str.split(":")[1]);
			// A sell click only opens the confirmation; nothing is sent until OK.
			promptSell(unitId);
		}
	}

	@Override
	public void setTool(GameEventSink game) {
		this.game = game;
		this.screen = game.getShape();
		this.dialogFactory = new WidgetFactory2(this.screen);
		this.actionParams = game.getWeather();
		this.actionSender = game.getWorld();
		this.context = game.getSound();
		this.stats = game.getLighting();
		this.playerState = game.getRegion();
		// Only playerState and stats are read again on each rebuild; the other references stay as
		// cached here.
		this.units = game.getQuests();
		// Listeners are added once; show() removes them and clears the flag again.
		if (!this.listenersAttached) {
			this.listenersAttached = true;
			this.screen.addKeyListener(this);
			this.screen.addMouseListener(this);
			this.screen.addMouseMotionListener(this);
			this.screen.setScreenListener(this);
		}
	}

	/** Leaves the barracks: stops its tutorial, detaches the listeners and empties the canvas. */
	@Override
	public void show() {
		if (this.tutorial != null)
			this.tutorial.shutdown();
		this.screen.removeKeyListener(this);
		this.screen.removeMouseListener(this);
		this.screen.removeMouseMotionListener(this);
		this.screen.setScreenListener(null);
		this.screen.removeAll();
		this.listenersAttached = false;
	}

	/** Builds the barracks screen again from the current data. */
	@Override
	public void hide() {
		// Removing the old "Main" first keeps a rebuild from stacking a second copy of the screen;
		// the later sprites name "Main" through setLookupName.
		this.screen.removeNamed("Main");
		Sprite main = this.screen.createItem("Main");
		main.addStep(new Keyframe(0, 0));
		// Points and level data are re-read so the upgrade button reflects the current session.
		this.playerState = this.game.getRegion();
		this.stats = this.game.getLighting();
		addFrameDecorations();
		buildBarracksButton();
		buildUnitList();
		buildSpecials();
		this.game.runScript();
	}

	/**
	 * One row per unit type, by level and then by phase: name, owned count and the buttons to
	 * unlock or buy and to dismiss or sell.
	 */
	private final void buildUnitList() {
		// The list is copied, so sorting leaves the game's own list untouched.
		List<NameGenerator> units = new ArrayList<NameGenerator>(this.game.getItems());
		Collections.sort(units, new FlagsComparator(this));
		// Collections.sort is stable, so this comparator sets the final order, and ties keep the
		// order from the first sort.
		Collections.sort(units, new PhaseComparator(this));
		// Rows start at y 110 and step 36, so the third row sits at 182.
		int y = 110;
		for (NameGenerator unit : units) {
			int id = unit.getLevel();
			// A kind of -1 marks a locked unit; otherwise kind is shown as a count, as in "Title
			// (2)".
			boolean locked = unit.getKind() == -1;
			TextSpan name = new TextSpan("Unit:" + id, 1, unit.getTitle() + (locked ? "" : " (" + unit.getKind() + ")"), 12, 1, Color.WHITE, Color.BLACK, -1);
			name.setLookupName("Main");
			// The x value adds half the text width to 380, for example 420 for an 80-pixel label.
			name.addStep(new Keyframe(380 + name.getTextWidth() / 2, y));
			this.screen.addSprite(name);
			// Locked and unlocked rows both send "BuyUnit:" plus the id; only the sprite name and
			// caption differ.
			Button2 buy = new Button2(2, (locked ? "Unlock Unit" : buyUnitLabel) + ":" + id, "pics/smileywars/_interface/buttons/button-small-blackglow", "pics/smileywars/_interface/buttons/button-small-blackglow_hover", 30, 3, locked ? "Freischalten" : "Kaufen", 12, Color.WHITE, Color.BLACK, "BuyUnit:" + id, false, true);
			buy.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			buy.setLookupName("Main");
			buy.addStep(new Keyframe(620, y));
			this.screen.addSprite(buy);
			// Only rows with a count above zero get the sell button, so locked units and units
			// with a count of 0 have none.
			if (unit.getKind() > 0) {
				Button2 sell = new Button2(2, "Remove Unit:" + id, "pics/smileywars/_interface/buttons/button-small-blackglow", "pics/smileywars/_interface/buttons/button-small-blackglow_hover", 12, 3, "X", 12, Color.RED, Color.BLACK, SELL_UNIT_COMMAND + ":" + id, false, true);
				sell.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				sell.setLookupName("Main");
				sell.addStep(new Keyframe(710, y));
				this.screen.addSprite(sell);
			}
			y += 36;
		}
	}

	/** The specials the barracks grants, image and text, below the barracks picture. */
	private final void buildSpecials() {
		if (this.buttonsByName == null)
			return;
		// Specials are listed from y 500 in steps of 40, in the HashMap's iteration order.
		int y = 500;
		for (SpriteInfo special : this.buttonsByName.values()) {
			// The icon image path is taken from the special's bounds field, and the text reads
			// "sheetPath: name".
			HoverImage icon = new HoverImage(1, SPECIAL + ":" + special.sheetPath, this.context.loadImage(special.bounds), null, null, null);
			icon.setLookupName("Main");
			icon.addStep(new Keyframe(40, y));
			this.screen.addSprite(icon);
			TextSpan info = new TextSpan(HOVER_INFO + ":" + special.sheetPath, 1, special.sheetPath + ": " + special.name, 11, 1, Color.WHITE, Color.BLACK, 200);
			info.setLookupName("Main");
			info.addStep(new Keyframe(70 + info.getTextWidth() / 2, y));
			this.screen.addSprite(info);
			y += 40;
		}
	}

	/** Builds or upgrades the barracks (action type 0). */
	private final void sendBarracksAction() {
		ConfigNode node = this.actionParams.createNode("BARRACKS_ACTION");
		node.putInt("ACTION_TYPE", 0);
		// DATA1 is the target level, so a level-2 barracks sends 3.
		node.putData("DATA1", this.currentLevel + 1);
		node.putData("DATA2", 0);
		this.actionSender.sendMessage(node);
	}

	/** Unlocks or buys one unit of the type (action type 1); the server decides which. */
	private final void applyUnitAction(int unitId) {
		ConfigNode node = this.actionParams.createNode("BARRACKS_ACTION");
		node.putInt("ACTION_TYPE", 1);
		node.putData("DATA1", unitId);
		// DATA2 of 1 means one unit per click.
		node.putData("DATA2", 1);
		this.actionSender.sendMessage(node);
		this.screen.playAudio(this.context.loadSound("pics/smileywars/_sounds/menu/button_build_klankbeeld_converted.wav"), 0L, null);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	/** Escape builds the screen again, which also drops an open dialog. */
	@Override
	public void keyReleased(KeyEvent e) {
		// Escape clears the dialog flag before hide() rebuilds the screen, so normal commands work
		// again.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			this.dialogOpen = false;
			hide();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	private final void abortSale(){
		try{
			this.dialogOpen = false;
			// The popup is closed through game.finish, as the other close paths do.
			this.game.finish();
		} catch(SoundException ignored){}

	}
	
	private final void promptSell(int unitId){
		// The flag is set before the lookup, so when no unit has the id, dialogOpen stays true
		// with no prompt until Escape, setEnabled(false) or "Close Popup".
		this.dialogOpen = true;
		this.game.finish();
		// The id is cast to byte for the lookup, so 200 looks up key -56.
		NameGenerator unit = this.game.getItemsById().get(Byte.valueOf((byte)unitId));
		if (unit != null) {
			// Integer division sets the offered price: a quota of 125 shows 12 Gold.
			String str = "Möchtest du eine Einheit " + unit.getTitle() + "#wirklich für " + unit.getQuota() / 10 + " Gold verkaufen?";
			// units without a phase are dismissed instead of sold
			if(unit.getPhase() == -1){
				str = "Möchtest du eine Einheit " + unit.getTitle() + "#wirklich entlassen?";
			}

			// OK sends the confirm command with the id and the second button sends the abort
			// command; the field is centred on the canvas.
			this.game.createField(14, str, new String[] { "OK", "Abbrechen" }, new String[] { SELL_UNIT_COMMAND + "Confirm:" + unitId, SELL_UNIT_ABORT_COMMAND })
					.addStep(new Keyframe(this.screen.getWidth() / 2, this.screen.getHeight() / 2));
		}
	}
	
	private final void sendBarracksSell(int unitId){
		ConfigNode node = this.actionParams.createNode("BARRACKS_ACTION");
		// Action type 2 sells or dismisses one unit of the given type.
		node.putInt("ACTION_TYPE", 2);
		node.putData("DATA1", unitId);
		node.putData("DATA2", 1);
		this.actionSender.sendMessage(node);
	}

	@Override
	public void setEnabled(boolean b) {
		try {
			// setStatus calls this with true to put actionPerformed into popup mode.
			this.dialogOpen = b;
		} catch (SoundException ex) {
		}
	}

	
	private final void buildBarracksButton() {
		// Level 0 loads the inactive picture variant.
		AnimatedImage baracke = context.loadImage("pics/smileywars/_artwork/dialogs/image-baracke"+(this.currentLevel == 0 ? "_inactive"
				: "")+"_TEMP.png");
		
		TextSpan label = new TextSpan(1, "Baracke", 16, 1, Color.WHITE, Color.BLACK);
		
		label.addStep(new Keyframe(57, 37));

		screen.addSprite(label);

		HoverImage thumb = new HoverImage(1, "BarracksImage", baracke, null, null, null);
		
		thumb.setLookupName("Main");

		thumb.addStep(new Keyframe(134, 181));
		
		screen.addSprite(thumb);

		// The level text is attached to the barracks picture by name and placed 91 above it.
		TextSpan levelSprite = new TextSpan("LevelTextSprite", 1, "Stufe "+this.currentLevel, 12, 1, Color.WHITE, Color.BLACK, -1);
		
		levelSprite.setLookupName(thumb.getName());
		
		levelSprite.addStep(new Keyframe(0, -91));
		
		screen.addSprite(levelSprite);
		
		// does the barracks get an upgrade button, too?
		if(this.currentLevel < this.stats.startLevel) {
			// At level 0 the button carries the build caption centred under the picture; later it
			// shows "+" at 88 to the right.
			Button2 button = new Button2(12, null, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 41, 4, this.currentLevel > 0 ? "+" : "Baracke bauen", this.currentLevel > 0 ? 16 : 14, Color.WHITE, Color.BLACK, UPGRADE_BARRACKS, false, true);

			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			
			button.setOffsetY(-2);
			
			button.setLookupName(thumb.getName());

			button.addStep(new Keyframe(this.currentLevel > 0 ? 88 : 0, -88));
			
			int currentSessionPoints = this.playerState.count;
			
			// not enough points for the next level: grey out and disable the button
			if(currentSessionPoints < this.stats.pointValues[this.currentLevel]) {
				
				button.setImagePrefix("pics/smileywars/_interface/buttons/button-grey-large-noglow");
			
				button.setAlternateEnabled(false);
	
				button.setCursor(null);
			}
			
			screen.addSprite(button);
		}
	}

	private final void addFrameDecorations() {
		// Background pattern tiled 3 by 1 and centred on the canvas.
		TiledImage allimages = new TiledImage(0, "Background", this.context.loadImage( "pics/smileywars/panel_pattern.gif" ),
				3, 1, 0, 0);

		allimages.setLookupName("Main");
		
		allimages.addStep(new Keyframe(this.screen.getWidth() / 2, this.screen.getHeight() / 2));

		screen.addSprite(allimages);
		
		// create the "rivets" for the item menu border
		AnimatedImage topleft = this.context.loadImage("pics/smileywars/_interface/other/rivet.png");
		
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
	
		TiledImage box = new TiledImage(1, null, this.context.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"),
				8, 1, 0, 0);
		
		box.setLookupName("Main");
		
		box.addStep(new Keyframe(this.screen.getWidth() - 252, 74));
		
		screen.addSprite(box);
		
		HoverImage tl = new HoverImage(1, this.context.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tl.png"),
				 null, null, null);

		tl.setLookupName("Main");
		
		tl.addStep(new Keyframe(this.screen.getWidth() - 508, 74));
		
		screen.addSprite(tl);
		
		// back tiled border
		TiledImage backbox = new TiledImage(1, null, this.context.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_cr.png"),
				1, 6, 0, 0);

		backbox.setLookupName("Main");
		
		backbox.addStep(new Keyframe(254, 267));

		// The 8 by 378 shape is centred on the keyframe, so the border runs from y 78 to 456.
		backbox.addStep(new ShapeRule(new Rectangle(-4, -189, 8, 378)));
		
		screen.addSprite(backbox );
		
		HoverImage br = new HoverImage(1, this.context.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_br.png"),
				 null, null, null);

		br.setLookupName("Main");
		
		br.addStep(new Keyframe(254, 460));
		
		screen.addSprite(br);
		
		TiledImage ment = new TiledImage(1, null,
                this.context.loadImage( "pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"), 4, 1, 0, 0);
		
		ment.setLookupName("Main");
		
		ment.addStep(new Keyframe(124, 466));

		screen.addSprite(ment);
	}

	public void indexUnits(List<SpriteInfo> sprites) {
		// Each call replaces the whole map; when two entries share a sheetPath, the later one
		// wins.
		this.buttonsByName = new HashMap<String, SpriteInfo>();
	
		for(Object o : sprites) {
			SpriteInfo s = (SpriteInfo)o;

			this.buttonsByName.put(s.sheetPath, s);
		}
	}

	
	public void setLevel(byte level) {
		try {
			// The new level shows only after the next hide() rebuild.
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
			// True only when a tutorial is set and reports itself running.
			return tutorial != null && tutorial.isRunning();
		} catch (SoundException ex) {
		}
		return false;
	}

    @Override
    public void setStatus(String msg, byte kind) {
    	// kind 1: show the message in a popup
    	if(kind == 1) {
			// Any other kind is ignored; kind 1 sets popup mode so that only "Close Popup" and the
			// sell commands are handled until the popup is closed.
			this.setEnabled(true);
			
			Sprite field = this.game.createField(20, msg, new String[] {"Ok"}, new String[] {"Close Popup"});
			
			field.addStep(new Keyframe(screen.getWidth() / 2, screen.getHeight() / 2));
		}
    }
    
}
