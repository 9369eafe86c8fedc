/*
 * Applies a maximum client size to a frame through AppletUtils on the first shown event it
 * receives.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class MaxClientSizeListener extends ComponentAdapter {
	public final Frame frame;
	public final int width;
	public final int height;

	public MaxClientSizeListener(
			Frame frame,
			int width,
			int height) {
		super();
		this.frame = frame;
		this.width = width;
		this.height = height;
	}

	@Override
	public void componentShown(ComponentEvent source) {
		// Removed before resizing, so this listener acts only once.
		frame.removeComponentListener(this);
		AppletUtils.setMaxClientSize(frame, width, height);
	}
}
