package unnamed;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class AppletUtils$7 extends ComponentAdapter {
	public final Frame val$frame;
	public final int val$width;
	public final int val$height;

	public AppletUtils$7(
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
		// One-shot: removed before applying, so the minimum size is set only on the first show.
		val$frame.removeComponentListener(this);
		AppletUtils.setMinClientSize(val$frame, val$width, val$height);
	}
}
