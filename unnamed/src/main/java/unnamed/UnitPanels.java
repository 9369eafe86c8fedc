package unnamed;

import java.awt.event.ActionEvent;

/**
 * The unit choice of the lobby: a click on a unit of the player's strip ("UnitstripUnit:type")
 * takes one of that type to the field units, a click on a field unit ("Unit:name:type") takes it
 * back. Both go to the server as an ACTION (UNIT_ID -2 to the field, -6 back, the type in
 * X_POSITION), which answers with the player's new lobby entry.
 */
public class UnitPanels {

	public static void onUnitChosen(ActionEvent e, GameScreen resources, boolean lobby) {
		String command = e.getActionCommand();
		int action;
		if (command.startsWith("UnitstripUnit:")) {
			action = -2;
		} else if (command.startsWith("Unit:" + resources.getSelectedName() + ":")) {
			// Only field units named with the selected name get here; other commands return
			// without sending.
			action = -6;
		} else {
			return;
		}
		ConfigNode message = resources.getPlayerStats().createNode("ACTION");
		message.setInt("UNIT_ID", action);
		ConfigNode pos = message.createNode("HEX_POSITION");
		// The type is the text after the last colon, so "Unit:name:3" gives 3. A non-number throws
		// NumberFormatException.
		pos.setInt("X_POSITION", Integer.parseInt(command.substring(command.lastIndexOf(':') + 1)));
		// Y is always 0; only X carries the type.
		pos.setInt("Y_POSITION", 0);
		message.setNode("HEX_POSITION", pos);
		resources.getGameLoader().sendMessage(message);
		if (lobby && GameScreen.debugMode) {
			resources.logDebug("pics/smileywars/_sounds/menu/button_small_junggle_converted.wav");
		}
	}
}
