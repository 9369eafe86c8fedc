package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class SearchFormHandler implements MouseMotionListener, MouseListener,
		ActionListener, WindowListener, RequestKeySource, FocusListener,
		KeyListener, ItemListener, ChatWindowHost, PropertyChangeListener {

	private static final String maxChatName = "maxChat";
	private static final String SEARCH_FORM_TAB = "searchFormTab";
	private static final String MINIMIZE_ICON = "button_chat_minimize.gif";
	private static final String reattachIconName = "button_chat_reattach.gif";
	private static final String emptyMarker;
	public ImageLoader session;
	private Vector entries = new Vector();
	private ShadowBorder borders;
	private int historyIndex = -1;
	private Hashtable componentValues;
	private int pageIndex;
	private boolean isDetached;
	private final String roomName;
	private static final char SEPARATOR = 126;

	private long lastAddTime = -1;
	private Vector[] defaultValues = { new Vector(), new Vector(), null,
			new Vector() };
	private static final int[] columnWidths;

	private static final String HTML_CLOSE_TAGS = "</font></font></html>";

	private static final Color[] gradientColors2;

	/**
	 * Component that paints a colour gradient behind its children.
	 */
	private static class GradientPanel extends JComponent {
		private Color[] colors;

		public GradientPanel() {
			this(new BorderLayout());
		}

		public GradientPanel(LayoutManager manager) {
			setLayout(manager);
		}

		public GradientPanel setColors(Color[] colors) {
			try {
				this.colors = colors;
				return this;
			} catch (GuardException e) {
				return null;
			}
		}

		@Override
		public void paint(Graphics graphics) {
			if (colors != null) {
				Rectangle bounds = getBounds();
				TextPanel2.paintGradient(graphics, 0, 0, bounds.width,
						bounds.height, colors);
			}
			// The gradient is painted first so the children draw on top of it.
			super.paint(graphics);
		}
	}

	private final void applyTooltips(final String tooltips) {
		// Tokens are separated by '~', and "SUCHE" is replaced by the room name first. Each token
		// must read "key:title|body" with the '|' after the ':', otherwise substring throws.
		final StringTokenizer stringtokenizer = new StringTokenizer(
				tooltips.replaceAll("SUCHE", roomName), SEPARATOR + "");
		while (stringtokenizer.hasMoreTokens()) {
			String token = stringtokenizer.nextToken();
			int i1 = token.indexOf(':');
			// The search for '|' starts at the colon, so a '|' inside the key is ignored.
			final int j = token.indexOf('|', i1);
			final String substring = token.substring(0, i1);
			final JComponent component = (JComponent) getComponent4(substring);
			final StringBuilder stringbuilder = new StringBuilder();
			stringbuilder.append("<html><font face='Arial' style='font-size:9px'><b>");
			stringbuilder.append(token.substring(i1 + 1, j));
			stringbuilder.append("</b></font><hr><font face='Arial' style='font-size:9px'>");
			stringbuilder.append(token.substring(j + 1));
			stringbuilder.append("</font></font></html>");
			component.setToolTipText(stringbuilder.toString());
		}
	}

	private final Component getComponent4(final String key) {
		try {
			return (Component) componentValues.get(key);
		} catch (GuardException e) {
			return null;
		}
	}

	private final void disableFocusTraversal() {
		((JTextField) getComponent4("message2")).setFocusTraversalKeysEnabled(false);
	}

	private final void recordMessage(final String name,
			final String message, final String color) {
		final String[] valArray = { name, message, color };
		if (addToHistory(valArray)) {
			String entry = TextPanel2.extractNotice(color, ImageLoader.NOTICE_MARKER);
			if (entry != null) {
				// The notice row is stored only after its message row was accepted and is never
				// sent to the chat, because its null third element makes shouldShow reject it.
				final String[] notyVal = { entry, emptyMarker, null };
				addToHistory(notyVal);
			}

			sendToChat(valArray);
		}

		// Runs even when the message was rejected as a repeat.
		openPrivateChatFromText(name, message);
	}

	private final boolean shouldShow(final String[] row) {
		// A null third element marks a notice row, which is never displayed.
		if (row[2] == null) {
			return false;
		}
		if (!isFilterMode()) {
			return true;
		}

		final String nick = row[0];
		// With no names selected, filter mode shows everything. Otherwise a row from an unselected
		// nick is shown only when its message contains one of the selected names.
		final Vector names = collectSelected();
		if (names.size() != 0 && !names.contains(nick)) {
			final String message = row[1];
			for (int i = 0; i < names.size(); i++) {
				if (message.indexOf((String) names.elementAt(i)) >= 0) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	@Override
	public String getRoomName() {
		return roomName;
	}

	private final boolean isFilterMode() {
		try {
			return ((JCheckBox) getComponent4("filterMode")).isSelected();
		} catch (GuardException e) {
			return false;
		}
	}

	private final boolean isPrivateOpen() {
		final JCheckBox jcheckbox = (JCheckBox) getComponent4("openPP");
		return jcheckbox != null && jcheckbox.isSelected();
	}

	private final void sendToChat(final String[] row) {
		if (shouldShow(row)) {
			final boolean ownMsg = row[0]
					.equalsIgnoreCase(session.getOwnNick());
			TextPanel2 chat = getChat();
			final int hash;
			chat.setNickHash((hash = row[0].hashCode()));
			chat = getChat();
			chat.appendMessage(session.formatMessage(row[0],
					row[1], row[2], false, "\u00b0RR\u00b0", null, true, ownMsg));
		}
	}

	private final boolean addToHistory(final String[] value) {
		if (isDuplicate(value)) {
			entries.addElement(value);
			lastAddTime = System.currentTimeMillis();
			// History is capped at 300 rows; each eviction from the front shifts historyIndex down
			// by one, never below -1.
			while (entries.size() > 300) {
				entries.remove(0);
				--historyIndex;
				if (historyIndex < 0) {
					historyIndex = -1;
				}
			}

			// Any row whose name isOwnName rejects resets historyIndex to -1.
			if (!isOwnName(value[0])) {
				historyIndex = -1;
			}

			return true;
		}
		return false;
	}

	/**
	 * Returns true when the row may be stored, i.e. it differs from the last
	 * stored non-marker row or the throttle period has passed.
	 */
	private final boolean isDuplicate(final String[] value) {
		try {
			if (RequestThrottle.isExpired(lastAddTime)) {
				return true;
			}

			// Rows whose text is the emptyMarker instance are notice rows and are skipped by
			// reference comparison, so only the newest real message decides whether the new row
			// differs.
			for (int i = entries.size() - 1; i >= 0; i--) {
				final String[] row;
				if ((row = (String[]) entries
						.get(i))[1] != emptyMarker) {
					return differs(value, row);
				}
			}

			return true;
		} catch (GuardException e) {
			return false;
		}
	}

	private final boolean differs(final String[] value, final String[] row) {
		for (int i = 0; i < value.length; i++) {
			if (!value[i].equals(row[i])) {
				return true;
			}
		}
		return false;
	}

	private final int[] countMatches(final String name3,
			final String name4) {
		// counts[0] is the number of rows from name3, and counts[1] is the number of rows from
		// name4 that mention name3. A row from name3 counts only in counts[0].
		final int counts[] = new int[2];
		for (int i = 0; i < entries.size(); i++) {
			if (((String[]) entries.elementAt(i))[0]
					.equalsIgnoreCase(name3)) {
				counts[0]++;
			} else if (((String[]) entries.elementAt(i))[0]
					.equalsIgnoreCase(name4)
					&& ((String[]) entries.elementAt(i))[1].indexOf(name3) >= 0) {
				counts[1]++;
			}
		}

		return counts;
	}

	private final boolean isNewEntry(final String name) {
		final int counts[] = countMatches(name,
				session.getOwnNick());
		// True when the name has no rows of its own or has never been mentioned by our own nick.
		return counts[0] == 0 || counts[1] == 0;
	}

	private final TextPanel2 getChat() {
		try {
			return (TextPanel2) getComponent4("chat");
		} catch (GuardException e) {
			return null;
		}
	}

	private final Container buildPanel() {
		Container container;
		final GradientPanel jpanel4;
		final GradientPanel jpanel6;
		container = buildForm(
				"G-:H  Chat~H attachChat:I button_chat_detach2.gif~\n~A :+ ~H+chat:T ~\n~A :+e~B :+ ~C :+ ~D :+ ~E :+ ~F :+ ~G :+ ~H :+ ~I :+ ~\n~A :+z~H-:*T~\n~A :+z~D msgDescr:L ~E pic1:P ~F :+ ~H pic2:P ~\n~H :+f~\n~A :+ ~C filterMode:C Filtermodus~D-:h ~E help:b Hilfe~F :+ ~H admincall:b Meldung~\n~H :+f~\n~A :+ ~H-message2:F6~\n~H :+f~\n",
				columnWidths, true);

		final GradientPanel jpanel = new GradientPanel()
                .setColors(gradientColors2);
		jpanel.add("Center", container);

		jpanel4 = new GradientPanel();
		jpanel4.add("Center", jpanel);
		// The ShadowBorder is also kept in the borders field.
		jpanel4.setBorder(borders = new ShadowBorder(5, 4, 8, 5));
		jpanel6 = new GradientPanel();

		jpanel6.add("Center", jpanel4);
		// The outer panel adds a 4-pixel empty margin at top and bottom and 6 pixels on the right.
		jpanel6.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 6));

		return jpanel6;
	}

	private final Image2 loadSearchPic(final String picname) {
		return session.loadImage("pics/search/" + picname);
	}
}
