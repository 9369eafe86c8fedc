/*
 * Applies a fixed client size to a frame the first time it is shown. The listener removes itself
 * before sizing, so later show events leave the frame's size alone.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class ClientSizeListener extends ComponentAdapter {
	public final Frame frame;
	public final int width;
	public final int height;

	public ClientSizeListener(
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
		frame.removeComponentListener(this);
		AppletUtils.setClientSize(frame, width, height);
	}
}
