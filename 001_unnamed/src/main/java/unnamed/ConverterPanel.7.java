package unnamed;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;

public class ConverterPanel implements FramePrompt, WindowListener, ActionListener, PropertyChangeListener, AdjustmentListener {

	private static final String RECONNECT_OVERLAY_KEY = "reconnectOverlay";
	private static final String START_ARM_HOVER_IMAGE = "pics/features/converter/startarm_hover.gif";
	private static final String startArmImagePath = "pics/features/converter/startarm_engaged...alwayscopy.gif";

	private static final String PANEL_BACKGROUND_IMAGE = "pics/features/converter/converter_panelsbg.jpg";
	private static final String START_BLINK_IMAGE = "pics/features/converter/start_blink.gif";

	private static final String middleGroupName = "middleGroup";
	private static final String pipesGroupName = "pipesGroup";
	private static final String tpMachineGroupName = "tpMachineGroup";
	private static final String tpChosenName = "tpChosen";
	private static final String tpCategoriesName = "tpCategories";
	private static final String imgLeverName = "imgLever";

	private static final String pipe3ClickedName = "pipe3clicked";
	private static final String CLIPPING_GROUP_ID_CHOSEN_KEY = "clippinggroupidChosen";
	
	private SpriteCanvas screen;
	private AppContext2 client;
	private JFrame frame;
	
	// vorhandende Items
	private ArrayList<ConfigNode> items = new ArrayList<ConfigNode>();
	private final Cursor handCursor;

	private final void buildPipeLayout()
	{
		screen.setDelay(200);
		HoverImage imgPipe1 = (HoverImage) screen.getSprite("imgPipe1");
		imgPipe1
				.setNormalImage((findDialog(
						"pics/features/converter/pipe_processing.gif", screen)));
		
		// Both loops must use the same count so that every pipe gets both a button and a label.
		int countSell = countConvertibles();

		for (int i = 0; i < countSell; ++i)
		{
			HoverImage img;
			// Only the first pipe gets an active stop button with a command, hover image and hand
			// cursor; every later pipe shows just the disabled image.
			if (i == 0)
			{
				img = new HoverImage(8, "btnimgPipe" + (i + 1),
						(findDialog("pics/features/converter/stop.gif",
								screen)));
				img.setCommand("doconvert show:" + (i + 1));
				img.setHoverImage((findDialog("pics/features/converter/stop_hover.gif",
						screen)));
				img.setPressedImage((findDialog(
						"pics/features/converter/stop_disabled.gif", screen)));
				img.setCursor(handCursor);
			} else {
				img = new HoverImage(8, "btnimgPipe" + (i + 1),
						findDialog(
								"pics/features/converter/stop_disabled.gif", screen));
			}
			img.setAnchor(Anchor2.TOP_LEFT);
			img.setParentAnchor(Anchor2.TOP_LEFT);
			img.addStep(new Keyframe(getPipePosition(i) + 5, 410));
			img.setLookupName(pipesGroupName);
			screen.addSprite(img);
		}

		for (int i = 0; i < countSell; ++i)
		{
			FadingImageView[] imgLabelsPipe = createItemSprites(items, i, "tpPipe"
					+ (i + 1), 10);
			// This uses only the first material sprite of each item, which is null if that
			// material has a zero count.
			imgLabelsPipe[0].setParentAnchor(Anchor2.TOP_LEFT);
			imgLabelsPipe[0].setAnchor(Anchor2.TOP_LEFT);
			imgLabelsPipe[0]
					.addStep(new Keyframe(getPipePosition(i) + 16, 320));
			imgLabelsPipe[0].setLookupName(pipesGroupName);
			screen.addSprite(imgLabelsPipe[0]);
			String text = buildItemLabel(items, i);
			ZoomPanel zoom = new ZoomPanel(1000, client, "winLabel"
					+ (i + 1), 110, 50, false, 10, 100, true);
			TextLabel2 output = zoom.getView();
			// The text is prefixed with the centering marker so the label text is centered inside
			// its zoom panel.
			output.setText("\u00b0>CENTER<\u00b0" + text);
			output.attachTo(frame);
			zoom.setAnchor(Anchor2.TOP_LEFT);
			zoom.setParentAnchor(Anchor2.TOP_LEFT);
			// The label is placed 14 left of the pipe position and the stop button 5 right of it,
			// so both line up over the same pipe column.
			zoom.addStep(new Keyframe(0, getPipePosition(i) - 14,
					470, 0));
			zoom.setLookupName(pipesGroupName);
			screen.addSprite(zoom);
		}

		screen.refresh();
		// After 3 seconds the named timer refreshes this panel; an AppException thrown by the
		// refresh is dropped so the timer thread keeps running.
		AppTimer.scheduleNamedAfter(3000L, "pipe1clicked", new Runnable()
		{

					@Override
					public void run()
					{
						try
						{
							ConverterPanel.refreshCe(ConverterPanel.this);
						} catch (AppException e)
						{
							// ignore
						}
					}
				});
	}

