package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evnotix.tutorial.EvnoTixTutorial;

public class AchievementPanel implements ToolPanelListener, ChangeListener, MouseWheelListener {
	
	private GameEventSink screen;
	
	private SpriteCanvas scene;
	
	private WidgetFactory2 widgetFactory;
	
	private ConfigNode messageFactory;
	
	private NetConnection actionSender;
	
	private ClientContext imageLoader;
	
	private ProgressionTable categoryModel;
	
	private SessionStats mapLayer;
	
	private boolean initialized;
	
	private EvnoTixTutorial tutorial;
	
	private String title;
	
	private String caption2;
	
	private int count;
	
	private int friendScrollY;
	
	/** Category used to filter the achievement list; -1 shows all. */
	private int selectedCategory = -1;
	
	private TextInput handler;
	
	private SessionStats overlay;
	
	private Slider scrollBar;
	
	private Mesh[] friends;
	
	private String caption = null;
	
	private boolean dirty = false;
	
	private boolean ready = false;
	
	private boolean enabled = true;
	
	private Map<String, ItemInfo> achievementsByName;
		
	private final void grantReward(int value) {
		try {
			ConfigNode action = messageFactory.createNode("ACHIEVEMENT_ACTION");
			action.putInt("ACTION_TYPE", 1);
			action.putString("TEXT_DATA", value + "");
			actionSender.sendMessage(action);
			// The title is kept so the next hide opens that profile when no list can be built.
			caption2 = title;
		} catch (PanelException ex) {
			return;
		}
		
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			if (e.getSource() instanceof Slider && ((Sprite) e.getSource()).getName4().equals("MainSchieber")) {
				Slider slider = (Slider) scene.getSprite("MainSchieber");
				if (slider != null) {
					List<ItemInfo> achievements = this.filterUnits(selectedCategory);
					// The list scrolls only when more than seven entries match the current
					// category and the panel is enabled; otherwise the slider is forced back to
					// zero.
					if (achievements.size() > 7 && this.enabled) {
						int s1c = achievements.size();
						// rows beyond the visible six, 80 pixels each, scaled by the slider position
						float diff = (float) (s1c - 6 * 1.00f);
						// Pixel offset is the row count beyond six times 80 times the negated
						// slider value; with 10 entries and a slider value of 50 that is 4 * 80 *
						// -50 = -16000.
						float mainSlider = diff * 80 * -slider.getValue();
						// Dividing by 95.07 turns the scaled offset into the stored scroll
						// position, so the example above gives -168.
						int ii = (int) (mainSlider / 95.07f);
						this.count = ii;
						// The scroll group is moved to the computed offset, so a slider value of
						// zero puts the first row back at the top.
						scene.getSprite("ScrollGroup").addStep(new ShapeRule(Integer.MAX_VALUE, this.count));
					} else {
						slider.setValue(0);
					}
					this.scale = slider.getValue();
				}
			} else if (e.getSource() instanceof Slider && ((Sprite) e.getSource()).getName4().equals("FriendSchieber")) {
				Slider slider = (Slider) scene.getSprite("FriendSchieber");
				if (slider != null) {
					if (friends.length > 10 && enabled) {
						int s1c = friends.length;
						float diff = (float) (s1c - 8 * 1.00f);
						// Friend rows beyond eight are scaled by 18 rather than 80, and scrolling
						// only starts above ten friends.
						float mainSlider = diff * 18 * -slider.getValue();
						this.friendScrollY = (int) (mainSlider / 95.07f);
						// The friend list keeps a fixed offset of 5 in addition to the computed
						// scroll.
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
	
	private float scale = 0;
	
	private final List<ItemInfo> filterUnits(int index) {
		try {
			List<ItemInfo> als = new ArrayList<ItemInfo>();
			for (ItemInfo i : this.achievements) {
				// A category of -1 matches every achievement; any other value must equal the
				// entry's width field.
				if (index == -1 || index == i.width) {
					als.add(i);
				}
			}
			return als;
		} catch (PanelException e) {
			return null;
		}
	}
	
	private ItemInfo[] achievements;
	
	@Override
	public void setTool(GameEventSink screen) {
		this.screen = screen;
		this.scene = this.screen.getShape();
		this.widgetFactory = new WidgetFactory2(this.scene);
		
		this.messageFactory = this.screen.getItems2();
		this.actionSender = this.screen.getWorld();
		this.imageLoader = this.screen.getSession();
		this.categoryModel = this.screen.getLighting();
		this.mapLayer = this.screen.getRegion();
		this.title = this.screen.getTitle();
		this.overlay = this.screen.getRegionData();
		this.achievements = this.screen.getParams();
		this.friends = this.screen.getMeshes();
		// The name map is rebuilt on every call, so a later entry with a duplicate name replaces
		// the earlier one.
		this.achievementsByName = new HashMap<String, ItemInfo>();
		for (ItemInfo i : this.achievements) {
			this.achievementsByName.put(i.name, i);
		}
		// Fields are refreshed on every call, but listeners are registered only once until show
		// clears the flag.
		if (initialized) {
			return;
		}
		
		initialized = true;
		
		this.scene.addKeyListener(this);
		this.scene.addMouseListener(this);
		this.scene.addMouseMotionListener(this);
		this.scene.setListener(this);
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
		scene.setListener(null);
		scene.removeMouseWheelListener(this);
		// The listeners are detached before the scene is cleared, and resetting the flag lets the
		// next setTool register them again.
		scene.removeAll();
		initialized = false;
	}
	
	@Override
	public void hide() {
		scene.removeNamed("Main");
		Sprite closeScene = scene.createItem("Main");
		Keyframe closeFrame = new Keyframe(0, 0);
		closeScene.addStep(closeFrame);
		// While a tutorial runs and the panel is not ready, only the bare layout and the build
		// button are shown.
		if (this.tutorial != null && !this.ready) {
			this.buildLayout(false);
			this.addBuildButton();
		} else if (this.title != null && this.achievements != null) {
			this.buildLayout(true);
			this.buildCategories();
			this.buildAchievementList();
			this.buildFriendList();
		} else if (this.caption2 != null) {
			// The pending profile name is cleared after use so it opens only once.
			this.openProfile(this.caption2);
			this.caption2 = null;
		}
		this.screen.runScript();
	}
	
	private final void addBuildButton() {
		try {
			BorderedTextLabel buildButton = new BorderedTextLabel(2, "BuildButton",
					"pics/smileywars/_interface/buttons/button-small-blackglow", "pics/smileywars/_interface/buttons/button-small-blackglow_hover", 37, 14, "Ruhmeshalle Bauen",
					12, Color.WHITE, Color.BLACK, "BuildButton", false, true);
			buildButton.setCursor(Cursor.getPredefinedCursor(12));
			buildButton.setLookupName("Main");
			buildButton.addStep(new Keyframe(134, 95));
			this.scene.addSprite(buildButton);
		} catch (PanelException e) {
			return;
		}
		
	}
	
}
