package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Verwaltet die Chat-Tabs in einem Raster (columnCount Spalten) samt Verschieben per Drag
 * sowie die Einträge der Suchergebnisse.
 */
public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener, KeyListener, ItemListener, ChatWindowHost, PropertyChangeListener {

	// Spalten pro Zeile im Tab-Raster
	private int columnCount = 4;

	private static final Color HIGHLIGHT_COLOR2;
	private final static String MAX_CHAT = "maxChat";
	private final static String EDIT_SEARCH = "editSearch";
	// Aktionsstring für den Suchen-Tab
	private final static String SEARCH_FORM_TAB = "searchFormTab";
	private final static String pic2Key = "pic2";
	public final static String tagsKey = "tags";
	private static final Color[] gradientColors2;

	private static final Color highlightColor;
	private final static String MINIMIZE_ICON = "button_chat_minimize.gif";
	private final static String maximizeButtonImage = "button_chat_maximize.gif";
	private final static String reattachIconName = "button_chat_reattach.gif";
	private final static String CLOSE_BUTTON_IMAGE = "button_X_50.gif";
	private static final int DEFAULT_SIZE = 300;
	private final static String HINT_TEXT = "(Begriffe durch Komma getrennt)";

	private static class GradientPanel2 extends JComponent {
		// Farben des Hintergrundverlaufs; null zeichnet keinen Verlauf
		private Color[] colors;

		public GradientPanel2() {
			this(new BorderLayout());
		}

		public GradientPanel2(LayoutManager layout) {
			setLayout(layout);
		}

		public GradientPanel2 setColors(Color[] colors) {
			try {
				this.colors = colors;
				return this;
			} catch (DecodeException ex) {
				return null;
			}
		}

		@Override
		public void paint(Graphics g) {
			if (colors != null) {
				Rectangle b = getBounds();
				TextLabel2.paintGradient(g, 0, 0, b.width, b.height, colors);
			}
			// The gradient is painted first so the children are drawn over it.
			super.paint(g);
		}
	}

	public AppContext2 session;
	private Vector entries = new Vector();
	public JFrame mainFrame;
	public ContentPane listener;
	private Container buttonPanel;
	private int itemCount;
	private boolean isDetached;

	private final static int[] columnWidths;

	private final void addChatEntry(String chat, int chatType, int memberCount, int requiredCredits, int type, String tooltip, String privateChatNickname, boolean privateChatJoinable, Container buttonPanel2, Vector privateChatList, boolean quotationModeOn) {
		String showNick = tooltip;
		// Names longer than 11 characters keep 10 plus "...". A 12-character name becomes 13
		// characters, while one of exactly 11 stays whole.
		if (showNick.length() > 11) {
			showNick = showNick.substring(0, 10) + "...";
		}
		String roomshort = TextUtils.truncateText(chat, 105, AppletUtils.getDefaultFont(true, false, 12), "...");
		String picture = privateChatNickname;
		if (picture == null) {
			picture = "nopic...my_10.mx_3.quadcut_56.shadow_4.border_3.gif";
		}
		String boyOrGirl = "boy_btn";
		if (memberCount == 1) {
			boyOrGirl = "girl_btn";
		}
		TextLabel2 l = new TextLabel2(this.session, 20, 100, true, true, false);
		l.attachPane(listener);
		l.setOwner(this.mainFrame, this);
		l.setHighlightColors(ChatTab.getHighlightColor(), HIGHLIGHT_COLOR2);
		l.setClickActions(this, new ActionEvent(chat, 0, AppContext2.ACTION_PRIMARY), new ActionEvent(chat, 0, AppContext2.ACTION_SECONDARY));
		l.setBorderColor(highlightColor);
		l.prepare();
		l.setFixedSize(135, 102);
		l.lineHeight = 12;
		l.setOverlay(null);
		l.setMarkup("°3° "
				+ "°#12>py_"
				+ (privateChatJoinable ? 'g' : 'r')
				+ ".gif<B°"
				+ (" _" + roomshort + "_°3#")
				+ "° "
				+ ("°r#>search/underline_nickbox.gif<#>" + picture + "<#+8002#r+0070")
				+ "°°4°"
				+

				((" °#r°_" + ((memberCount == 0) ? ' ' : (memberCount == 1) ? 'w' : 'm') + " " + (chatType <= 0 ? " " : String.valueOf(chatType)) + "_"))
				+ "#"
				+ (requiredCredits < 0 ? "" : ("°>search/icon_distance.gif<°" + requiredCredits + "km"))
				+ " #"
				+ (type < 0 ? " " : buildGaugeHtml(type))
				+

				(quotationModeOn ? ("_°K>" + "{button}  Hi  " + "||images|" + boyOrGirl + ".ending_511~" + boyOrGirl + "_hover.ending_511~" + boyOrGirl + "_hover.ending_511.mx_1.my_1|textcolor|0,0,0|call|/hi send:" + chat.replace("<", "\\<") + "|width|58|noborder|1|heigth|22" + "|icon|" + "hi-whois-smiley-absender_1xwinken...alwayscopy.gif<" + "K°_ ") : "")

				+ "#°3°"
				+ " "
				+ "#°10°"
				+ showNick
				, false, false);
		GradientPanel2 panel = new GradientPanel2();
		panel.add("Center", l);
		panel.setBorder(new ShadowBorder(3, 3, 3, 3));
		privateChatList.addElement(l);
		buttonPanel2.add(panel);
	}

	private final String buildPhotoUrl(String nick) {
		// Stundenzähler (9 Bit) als Cache-Zähler in der Adresse
		long hours = System.currentTimeMillis() / 3600000L & 0x1ffL;
		String encoded = nick.replaceAll(" ", "%20");
		encoded = encoded.replaceAll("&", "%26");
		return new StringBuilder()
				.append("fotos/photos.example?n=")
				.append(TextUtils.encodeParameter(encoded))
				.append("&cnt=")
				.append(hours)
				.append("&...my_10.mx_3.quadcut_56.shadow_4.border_3.jpg")
				.toString();
	}

	private final boolean tryOpenPrivateChat(String nick, String message) {
		try {
			if (!nick.equalsIgnoreCase(this.session.getOwnNick())) {
				return openPrivateChat(nick);
			} else if (message != null && message.indexOf(44, 1) == message.length() - 1) {
				nick = message.substring(1, message.length() - 1).trim();
				return openPrivateChat(nick);
			} else {
				return false;
			}
		} catch (DecodeException ex) {
			return false;
		}
	}

	private final boolean openPrivateChat(String nick) {
		// This refuses at 31 tabs, for the own nick, for a blocked nick, for a tab that is already
		// open, and unless each nick's entry contains the other.
		if (!(this.itemCount >= 31)) {
			if (!(nick.equalsIgnoreCase(this.session.getOwnNick()))) {
				if (!(session.isNickBlocked(nick))) {
					if (indexOfNick(nick) < 0) {
						if (isInIgnoreList(this.session.getOwnNick(), nick)) {
							if (isInIgnoreList(nick, this.session.getOwnNick())) {
								ChatTab tab = new ChatTab(nick, this);
								addListeners(tab);
								Container webPart = this.buttonPanel;
								Container pisIter = tab.getPanel();
								int counter = this.itemCount;
								SearchFormHandler html = this;
								// The new tab goes into the first row at itemCount % columnCount
								// and pushes the later tabs back. With 4 columns and 5 open tabs
								// it lands at index 1.
								webPart.add(pisIter, counter % html.columnCount);
								itemCount++;
								if (itemCount == 1) {
									ChatTab.flipHighlight(tab);
								}
								this.relayoutItems();
								refreshPreview();
								if (this.isPrivateOpen()) {
									openChatWindow("/pp "
											+ nick);
								}
								return true;
							}
							return false;
						}
						return false;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	private final boolean isInIgnoreList(String nick, String ignore) {
		try {
			for (int i = 0; i < this.entries.size(); i++) {
				String[] entry = (String[]) this.entries.get(i);
				if (nick.equalsIgnoreCase(entry[0])) {
					if (entry[1] != null) {
						// The nick match ignores case, but this is a case-sensitive substring
						// search, so a short nick also matches inside a longer one. Entries with a
						// null list are skipped.
						if (entry[1].indexOf(ignore) >= 0) {
							return true; // Eintrag gefunden
						}
					}
				}
			}
			return false;
		} catch (DecodeException ex) {
			return false;
		}
	}

	private final void openChatWindow(String message) {
		this.session.sendCommand(this, this.mainFrame,
				getChat(), message, false);
	}

	public void removeTab(GradientPanel2 b) {
		// Tab zuerst zeilenweise nach oben schieben, dann entfernen
		int i = indexOfComponent(b);
		// Each pass moves the tab one row up by swapping with the slot above, until it sits in the
		// first row; only then is it removed, so later rows keep their order.
		while (i >= columnCount) {
			int NewPlace = i - columnCount;
			int maxColumn = this.itemCount % columnCount;
			// A first-row target at or beyond itemCount % columnCount is clamped to the last
			// filled column. With 4 columns and 10 tabs, removing index 6 swaps it with index 1
			// instead of 2.
			if (NewPlace < columnCount && NewPlace >= maxColumn && maxColumn > 0) {
				NewPlace = maxColumn - 1;
			}
			swapComponents(i, NewPlace);
			i -= columnCount;
		}
		this.buttonPanel.remove(b);
		this.itemCount--;
		relayoutItems();
		refreshPreview();
	}

	public void dragWindow(Component window, MouseEvent move) {
		// Mausposition relativ zum gezogenen Fenster berechnen
		Point twoInARow = window.getLocationOnScreen();
		Point windowOnScreen = ((Component) move.getSource()).getLocationOnScreen();
		int xPart1 = move.getX();
		int xPart2 = twoInARow.x;
		// Converts the pointer from source coordinates to coordinates of the dragged window;
		// negative or beyond width/height means it left the window.
		int xPosition = xPart1 - xPart2 + windowOnScreen.x;
		int yPart1 = move.getY();
		int yPart2 = twoInARow.y;
		int yPart3 = windowOnScreen.y;
		int yPosition = yPart1 - yPart2 + yPart3;
		int i = indexOfComponent(window);
		if (i >= 0) {
			boolean droppedButtonHorizontal = false;
			// Horizontal swaps stay within the row. The vertical check then uses the updated
			// index, so one event can move a tab diagonally.
			if (xPosition < 0 && i % columnCount > 0) {
				droppedButtonHorizontal = swapComponents(i, i - 1);
				if (droppedButtonHorizontal) {
					i--;
				}
			} else if (xPosition > window.getWidth()) {
				if (i % columnCount < columnCount - 1)
				{
					droppedButtonHorizontal = swapComponents(i, i + 1);
					if (droppedButtonHorizontal) {
						i++;
					}
				}
			}
			if (yPosition < 0 && i >= columnCount) {
				droppedButtonHorizontal |= swapComponents(i, i - columnCount);
			} else if (yPosition > window.getHeight() && i < itemCount - columnCount) {
				droppedButtonHorizontal |= swapComponents(i, i + columnCount);
			}
			// Relayout runs only when some swap took place.
			if (!droppedButtonHorizontal)
				return;
			relayoutItems();
		}
	}

	private final int indexOfComponent(Component component) {
		try {
			int i = this.buttonPanel.getComponentCount() - 1;
			while (i >= 0) {
				if (this.buttonPanel.getComponent(i) == component) {
					return i;
				}
				i--;
			}
			// The loop ends with i at -1, so an absent component yields -1.
			return i;
		} catch (DecodeException ex) {
			return 0;
		}
	}

	private final int indexOfNick(String nick) {
		for (int i = 0; i < this.buttonPanel.getComponentCount(); i++) {
			ChatTab tab = getWindowAt(i);
			if (tab != null) {
				if (tab.getNick().equalsIgnoreCase(nick)) {
					return i;
				}
			}
		}
		return -1;
	}

	private final ChatTab getWindowAt(int index) {
		try {
			// Each slot is a container whose first child is the tab. Any failure yields null,
			// which callers skip.
			return (ChatTab) ((Container) this.buttonPanel.getComponent(index)).getComponent(0);
		} catch (Exception e) {
			return null;
		}
	}
}
