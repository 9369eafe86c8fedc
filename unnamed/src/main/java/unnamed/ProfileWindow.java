package unnamed;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;

/**
 * A user's profile window opened on one of its tabs; its canvas shows the user's room.
 */
public class ProfileWindow extends AppFrame implements CacheUpdate
{
	private static final long serialVersionUID = 1L;

	private final String nick;
	private final String tabName;
	private final int index;
	private final SpriteCanvas canvas;

	public ProfileWindow(final ProfileLobby lobby, ClientContext cc, String nick, String tabName, int index)
	{
		super(nick);
		this.nick = nick;
		this.tabName = tabName;
		this.index = index;
		// The canvas and its preferred size are both 390x450, so pack fits the frame to it.
		canvas = new SpriteCanvas(cc, 390, 450);
		canvas.setPreferredSize(new Dimension(390, 450));
		setContentPane(canvas);
		// Disposing on close is what makes windowClosed fire below.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		pack();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// The window leaves the lobby's list before W2_CLOSED is fired with the nick.
				lobby.getUsers().remove(ProfileWindow.this);
				AppContext2.propertySupport.firePropertyChange(new PropertyChangeEvent(ProfileWindow.this, "W2_CLOSED", null, ProfileWindow.this.nick));
			}
		});
	}

	public String getKey() { return nick; }

	/**
	 * This is the tab name. The nick comes from getKey.
	 */
	public String getName() { return tabName; }

	/** The room is the owner's: its id is the owner's nick. */
	public String getChannelKey() { return nick; }

	public int getIndex() { return index; }

	public String getRevision() { return null; }

	public ConfigPanel getTab() { return null; }

	public SpriteCanvas getCanvas() { return canvas; }
}
