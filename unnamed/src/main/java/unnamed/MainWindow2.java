/*
 * Sets up a translucent top-level window. Both constructors run the shared configureWindow step,
 * which registers the frame with AppContext2 and FrameLocator and sets its icons. When
 * GraphicsUtil.doubleBuffers is on, it also adds a two-buffer strategy once the window opens.
 * dispose unregisters the window from AppContext2 again.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;

public class MainWindow2 extends TranslucentFrame implements ValueListener {

	private static final long serialVersionUID = -4520778394833562186L;

	/**
	 * Static and shared by all windows; configureWindow passes whatever it holds at construction
	 * time to setWindowIcons.
	 */
	private static AppContext2 context;

	public static void setContext(AppContext2 context) {
		MainWindow2.context = context;
	}

	public MainWindow2(String gc) {
		super(gc);
		configureWindow(this);
	}

	public MainWindow2() {
		configureWindow(this);
	}

	public static void configureWindow(final Frame frame) {
		frame.setIgnoreRepaint(true);

		frame.setLocationByPlatform(AppletUtils.vmCheckFailed);

		AppContext2.registerWindow(frame);
		FrameLocator.trackFrame(frame);
		AppletUtils.setWindowIcons(frame, context,
				AppletUtils.FRAME_ICONS);

		// Support double buffering.
		if (GraphicsUtil.doubleBuffers) {
			WindowAdapter windowAdapter = new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					// Buffer creation waits for windowOpened because createBufferStrategy needs a
					// displayable frame.
					frame.createBufferStrategy(2);
				}
			};
			frame.addWindowListener(windowAdapter);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		AppContext2.unregister(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}

	@Override
	public Object getValue() {
		return this;
	}

}
