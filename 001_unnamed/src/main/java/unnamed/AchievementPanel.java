package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.util.Map;
import java.util.Vector;
import javax.swing.event.ChangeListener;

import evnotix.tutorial.EvnoTixTutorial;

public class AchievementPanel implements ToolPanelListener, ChangeListener, MouseWheelListener
{
	private GameEventSink screen;
	private SpriteCanvas scene;
	private TooltipLayer tooltip;
	private WidgetFactory2 widgetFactory;
	private NetConnection actionSender;
	private ClientContext imageLoader;
	private ConfigNode messageFactory;
	private SessionStats mapLayer;
	private boolean initialized;

	// The tutorial object (if this object is used during the tutorial)
	private EvnoTixTutorial tutorial;

	private String title;
	private ItemInfo[] achievements;
	private Map<String, ItemInfo> achievementsByName;
	private String caption;
	private float scale = 0.0f;
	private int friendScrollY;
	private int count;
	private int selectedIndex = -1;
	private TextInput handler;
	private SessionStats overlay;
	private Mesh[] friends;

	// name of the friend whose hover shape is currently highlighted
	private String hoveredFriend = null;

	private boolean dirty = false;
	private boolean ready = false;
	private boolean enabled = true;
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
			// Only sprites named "FriendClickShape:<user>" count; the user name is the text after
			// the first colon, so a name containing ':' is cut at that colon.
			Vector<Sprite> vec = scene.findSprites(e.getX(), e.getY(), new Filter2()
			{
				@Override
				public boolean matches(Object o)
				{
					return ((Sprite)o).getName4() != null && (((Sprite)o).getName4().startsWith("FriendClickShape:"));
				}
			});
			if (vec.size() > 0)
			{
				Sprite s = vec.get(0);
				// The tutorial check uses the sprite's user data, not its name, so a click shape
				// without user data is judged by the tutorial as a null command.
				if (this.tutorial == null || this.tutorial.isAllowed((String)s.getUserData()))
				{
					String username = s.getName4().split(":")[1];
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
		// While a popup is open (dirty), hover highlighting and tooltips stay frozen.
		if (dirty) return;

		// reset the highlight of the previously hovered friend
		if (hoveredFriend != null)
		{
			Sprite hover = scene.getSprite("FriendHoverShape:" + hoveredFriend);
			if (hover != null)
				hover.setStyle(new StyleRule(0, 0, false));
			hoveredFriend = null;
		}

		tooltip.hide();

		Vector<Sprite> rewardHits = scene.findSprites(e.getX(), e.getY(), new Filter2()
		{
			@Override
			public boolean matches(Object o)
			{
				return ((Sprite)o).getUserData() != null && ((String)((Sprite)o).getUserData()).startsWith("AchievementReward:");
			}
		});
		// Reward hits take precedence over friend hits; a friend under a reward marker gets no
		// highlight.
		if (rewardHits.size() > 0)
		{
			String name = ((String)rewardHits.get(0).getUserData()).split(":")[1];
			// Assumes every reward marker names an entry in achievementsByName; an unknown name
			// throws a NullPointerException here.
			String reward = achievementsByName.get(name).reward;
			// An empty reward string shows no tooltip.
			if (reward.length() > 0)
				tooltip.show(e.getPoint(), "Belohnung: " + reward);
		}
		else
		{
			Vector<Sprite> friendHits = scene.findSprites(e.getX(), e.getY(), new Filter2()
			{
				@Override
				public boolean matches(Object o)
				{
					return ((Sprite)o).getName4() != null && (((Sprite)o).getName4().startsWith("FriendClickShape:"));
				}
			});
			if (friendHits.size() > 0)
			{
				hoveredFriend = friendHits.get(0).getName4().split(":")[1];
				Sprite hover = scene.getSprite("FriendHoverShape:" + hoveredFriend);
				if (hover != null)
					hover.setStyle(new StyleRule(0, 128, false));
			}
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		
		// During the tutorial, commands it does not allow are dropped before any handling,
		// including bubble clicks.
		if (this.tutorial != null && !this.tutorial.isAllowed(e.getActionCommand()))
			return;
		
		if (this.tutorial != null)
			this.tutorial.actionPerformed(e);
		
		// Bubble clicks are handled even while a popup is open, since this branch comes before the
		// dirty check.
		if (e.getActionCommand().equals("BUBBLECLICK"))
		{
			TipBubble bubble = (TipBubble)e.getSource();
			
			if (bubble.isDone())
			{
				if (this.tutorial != null)
					this.tutorial.wake();
			}
			else
				bubble.advance();
			
		}
		else
		if (dirty)
		{
			if (e.getActionCommand().equals("Close Popup"))
			{
				
				screen.finish();
				dirty = false;
				return;
			}
			
			
		}
		else if (e.getActionCommand().equals("BuildButton"))
		{
 			ready = true;
			hide();
			
			scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_build_klankbeeld_converted.wav"), 0L, null);
			
		}
		else
		if (e.getActionCommand().startsWith("CATEGORY:"))
		{
			
			String catKey = e.getActionCommand().split(":")[1];

			// The category key must parse as a byte (-128..127), or a NumberFormatException is
			// thrown.
			selectedIndex = Byte.parseByte(catKey);
			
			// scroll back to the top
			Slider slider = (Slider)scene.getSprite("MainSchieber");
			// The value is read back after setting, so scale takes whatever the slider actually
			// holds.
			slider.setValue(0.0f);
			float scaleTemp = slider.getValue();
			scale = scaleTemp;
			
			hide();
			scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_small_junggle_converted.wav"), 0L, null);
			
		}
		else
		if (e.getActionCommand().equals("Toplist"))
		{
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
				// Assumes the achievement name exists in the map; an unknown name throws a
				// NullPointerException.
				int key = achievementsByName.get(e.getActionCommand().split(":")[1]).id;
				
				grantReward(key);
				
				scene.playAudio(imageLoader.loadSound("pics/smileywars/_sounds/menu/button_getReward_JustinBW_converted.wav"), 0L, null);
			}
	}

}
