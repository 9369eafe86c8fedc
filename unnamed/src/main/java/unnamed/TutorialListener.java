/*
 * Contract for a tutorial view. It receives the item-change callbacks inherited from
 * ItemStore.ItemChangeListener, which are restated here with @Override. It adds tutorial calls for
 * validity checks, refresh, reset, finish, team choice, adding units, clearing the selection and
 * registering QuestTile observers.
 */
package unnamed;

import java.util.List;

public interface TutorialListener extends ItemStore.ItemChangeListener {
	boolean isSelectionValid();
	void refresh();
	void reset();
	void finish();
	void setTeam(int team);
	void addUnit(SuggestionItem newEntry);
	void clearSelection();
	public void addObserver(QuestTile observer);
	public void removeObserver(QuestTile observer);
	@Override
	void onRevisionChanged();
	@Override
	void onVisibleItemsChanged(List<Quest> oldItems, List<Quest> newItems);
	@Override
	void onScrollChanged(int newPosition, int delta);
	@Override
	void onTopEntryChanged(SuggestionItem newEntry, SuggestionItem oldEntry);
	@Override
	void onTopEntrySet(SuggestionItem newEntry);
	@Override
	void onItemUpdated(int id, Quest item, Quest newItem);
	@Override
	void onItemRemoved(int id, Quest item);
}
