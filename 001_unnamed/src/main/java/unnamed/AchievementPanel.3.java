package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import javax.swing.event.ChangeListener;

import evnotix.tutorial.EvnoTixTutorial;

public class AchievementPanel implements Steppable, ChangeListener, MouseWheelListener {
	
	private GameEventSink screen;
	private SpriteCanvas scene;
	private WidgetFactory2 widgetFactory;
	private NetConnection actionSender;
	private ClientContext imageLoader;
	private WindowPanel windowPanel;
	private SessionStats overlay;
	
	private boolean initialized;
	
	private EvnoTixTutorial tutorial;
	
	private String title;
	
	private ItemInfo[] achievements;
	private Map<String, ItemInfo> achievementsByName;
	
	private String caption;
	
	private float scale = 0.0F;
	private int count;
	
	private int selectedIndex = -1;
	
	private TextInput handler;
	private SessionStats extraStats;
	
	private String pendingText = null;
	
	private boolean ready = false;
	private boolean dirty = false;
	private boolean enabled = true;
	
	private Slider scrollBar;
	
	/**
	 * Builds the scroll area, the scroll bar and one row per shown achievement. achievements is
	 * sorted in place, so its order changes for every later reader.
	 */
	private final void initialize() {
		
      Sprite backgroundM = scene.addNamedItem("Scroll Background","ItemBox");
      backgroundM.addStep(new Keyframe(0,0));
      backgroundM.addStep(new ShapeRule(new Rectangle(-241,-270,482,541)));
      
      // Rows attach to "ScrollGroup", which hangs under the background, so moving the group
      // scrolls all rows together.
      SceneNode scrollGroup = scene.addNamedItem("ScrollGroup","Scroll Background");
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
      
      scrollBar = new Slider(3, "MainSchieber", images,buttons2,buttons,imageLoader.loadImage("pics/smileywars/_interface/buttons/scroll_bar-right.png"),23,543,Orientation.Vertical);
      scrollBar.setLookupName("ItemBox");
      scrollBar.addStep(new Keyframe(224,-4));
      // The knob starts at the current scale value, so a rebuilt panel keeps its scroll position.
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
					// A RenderErrorE while comparing makes the pair count as equal, so sorting
					// goes on.
					return 0;
				}
			}
		});
		
		for (ItemInfo item : achievements) {
			
			// A selectedIndex of -1 shows every achievement; any other value keeps only items
			// whose width equals it.
			if (selectedIndex != -1 && selectedIndex != item.width)
				continue;
			
         Vizlet el = widgetFactory.createBox(1, "Achievement:" + item.name + ":B", "ScrollGroup", true, Color.BLUE, new Rectangle(457,80), rowX, rowY, null);
         el.setHidden(true);
         
         Vizlet header = widgetFactory.createHeader(1, el.getLookupName2(), false, Color.GRAY, new Rectangle(457,21), 0, -15, null);
         header.addStep(new ShapeRule(0,90,false));
         
         String framePath = "pics/smileywars/_interface/boxes-n-bubbles/achievement-frame_" + item.layer + ".png";
         ImageSprite frame = widgetFactory.createImage(3, "AchievementImage:" + item.name, imageLoader.loadImage(framePath), null, el.getLookupName2(), 0, 0, null);
         frame.addStep(new Keyframe(-187,10));
         
         // Directory items use the normal icon; all others use the "-disabled" variant.
         String iconFile = item.iconPath + (item.directory ? ".gif" : "-disabled.gif");
         widgetFactory.createImage(2, null, imageLoader.loadImage(iconFile), null, frame.getLookupName2(), 0, 0, null);
         
         TextField nameLabel = widgetFactory.createColoredLabel(1, item.name, el.getLookupName2(), 14, 1, Color.WHITE, Color.BLACK, 0, -15);
         // The label's centre is placed at -147 plus half its width, which puts its left edge at
         // -147; this needs the width, so the text must already be set.
         nameLabel.addStep(new Keyframe(-147 + nameLabel.getWidth() / 2, -15));
         
         TextField layout = widgetFactory.createColoredLabel(1, item.description, el.getLookupName2(), 12, 1, ColorUtil.parseColor("222,220,220"), Color.BLACK, 0, 0);
         layout.setWordWrap(true, 310);
         layout.alignText(4);
         // Word wrap is set before measuring, so the width and height here are those of the
         // wrapped text.
         layout.addStep(new Keyframe(-147 + layout.getWidth() / 2, -3 + layout.getHeight() / 2));
         
         // The reward chest appears only for a non-empty path, drawn open for directory items and
         // closed otherwise.
         if (item.path.length() > 0) {
            widgetFactory.createWindow2(2,
               imageLoader.loadImage("pics/smileywars/_interface/icons/icon_reward_chest_" + (item.directory ? "open" : "closed") + ".gif"),
               null, el.getLookupName2(), 200, -15, "AchievementReward:" + item.name);
         }
         
         // The progress bar appears only when the two counters differ, the item is not a directory
         // and title matches the session token; otherwise directories show a stamp and the rest
         // show a claim button.
         if (item.createdAt != item.modifiedAt && (!item.directory && title.equals(imageLoader.getSessionToken()))) {
            ImageTriple panels = new ImageTriple(1,"EmptyProgressBar:" + item.name,
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_empty_left.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_empty_center.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_empty_right.png"),160);
            panels.setLookupName(el.getLookupName2());
            panels.addStep(new Keyframe(145,40));
            scene.addSprite(panels);
            
            widgetFactory.createColoredLabel(2,screen.formatTime(item.createdAt) + " / " + screen.formatTime(item.modifiedAt),
               panels.getLookupName2(),12,1,Color.WHITE,Color.BLACK,0,0);
            
            // Casting before dividing keeps the fraction: 3 of 12 gives 0.25 rather than integer
            // 0.
            float fuelRatio = (float) item.createdAt / item.modifiedAt;
            
            ImageTriple tank2 = new ImageTriple(1,"ProgressBar:" + item.name,
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_green_left.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_green_center.png"),
               imageLoader.loadImage("pics/smileywars/_interface/bars/bar-small_green_right.png"),160);
            
            tank2.setLookupName(panels.getLookupName2());
            // clip the green bar to the reached fraction
            tank2.addStep(new Keyframe(0,0,new Rectangle(-80,-9,(int)(160.0F * fuelRatio),18)));
            scene.addSprite(tank2);
            
         } else if (item.directory) {
            
            if (item.quality != -1) {
               // the stored digits are rearranged into DD.MM.YYYY
               String tokens = item.quality + "";
               // The decimal digits of quality are read as four year digits, two month digits and
               // two day digits, so it needs at least eight digits; 12345678 becomes "78.56.1234".
               String formatted = tokens.substring(6,8) + "." + tokens.substring(4,6) + "." + tokens.substring(0,4);
               widgetFactory.createColoredLabel(2,formatted,el.getLookupName2(),12,1,Color.WHITE,Color.BLACK,145,40);
            }
            
         } else {
            TextButton shape = new TextButton(1,"ClaimReward:" + item.name,"pics/smileywars/_interface/buttons/button-small-blackglow",
               "pics/smileywars/_interface/buttons/button-small-blackglow_hover",
               28,5,"Errungenschaft abholen",12,Color.WHITE,Color.BLACK,"ClaimReward:" + item.name,
               false,true);
            // Predefined cursor 12 is the hand cursor.
            shape.setCursor(Cursor.getPredefinedCursor(12));
            shape.setLookupName(el.getLookupName2());
            shape.addStep(new Keyframe(145,40));
            scene.addSprite(shape);
         }
         
         // Rows are 80 high, matching the box height, starting at y = -240.
         rowY += 80;
		}
	}

}