	private final String buildItemLabel(ArrayList<ConfigNode> liI, int i) {
		Vector v = liI.get(i).getList("SF_CONVERTIBLE");
		StringBuilder sb = new StringBuilder();
		for (int a = 0; a < v.size(); ++a) {
			ConfigNode node = (ConfigNode) v.get(a);
			String mat = node.getString("NAME");

			int anzahl = node.getInt("COUNT");
			// Materials with a count of zero add nothing to the label, matching the sprites that
			// are skipped for them.
			if (anzahl != 0) {
				// Knuddel counts are stored in hundredths, so a count of 250 is shown as 2.5.
				if (mat.equals("Knuddel")) {
					sb.append(anzahl / 100.0);
					sb.append(" ");
				} else if (mat.equals("Diamantsplitter")) {
					sb.append(anzahl);
					sb.append(" ");
				}
				// Materials other than these two get their name appended with no count before it.
				sb.append(mat);
			}
		}
		return sb.toString();
	}

	private final FadingImageView[] collectItemSprites(
			ArrayList<ConfigNode> liItems, String name) {
		try {
			// The array starts empty and is regrown for each item, so with no items an empty array
			// is returned, never null.
			FadingImageView[] tmp = new FadingImageView[0];
			for (int i = 0; i < liItems.size(); ++i) {
				FadingImageView[] tmp2 = createItemSprites(liItems, i, name, 10);
				FadingImageView[] tmp3 = new FadingImageView[tmp.length
						+ tmp2.length];
				System.arraycopy(tmp, 0, tmp3, 0, tmp.length);
				System.arraycopy(tmp2, 0, tmp3, tmp.length, tmp2.length);
				tmp = tmp3;
			}
			return tmp;
		} catch (AppException e) {
			return null;
		}
	}

	private final FadingImageView[] createItemSprites(
			ArrayList<ConfigNode> liItems, int i, String name, int dimension) {
		try {
			ConfigNode item = liItems.get(i);
			Vector mats = item.getList("SF_CONVERTIBLE");
			String lbl = getConvertibleName(item);

			// Slots for zero-count materials stay null, so callers must check each element.
			FadingImageView[] sprites = new FadingImageView[mats.size()];

			for (int j = 0; j < mats.size(); ++j) {
				ConfigNode node = (ConfigNode) mats.get(j);

				// which img should be used
				short short_id = node.getShort("SHORT_ID");
				String img_lbl = node.getString("IMAGE");
				String matName = node.getString("NAME");

				// entries without a count get no sprite
				if (node.getInt("COUNT") != 0) {
					sprites[j] = createItemButton(img_lbl, dimension, name, matName, short_id, lbl);
				}
			}
			return sprites;
		} catch (AppException e) {
			return null;
		}
	}

}
