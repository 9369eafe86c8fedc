package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse listener of the push-to-talk button of a channel window: talking in the window's channel
 * lasts while the button is held down.
 */
public final class PushToTalkListener extends MouseAdapter {
	/**
	 * Keeps no state, so one shared instance can be added to any number of buttons.
	 */
	public static final PushToTalkListener INSTANCE = new PushToTalkListener();

	@Override
	public void mousePressed(MouseEvent e) {
		update(e, true);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		update(e, false);
	}

	private static void update(MouseEvent e, boolean pressed) {
		// Events from other sources, and sprites not inside a ChatFrame, are ignored.
		if (e.getSource() instanceof Sprite) {
			SpriteCanvas canvas = ((Sprite) e.getSource()).getParent();
			ChatFrame frame = (ChatFrame) SwingUtilities.getAncestorOfClass(ChatFrame.class, canvas);
			if (frame != null) {
				frame.imageLoader.getVideoChat().updatePushToTalk(frame.getChannelName(), pressed);
			}
		}
	}
}
