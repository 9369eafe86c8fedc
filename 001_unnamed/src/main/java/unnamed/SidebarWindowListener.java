package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * On close, unregisters the outer panel from both appContext keys.
 */
public class SidebarWindowListener extends WindowAdapter
{
	public final ChatRoomPanel outer;

	public SidebarWindowListener(ChatRoomPanel outer)
	{
		this.outer = outer;
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		outer.appContext.unregister("sidebar",this.outer);

		outer.appContext.unregister("secondListCommand", outer);
	}

	/**
	 * Repaints the group frame when the window is restored from being iconified.
	 */
	@Override
	public void windowDeiconified(WindowEvent e)
	{
		try
		{
			outer.groupFrame.repaint();
		}
		catch(WindowRepaintException ignored)
		{}
	}
}
