package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Handles commands, window, action, property and scroll events for the converter screen.
 */
public class ConverterPanel
	implements CommandHandler, WindowListener, ActionListener, PropertyChangeListener, AdjustmentListener
{
	// resource paths
	private static final String PANEL_BACKGROUND_IMAGE = "pics/features/converter/converter_panelsbg.jpg";

	// button image paths
	private static final String startArmImagePath = "pics/features/converter/startarm_engaged...alwayscopy.gif";
	private static final String START_ARM_HOVER_IMAGE = "pics/features/converter/startarm_hover.gif";
	private static final String STOP_IMAGE = "pics/features/converter/stop.gif";
	private static final String STOP_HOVER_IMAGE = "pics/features/converter/stop_hover.gif";
	private static final String STOP_DISABLED_IMAGE = "pics/features/converter/stop_disabled.gif";
	private static final String START_BLINK_IMAGE = "pics/features/converter/start_blink.gif";
	private static final String PIPE_PROCESSING_IMAGE = "pics/features/converter/pipe_processing.gif";

	// command identifiers
	private static final String actionDoConvert = "doconvert";
	private static final String tpMachineGroupName = "tpMachineGroup";
	private static final String allName = "all";
	private static final String tpChosenName = "tpChosen";
	private static final String tpDetailsName = "tpDetails";
	private static final String tpCategoriesName = "tpCategories";
	private static final String tpOverlayName = "tpOverlay";
	private static final String tpPipe2Name = "tpPipe2";
	private static final String imgLeverName = "imgLever";

	private static final String pipe3ClickedName = "pipe3clicked";

	private static final int MEDIUM_DELAY_MS = 1000;

	private GamePanel screen;
	private LayoutContainer details;
	private ArrayList<Message2> items2 = new ArrayList<>();
	private boolean dirty;

	private static final long joinDelayMs = 3000L;

	public static void openTestWindow(ImageLoader loader)
	{
		GamePanel canvas = new GamePanel(loader, 750, 600, 10000, 10000);
		canvas.setName("sfConverter");

		canvas.setBorderVisible(false);
		canvas.setDoubleBuffering(true);
		canvas.setBackground(Color.white);

		Frame window = new FadingFrame();
		window.setLayout(new BorderLayout());
		window.add("Center", canvas);
		window.setSize(750, 600);
		window.setResizable(false);
		window.setTitle("TEST");

		Widget testWidget = canvas.createItem("testAll");
		testWidget.containsPoint(0, 0);

		TextPanel textPanel = new TextPanel(10, loader, "testTP", 400, 300, false, 10, 100, true);
		TextPanel2 view = textPanel.getTextView();
		view.setBackgroundColor(Color.white);
		view.setOwnerFrame(window);
		// The parent name must match the widget created as "testAll" so the text panel is placed
		// inside it.
		textPanel.setParentName("testAll");
		textPanel.setAnchor(Anchor.TOP_LEFT);
		textPanel.setAlignment(Anchor.TOP_LEFT);
		textPanel.setOffset(new Point2(0, 0));
		canvas.addSprite(textPanel);

		// after a delay, times how long filling the test text panel takes
		long delay = 3000L;

		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				Stopwatch stopwatch = new Stopwatch();

				stopwatch.start();
				StringBuilder builder = new StringBuilder();

				// 5000 entries give a sizeable body of text, so the elapsed time printed below
				// reflects filling a large panel rather than call overhead.
				for (int index = 0; index < 5000; index++)
				{
					ConverterPanel.appendItem(builder, "item" + index, 10, 0, index);
				}

				GamePanel gamePanel = canvas;

				// Looks the panel up by the name "testTP" given when it was created; renaming
				// either side makes this cast target null.
				TextPanel target = (TextPanel) gamePanel.getSprite("testTP");
				TextPanel2 targetView = target.getTextView();

				// Setting the text happens inside the timed span, so the printed figure covers
				// both building the markup and pushing it into the view.
				targetView.setText(builder.toString(), true);

				stopwatch.accumulate();

				System.out.println(
					new StringBuilder()
						.append("stopWatch.getMilliTimeElapsed(): ")
						.append(stopwatch.getElapsedMillis())
						.toString());
			}
		};

		// Runs the timing task 3000 ms later, after the window below has been shown.
		AppletUtils.scheduleAfter(delay, task);
		testWidget.notifyResized();

		window.setVisible(true);
	}

	public static boolean setEnabledFlag(ConverterPanel panel, boolean enabled)
	{
		try
		{
			panel.dirty = enabled;
			// The flag is stored as given and the same value returned, so the result only reports
			// false when the assignment does not complete.
			return enabled;
		}
		catch (SilentException e)
		{
			return false;
		}
	}

	/**
	 * Returns the live list, so callers see and change the panel's own items.
	 */
	public static ArrayList getItems(ConverterPanel panel)
	{
		return panel.items2;
	}

	public static LayoutContainer getDetails(ConverterPanel panel)
	{
		return panel.details;
	}

	/**
	 * Forwards every argument unchanged to addScrollArea; a SilentException from it ends the call
	 * without building anything further.
	 */
	public static void buildItems(ConverterPanel panel, ArrayList list, int index, String label, int limit, LayoutContainer layout, String prefix, String suffix)
	{
		try
		{
			panel.addScrollArea(list, index, label, limit, layout, prefix, suffix);
		}
		catch (SilentException e)
		{
			return;
		}
	}

	public static void applyStatus(ConverterPanel panel, String status)
	{
		try
		{
			panel.sendCommand(status);
		}
		catch (SilentException e)
		{
			return;
		}
	}

	public static void invokePipe3Clicked(ConverterPanel panel)
	{
		panel.onPipe3Clicked();
	}

	public static void invokePipe2Clicked(ConverterPanel panel)
	{
		panel.onPipe2Clicked();
	}

	public static GamePanel getPanel(ConverterPanel panel)
	{
		return panel.screen;
	}

	public static void invokeBuildPipes(ConverterPanel panel)
	{
		panel.buildPipes();
	}

	public static void invokeBuildPipeLayout(ConverterPanel panel)
	{
		panel.buildPipeLayout();
	}

	public static void invokePipe1Clicked(ConverterPanel panel)
	{
		panel.onPipe1Clicked();
	}

	/**
	 * A SilentException while appending leaves the builder with whatever text was written before
	 * the failure.
	 */
	public static void appendItem(StringBuilder builder, String label, int x, int y, int index)
	{
		try
		{
			appendEntryMarkup(builder, label, x, y, index);
		}
		catch (SilentException e)
		{
			return;
		}
	}
}
