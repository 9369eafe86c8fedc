package unnamed;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class ConverterPanel implements CommandHandler, WindowListener,
		ActionListener, PropertyChangeListener, AdjustmentListener {

	private static final String PANEL_BACKGROUND_IMAGE = "pics/features/converter/converter_panelsbg.jpg";
	private GamePanel screen;
	private static final String middleGroupName = "middleGroup";
	private static final String pipesGroupName = "pipesGroup";
	private static final String tpChosenName = "tpChosen";
	private static final String pipe3ClickedName = "pipe3clicked";
	private ArrayList<Message2> items = new ArrayList<Message2>();
	private Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
	public int randomNumber = -1;
	private int listCount = 3;

	
	/**
	 * Returns display markup for the ten-slot counter showing randomNumber. inRandom only controls
	 * whether the trailing randomizing strip is appended.
	 */
	private final String buildCounterMarkup(boolean inRandom)
	{
		StringBuilder markup = new StringBuilder();
		
		// the randomizing strip always leads the markup
		markup.append("°#+9510+0032>features/converter/digits_randomizing...w_0.my_0.mx_-2.gif<°");
		// format the counter value in a separate builder
		StringBuilder valueBuilder = new StringBuilder();
		// The value is formatted with String.valueOf semantics, so a negative number keeps its '-'
		// character. That character goes into an image name as it stands, just like any digit.
		valueBuilder.append(randomNumber);
		String stringValue = valueBuilder.append("").toString();
		// The padding loop fills the counter to ten digit images. For example, 4711 (4 characters)
		// gets 6 leading digit_0 images. A value of 10 or more characters gets no padding and is
		// not truncated.
		for (int i = 0; i < 10 - stringValue.length(); i++)
			markup.append("°>features/converter/digit_0...w_15.h_24.gif<°");
		// Each character of the formatted value selects its own digit image, in order from most to
		// least significant.
		for (int i = 0; i < stringValue.length(); i++)
			markup.append(
					"°>features/converter/digit_" + stringValue.charAt(i)
							+ "...w_15.h_24.gif<°");
		// This closing strip is added only while randomizing. The leading strip is always present.
		if (inRandom)
			markup.append("#°+0030+9027>features/converter/digits_randomizing.gif<°");
		return markup.toString();
	}
	
	/**
	 * The button argument is 0-based: 0..2 marks that direction as "on", and -1 means none is
	 * chosen. A chosen button, or any button outside the process, yields static images. Only
	 * inProcess with -1 yields the clickable groups 1..3, which map back to buttons 0..2.
	 */
	private final String buildDirectionMarkup(int button, boolean inProcess) {
		try {
			StringBuilder markup = new StringBuilder();
			if (!inProcess) {
				markup.append("#°+9501+7027>features/converter/direction_0_"
						+ (button == 0 ? "on" : "off") + ".gif<°");
				markup.append("°>features/converter/button_"
						+ (button == 0 ? "on" : "off")
						+ "_disabled...w_0.my_41.mx_-47.gif<°");
				markup.append("°+7060>features/converter/direction_1_"
						+ (button == 1 ? "on" : "off") + ".gif<°");
				markup.append("°>features/converter/button_"
						+ (button == 1 ? "on" : "off")
						+ "_disabled...w_0.my_41.mx_-47.gif<°");
				markup.append("°+7060>features/converter/direction_2_"
						+ (button == 2 ? "on" : "off") + ".gif<°");
				markup.append("°>features/converter/button_"
						+ (button == 2 ? "on" : "off")
						+ "_disabled...w_0.my_41.mx_-47.gif<°");
			} else {
				// Once a direction is chosen during a process, only the three direction images are
				// rendered, without click actions or disabled buttons.
				if (button != -1) {
					markup.append("#°+9501+7027>features/converter/direction_0_"
							+ (button == 0 ? "on" : "off") + ".gif<°");
					markup.append("°+7060>features/converter/direction_1_"
							+ (button == 1 ? "on" : "off") + ".gif<°");
					markup.append("°+7060>features/converter/direction_2_"
							+ (button == 2 ? "on" : "off") + ".gif<°");
				} else {
					// Clickable group ids are 1-based (/tp-showgrp 1..3). updateDirection
					// subtracts one to get the button index back.
					markup.append(
							"#°+9501+7027>{setDisplayGroup}1<°").append(
									"°>{displayGroup}!1<G°").append(
									"°>features/converter/direction_0_off...nopush.gif|features/converter/direction_0_hover...nopush.gif<>--<>_h|/doubleaction /tp-showgrp 1\\|/playsound "
											+ "pics/features/converter/c_click_buttons_converter.wav"
											+ "<°").append(
									"°>{displayGroup}1<R°").append(
									"°>features/converter/direction_0_on.gif<°").append(
									"°>{displayGroupEnd}<°");

					markup.append("°+7060>{displayGroup}!2<G°").append(
							"°>features/converter/direction_1_off...nopush.gif|features/converter/direction_1_hover...nopush.gif<>--<>_h|/doubleaction /tp-showgrp 2\\|/playsound "
									+ "pics/features/converter/c_click_buttons_converter.wav" + "<°").append(
							"°>{displayGroup}2<R°").append(
							"°>features/converter/direction_1_on.gif<°").append(
							"°>{displayGroupEnd}<°");

					markup.append("°+7060>{displayGroup}!3<G°").append(
							"°>features/converter/direction_2_off...nopush.gif|features/converter/direction_2_hover...nopush.gif<>--<>_h|/doubleaction /tp-showgrp 3\\|/playsound "
									+ "pics/features/converter/c_click_buttons_converter.wav" + "<°").append(
							"°>{displayGroup}3<R°").append(
							"°>features/converter/direction_2_on.gif<°").append(
							"°>{displayGroupEnd}<°");

				}
			}
			markup.append("#°+9020°");
			return markup.toString();
		} catch (StateRuntimeException4 e) {
			// On StateRuntimeException4 the caller receives null and passes it straight to
			// setMarkup.
			return null;
		}
	}

	private final void updateDirection(boolean inProcess) {
		TextPanel tp = (TextPanel) screen.findComponent("tpDir");
		TextPanel2 content = tp.getContent();
		Set<Integer> set = content.getDisplayGroups();
		// The first display group the iterator yields is taken as the current selection. An empty
		// set throws NoSuchElementException here.
		Integer k = set.iterator().next();
		// Group ids are 1-based, while buildDirectionMarkup expects a 0-based button, so group 2
		// becomes button 1.
		int i = k - 1;

		String markup = buildDirectionMarkup(i, inProcess);
		
		// The markup is built before beginUpdate, so only the setMarkup call sits inside the
		// update bracket. The content is fetched again inside that bracket.
		screen.beginUpdate(200);
		content = tp.getContent();
		content.setMarkup(markup, false);

		screen.endUpdate();
	}

	/**
	 * This follows the same scheme as buildDirectionMarkup, but with four ingredients. button 0..3
	 * marks the chosen one, and -1 during a process yields clickable groups 1..4.
	 */
	private final String buildAddText(int button, boolean inProcess) {

		StringBuilder markup = new StringBuilder();
		if (!inProcess) {
			markup.append("#°+9012+0001>features/converter/ingredient_"
					+ (button == 0 ? "on" : "off") + "_0...h_50.gif<°");
			markup.append("#°+9500>features/converter/ingredient_"
					+ (button == 1 ? "on" : "off") + "_1...h_50.gif<°");
			markup.append("#°+9500>features/converter/ingredient_"
					+ (button == 2 ? "on" : "off") + "_2...h_50.gif<°");
			markup.append("#°+9500>features/converter/ingredient_"
					+ (button == 3 ? "on" : "off") + "_3...h_50.gif<°");

			markup.append("#°+9204+0001>features/converter/button_"
					+ (button == 0 ? "on" : "off") + "_disabled...h_51.gif<°");
			markup.append("#°+9500>features/converter/button_"
					+ (button == 1 ? "on" : "off") + "_disabled...h_50.gif<°");
			markup.append("#°+9500>features/converter/button_"
					+ (button == 2 ? "on" : "off") + "_disabled...h_50.gif<°");
			markup.append("#°+9500>features/converter/button_"
					+ (button == 3 ? "on" : "off") + "_disabled...h_50.gif<°");
		} else {
			if (button != -1) {
				markup.append("#°+9012+0001>features/converter/ingredient_"
						+ (button == 0 ? "on" : "off") + "_0...h_50.gif<°");
				markup.append("#°+9500>features/converter/ingredient_"
						+ (button == 1 ? "on" : "off") + "_1...h_50.gif<°");
				markup.append("#°+9500>features/converter/ingredient_"
						+ (button == 2 ? "on" : "off") + "_2...h_50.gif<°");
				markup.append("#°+9500>features/converter/ingredient_"
						+ (button == 3 ? "on" : "off") + "_3...h_50.gif<°");
				// The #°+9020° terminator is appended only in the in-process branches. The
				// not-in-process branch ends after the four button images.
				markup.append("#°+9020°");
			} else {

				markup.append("#°+9012+0001>{setDisplayGroup}1<°");
				markup.append("°>{displayGroup}!1<G°");
				markup.append("°>features/converter/ingredient_off_0...h_50.nopush.gif|features/converter/ingredient_hover_0...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 1\\|/playsound "+"pics/features/converter/c_click_buttons_converter.wav"+"<°");
				markup.append("°>{displayGroup}1<R°");
				markup.append("°>features/converter/ingredient_on_0...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9500>{displayGroup}!2<G°");
				markup.append("°>features/converter/ingredient_off_1...h_50.nopush.gif|features/converter/ingredient_hover_1...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 2\\|/playsound "+"pics/features/converter/c_click_buttons_converter.wav"+"<°");
				markup.append("°>{displayGroup}2<R°");
				markup.append("°>features/converter/ingredient_on_1...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9500>{displayGroup}!3<G°");
				markup.append("°>features/converter/ingredient_off_2...h_50.nopush.gif|features/converter/ingredient_hover_2...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 3\\|/playsound "+"pics/features/converter/c_click_buttons_converter.wav"+"<°");
				markup.append("°>{displayGroup}3<R°");
				markup.append("°>features/converter/ingredient_on_2...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9500>{displayGroup}!4<G°");
				markup.append("°>features/converter/ingredient_off_3...h_50.nopush.gif|features/converter/ingredient_hover_3...h_50.nopush.gif<>--<>_h|/doubleaction /tp-showgrp 4\\|/playsound "+"pics/features/converter/c_click_buttons_converter.wav"+"<°");
				markup.append("°>{displayGroup}4<R°");
				markup.append("°>features/converter/ingredient_on_3...h_50.nopush.gif<°");
				markup.append("°>{displayGroupEnd}<°");

				markup.append("#°+9020°");

			}
		}
		return markup.toString();
	}

	private final void updateIngredient(boolean inProcess) {
		TextPanel tp = (TextPanel) screen.findComponent("tpAdd");
		TextPanel2 content = tp.getContent();
		Set<Integer> set = content.getDisplayGroups();
		Integer k = set.iterator().next();
		// This converts the 1-based display group id to the 0-based ingredient index that
		// buildAddText expects. An empty group set throws here before any update starts.
		int i = k - 1;
		String markup = buildAddText(i, inProcess);
        screen.beginUpdate(200);
		content = tp.getContent();
		content.setMarkup(markup, false);
	    screen.endUpdate();
	}
	
	/**
	 * Builds the temperature control markup from listCount. inRandom swaps the interactive plus,
	 * minus and segment controls for disabled or static images.
	 */
	private final String buildTempText(boolean inRandom) {

		// build temperature text
		StringBuilder markup = new StringBuilder();

		if (inRandom) {
			markup.append("°+9502+0004°°>features/converter/button_on_disabled...h_18.nopush.gif<°");
			markup.append("#°+9515+0005°");
			// The ten temperature segments are emitted top-down from 9 to 0. Segments above
			// listCount are off and the rest are on. For example, listCount 3 gives 9..4 off and
			// 3..0 on.
			for (int i = 9; i >= 0; i--) {
				if (listCount < i)
					markup.append("#°+9005°°>features/converter/temperature_off_"
							+ i + "...h_15.nopush.gif<°");
				else
					markup.append("#°+9005°°>features/converter/temperature_on_"
							+ i + "...h_15.nopush.gif<°");
			}
			// The value image is named directly from listCount, so listCount must stay within the
			// range of existing temperature_value images.
			markup.append("#°+9003°°>features/converter/temperature_value_"
					+ listCount + "...h_13.nopush.gif<°");

			// While randomizing, the minus control still carries /doconvert temp:- but has no
			// playsound. The plus control and the segments carry no command at all.
			markup.append("#°+9508+0004°°>features/converter/button_on_disabled...h_18.nopush.gif|features/converter/button_hover...h_18.nopush.gif<>--<>_h|/doconvert temp:-<°");
		} else {

			markup.append("°+9502+0004°°>features/converter/button_on...h_18.nopush.gif|features/converter/button_hover...h_18.nopush.gif<>--<>_h|/doubleaction /doconvert temp:+\\|/playsound "
					+ "pics/features/converter/c_click_buttons_converter.wav" + "<°");
			markup.append("#°+9515+0005°");

			// Outside randomizing, every segment is clickable and sends /doconvert temp:<i> with
			// its own index. This applies whether the segment is on or off.
			for (int i = 9; i >= 0; i--) {
				if (listCount < i)
					markup.append(
							new StringBuilder()
									.append("#°+9005°°>features/converter/temperature_off_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif|features/converter/temperature_hover_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif<>--<>_h|/doubleaction /doconvert temp:")
									.append(i).append("\\|/playsound ")
									.append("pics/features/converter/c_click_buttons_converter.wav").append("<°")
									.toString());
				else
					markup.append(
							new StringBuilder()
									.append("#°+9005°°>features/converter/temperature_on_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif|features/converter/temperature_hover_")
									.append(i)
									.append("...h_15.mouseh_10.nopush.gif<>--<>_h|/doubleaction /doconvert temp:")
									.append(i).append("\\|/playsound ")
									.append("pics/features/converter/c_click_buttons_converter.wav").append("<°")
									.toString());
			}
			markup.append("#°+9003°°>features/converter/temperature_value_"
					+ listCount + "...h_13.nopush.gif<°");
			markup.append("#°+9508+0004°°>features/converter/button_on...h_18.nopush.gif|features/converter/button_hover...h_18.nopush.gif<>--<>_h|/doubleaction /doconvert temp:-\\|/playsound "
					+ "pics/features/converter/c_click_buttons_converter.wav" + "<°");

		}
		return markup.toString();
	}
	
	private final void updateTemperature(boolean inRandom) {
		
		// The markup is built outside the beginUpdate/endUpdate bracket. Only the component lookup
		// and setMarkup happen inside it.
		String markup = buildTempText(inRandom);
		
		screen.beginUpdate(200);
		TextPanel tp = (TextPanel) screen.findComponent("tpTemp");
		TextPanel2 content = tp.getContent();
		content.setMarkup(markup, false);
		screen.endUpdate();
	}

}
