package unnamed;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/**
 * The page window of the smiley exchange: the smileys of a tab (all, own entries, favourites) in
 * pages of 50 rows, narrowed by the search text and ordered by a sort key as in the entry window;
 * a horizontal drag of more than 150 pixels turns the page.
 */
public class ListUtils extends AppFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Rows per page; pageCount below is the index of the last page, not the number of pages.
	 */
	private static final int PAGE_SIZE = 50;
	private static final String[] TABS = { "Alle", "Meine", "Favoriten" };

	private final ToolbarModule host;
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Smiley", "Preis", "Anzahl", "Favorit" }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable table = new JTable(model);
	private final JTabbedPane tabs = new JTabbedPane();
	private final JTextField searchField = new JTextField(20);
	private final JLabel status = new JLabel(" ");
	private byte tab;
	private String sortKey = "series";
	private boolean descending;
	private int page;
	private int pageCount;
	private boolean connected = true;
	private int dragStartX = -1;

	public ListUtils(ToolbarModule host) {
		super("Smiley-Tauschb\u00f6rse");
		this.host = host;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		for (String name : TABS) {
			tabs.addTab(name, null);
		}
		// Setting the selected index from code fires this too; updateTab only sets it when it
		// differs, so the call does not loop.
		tabs.addChangeListener(e -> updateTab((byte) tabs.getSelectedIndex(), "tab"));
		// Every edit filters again from the first page.
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { search(); }
			public void removeUpdate(DocumentEvent e) { search(); }
			public void changedUpdate(DocumentEvent e) { search(); }
		});
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Suche:"));
		top.add(searchField);
		for (int i = 0; i < host.ptFilters.length; i++) {
			final int number = i;
			JCheckBox box = new JCheckBox("PT " + i, host.ptFilters[i]);
			box.addActionListener(e -> {
				// The filter flag is changed locally before the setting is sent.
				host.ptFilters[number] = box.isSelected();
				AppletUtils.executeGeneral(new SettingsSender(this, number, box.isSelected()));
			});
			top.add(box);
		}
		MouseAdapter drag = new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				ListUtils.this.mouseDragged(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				ListUtils.this.mouseReleased(e);
			}
		};
		table.addMouseListener(drag);
		table.addMouseMotionListener(drag);
		JPanel north = new JPanel(new BorderLayout());
		north.add(tabs, BorderLayout.NORTH);
		north.add(top, BorderLayout.SOUTH);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		AppletUtils.setClientSize(this, 600, 500);
	}

	public static ToolbarModule getHost(ListUtils window) {
		return window.host;
	}

	/** Shows the window on a tab; the origin is counted in the module's statistics. */
	public void loadPage(String origin, byte tabIndex) {
		host.log.increment("tb.page." + origin);
		updateTab(tabIndex, origin);
		FrameLocator.placeFrame(this);
		setVisible(true);
	}

	/** Switches to a tab (an unknown one gives the first) at its first page. */
	public void updateTab(byte tabIndex, String origin) {
		// A negative or too large index falls back to tab 0.
		byte t = tabIndex >= 0 && tabIndex < TABS.length ? tabIndex : 0;
		if (tabs.getSelectedIndex() != t) {
			tabs.setSelectedIndex(t);
		}
		tab = t;
		page = 0;
		refreshRows();
	}

	/** "tb-sort key" sorts ascending, "tb-sortk key" descending, from the first page. */
	public void sort(String key, boolean descending) {
		sortKey = key;
		this.descending = descending;
		page = 0;
		refreshRows();
	}

	public void setPage(int index, boolean animate) {
		// pageCount is the last valid index, so it is accepted; any other value is ignored.
		if (index >= 0 && index <= pageCount) {
			page = index;
			refreshRows();
		}
	}

	/** Puts a search text into the field (empty text sorts by series, other text by match). */
	public void applyFilter(String text, boolean focus) {
		searchField.setText(text);
		if (focus) {
			searchField.requestFocus();
		}
	}

	private void search() {
		// Typing replaces any sort key chosen through sort, but the descending flag is kept.
		sortKey = searchField.getText().isEmpty() ? "series" : "match";
		page = 0;
		refreshRows();
	}

	/** Rebuilds the rows of the current tab, search, order and page. */
	public void refreshRows() {
		TradeBoard cache = host.cache;
		// Lowercased once here; matches lowercases name and tags before comparing.
		String search = searchField.getText().toLowerCase();
		List<TypedKey> list = new ArrayList<>();
		// Tab 1 lists own entries with their own count. Tabs 0 and 2 list all items, and tab 2
		// keeps only favourites. Ignored ids never appear.
		if (tab == 1) {
			for (Anchor3 own : cache.getEntries()) {
				Smiley smiley = cache.getItem(own.shortId);
				if (smiley != null && !cache.isIgnored(own.shortId) && matches(smiley, search)) {
					list.add(new TypedKey(smiley, own));
				}
			}
		} else {
			for (Smiley smiley : cache.getItems()) {
				if (!cache.isIgnored(smiley.getId()) && matches(smiley, search)
						&& (tab == 0 || cache.highlightIds.contains(smiley.getId()))) {
					list.add(new TypedKey(smiley));
				}
			}
		}
		list.sort(AuctionEntryPanel.comparatorFor(sortKey, search));
		// Reversing after the sort gives descending order, and equal items also swap places.
		if (descending) {
			Collections.reverse(list);
		}
		// Zero rows and 50 rows both give 0; 51 rows give 1.
		pageCount = Math.max(0, (list.size() - 1) / PAGE_SIZE);
		// Keeps the page in range when the list has shrunk, for example after a narrower search.
		page = Math.min(page, pageCount);
		model.setRowCount(0);
		// With 120 rows, page 2 shows rows 100 to 119.
		for (TypedKey key : list.subList(page * PAGE_SIZE, Math.min(list.size(), (page + 1) * PAGE_SIZE))) {
			int id = key.code.getId();
			model.addRow(new Object[] { key.code.getName(), key.code.getLevel(),
					key.target != null ? key.target.count : cache.getCount(id), cache.highlightIds.contains(id) ? "\u2605" : "" });
		}
		refresh();
	}

	private static boolean matches(Smiley smiley, String search) {
		// String.valueOf turns a null name or null tags into the text null, so no null check is
		// needed.
		return search.isEmpty() || String.valueOf(smiley.getName()).toLowerCase().contains(search)
				|| String.valueOf(smiley.getTags()).toLowerCase().contains(search);
	}

	/** Shows the rows again from the cache, as it is after new trade data or favourites (resumeUpdates), on the event thread. */
	public void repaintTable() {
		if (!EventQueue.isDispatchThread()) {
			// Rerun on the event thread, where the table model and table must be changed.
			EventQueue.invokeLater(this::repaintTable);
			return;
		}
		refreshRows();
		table.repaint();
	}

	public void refreshAll() {
		refreshRows();
		repaintTable();
	}

	/** Shows the page, the totals of the own entries and the rank text. */
	public void refresh() {
		TradeBoard cache = host.cache;
		// page is zero based, so the first page shows as 1.
		status.setText(connected ? "Seite " + (page + 1) + "/" + (pageCount + 1) + " \u2013 " + cache.entryCount
				+ " Smileys, Wert " + cache.totalValue + (cache.statusText != null ? " \u2013 " + cache.statusText : "")
				: "Keine Verbindung");
	}

	public void setBusy(boolean busy) {
		setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void onDisconnected() {
		connected = false;
		table.setEnabled(false);
		refresh();
	}

	public void onReconnected() {
		connected = true;
		table.setEnabled(true);
		refresh();
	}

	public void mouseDragged(MouseEvent e) {
		// Only the x of the first drag event is kept; -1 means no drag is in progress.
		if (dragStartX < 0) {
			dragStartX = e.getX();
		}
	}

	/** A horizontal drag of more than 150 pixels turns the page. */
	public void mouseReleased(MouseEvent e) {
		if (dragStartX >= 0) {
			int dx = e.getX() - dragStartX;
			// Reset before turning, so each drag turns at most one page.
			dragStartX = -1;
			// Dragging left goes to the next page; dragging right goes to the previous one.
			if (dx < -150 && page < pageCount) {
				setPage(page + 1, true);
				host.log.increment("tb.pageDrag");
			} else if (dx > 150 && page > 0) {
				setPage(page - 1, true);
				host.log.increment("tb.pageDrag");
			}
		}
	}
}
