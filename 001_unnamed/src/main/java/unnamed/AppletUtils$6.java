package unnamed;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class AppletUtils$6 extends ComponentAdapter {
	public final Frame val$frame;
	public final int val$width;
	public final int val$height;

	public AppletUtils$6(
			Frame frame,
			int width,
			int height) {
		super();
		this.val$frame = frame;
		this.val$width = width;
		this.val$height = height;
	}

	@Override
	public void componentShown(ComponentEvent source) {
		// The listener removes itself first, so the maximum size is applied only on the first
		// show.
		val$frame.removeComponentListener(this);
		AppletUtils.setMaxClientSize(val$frame, val$width, val$height);
	}
}
