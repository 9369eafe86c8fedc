package unnamed;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import javax.swing.event.ChangeListener;

import evnotix.tutorial.EvnoTixTutorial;

public class AchievementPanel implements ToolPanelListener,ChangeListener,MouseWheelListener {
	private GameEventSink sink;
	private SpriteCanvas scene;
	private ConfigNode messageFactory;
	private NetConnection actionSender;
	private ClientContext imageLoader;
	private ProgressionTable categoryModel;
	private boolean initialized;
	private EvnoTixTutorial tutorial;
	private ItemInfo[] achievements;
	private String caption2;
	private int selectedIndex = -1;
	private SessionStats overlay;
	private Mesh[] friends;
	private String caption = null;
	private boolean dirty = false;
	private boolean ready = false;
	private boolean enabled = true;
	private Slider scrollBar;

	@Override
	public void setStatus(String shortMsg, byte msgType) {
		try {
			// Only a message type of 1 raises a popup; every other type is ignored without marking
			// the panel dirty.
			if(msgType == 1){
				this.dirty = true;
				Sprite d = sink.showPopup(20, shortMsg, new String[]{"Ok"},new String[]{"Close Popup"});
				//add a keyframe that centers the popup on the scene
				d.addKeyframe(new Keyframe(scene.getWidth()/2,scene.getHeight()/2));
			}
		} catch (SilentException ignored) {
		}
	}
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		try {
			// Wheel rotation is signed, so scrolling up moves the scroll bar back and scrolling
			// down moves it forward by the same number of notches.
			int amountToMove = e.getWheelRotation();
			this.scrollBar.scrollBy(amountToMove);
		} catch (SilentException ignored) {
		}
	}
	private final void openProfile(String cat) {
		ConfigNode action_msg = messageFactory.createNode("ACHIEVEMENT_ACTION");
		// Action type 0 carries the category string as its text data in the outgoing message.
		action_msg.setInt("ACTION_TYPE", 0);
		action_msg.setString("TEXT_DATA", cat);
		actionSender.sendMessage(action_msg);
	}
	@Override
	public boolean isActive() { return false; }
	@Override
	public void setEnabled(boolean enabled) {
		try {
			// This sets the dirty flag, not the enabled field; the panel's own enabled state is
			// changed only through setPanelEnabled.
			this.dirty = enabled;
		} catch (SilentException ignored) {
		}
	}
	public void setPanelEnabled(boolean enabled) {
		try {
			this.enabled = enabled;
		} catch (SilentException ignored) {
		}
	}
	public void setMessage(String msg) {
		try {
			caption2 = msg;
		} catch (SilentException ignored) {
		}
	}
	public ItemInfo[] getItems() {return this.achievements; }
	public boolean isReady() { return ready; }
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
	public boolean hasOptions() {
		try {
			// A null friends array and an empty one both count as having no options.
			if(friends != null && friends.length > 0){
				return true;
			}

			return false;
		} catch (SilentException ignored) {
			return false;
		}
	}



}
