package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener,
		WindowListener, RequestKeySource, FocusListener, KeyListener, ItemListener, ChatWindowHost, PropertyChangeListener {
	private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
	private static final Color HIGHLIGHT_COLOR;
	private static final String ATTACH_CHAT = "attachChat";
	private static final String PIC1_IMAGE = "pic1";
	private static final String CLOSE_BUTTON_IMAGE = "button_X_50.gif";
	private static Font titleFont;
	private static Font boldFont;
	public ImageLoader session;
	public JFrame mainFrame;
	public ContentPane listener;
	private JFrame detachedFrame;
	private GradientPanel attachedPanel;
	private GradientPanel centerPanel;
	private GradientPanel chatPanel;
	private Component searchPanel;
	private Object searchConstraints;
	private Component chatPanelBody;
	private Object chatConstraints;
	private Component currentPanel;
	private TextPanel2 filterPanel;
	private boolean isDetached;
	private final String roomName;
	private final boolean allowDetach;
	private final boolean allowMaximize;
	private static final Color background;
	private static final Color[] gradientColors;
	/**
	 * Slot 2 starts null, unlike the other three.
	 */
	private Vector[] defaultValues = new Vector[] { new Vector(), new Vector(), null, new Vector() };

	private static class GradientPanel extends JComponent {
		private Color[] colors;

		public GradientPanel() {
			this(new BorderLayout());
		}

		public GradientPanel(LayoutManager manager) {
			setLayout(manager);
		}

		/**
		 * Returns this so a panel can be built and colored in one expression.
		 */
		public GradientPanel setColors(Color[] colors) {
			try {
				this.colors = colors;
				return this;
			} catch (FlowException e) {
				return null;
			}
		}

		@Override
		public void paint(Graphics graphics) {
			// The gradient is drawn before super.paint so children paint on top; with null colors
			// only the children are drawn.
			if (colors != null) {
				Rectangle bounds = getBounds();
				TextPanel2.paintGradient(graphics, 0, 0, bounds.width, bounds.height, colors);
			}
			super.paint(graphics);
		}
	}

	public void buildWindow() {
		// These fonts are static and reassigned on every call, so all instances share the latest
		// values.
		titleFont = AppletUtils.getDefaultFont(false, false, 12);
		boldFont = AppletUtils.getDefaultFont(true, false, 12);
		mainFrame = new TitledFrame("Channel: " + roomName + ",  Nickname: " + session.getNickname());
		// Closing the main window disposes it, while the chat frame below only hides, so it can be
		// shown again.
		mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		mainFrame.addWindowListener(this);
		mainFrame.setBackground(background);
		detachedFrame = new TitledFrame("Channel: " + roomName + "-Chat, Nickname: " + session.getNickname());
		detachedFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		detachedFrame.addWindowListener(this);
		attachedPanel = new GradientPanel().setColors(gradientColors);
		detachedFrame.add(attachedPanel);
		GradientPanel gradientPanel = new GradientPanel(new GridBagLayout()).setColors(gradientColors);
		Container upperPanel = buildSearchTab();
		Container bottomPanel = buildPanel();
		TextButton chatButton = TextButton.createNamed("x");
		chatButton.setColorSets(TextButton.PINK_SHADES, TextButton.RED_SHADES, TextButton.PINK_SHADES);
		chatButton.addMouseListener(this);
		currentPanel = chatButton;
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.fill = GridBagConstraints.BOTH;
		gridConstraints.weightx = 1.0;
		gridConstraints.weighty = 1.0;
		gridConstraints.gridwidth = 1;
		gridConstraints.gridx = 1;
		gradientPanel.add(bottomPanel, gridConstraints);
		searchPanel = bottomPanel;
		// Cloned because the same constraints object is changed right after; the stored copy keeps
		// gridx 1 and weightx 1.0.
		searchConstraints = gridConstraints.clone();
		++gridConstraints.gridx;
		// Column 2 gets 10000 against 1.0 for column 1, so nearly all spare width (10000/10001)
		// goes to it while column 1 stays near its preferred width.
		gridConstraints.weightx = 10000;
		gradientPanel.add(upperPanel, gridConstraints);
		chatPanelBody = upperPanel;
		// Clone keeps gridx 2 and weightx 10000 for this panel.
		chatConstraints = gridConstraints.clone();
		chatPanel = gradientPanel;
		centerPanel = new GradientPanel();
		centerPanel.add(BorderLayout.CENTER, gradientPanel);
		// Tooltip definitions: entries "key:title|text" separated by '~'
		updateTooltips("labelTags:Tags|Trage deine Suchbegriffe (Interessen, Gruppen, Orte) mit Komma getrennt ein. Beispiel:<br>\"soul, handtaschen, schmuck\".~labelNear:Mitglieder in meiner N\u00e4he|W\u00e4hle aus, wie h\u00e4ufig du Leute aus deiner<br>n\u00e4heren Umgebung finden m\u00f6chtest.~labelNew:Neue Mitglieder|W\u00e4hle aus, wie h\u00e4ufig du neu registrierte<br>Mitglieder (bis 500 Onlineminuten) finden m\u00f6chtest.~foundIfStammi:Lange dabei|W\u00e4hle diesen Punkt aus, wenn dich nur<br>Mitgliedern finden sollen, die bei Plauderhaus<br>schon l\u00e4nger (ab 5000 Onlineminuten)<br>dabei sind.~foundIfCrossMatch:Cross Match| W\u00e4hlst du diesen Punkt, findet dich jemand<br>\u00fcber die Suche nur dann, wenn auch<br>deine Suchkriterien auf sein Profil passen.~foundIfSearching:In der Suche|Mache hier ein H\u00e4kchen und du kannst nur<br>dann gefunden werden, wenn du dich<br>gerade hier, im Channel \"SUCHE\" aufh\u00e4ltst.~");
		mainFrame.add(centerPanel);
		// Minimum equals the initial size, so the main window can't be shrunk below 1024x755.
		mainFrame.setMinimumSize(new Dimension(1024, 755));
		mainFrame.setSize(1024, 755);
		mainFrame.setVisible(true);
		// Order matters: the old content pane must be captured before it is replaced, then nested
		// inside the new ContentPane so the built layout stays visible.
		Container floatingContainer = mainFrame.getContentPane();
		listener = new ContentPane(this);
		mainFrame.setContentPane(listener);
		mainFrame.getContentPane().add(floatingContainer);
		detachedFrame.setMinimumSize(new Dimension(512, 755));
		detachedFrame.setSize(1024, 755);
		// The chat frame is built up front but stays hidden until shown elsewhere.
		detachedFrame.setVisible(false);
	}

	private final void initSearchControls() {
		updateVisibility();
		Component component = findComponent("topTags");
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		component = findComponent("needPLZ");
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The postcode control shows only when maximizing is not allowed.
		component.setVisible(!allowMaximize);
		if (!allowDetach) {
			findComponent("forMarry").setVisible(false);
			findComponent("forMeet").setVisible(false);
			findComponent("forCS").setVisible(false);
		}
		filterPanel.setVisible(false);
		findComponent("filterMode").setVisible(false);
	}
}
