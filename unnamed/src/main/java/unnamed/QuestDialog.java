/*
 * Keeps the player's quests in a map sorted by id and mirrors the non-null ones as rows of a Swing
 * list, with a parallel id list tying each row back to its quest. Updates arrive as
 * TutorialListener callbacks and setter calls that may run off the event dispatch thread, so every
 * change to a component goes through onUi. Selecting a row fills the details text and enables the
 * complete and abort buttons, whose requests go to the QuestManager by quest id. Experience and
 * level feed the top label, and a changed level or a reward raises the banner until OK or reset
 * clears it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The quest window: the quests of the player on the left, the chosen quest with its buttons on
 * the right, the level and experience on top and a banner for level-ups and rewards. Changes of
 * the quest list reach it through its TutorialScript, which plays them on the quest event queue.
 */
public class QuestDialog extends AppFrame implements TutorialListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives the complete, abort, acknowledge and log requests, and supplies the level table
	 * that showLevels prints.
	 */
	private final QuestManager manager;
	private final TutorialScript script;
	private final NodeTreeManager tree = new NodeTreeManager();
	private final FrameTimer timer;
	private final ClickHandler listener = new ClickHandler(this);
	/**
	 * Quests by id in ascending order. A null value may be stored but is never shown as a row. The
	 * map is changed only inside onUi runnables.
	 */
	private final Map<Short, Quest> quests = new TreeMap<Short, Quest>();
	/**
	 * Quest id of each list row, in row order, so row i of listModel shows
	 * quests.get(shownIds.get(i)). rebuildList rebuilds it together with the model.
	 */
	private final List<Short> shownIds = new ArrayList<Short>();
	/**
	 * Tiles that onItemUpdated fills again when their user data equals the changed quest id.
	 */
	private final List<QuestTile> observers = new ArrayList<QuestTile>();
	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	private final JList<String> questList = new JList<String>(listModel);
	private final JScrollPane listScroller = new JScrollPane(questList);
	private final JTextArea details = new JTextArea(12, 30);
	private final JLabel levelLabel = new JLabel(" ");
	private final JLabel banner = new JLabel(" ");
	private final JButton completeButton = new JButton("Belohnung abholen");
	private final JButton abortButton = new JButton("Quest abbrechen");
	private final JPanel panel = new JPanel(new BorderLayout());
	/**
	 * Completed quests last received through onVisibleItemsChanged.
	 */
	private List<Quest> log = new ArrayList<Quest>();
	/**
	 * Current level entry. It is null until the first top entry arrives, and then showLevel prints
	 * only the points.
	 */
	private SuggestionItem level;
	private int xp;

	public QuestDialog(AppContext game, QuestManager manager, EventQueue2 queue) {
		super("Quests");
		this.manager = manager;
		// The script receives this window. showTab, resetView, dispose, the banner's OK button and
		// showLevelUp/showReward all act on the window through it.
		this.script = new TutorialScript(queue, this);
		this.timer = new FrameTimer(panel, 25);
		details.setEditable(false);
		details.setLineWrap(true);
		details.setWrapStyleWord(true);
		// Every selection change, including those that rebuildList causes, refreshes the details
		// text and the buttons.
		questList.addListSelectionListener(e -> showSelected());
		completeButton.addActionListener(e -> {
			// Pages are ids plus one, so one is subtracted before the request. With no selection
			// nothing is sent.
			if (getCurrentPage() != null)
				manager.requestComplete(getCurrentPage() - 1);
		});
		abortButton.addActionListener(e -> {
			if (getCurrentPage() != null)
				manager.requestAbort(getCurrentPage() - 1);
		});
		JButton logButton = new JButton("Erledigte Quests");
		logButton.addActionListener(e -> manager.requestLog());
		JButton closeBanner = new JButton("OK");
		// OK closes the banner by going through the script rather than clearing the label
		// directly.
		closeBanner.addActionListener(e -> script.finish());
		JPanel top = new JPanel(new BorderLayout());
		top.add(levelLabel, BorderLayout.CENTER);
		JPanel bannerPanel = new JPanel(new BorderLayout());
		bannerPanel.add(banner, BorderLayout.CENTER);
		bannerPanel.add(closeBanner, BorderLayout.EAST);
		top.add(bannerPanel, BorderLayout.SOUTH);
		banner.setForeground(new Color(139, 158, 44));
		JPanel buttons = new JPanel(new GridLayout(1, 0));
		buttons.add(completeButton);
		buttons.add(abortButton);
		buttons.add(logButton);
		JPanel right = new JPanel(new BorderLayout());
		right.add(new JScrollPane(details), BorderLayout.CENTER);
		right.add(buttons, BorderLayout.SOUTH);
		panel.add(top, BorderLayout.NORTH);
		panel.add(listScroller, BorderLayout.WEST);
		panel.add(right, BorderLayout.CENTER);
		getContentPane().add(panel);
	}

	public ItemStore.ItemChangeListener getChangeListener() {
		return script;
	}

	public void putQuest(short id, Quest quest) {
		onItemUpdated(id, null, quest);
	}

	/** Experience of the player; the second value is not used by this window. */
	public void setPosition(int xp, int unused) {
		this.xp = xp;
		onUi(this::showLevel);
	}

	public void selectEntry(SuggestionItem entry) {
		onTopEntrySet(entry);
	}

	public void setScroll(int x, int y) {
		onUi(() -> listScroller.getViewport().setViewPosition(new Point(x, y)));
	}

	/** The number of the chosen quest (its id plus one), or null. */
	public Short getCurrentPage() {
		int index = questList.getSelectedIndex();
		// Example: rows showing ids [3, 5, 9] with row 2 selected give page 10. No selection (-1)
		// gives null.
		return index < 0 || index >= shownIds.size() ? null : (short) (shownIds.get(index) + 1);
	}

	public void setPage(short page, boolean scroll) {
		onUi(() -> {
			// Page 10 looks for id 9. A page whose quest has no row leaves the selection
			// unchanged.
			int index = shownIds.indexOf((short) (page - 1));
			if (index >= 0) {
				questList.setSelectedIndex(index);
				if (scroll)
					questList.ensureIndexIsVisible(index);
			}
		});
	}

	public void showTab(int page) {
		script.setTeam(page);
	}

	public void resetView() {
		script.reset();
	}

	public void showLevels() {
		StringBuilder text = new StringBuilder("Stufen:\n");
		// Each level entry prints as its kind and id followed by "Punkte". A null map leaves only
		// the heading.
		TreeMap<Short, SuggestionItem> levels = manager.getQuests().getPageEntries();
		if (levels != null)
			for (SuggestionItem item : levels.values())
				text.append(item.getKind()).append(": ").append(item.getId()).append(" Punkte\n");
		onUi(() -> details.setText(text.toString()));
	}

	public void showLevelUp(SuggestionItem entry) {
		if (entry != null)
			script.addUnit(entry);
	}

	public void showReward(SuggestionItem entry) {
		if (entry != null)
			script.addUnit(entry);
	}

	@Override
	public void dispose() {
		// Leaves the queue open for the quest updates of the chat.
		script.reset();
		super.dispose();
	}

	private static void onUi(Runnable runnable) {
		// On the event dispatch thread the change runs at once, before the caller returns. On any
		// other thread it is queued with invokeLater.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	private final void showLevel() {
		// Example: xp 120 with no level shows "120 Punkte". With a level of kind 3 it shows "Stufe
		// 3 - 120 Punkte".
		levelLabel.setText(level == null ? xp + " Punkte" : "Stufe " + level.getKind() + " - " + xp + " Punkte");
	}

	private final void rebuildList() {
		// The page is read before clearing, because emptying the model drops the selection. It is
		// then restored by quest id, not by row.
		Short selected = getCurrentPage();
		listModel.clear();
		shownIds.clear();
		for (Map.Entry<Short, Quest> entry : quests.entrySet()) {
			Quest quest = entry.getValue();
			if (quest == null)
				continue;
			shownIds.add(entry.getKey());
			// Unseen quests get a "* " prefix. For example, an unseen quest at 40% reads "* Title
			// (40%)".
			listModel.addElement((quest.isSeen() ? "" : "* ") + quest.getTitle() + " (" + quest.getCompleteness() + "%)");
		}
		if (selected != null)
			questList.setSelectedIndex(shownIds.indexOf((short) (selected - 1)));
		// Refreshes the details and buttons for the restored selection, or clears them when no
		// quest is selected.
		showSelected();
	}

	private final void showSelected() {
		Short page = getCurrentPage();
		Quest quest = page == null ? null : quests.get((short) (page - 1));
		if (quest == null) {
			details.setText("");
			completeButton.setEnabled(false);
			abortButton.setEnabled(false);
			return;
		}
		details.setText(quest.getTitle() + "\n\n" + quest.getDescription() + "\n\n" + quest.getSteps() + "\n\n"
				+ quest.getCompleteness() + "% erledigt, " + quest.getExp() + " Punkte");
		// Complete is enabled only at 100% or more and while the quest is not yet completed. Abort
		// is enabled only for abortable quests that are not completed.
		completeButton.setEnabled(quest.getCompleteness() >= 100 && !quest.isCompleted());
		abortButton.setEnabled(quest.isAbortable() && !quest.isCompleted());
		// Showing an unseen quest asks the manager, by id, to mark it seen.
		if (!quest.isSeen())
			manager.requestAcknowledge(page - 1);
	}

	/** Shows the quest's title, summary and progress on a tile. */
	public static void fillTile(QuestTile tile, Quest quest) {
		if (quest == null)
			return;
		tile.setTitle(quest.getTitle());
		tile.setBody(quest.getSummary());
		tile.setProgress(Integer.valueOf(quest.getCompleteness()));
		// Completeness 45 gives a fraction of 0.45.
		tile.setProgressFraction(quest.getCompleteness() / 100f);
		tile.setDark(quest.isCompleted());
		tile.setHighlighted(!quest.isSeen());
	}

	@Override
	public void onItemUpdated(int id, Quest item, Quest newItem) {
		onUi(() -> {
			// A null newItem is stored too. rebuildList skips it, so that quest loses its row.
			quests.put((short) id, newItem);
			// A tile matches only when its user data is an Integer equal to id.
			for (QuestTile tile : observers)
				if (Integer.valueOf(id).equals(tile.getUserData()))
					fillTile(tile, newItem);
			rebuildList();
		});
	}

	@Override
	public void onItemRemoved(int id, Quest item) {
		onItemUpdated(id, null, item);
	}

	@Override
	public void onVisibleItemsChanged(List<Quest> oldItems, List<Quest> newItems) {
		// Null entries are skipped. The result replaces the details text and leaves the quest rows
		// alone.
		log = newItems;
		StringBuilder text = new StringBuilder("Erledigte Quests:\n");
		for (Quest quest : log)
			if (quest != null)
				text.append(quest.getTitle()).append('\n');
		onUi(() -> details.setText(text.toString()));
	}

	@Override
	public void onRevisionChanged() {
		onUi(this::rebuildList);
	}

	@Override
	public void onScrollChanged(int newPosition, int delta) {
		// The scroll position is stored as experience points, and the delta is not passed on.
		setPosition(newPosition, 0);
	}

	@Override
	public void onTopEntryChanged(SuggestionItem newEntry, SuggestionItem oldEntry) {
		// Unlike onTopEntrySet, a changed level also raises the banner.
		level = newEntry;
		onUi(this::showLevel);
		addUnit(newEntry);
	}

	@Override
	public void onTopEntrySet(SuggestionItem newEntry) {
		level = newEntry;
		onUi(this::showLevel);
	}

	@Override
	public boolean isSelectionValid() {
		return getCurrentPage() != null;
	}

	@Override
	public void refresh() {
		onUi(this::rebuildList);
	}

	@Override
	public void reset() {
		// Clears the selection and the banner; the quests, level and points stay.
		clearSelection();
		finish();
	}

	/** Closes the banner. */
	@Override
	public void finish() {
		onUi(() -> banner.setText(" "));
	}

	@Override
	public void setTeam(int page) {
		setPage((short) page, true);
	}

	/** Shows the banner for a level. */
	@Override
	public void addUnit(SuggestionItem entry) {
		onUi(() -> banner.setText("Stufe " + entry.getKind() + " erreicht!"));
	}

	@Override
	public void clearSelection() {
		onUi(questList::clearSelection);
	}

	/** The tile is filled again whenever the quest whose id is its user data changes. */
	@Override
	public void addObserver(QuestTile tile) {
		observers.add(tile);
	}

	@Override
	public void removeObserver(QuestTile tile) {
		observers.remove(tile);
	}

	/**
	 * Static forms of instance calls and field reads, for code that holds the window as a value.
	 */
	public static void selectSuggestion(QuestDialog owner, SuggestionItem item) {
		owner.selectEntry(item);
	}

	public static void refresh(QuestDialog owner) {
		owner.refresh();
	}

	public static NodeTreeManager getTree(QuestDialog owner) {
		return owner.tree;
	}

	public static QuestManager getModel(QuestDialog owner) {
		return owner.manager;
	}

	/** Enables the complete button while the quest with this id is shown and done. */
	public static void setCompleteButton(QuestDialog owner, Integer id, NodeTreeManager tree, boolean done) {
		// Page 10 matches id 9. When another quest or none is shown, the button is left as it is.
		Short page = owner.getCurrentPage();
		if (page != null && page - 1 == id)
			onUi(() -> owner.completeButton.setEnabled(done));
	}

	public static ClickHandler getListener(QuestDialog owner) {
		return owner.listener;
	}

	public static FrameTimer getTimer(QuestDialog owner) {
		return owner.timer;
	}

	public static JPanel getPanel(QuestDialog owner) {
		return owner.panel;
	}

	/**
	 * Mouse handler of the window's sprites; it remembers whether a tooltip is to be placed and the
	 * parts of the names of the two tooltip sprites.
	 */
	public static class ClickHandler extends MouseAdapter {
		public final QuestDialog owner;
		/**
		 * Set and read only through the static accessors below.
		 */
		private boolean open;
		private String prefix = "cmpltooltip", middle = "abrttooltip", suffix = "";

		public ClickHandler(QuestDialog owner) {
			this.owner = owner;
		}

		public static boolean isOpen(ClickHandler handler) {
			return handler.open;
		}

		public static void setOpen(ClickHandler handler, boolean open) {
			handler.open = open;
		}

		public static String getPrefix(ClickHandler handler) {
			return handler.prefix;
		}

		public static String getMiddle(ClickHandler handler) {
			return handler.middle;
		}

		public static String getSuffix(ClickHandler handler) {
			return handler.suffix;
		}
	}
}
