/*
 * Builds and updates a hall-of-fame screen of sprites on a shared canvas, and sends the player's
 * achievement requests over the network connection. setTool must run first: it pulls every
 * collaborator, the achievement array and the friends array from the screen, and registers this
 * object as listener only once. hide() clears and rebuilds the whole "Main" sprite tree from the
 * current filter, scroll and tutorial state, while show() removes the listeners and empties the
 * canvas. Input arrives through actionPerformed, the mouse handlers and stateChanged. These change
 * shared fields such as selectedIndex, scale and dirty, and then rebuild through hide() or send an
 * ACHIEVEMENT_ACTION message (type 0 opens a profile, type 1 claims a reward).
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evnotix.tutorial.EvnoTixTutorial;

public class AchievementPanel implements ToolPanelListener, ChangeListener, MouseWheelListener
{
	/**
	 * Supplies every other collaborator in setTool and is called to finish popups and to run the
	 * script after each rebuild.
	 */
	private GameEventSink screen;
	/**
	 * Canvas where sprites are created, looked up by name, hit-tested and removed, and where the
	 * listeners are registered.
	 */
	private SpriteCanvas scene;
	private WidgetFactory2 widgetFactory;
	private NetConnection actionSender;
	private ClientContext imageLoader;
	private ConfigNode messageFactory;
	private ProgressionTable categoryModel;
	private SessionStats mapLayer;
	/**
	 * Stops setTool from registering the listeners twice; show() clears it so the next setTool
	 * registers them again.
	 */
	private boolean initialized;

	// The tutorial object (if this object is used during the tutorial)
	private EvnoTixTutorial tutorial;

	private String title;
	/**
	 * Sorted in place by every buildAchievementList call, so later filtering sees the sorted
	 * order.
	 */
	private ItemInfo[] achievements;
	/**
	 * Rebuilt on every setTool; when two items share a name the later one wins.
	 */
	private Map<String, ItemInfo> achievementsByName;
	private String caption = null;
	/** Name of a profile to open on the next hide when no list can be built. */
	private String caption2;
	/**
	 * Last main slider value, restored into the slider that each rebuild creates, so the scroll
	 * position survives hide().
	 */
	private float scale = 0.0f;
	/**
	 * Offset of the friend list, applied to "FriendScroll" when the list is rebuilt.
	 */
	private int friendScrollY;
	private int count;
	/** Category used to filter the achievement list; -1 shows all. */
	private int selectedIndex = -1;
	/**
	 * Wraps nameField; its text is the player name sent by the VisitOther command.
	 */
	private TextInput handler;
	private JTextField nameField;
	private SessionStats overlay;
	private Friend[] friends;

	// name of the friend whose hover shape is currently highlighted
	private String hoveredFriend = null;

	/**
	 * True while a status popup is open (or after setEnabled(true)); it blocks hover effects and
	 * every command except the bubble click and "Close Popup".
	 */
	private boolean dirty = false;
	/**
	 * Set by the build button; with a tutorial present it decides whether hide() builds the full
	 * screen or only the build button.
	 */
	private boolean ready = false;
	/**
	 * When false, both sliders snap back to 0 instead of scrolling.
	 */
	private boolean enabled = true;
	/**
	 * Replaced on every achievement-list build; the mouse wheel always drives the most recent one.
	 */
	private Slider scrollBar;

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e)
	{try{if (GameState.active && e.getKeyCode() == KeyEvent.VK_ESCAPE) hide();}catch(RenderErrorE rex){}}

	@Override
	public void mouseClicked(MouseEvent e)
	{}

	@Override
	public void mousePressed(MouseEvent e) {}

	@SuppressWarnings("unchecked")
	@Override
	public void mouseReleased(MouseEvent e) {
		try{
			// Only sprites named "FriendClickShape:<name>" count, and the first hit returned is
			// used.
			Vector<Sprite> vec = scene.findSprites(e.getX(), e.getY(), new Filter2()
			{
				@Override
				public boolean test(Object o)
				{
					return ((Sprite)o).getName() != null && (((Sprite)o).getName().startsWith("FriendClickShape:"));
				}
			});
			if (vec.size() > 0)
			{
				Sprite s = vec.get(0);
				// The tutorial is asked with the shape's user data, "FriendClick:<name>" as set in
				// buildFriendList, so it can allow single friends.
				if (this.tutorial == null || this.tutorial.isAllowed((String)s.getUserData()))
				{
					// The text after the first colon is the friend name, e.g.
					// "FriendClickShape:player1" gives "player1".
					String username = s.getName().split(":")[1];
					openProfile(username);
					scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_accept_junggle.wav"), 0L, null);
				}
			}
		}catch(RenderErrorE rex){return;}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mouseDragged(MouseEvent e) {}

	@SuppressWarnings("unchecked")
	@Override
	public void mouseMoved(MouseEvent e)
	{
		// No hover feedback while a popup is open.
		if (dirty) return;

		// reset the highlight of the previously hovered friend
		if (hoveredFriend != null)
		{
			Sprite hover = scene.getSprite("FriendHoverShape:" + hoveredFriend);
			if (hover != null)
				hover.queueStep(new ShapeRule(0, 0, false));
			hoveredFriend = null;
		}

		// The tooltip is removed on every move, so it stays only while the cursor is over a reward
		// icon.
		widgetFactory.removeTooltip();

		// Reward icons carry the user data "AchievementReward:<name>"; the cast relies on user
		// data being a String.
		Vector<Sprite> rewardHits = scene.findSprites(e.getX(), e.getY(), new Filter2()
		{
			@Override
			public boolean test(Object o)
			{
				return ((Sprite)o).getUserData() != null && ((String)((Sprite)o).getUserData()).startsWith("AchievementReward:");
			}
		});
		if (rewardHits.size() > 0)
		{
			String name = ((String)rewardHits.get(0).getUserData()).split(":")[1];
			// The path field holds the reward text; an empty one shows no tooltip.
			String reward = achievementsByName.get(name).path;
			if (reward.length() > 0)
				widgetFactory.showTooltip(e.getPoint(), "Belohnung: " + reward);
		}
		else
		{
			// Friend hover is checked only when no reward icon is under the cursor.
			Vector<Sprite> friendHits = scene.findSprites(e.getX(), e.getY(), new Filter2()
			{
				@Override
				public boolean test(Object o)
				{
					return ((Sprite)o).getName() != null && (((Sprite)o).getName().startsWith("FriendClickShape:"));
				}
			});
			if (friendHits.size() > 0)
			{
				// The name is remembered so that the next move can undo this highlight.
				hoveredFriend = friendHits.get(0).getName().split(":")[1];
				Sprite hover = scene.getSprite("FriendHoverShape:" + hoveredFriend);
				if (hover != null)
					hover.queueStep(new ShapeRule(0, 128, false));
			}
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		
		// With a tutorial, it can veto a command first and then receives every allowed event
		// before the normal dispatch.
		if (this.tutorial != null && !this.tutorial.isAllowed(e.getActionCommand()))
			return;
		
		if (this.tutorial != null)
			this.tutorial.actionPerformed(e);
		
		// A finished bubble wakes the tutorial; otherwise the bubble is told to expire its time.
		if (e.getActionCommand().equals("BUBBLECLICK"))
		{
			TipBubble bubble = (TipBubble)e.getSource();
			
			if (bubble.isDone())
			{
				if (this.tutorial != null)
					this.tutorial.wake();
			}
			else
				bubble.expireTime();
			
		}
		else
		if (dirty)
		{
			if (e.getActionCommand().equals("Close Popup"))
			{
				
				// The screen closes the popup and dirty is cleared, so input works again.
				screen.finish();
				dirty = false;
				return;
			}
			
			
		}
		else if (e.getActionCommand().equals("BuildButton"))
		{
 			// ready must be set before hide(), or hide() would build only the build button again.
 			ready = true;
			hide();
			
			scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_build_klankbeeld_converted.wav"), 0L, null);
			
		}
		else
		if (e.getActionCommand().startsWith("CATEGORY:"))
		{
			
			// "CATEGORY:-1" yields -1 (show all) and "CATEGORY:3" shows items whose width is 3;
			// Byte.parseByte throws for keys outside -128..127.
			String catKey = e.getActionCommand().split(":")[1];

			selectedIndex = Byte.parseByte(catKey);
			
			// scroll back to the top
			Slider slider = (Slider)scene.getSprite("MainSchieber");
			// The slider goes back to the top and its value is kept in scale, so the rebuilt
			// slider also starts there.
			slider.setValue(0.0f);
			float scaleTemp = slider.getValue();
			scale = scaleTemp;
			
			// Rebuilds the list with the new filter.
			hide();
			scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_small_junggle_converted.wav"), 0L, null);
			
		}
		else
		if (e.getActionCommand().equals("Toplist"))
		{
			// Asks the screen's texture to run the toplist command, with the current title
			// appended.
			screen.getTexture().askOption("/showtoplist smileywars:"+this.title, false, true);
			scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_accept_junggle.wav"), 0L, null);
		}
		else
			if (e.getActionCommand().equals("VisitOther") && this.handler != null && this.handler.getText().length() > 0)
		{
			openProfile(handler.getText());
			scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_accept_junggle.wav"), 0L, null);
		}
			else
			if (e.getActionCommand().startsWith("ClaimReward:"))
			{
				// The achievement name from the command is mapped to its numeric id, which
				// grantReward sends.
				int key = achievementsByName.get(e.getActionCommand().split(":")[1]).id;
				
				grantReward(key);
				
				scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_getReward_JustinBW_converted.wav"), 0L, null);
			}
	}

	/**
	 * Sends ACTION_TYPE 1 with the id as a decimal string, then keeps the title in caption2 so
	 * that a later hide() with no title or achievements reopens this hall.
	 */
	private final void grantReward(int value) {
		try {
			ConfigNode action = messageFactory.createNode("ACHIEVEMENT_ACTION");
			action.putInt("ACTION_TYPE", 1);
			action.putString("TEXT_DATA", value + "");
			actionSender.sendMessage(action);
			caption2 = title;
		} catch (PanelException ex) {
			return;
		}
		
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			if (e.getSource() instanceof Slider && ((Sprite) e.getSource()).getName().equals("MainSchieber")) {
				Slider slider = (Slider) scene.getSprite("MainSchieber");
				if (slider != null) {
					List<ItemInfo> achievements = this.filterUnits(selectedIndex);
					// Scrolls only when the current filter leaves more than seven entries and the
					// panel is enabled; otherwise the slider snaps to 0.
					if (achievements.size() > 7 && this.enabled) {
						int s1c = achievements.size();
						// rows beyond the visible six, 80 pixels each, scaled by the slider position
						float diff = (s1c - 6 * 1.00f);
						float mainSlider = diff * 80 * -slider.getValue();
						int ii = (int) (mainSlider / 95.07f);
						this.count = ii;
						// The offset goes to the "ScrollGroup" sprite that buildAchievementList
						// creates, so this needs a prior build.
						scene.getSprite("ScrollGroup").addStep(new ShapeRule(Integer.MAX_VALUE, this.count));
					} else {
						slider.setValue(0);
					}
					// Saved so that the next rebuild restores the same position.
					this.scale = slider.getValue();
				}
			} else if (e.getSource() instanceof Slider && ((Sprite) e.getSource()).getName().equals("FriendSchieber")) {
				Slider slider = (Slider) scene.getSprite("FriendSchieber");
				if (slider != null) {
					// The friend list scrolls only above ten friends; with 12 friends and value
					// 1.0 it gives 4 * 18 = 72, and -72 / 95.07 truncates to 0.
					if (friends.length > 10 && enabled) {
						int s1c = friends.length;
						float diff = (s1c - 8 * 1.00f);
						float mainSlider = diff * 18 * -slider.getValue();
						this.friendScrollY = (int) (mainSlider / 95.07f);
						// The base of 5 matches the starting keyframe given in buildFriendList.
						scene.getSprite("FriendScroll").addStep(new ShapeRule(Integer.MAX_VALUE, 5 + this.friendScrollY));
					} else {
						slider.setValue(0);
					}
				}
			}
		} catch (PanelException ex) {
			return;
		}
		
	}
	
	/**
	 * Index -1 keeps every item, and any other index keeps items whose width equals it, the same
	 * test buildAchievementList applies.
	 */
	private final List<ItemInfo> filterUnits(int index) {
		try {
			List<ItemInfo> als = new ArrayList<ItemInfo>();
			for (ItemInfo i : this.achievements) {
				if (index == -1 || index == i.width) {
					als.add(i);
				}
			}
			return als;
		} catch (PanelException e) {
			return null;
		}
	}
	
	@Override
	public void setTool(GameEventSink screen) {
		this.screen = screen;
		this.scene = this.screen.getShape();
		this.widgetFactory = new WidgetFactory2(this.scene);
		
		this.messageFactory = this.screen.getWeather();
		this.actionSender = this.screen.getWorld();
		this.imageLoader = this.screen.getSound();
		this.categoryModel = this.screen.getLighting();
		this.mapLayer = this.screen.getRegion();
		this.title = this.screen.getTitle();
		this.overlay = this.screen.getRegionData();
		this.achievements = this.screen.getParams();
		this.friends = this.screen.getMeshes();
		this.achievementsByName = new HashMap<String, ItemInfo>();
		for (ItemInfo i : this.achievements) {
			this.achievementsByName.put(i.name, i);
		}
		if (initialized) {
			return;
		}
		
		initialized = true;
		
		this.scene.addKeyListener(this);
		this.scene.addMouseListener(this);
		this.scene.addMouseMotionListener(this);
		this.scene.setScreenListener(this);
		this.scene.addMouseWheelListener(this);
	}
	
	@Override
	public void show() {
		if (tutorial != null) {
			this.tutorial.stop();
		}
		scene.removeKeyListener(this);
		scene.removeMouseListener(this);
		scene.removeMouseMotionListener(this);
		scene.setScreenListener(null);
		scene.removeMouseWheelListener(this);
		scene.removeAll();
		initialized = false;
	}
	
	@Override
	public void hide() {
		scene.removeNamed("Main");
		Sprite closeScene = scene.createItem("Main");
		Keyframe closeFrame = new Keyframe(0, 0);
		closeScene.addStep(closeFrame);
		// During a tutorial, before the build button was pressed, only the title and the build
		// button appear.
		if (this.tutorial != null && !this.ready) {
			this.buildLayout(false);
			this.addBuildButton();
		} else if (this.title != null && this.achievements != null) {
			this.buildLayout(true);
			this.buildCategories();
			this.buildAchievementList();
			this.buildFriendList();
		} else if (this.caption2 != null) {
			this.openProfile(this.caption2);
			this.caption2 = null;
		}
		// Runs after every branch, including the one that builds nothing.
		this.screen.runScript();
	}
	
	/**
	 * Uses predefined cursor 12, which is Cursor.HAND_CURSOR, the same cursor addButton sets by
	 * name.
	 */
	private final void addBuildButton() {
		try {
			Button2 buildButton = new Button2(2, "BuildButton",
					BUTTON, "pics/smileywars/_interface/buttons/button-small-blackglow_hover", 37, 14, "Ruhmeshalle Bauen",
					12, Color.WHITE, Color.BLACK, "BuildButton", false, true);
			buildButton.setCursor(Cursor.getPredefinedCursor(12));
			buildButton.setLookupName("Main");
			buildButton.addStep(new Keyframe(134, 95));
			this.scene.addSprite(buildButton);
		} catch (PanelException e) {
			return;
		}
		
	}

	private final void buildAchievementList() {
		
      // A 482 by 541 box centred in ItemBox holds the list, and the rows live in its child
      // "ScrollGroup", which stateChanged moves.
      Sprite backgroundM = scene.addNamedItem("Scroll Background","ItemBox");
      backgroundM.addStep(new Keyframe(0,0));
      backgroundM.addStep(new ShapeRule(new Rectangle(-241,-270,482,541)));
      
      Sprite scrollGroup = scene.addNamedItem("ScrollGroup","Scroll Background");
      scrollGroup.addStep(new Keyframe(0,0));
      
      AnimatedImage[] images = new AnimatedImage[3];
      images[0] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-up.png");
      images[1] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_knob.png");
      images[2] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-down.png");
      
      AnimatedImage[] buttons2 = new AnimatedImage[3];
      buttons2[0] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-up_hover.png");
      buttons2[1] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_knob_hover.png");
      buttons2[2] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-down_hover.png");
      
      AnimatedImage[] buttons = new AnimatedImage[3];
      buttons[0] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-up_press.png");
      buttons[1] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_knob_press.png");
      buttons[2] = imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-down_press.png");
      
      // Normal, hover and pressed image sets for the up button, knob and down button; the bar is
      // 543 high and starts at the saved scale.
      scrollBar = new Slider(3, "MainSchieber", images,buttons2,buttons,imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_bar-right.png"),23,543,Orientation.Vertical);
      scrollBar.setLookupName("ItemBox");
      scrollBar.addStep(new Keyframe(224,-4));
      scrollBar.setValue(scale);
      scrollBar.setChangeListener(this);
      scene.addSprite(scrollBar);

		int rowX = -12;
		int rowY = -240;
		
		// order by height first, then by layer
		Arrays.sort(achievements,new Comparator() {
			public int compareItems(ItemInfo item1, ItemInfo item2) {
				if (item1.height < item2.height)
					return -1;
				if (item1.height > item2.height)
					return 1;
				if (item1.layer < item2.layer)
					return -1;
				if (item1.layer > item2.layer)
					return 1;
				return 0;
			}

			@Override
			public int compare(Object item1, Object item2) {
				try {
					return compareItems((ItemInfo)item1, (ItemInfo)item2);
				}
				catch (RenderErrorE renderError) {
					return 0;
				}
			}
		});
		
		for (ItemInfo item : achievements) {
			
			// Filtered-out items skip the rowY step as well, so the shown rows stay packed.
			if (selectedIndex != -1 && selectedIndex != item.width)
				continue;
			
         // Each row is a hidden 457 by 80 shape; the n-th shown row sits at y = -240 + 80n, so the
         // fourth (n = 3) sits at 0.
         ShapeElement el = widgetFactory.buildShape(1, "Achievement:" + item.name + ":B", "ScrollGroup", true, Color.BLUE, new Rectangle(457,80), rowX, rowY, null);
         el.setHidden(true);
         
         ShapeElement header = widgetFactory.createShape(1, el.getGroupName(), false, Color.GRAY, new Rectangle(457,21), 0, -15, null);
         header.addStep(new ShapeRule(0,90,false));
         
         String framePath = "pics/smileywars/_interface/boxes-n-bubbles/achievement-frame_" + item.layer + ".png";
         HoverImage frame = widgetFactory.createPanel(3, "AchievementImage:" + item.name, imageLoader.loadImage(framePath), null, el.getGroupName(), 0, 0, null);
         frame.addStep(new Keyframe(-187,10));
         
         // The directory flag chooses the normal icon; otherwise the "-disabled" variant of the
         // path in mimeType is loaded.
         String iconFile = item.mimeType + (item.directory ? ".gif" : "-disabled.gif");
         widgetFactory.createWindow(2, imageLoader.loadImage(iconFile), null, frame.getGroupName(), 0, 0, null);
         
         TextSpan nameLabel = widgetFactory.createColoredLabel(1, item.name, el.getGroupName(), 14, 1, Color.WHITE, Color.BLACK, 0, -15);
         // x is -147 plus half the label width, so a label 100 pixels wide is placed at -97.
         nameLabel.addStep(new Keyframe(-147 + nameLabel.getWidgetWidth() / 2, -15));
         
         TextSpan layout = widgetFactory.createColoredLabel(1, item.type, el.getGroupName(), 12, 1, AppletUtils.parseColor("222,220,220"), Color.BLACK, 0, 0);
         layout.setWrap(true, 310);
         layout.setAlignment(4);
         layout.addStep(new Keyframe(-147 + layout.getWidgetWidth() / 2, -3 + layout.getWidgetHeight() / 2));
         
         // A chest icon appears only when there is reward text: open for directory items, closed
         // otherwise.
         if (item.path.length() > 0) {
            widgetFactory.createWindow(2,
               imageLoader.loadImage("pics/smileywars/_interface/icons/icon_reward_chest_" + (item.directory ? "open" : "closed") + ".gif"),
               null, el.getGroupName(), 200, -15, "AchievementReward:" + item.name);
         }
         
         // The progress bar appears only when the two counters differ and the item is not a
         // directory; otherwise directories show a stamp and the rest show a claim button.
         if (item.createdAt != item.modifiedAt && !item.directory) {
            ImageTriple panels = new ImageTriple(1,"EmptyProgressBar:" + item.name,
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_empty_left.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_empty_center.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_empty_right.png"),160);
            panels.setLookupName(el.getGroupName());
            panels.addStep(new Keyframe(145,40));
            scene.addSprite(panels);
            
            // Both counters are shown through the screen's formatTime, as "a / b".
            widgetFactory.createColoredLabel(2,screen.formatTime(item.createdAt) + " / " + screen.formatTime(item.modifiedAt),
               panels.getGroupName(),12,1,Color.WHITE,Color.BLACK,0,0);
            
            // Counters 3 and 4 give 0.75, so the green bar is clipped to 120 of its 160 pixels.
            float fuelRatio = (float) item.createdAt / item.modifiedAt;
            
            ImageTriple tank2 = new ImageTriple(1,"ProgressBar:" + item.name,
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_green_left.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_green_center.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_green_right.png"),160);
            
            tank2.setLookupName(panels.getGroupName());
            // clip the green bar to the reached fraction
            tank2.addStep(new Keyframe(0,0,new Rectangle(-80,-9,(int)(160.0F * fuelRatio),18)));
            scene.addSprite(tank2);
            
         } else if (item.directory) {
            
            // -1 means no stamp; the value needs at least eight digits, or substring throws.
            if (item.quality != -1) {
               // the stored digits are rearranged into DD.MM.YYYY
               String tokens = item.quality + "";
               String formatted = tokens.substring(6,8) + "." + tokens.substring(4,6) + "." + tokens.substring(0,4);
               widgetFactory.createColoredLabel(2,formatted,el.getGroupName(),12,1,Color.WHITE,Color.BLACK,145,40);
            }
            
         } else {
            // Reached when the counters are equal and the item is no directory; the command
            // carries the name for the ClaimReward branch.
            Button2 shape = new Button2(1,"ClaimReward:" + item.name,BUTTON,
               "pics/smileywars/_interface/buttons/button-small-blackglow_hover",
               28,5,"Errungenschaft abholen",12,Color.WHITE,Color.BLACK,"ClaimReward:" + item.name,
               false,true);
            shape.setCursor(Cursor.getPredefinedCursor(12));
            shape.setLookupName(el.getGroupName());
            shape.addStep(new Keyframe(145,40));
            scene.addSprite(shape);
         }
         
         rowY += 80;
		}
	}

	@Override
	public void setStatus(String shortMsg, byte msgType) {
		try {
			if(msgType == 1){
				this.dirty = true;
				Sprite d = screen.createField(20, shortMsg, new String[]{"Ok"},new String[]{"Close Popup"});
				//add a keyframe that centers the popup on the scene
				d.addStep(new Keyframe(scene.getWidth()/2,scene.getHeight()/2));
			}
		} catch (SilentException ignored) {
		}
	}
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		try {
			int amountToMove = e.getWheelRotation();
			this.scrollBar.scrollBy(amountToMove);
		} catch (SilentException ignored) {
		}
	}
	/**
	 * Sends ACTION_TYPE 0 with the player name as text.
	 */
	private final void openProfile(String cat) {
		ConfigNode action_msg = messageFactory.createNode("ACHIEVEMENT_ACTION");
		action_msg.setInt("ACTION_TYPE", 0);
		action_msg.setString("TEXT_DATA", cat);
		actionSender.sendMessage(action_msg);
	}
	@Override
	public boolean isActive() { return false; }
	@Override
	public void setEnabled(boolean enabled) {
		try {
			this.dirty = enabled;
		} catch (SilentException ignored) {
		}
	}
	/**
	 * Controls only whether the two sliders may scroll.
	 */
	public void setPanelEnabled(boolean enabled) {
		try {
			this.enabled = enabled;
		} catch (SilentException ignored) {
		}
	}
	/**
	 * Stored for the last branch of hide().
	 */
	public void setMessage(String msg) {
		try {
			caption2 = msg;
		} catch (SilentException ignored) {
		}
	}
	/**
	 * Returns the internal array itself, in whatever order the last build sorted it.
	 */
	public ItemInfo[] getItems() {return this.achievements; }
	public boolean isReady() { return ready; }
	/**
	 * Takes effect at the next hide().
	 */
	public void setSelectedIndex(int index) {
		try {
			selectedIndex = index;
		} catch (SilentException ignored) {
		}
	}
	@Override
	public void setTutorial(EvnoTixTutorial tut) {
		try {
			this.tutorial  = tut;
		} catch (SilentException ignored) {
		}
	}
	/**
	 * True only when the friends array exists and is non-empty.
	 */
	public boolean hasOptions() {
		try {
			if(friends != null && friends.length > 0){
				return true;
			}

			return false;
		} catch (SilentException ignored) {
			return false;
		}
	}

	/**
	 * addButton appends "_hover" to this path for the hover image.
	 */
	private static final String BUTTON = "pics/smileywars/_interface/buttons/button-small-blackglow";

	/**
	 * Background, rivets and title of the hall of fame; with full also the box the achievement
	 * list hangs in, the toplist button and the field to visit another player's hall.
	 */
	private final void buildLayout(boolean full) {
		// The tiled pattern is centred on the canvas.
		TiledImage background = new TiledImage(0, "Background", imageLoader.loadImage("pics/smileywars/panel_pattern.gif"), 3, 1, 0, 0);
		background.setLookupName("Main");
		background.addStep(new Keyframe(scene.getCanvasWidth() / 2, scene.getCanvasHeight() / 2));
		scene.addSprite(background);
		AnimatedImage rivet = imageLoader.loadImage("pics/smileywars/_interface/other/rivet.png");
		// One rivet sits near each of the four corners.
		widgetFactory.createWindow(1, rivet, null, "Main", 5, 8, null);
		widgetFactory.createWindow(1, rivet, null, "Main", scene.getCanvasWidth() - 7, 8, null);
		widgetFactory.createWindow(1, rivet, null, "Main", 5, scene.getCanvasHeight() - 8, null);
		widgetFactory.createWindow(1, rivet, null, "Main", scene.getCanvasWidth() - 7, scene.getCanvasHeight() - 8, null);
		// Placing the heading at 20 plus half its text width puts its left edge at x = 20.
		TextSpan heading = widgetFactory.createColoredLabel(1, full ? "Ruhmeshalle von " + title : "Ruhmeshalle", "Main", 16, 1, Color.WHITE, Color.BLACK, 0, 37);
		heading.addStep(new Keyframe(20 + heading.getTextWidth() / 2, 37));
		if (!full)
			return;
		Sprite itemBox = scene.addNamedItem("ItemBox", "Main");
		itemBox.addStep(new Keyframe(510, 370));
		addButton("Toplist", "Topliste", 134, 95);
		// The field is created again only when it is missing or has no parent, so rebuilds reuse a
		// single field.
		if (nameField == null || nameField.getParent() == null) {
			JTextField name = new JTextField();
			name.setBounds(scene.getCanvasWidth() - 330, 26, 160, 22);
			scene.add(name);
			nameField = name;
			this.handler = new TextComponentWrapper(name, scene);
		}
		addButton("VisitOther", "Besuchen", scene.getCanvasWidth() - 100, 37);
	}

	private final void addButton(String command, String text, int x, int y) {
		Button2 button = new Button2(2, command, BUTTON, BUTTON + "_hover", 37, 5, text, 12, Color.WHITE, Color.BLACK, command, false, true);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setLookupName("Main");
		button.addStep(new Keyframe(x, y));
		scene.addSprite(button);
	}

	/** One button per achievement category of the meta information, and one for all of them. */
	private final void buildCategories() {
		// "Alle" sits at y 150 and each category 34 pixels lower, so the third category sits at
		// 252; the category count becomes the filter key.
		int y = 150;
		addButton("CATEGORY:-1", "Alle", 134, y);
		for (NamedCount category : categoryModel.zones) {
			y += 34;
			addButton("CATEGORY:" + category.count, category.name, 134, y);
		}
	}

	/**
	 * The friends with their toplist rank, scrollable when there are more than ten; a click on a
	 * name opens that friend's hall.
	 */
	private final void buildFriendList() {
		// A 220 by 240 box at (134, 520) holds the child "FriendScroll", which starts at the saved
		// offset.
		Sprite box = scene.addNamedItem("FriendBox", "Main");
		box.addStep(new Keyframe(134, 520));
		box.addStep(new ShapeRule(new Rectangle(-110, -120, 220, 240)));
		scene.addNamedItem("FriendScroll", "FriendBox").addStep(new Keyframe(0, 5 + friendScrollY));
		int y = -110;
		for (Friend friend : friends) {
			// Each row shows the friend name with the id in parentheses.
			widgetFactory.createColoredLabel(2, friend.name + " (" + friend.id + ")", "FriendScroll", 12, 1, Color.WHITE, Color.BLACK, 0, y);
			// The hover shape starts in the 0 state that mouseMoved resets to; the click shape
			// underneath carries the user data the tutorial checks.
			widgetFactory.buildShape(1, "FriendHoverShape:" + friend.name, "FriendScroll", true, Color.WHITE, new Rectangle(-100, -9, 200, 18), 0, y, null).queueStep(new ShapeRule(0, 0, false));
			widgetFactory.buildShape(3, "FriendClickShape:" + friend.name, "FriendScroll", false, Color.WHITE, new Rectangle(-100, -9, 200, 18), 0, y, null).setUserData("FriendClick:" + friend.name);
			// Rows are 18 apart from -110, so a fourteenth friend sits at 124, past the box edge
			// at 120.
			y += 18;
		}
		// The slider appears only above ten friends, with the same images for the normal, hover
		// and pressed states.
		if (friends.length > 10) {
			AnimatedImage[] images = { imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-up.png"),
					imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_knob.png"),
					imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_button-down.png") };
			Slider slider = new Slider(3, "FriendSchieber", images, images, images, imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_bar-right.png"), 23, 240, Orientation.Vertical);
			slider.setLookupName("FriendBox");
			slider.addStep(new Keyframe(100, 0));
			slider.setChangeListener(this);
			scene.addSprite(slider);
		}
	}
}
