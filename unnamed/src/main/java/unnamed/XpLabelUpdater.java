/*
 * Builds the sprite name from "questxp" plus the index, so index 3 gives questxp3. It then sets
 * that progress pie's mode from whether the quest is completed.
 */
package unnamed;

public class XpLabelUpdater extends OnceAction {
	
	public final QuestDialog owner;
	public final Integer index;
	public final Quest quest;

	public XpLabelUpdater(QuestDialog owner, Integer index, Quest quest) {
		this.owner = owner;
		this.index = index;
		this.quest = quest;
	}

	@Override
	public void execute() {
		NodeTreeManager tree = QuestDialog.getTree(owner);
		
		StringBuilder builder = new StringBuilder();
		builder.append("questxp");
		builder.append(index);
		String name = builder.toString();
		
		((ProgressPie) tree.getSprite(name)).setPieMode(quest.isCompleted());
	}
}
