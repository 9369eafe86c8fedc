package unnamed;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFrame;

public class ConverterPanel implements CommandHandler, WindowListener,
		ActionListener, PropertyChangeListener, AdjustmentListener
{

	private static final String RECONNECT_BOX_NAME = "reconnectBox";
	private static final String START_ARM_HOVER_IMAGE = "pics/features/converter/startarm_hover.gif";
	private static final String startArmImagePath = "pics/features/converter/startarm_engaged...alwayscopy.gif";
	private static final String PANEL_BACKGROUND_IMAGE = "pics/features/converter/converter_panelsbg.jpg";
	private static final int SMALL_GAP = 10;
	private static final String middleGroupName = "middleGroup";
	private static final String pipesGroupName = "pipesGroup";
	private static final String tpChosenName = "tpChosen";
	private static final String tpDetailsName = "tpDetails";
	private static final String tpOverlayName = "tpOverlay";
	private static final String leverImageName = "imgLever";
	private static final String pipe2ButtonImageName = "btnimgPipe2";
	private static final String pipe3ClickedName = "pipe3clicked";

	private GamePanel screen;

	private JFrame frame;
	private ArrayList<Message2> chosenItems = new ArrayList<Message2>();
	private int category = 0;

	private boolean active = true;
	private final Cursor handCursor;
	private LayoutContainer chosenLayout;

	private Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
	public String hintText = "Drücke den Starthebel um deine Gegenstände umzuwandeln.";

	private int listCount = 3;

	private static final long joinDelayMs = 3000L;

	// Handles the "doconvert" commands sent from the converter window;
	// the argument is a sub-command with its values separated by ':'.
	@Override
	public boolean handleCommand(String command, String argument, String source, Frame frame, String extra)
	{
		// This check runs before the frame and command checks, so "debugremoveoverlay" removes the
		// overlay whatever the command or frame.
		if (argument != null && argument.equals("debugremoveoverlay"))
		{
			removeOverlay();
			return true;
		}
		if (frame.equals(this.frame) && "doconvert".equals(command))
		{
			// A bare "doconvert" with no sub-command starts the conversion itself.
			if (argument == null || argument.isEmpty())
			{
				startConversion();
				return true;
			}
			if (argument.equals("nextStep"))
			{
				// The 200 ms duration is set before the widgets are moved, so these position
				// changes animate at that speed.
				screen.setAnimationDuration(200);
				updateChosen(false, false);
				((WidgetHost) screen.getPosition(middleGroupName)).setPosition(new Point2(1000, 0, -267));
				((WidgetHost) screen.getPosition("tpMachineGroup")).setPosition(new Point2(1000, 0, -342));
				((WidgetHost) screen.getPosition("clippinggroupidChosen")).setPosition(new Motion(1000, 45, 56));

				TextPanel nextStepButton = (TextPanel) screen.getPosition("buttonNextStep");
				// The next-step button is removed so this step runs only once. The lever is then
				// rewired to start the conversion.
				screen.removeWidget(nextStepButton);

				ImageButton lever = (ImageButton) screen.getPosition(leverImageName);
				lever.setCommand("doconvert doconvert");
				lever.setHoverImage(findDialog(START_ARM_HOVER_IMAGE, screen));
				lever.setPressedImage(fetchDialogImage(startArmImagePath, screen));
				lever.setHoverCursor(handCursor);

				TextPanel header = (TextPanel) screen.getPosition("tpHeader");
				TextView headerView = header.getView();
				headerView.setText(helpButtonMarkup(hintText), true);
				screen.refresh();
				return true;
			}
			// Split once for every sub-command below. A short argument such as "category" with no
			// ':' leaves parts[1] out of range and throws ArrayIndexOutOfBoundsException.
			String[] parts = argument.split(":");
			// These use startsWith, so any argument that begins with a keyword, such as
			// "categoryX:1", matches that branch. Branch order decides which one wins.
			if (argument.startsWith("category"))
			{
				int chosenCategory = Integer.parseInt(parts[1]);
				category = chosenCategory;
				screen.setAnimationDuration(200);
				TextPanel categories = (TextPanel) screen.getPosition("tpCategories");
				TextView categoriesView = categories.getView();
				categoriesView.setText(buildCategoryText(chosenCategory), false);
				scheduleSelection(chosenCategory, true);
				screen.doLayout();
				screen.refresh();
				return true;
			}
			// The "choose" argument needs three numbers after the name: category, shop item and
			// convert item, as in "choose:2:15:7".
			if (argument.startsWith("choose"))
			{
				int itemCategory = Integer.parseInt(parts[1]);
				int shopItem = Integer.parseInt(parts[2]);
				int convertItem = Integer.parseInt(parts[3]);
				addConvertible(itemCategory, shopItem, convertItem);
				// This refreshes the selection for the item's own category, which may differ from
				// the stored category field.
				scheduleSelection(itemCategory, false);
				updateChosen(true, true);
				FadingImageView[] sprites = collectItemSprites(chosenItems, null);
				layoutGroup("clippinggroupidChosen", "contentgroupidChosen", chosenLayout, sprites);
				screen.doLayout();
				return true;
			}
			if (argument.startsWith("remove"))
			{
				int first = Integer.parseInt(parts[1]);
				int second = Integer.parseInt(parts[2]);
				removeConvertible(first, second);
				// This reuses the category remembered from the last "category" command, not the
				// one carried in the argument.
				scheduleSelection(category, false);
				updateChosen(true, true);
				FadingImageView[] sprites = collectItemSprites(chosenItems, null);
				layoutGroup("clippinggroupidChosen", "contentgroupidChosen", chosenLayout, sprites);
				screen.doLayout();
				return true;
			}
			if (argument.startsWith("buttonfeature"))
			{
				removeOverlay();
				active = true;
				return true;
			}
			if (argument.startsWith("buttonmoney"))
			{
				removeOverlay();
				active = false;
				scheduleSelection(category, true);
				return true;
			}
			if (argument.startsWith("buttoncancel"))
			{
				cancel();
				return true;
			}
			// listCount stays within 0..9. "+" and "-" at a bound still return true without
			// changing it. An explicit value outside the range returns false, and a non-number
			// throws NumberFormatException.
			if (argument.startsWith("temp"))
			{
				if (parts[1].equals("+"))
				{
					if (listCount >= 9)
					{
						return true;
					}
					listCount++;
				}
				else if (parts[1].equals("-"))
				{
					if (listCount <= 0)
					{
						return true;
					}
					listCount--;
				}
				else
				{
					// For example, "temp:4" sets listCount to 4, and "temp:12" is rejected.
					int value = Integer.parseInt(parts[1]);
					if (value < 0 || value > 9)
					{
						return false;
					}
					listCount = value;
				}
				updateTemperature(false);
				return true;
			}
		}
		// Returning false lets other handlers try commands from other frames or with unknown
		// sub-commands.
		return false;
	}
}
