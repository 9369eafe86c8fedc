/*
 * Removes the chat room panel's image-loader callbacks when its window closes and repaints the
 * group frame when the window is restored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * On close, unregisters the outer panel from both command keys.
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
		// windowClosed fires only after the window has been disposed, not when the user merely
		// asks to close it.
		outer.imageLoader.removeCallback("sidebar", this.outer);

		outer.imageLoader.removeCallback("secondListCommand", outer);
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
		try
		{
			outer.getGroupFrame().repaint();
		}
		catch(WindowRepaintException ignored)
		{}
	}
}
