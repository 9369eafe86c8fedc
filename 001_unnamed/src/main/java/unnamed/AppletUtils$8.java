package unnamed;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class AppletUtils$8 extends ComponentAdapter {
	public final Frame val$frame;
	public final int val$width;
	public final int val$height;

	public AppletUtils$8(
			Frame frame,
			int width,
			int height) {
		super();
		val$frame = frame;
		val$width = width;
		val$height = height;
	}

	@Override
	public void componentShown(ComponentEvent source) {
		// One-shot: removed before applying, so the client size is set only on the first show.
		val$frame.removeComponentListener(this);
		AppletUtils.setClientSize(val$frame, val$width, val$height);
	}
}
