/*
 * For one quest slot, this one-shot action attaches size handlers to the slot's abort and complete
 * buttons and sets either a fixed completion label or the complete button's state. It then
 * detaches the handler from the label and re-enables the given node.
 */
package unnamed;

public class ButtonLabelUpdater extends OnceAction {
	
	public final QuestDialog owner;
	public final Integer id;
	public final Quest quest;
	public final NodeEvents node;

	public ButtonLabelUpdater(QuestDialog owner, Integer id, Quest quest, NodeEvents node) {
		this.owner = owner;
		this.id = id;
		this.quest = quest;
		this.node = node;
	}

	@Override
	public void execute() {
		NodeTreeManager tree = QuestDialog.getTree(owner);
		tree.attachHandler(
				QuestDialog.getTree(owner).getKey("btnabort" + id), 
				NodeEvents.SizeMode.NoSize);
		
		QuestDialog.getTree(owner).attachHandler(
				QuestDialog.getTree(owner).getKey("btncomplete" + id), 
				NodeEvents.SizeMode.NoSize);
		
		// Slot 5 only gets a fixed label text; every other slot computes whether the quest can be
		// completed.
		if (id == 5) {
			((TextBlock) QuestDialog.getTree(owner).getSprite("completeLabel" + id)).setText("Quest abgeschlossen.");
		} else {
			ItemStore items = QuestDialog.getModel(owner).getQuests();
			int xpAim = items.getScrollPosition() + quest.getExp();
			// done holds when the scroll position plus the quest's exp reaches the top entry's id;
			// for example 40 + 60 = 100 against an id of 100 gives true.
			boolean done = xpAim >= items.getTopEntry().getId();
			
			QuestDialog.setCompleteButton(owner, id, QuestDialog.getTree(owner), done);
		}
		
		QuestDialog.getTree(owner).detachHandler(
				QuestDialog.getTree(owner).getKey("completeLabel" + id), 
				NodeEvents.SizeMode.NoSize);
		
		node.reset();
		node.setEnabled(true);
	}
}
