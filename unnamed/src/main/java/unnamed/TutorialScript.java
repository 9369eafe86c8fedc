package unnamed;

import java.util.List;

/**
 * Plays the changes of the quest list and the steps of the quest window one after another on the
 * window's event queue. Each step is a task of a region; the queue's counter holds the region the
 * window is showing, and a task runs only when its region is not below it. A step that starts an
 * animation waits for the animation's time (scheduleAfter), so the next step follows once it is
 * over.
 */
public class TutorialScript implements ItemStore.ItemChangeListener {

	/** The parts of the quest window, in rising order of precedence. */
	public enum Region {
		Bottom, Table, QLog, Overlay
	}

	private final EventQueue2 queue;
	private final TutorialListener tutorial;
	/** The region to go back to once an overlay is closed. */
	private int regionIndex;

	/**
	 * Neither argument is checked. regionIndex starts at 0, the ordinal of Region.Bottom, until a
	 * task stores another value.
	 */
	public TutorialScript(EventQueue2 queue, TutorialListener tutorial) {
		this.queue = queue;
		this.tutorial = tutorial;
	}

	/** One step of the script, run when the queue shows its region or a higher one. */
	public abstract class RegionTask extends SingleShotTask {

		public RegionTask(Region region) {
			// The ordinal is what SingleShotTask receives, so reordering Region changes the value
			// every task carries.
			super(region.ordinal());
		}

		/**
		 * Lets the next step follow only after the given milliseconds, the time this step's change
		 * takes to show. Steps run on the queue's worker, so the worker waits.
		 */
		public void scheduleAfter(long millis) {
			try {
				// Blocks the calling thread for the whole pause; a negative value makes sleep
				// throw IllegalArgumentException.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Sleep clears the interrupt flag when it throws, so it is set again for the
				// caller; the pause then ends early.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void onItemUpdated(int id, Quest item, Quest newItem) {
		queue.post(new TutorialItemUpdateTask(this, Region.Bottom, id, item, newItem));
	}

	@Override
	public void onItemRemoved(int id, Quest item) {
		queue.post(new TutorialItemRemoveTask(this, Region.Bottom, id, item));
	}

	@Override
	public void onVisibleItemsChanged(List<Quest> oldItems, List<Quest> newItems) {
		// Visible-item changes are the only item-store callback posted with QLog.
		queue.post(new TutorialVisibleItemsChangeTask(this, Region.QLog, oldItems, newItems));
	}

	@Override
	public void onRevisionChanged() {
		queue.post(new TutorialRevisionChangeTask(this, Region.Bottom));
	}

	@Override
	public void onScrollChanged(int newPosition, int delta) {
		queue.post(new TutorialScrollChangeTask(this, Region.Bottom, newPosition, delta));
	}

	@Override
	public void onTopEntryChanged(SuggestionItem newEntry, SuggestionItem oldEntry) {
		// Top-entry changes are posted with Overlay; the other item-store callbacks here use
		// Bottom or QLog.
		queue.post(new TutorialTopEntryChangeTask(this, Region.Overlay, newEntry, oldEntry));
	}

	@Override
	public void onTopEntrySet(SuggestionItem newEntry) {
		queue.post(new TutorialTopEntrySetTask(this, Region.Bottom, newEntry));
	}

	public void setTeam(int team) {
		queue.post(new TutorialSetTeamTask(this, Region.Bottom, team));
	}

	public void clearSelection() {
		queue.post(new TutorialClearSelectionTask(this, Region.Bottom));
	}

	/** Shows the overlay for the given level; refresh or finish closes it again. */
	public void addUnit(SuggestionItem level) {
		queue.post(new TutorialAddUnitTask(this, Region.Bottom, level));
	}

	public void refresh() {
		// Refresh and finish are posted with Overlay, the region TutorialAddUnitTask and
		// TutorialTopEntryChangeTask switch to.
		queue.post(new TutorialRefreshTask(this, Region.Overlay));
	}

	public void finish() {
		queue.post(new TutorialFinishTask(this, Region.Overlay));
	}

	public void reset() {
		queue.post(new TutorialResetTask(this, Region.Bottom));
	}

	/** Moves on to the table when the window has a valid selection. */
	public void checkSelection() {
		queue.post(new TutorialCheckSelectionTask(this, Region.Bottom));
	}

	public void addObserver(QuestTile tile) {
		queue.post(new TutorialAddObserverTask(this, Region.Bottom, tile));
	}

	public void removeObserver(QuestTile tile) {
		queue.post(new TutorialRemoveObserverTask(this, Region.Bottom, tile));
	}

	/**
	 * The task classes live in their own files and cannot read the private fields, so these static
	 * accessors give them the tutorial, the queue and the stored region index.
	 */
	public static TutorialListener getTutorial(TutorialScript script) {
		return script.tutorial;
	}

	public static EventQueue2 getQueue(TutorialScript script) {
		return script.queue;
	}

	public static int getRegionIndex(TutorialScript script) {
		return script.regionIndex;
	}

	public static void setRegionIndex(TutorialScript script, int regionIndex) {
		script.regionIndex = regionIndex;
	}
}
