package unnamed;

import java.util.List;

/**
 * Tutorial-side view of the item list: selection checks, team and unit setup, and QuestTile
 * observers, plus the redeclared item-change callbacks.
 */
public interface TutorialListener extends ItemChangeListener {
	boolean isSelectionValid();
	void refresh();
	void reset();
	void finish();
	void setTeam(int team);
	void addUnit(SuggestionItem newEntry);
	void clearSelection();
	public void addObserver(QuestTile observer);
	public void removeObserver(QuestTile observer);
	/**
	 * Redeclared from ItemChangeListener; the contract is unchanged.
	 */
	@Override
	void itemsUpdated();
	@Override
	void itemsChanged(List<ListEntry> oldItems, List<ListEntry> newItems);
	@Override
	void itemMoved(int from, int to);
	@Override
	void itemReplaced(SuggestionItem oldItem, SuggestionItem newItem);
	@Override
	void itemChanged(SuggestionItem item);
	@Override
	void entryReplaced(int index, ListEntry oldEntry, ListEntry newEntry);
	@Override
	void entryAdded(int index, ListEntry entry);
}
