/*
 * After its delay, resets the dialog scroll to 0, 0, selects the given suggestion item and
 * refreshes the dialog.
 */
package unnamed;

public class QuestCloseTask extends SingleShotTask {
	
	public final QuestDialog owner;
	public final SuggestionItem item;

	public QuestCloseTask(QuestDialog owner, int delay, SuggestionItem item) {
		super(delay);
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		owner.setScroll(0, 0);
		QuestDialog.selectSuggestion(owner, item);
		QuestDialog.refresh(owner);
	}
}
