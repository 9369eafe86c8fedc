package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

public class SearchFormHandler implements MouseMotionListener, MouseListener,
		ActionListener, WindowListener, RequestKeySource, FocusListener,
		KeyListener, ItemListener, ChatWindowHost, PropertyChangeListener {

	private static final String EXECUTE_COMMAND_ACTION = "EXECUTE_COMMAND";

	private static final String NO_PIC_IMAGE = "nopic...my_10.mx_3.quadcut_56.shadow_4.border_3.gif";

	private static final Color HIGHLIGHT_COLOR;

	private static final String message2Key = "message2";

	private static final String EDIT_SEARCH = "editSearch";

	private static final String SEARCH_FORM_TAB = "searchFormTab";

	private static final String PIC1_IMAGE = "pic1";

	private static final String JUMP_TO_PAGE_SEARCH_PREFIX = "jumpToPage-S-";

	private static final String MINIMIZE_ICON = "button_chat_minimize.gif";

	private static final String reattachIconName = "button_chat_reattach.gif";

	private static final int DEFAULT_WIDTH = 300;

	public ImageLoader session;

	public JFrame mainFrame;

	private GradientPanel closePanel;

	private GradientPanel friendPager;

	private Container chatContainer;

	private Vector hitsVector = new Vector();

	private Hashtable componentValues;

	private Vector friendList;

	private int loadedCount;

	private int currentPage;

	private Vector vectorValue = new Vector();

	private int pageIndex;

	private int friendCurrentPage;

	private boolean isDetached;

	private final String roomName;

	private static class GradientPanel extends JComponent {

		private Color[] colors;

		public GradientPanel() {
			this(new BorderLayout());
		}

		public GradientPanel(LayoutManager layout) {
			setLayout(layout);
		}

		public GradientPanel setColors(Color[] colors) {
			try {
				this.colors = colors;
				return this;
			} catch (UiException3 e) {
				return null;
			}
		}

		@Override
		public void paint(Graphics g) {
			// The gradient is painted first so that child components draw over it. Without colors,
			// only the children are painted.
			if (colors != null) {
				Rectangle bounds = getBounds();
				TextPanel2.drawGradient(g,
						0,
						0,
						bounds.width,
						bounds.height,
						colors
				);
			}
			super.paint(g);
		}
	}

	private final boolean isComponentChecked(String key, boolean def) {
		try {
			Component c = getComponent4(key);
			if (c instanceof JCheckBox) {
				return ((JCheckBox) c).isSelected();
			}
			// A field that is not a checkbox holds "true" or "false" as text, as written by
			// setCheckBox. Any other text reads as false.
			return Boolean.parseBoolean(getComponentText(key));
		} catch (UiException3 e) {
			return false;
		}
	}

	public final String getComponentText(String key) {
		Component c = getComponent4(key);
		if (c instanceof JTextComponent) {
			String text = ((JTextComponent) c).getText();
			// The hint text that withTagPlaceholder puts into an empty tags field is read back as
			// an empty string. This keeps it from being sent as a search term.
			if (text.equals("(Begriffe durch Komma getrennt)")) {
				text = "";
			}
			return text;
		} else if (c instanceof TextComponent) {
			return ((TextComponent) c).getText();
		} else {
			System.out.println("Missing component " + key + " / " + c);
			return "";
		}
	}

	public void loadSearchSettings(Message2 message) {
		{ // age
			int ageFrom = message.getByteValue("AGE_FROM");
			setComboIndex("ageFrom", ageFrom);
			int ageTo = message.getByteValue("AGE_TO");
			setComboIndex("ageTo", ageTo);
		}
		{ // gender
			int gender = message.getFlag("GENDER");
			setComboIndex("gender", gender);
		}
		{ // forWhat?
			// Each checkbox is ticked only when the message's list holds the catalog value for
			// that reason.
			Vector v = message.getVectorValue("SEARCH_REASON");
			setCheckBox("forTalk", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "TALKING")));
			setCheckBox("forFriendship", v.contains(session.searchCatalog
					.lookupValue("SEARCH_REASON", "FRIENDSHIP")));
			setCheckBox("forFlirt", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "FLIRT")));
			setCheckBox("forMeet", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "MEETING")));
			setCheckBox("forMarry", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "MARIAGE")));
			setCheckBox("forCS", v.contains(session.searchCatalog.lookupValue(
					"SEARCH_REASON", "EROTIC_TALKING")));
		}
		{ // tags
			Vector tags = message.getVectorValue("SEARCH_TAG");
			setComponentText("tags", joinList(tags));
		}
		{
			Vector tags = message.getVectorValue("SEARCH_OPTION");
			setCheckBox("showOnlyFoto",
					tags.contains(session.searchCatalog.lookupValue(
							"SEARCH_OPTION", "ONLY_WITH_FOTO")));
			setCheckBox("preferSingles",
					tags.contains(session.searchCatalog.lookupValue(
							"SEARCH_OPTION", "PREFER_SINGLES")));
		}
		{ // Mitgliedergruppen
			setComboIndex("nearMembers", message.getFlag("SHOW_MEMBERS_NEAR_ME"));
			setComboIndex("newMembers", message.getFlag("SHOW_NEW_MEMBERS"));
		}
		{
			setComboIndex("wantedSex", message.getFlag("SEXUAL_ORIENTATION"));
		}
		{ // Suchdetails
			Vector others = message.getVectorValue("OTHERS_FIND_ME_WHEN");
			setCheckBox("foundIfStammi",
					others.contains(session.searchCatalog.lookupValue(
							"OTHERS_FIND_ME_WHEN",
							"THEY_ARE_LONGTERM_MEMBERS")));
			setCheckBox("foundIfCrossMatch",
					others.contains(session.searchCatalog.lookupValue(
							"OTHERS_FIND_ME_WHEN",
							"THEY_MATCH_MY_SEARCH_CRITERIA")));
			setCheckBox("foundIfSearching",
					others.contains(session.searchCatalog.lookupValue(
							"OTHERS_FIND_ME_WHEN",
							"ONLY_WHILE_I_AM_IN_SEARCH_CHANNEL")));
			setCheckBox("foundNever", others.contains(session.searchCatalog
					.lookupValue("OTHERS_FIND_ME_WHEN", "NEVER")));
			setCheckBox("foundOften", others.contains(session.searchCatalog
					.lookupValue("OTHERS_FIND_ME_WHEN", "OFTEN")));
		}
		// Runs once, after every field has been filled from the message.
		finishLoad();
	}

	/**
	 * Joins with ", ", so tags read back from the field stay comma-separated. An empty vector
	 * gives "".
	 */
	private final String joinList(Vector tags) {
		StringBuffer buffer = new StringBuffer();
		{
			for (int i = 0; i < tags.size(); i++) {
				if (i > 0) {
					buffer.append(", ");
				}
				buffer.append(tags.elementAt(i));
			}
		}
		return buffer.toString();
	}

	private final void setCheckBox(String string, boolean checked) {
		Component c = getComponent4(string);
		if (c instanceof JCheckBox) {
			((JCheckBox) c).setSelected(checked);
		} else {
			setComponentText(string, checked ? "true" : "false");
		}
	}

	private final void setComboIndex(String string, int index) {
		try {
			Component c = getComponent4(string);
			if (c instanceof JComboBox) {
				((JComboBox) c).setSelectedIndex(index);
			} else {
				// A field that is not a combo box stores the index as decimal text.
				setComponentText(string, String.valueOf(index));
			}
		} catch (UiException3 e) {
		}
	}

	public final void setComponentText(String key, String string) {
		Component c = getComponent4(key);
		if (c instanceof JTextComponent) {
			((JTextComponent) c)
					.setText(String.valueOf(withTagPlaceholder(key, string)));
		} else if (c instanceof TextComponent) {
			((TextComponent) c).setText(String.valueOf(string));
		} else {
			ImageLoader.log("Missing component " + key + " / " + c + " = "
					+ string);
		}
	}

	private final String withTagPlaceholder(String key, String string) {
		try {
			// A blank or whitespace-only tag list shows the hint text instead. Only the Swing text
			// branch of setComponentText applies this.
			if (key.equals("tags") && (string.trim().length() == 0)) {
				string = "(Begriffe durch Komma getrennt)";
			}
			return string;
		} catch (UiException3 e) {
			return null;
		}
	}

	/**
	 * Records the server's total hit count for the search pager. Then it places the received batch
	 * starting at list position first. Example: with 3 stored entries and first = 5, slots 3 and 4
	 * are padded with null. The batch then fills positions 5, 6 and onward.
	 */
	public void addResults(int first, Vector newFriends, int total) {
		loadedCount = total;
		ImageLoader.log("Search: total = " + total);
		while (first > friendList.size()) {
			friendList.add(null);
		}
		// Empties newFriends while copying it. Existing slots are overwritten and the list grows
		// once first reaches its end.
		while (newFriends.size() > 0) {
			if (first < friendList.size()) {
				friendList.setElementAt(newFriends.remove(0), first);
			} else {
				friendList.add(newFriends.remove(0));
			}
			first++;
		}
		refreshPage();
	}

	/** clear panel and create sub entries for current entries */
	private final void refreshPage() {
		clearHits();
		// 20 entries per page
		int firstEntryOnPage = currentPage * 20;
		int count = 0;
		for (int i = 0; i < 20; i++) {
			int index = firstEntryOnPage + i;
			if (friendList.size() > index) {
				Object objectAtIndex = friendList.elementAt(index);
				// Null slots are gaps from batches that arrived out of order. They are skipped, so
				// a page can show fewer than 20 rows.
				if (objectAtIndex != null) {
					Message2 friend = (Message2) objectAtIndex;
					addSearchResult(friend, chatContainer, hitsVector);
					count++;
				}
			}
		}
		if (count == 0) {
			padRows();
		}
		refreshPager(false);
		// The frame is only revalidated while the chat is attached to it.
		if (!isDetached) {
			ColorUtil.validateComponent(mainFrame);
		}
	}

	/** updates the page links of the friend pager or the search pager */
	private final void refreshPager(boolean friends) {
		// true refreshes the friend pager from friendCurrentPage and pageIndex. false refreshes
		// the search pager from currentPage and loadedCount.
		if (friends) {
			updatePager(friendPager, "jumpToPage-F-",
					friendCurrentPage, pageIndex);
		} else {
			updatePager(closePanel, JUMP_TO_PAGE_SEARCH_PREFIX, currentPage,
					loadedCount);
		}
	}

	private final void updatePager(GradientPanel pagerPanel, String prefix,
			int activePage, int totalEntries) {
		try {
			// Rounds up to whole pages of 20. For example, 41 entries give 3 pages and 0 entries
			// give 0 pages.
			int rows = ((totalEntries + 20 - 1) / 20);
			populatePager(pagerPanel, prefix, rows, activePage);
		} catch (UiException3 e) {
		}
	}

	public void setTags(Vector tagvector) {
		try {
			this.vectorValue = tagvector;
			// The tag count becomes the entry total for the friend pager.
			pageIndex = tagvector.size();
			refreshResults2();
		} catch (UiException3 e) {
		}
	}

}
