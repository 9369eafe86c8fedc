package unnamed;
import java.awt.event.ActionEvent;
import java.util.List;

import evnotix.tutorial.EvnoTixTutorial;

public class BarracksMenu implements ToolPanelListener {

	public static final String SELL_UNIT_COMMAND = "SellUnit";
	private static final String SELL_UNIT_ABORT_COMMAND = "SellUnitAbort";
	private GameEventSink game;
	private SpriteCanvas screen;
	private ConfigNode actionParams;
	private NetConnection actionSender;
	private ClientContext context;
	private SessionStats playerState;
	private List<KeyedBytes> units2;
	private WidgetFactory2 dialogFactory;
	private boolean dialogOpen = false;
	private EvnoTixTutorial tutorial;
	private boolean listenersAttached = false;

	/**
	 * Linear scan by key; returns the first match, or null when no unit has this id or the scan
	 * throws SoundException.
	 */
	private final KeyedBytes findUnit(byte unitId) {
		try {
			for (KeyedBytes unit : this.units2) {
				if (unit.key == unitId)
					return unit;
			}
		} catch (SoundException ignored) {
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The tutorial may veto any command; a vetoed event reaches neither the tutorial nor the
		// menu logic below.
		if ((this.tutorial != null) && (!this.tutorial.isAllowed(event.getActionCommand())))
			return;
		if (this.tutorial != null)
			this.tutorial.actionPerformed(event);
		String str;
		if (event.getActionCommand().equals("BUBBLECLICK")) {
			TipBubble bubble = (TipBubble)event.getSource();
			// A finished bubble wakes the tutorial; an unfinished one is expired by the click
			// instead.
			if (bubble.isDone()) {
					if (this.tutorial != null)
						this.tutorial.wake();
			}
			else {
					bubble.expire();
			}

			return;
		}
		// While the sell dialog is open only confirm, abort and popup-close commands are handled;
		// buy, sell and upgrade clicks are ignored.
		if (this.dialogOpen) {
			if (event.getActionCommand().startsWith(SELL_UNIT_COMMAND + "Confirm")) {
				// Commands carry the unit id after the colon, e.g. "SellUnitConfirm:7" gives 7; a
				// missing colon throws ArrayIndexOutOfBoundsException.
				int unitId = Integer.parseInt(event.getActionCommand().split(":")[1]);
				// The dialog is closed before the sell message is sent.
				abortSale();
				sendBarracksSell(unitId);
				this.screen.playAudio(this.context.loadSound("pics/smileywars/_sounds/menu/button_cancel_acclivity_converted.wav"), 0L, null);
			} else if (event.getActionCommand().equals(SELL_UNIT_ABORT_COMMAND)) {
				abortSale();
			} else if (event.getActionCommand().equals("Close Popup")) {
				this.dialogOpen = false;
				this.game.finish();
			}
		} else if (event.getActionCommand().equals("UpgradeBarracks")) {
			sendBarracksAction();
		} else if (event.getActionCommand().startsWith("BuyUnit")) {
			str = event.getActionCommand();
			int unitId = Integer.parseInt(str.split(":")[1]);
			applyUnitAction(unitId);
		} else if (event.getActionCommand().startsWith(SELL_UNIT_COMMAND)) {
			str = event.getActionCommand();
			int unitId = Integer.parseInt(str.split(":")[1]);
			promptSell(unitId);
		}
	}

	private final void abortSale(){
		try{
			this.dialogOpen = false;
			this.game.finish();
		} catch(SoundException ignored){}

	}
	
	private final void promptSell(int unitId){
		this.dialogOpen = true;
		this.game.finish();
		// Ids are narrowed to a byte for lookup, so ids above 127 wrap to negative keys.
		NameGenerator unit = (NameGenerator) this.game.getItemsById().get(Byte.valueOf((byte)unitId));
		if (unit != null) {
			// The offered price is a tenth of the quota in integer division, e.g. 95 gives 9 gold.
			String str = "Möchtest du eine Einheit " + unit.getTitle() + "#wirklich für " + unit.getQuota() / 10 + " Gold verkaufen?";
			// units without a phase are dismissed instead of sold
			if(unit.getPhase() == -1){
				str = "Möchtest du eine Einheit " + unit.getTitle() + "#wirklich entlassen?";
			}

			this.game.createField(14, str, new String[] { "OK", "Abbrechen" }, new String[] { SELL_UNIT_COMMAND + "Confirm:" + unitId, SELL_UNIT_ABORT_COMMAND })
					.setPosition(new Keyframe(this.screen.getWidth() / 2, this.screen.getHeight() / 2));
		}
	}
	
	private final void sendBarracksSell(int unitId){
		ConfigNode node = this.actionParams.createNode("BARRACKS_ACTION");
		// Action type 2 with DATA2 of 1 makes up the sell request.
		node.putInt("ACTION_TYPE", 2);
		node.putData("DATA1", unitId);
		node.putData("DATA2", 1);
		this.actionSender.sendMessage(node);
	}

}
