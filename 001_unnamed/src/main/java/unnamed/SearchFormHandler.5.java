package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultEditorKit;

public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener, WindowListener,
		DialogHost, FocusListener, KeyListener, ItemListener, PanelActionListener, PropertyChangeListener {


	private final static String
			PRIVATE_MESSAGE_TO_KEY = "privmessageto",
			SORT = "sort",
			SEARCH_FORM_TAB = "searchFormTab",
			MINIMIZE_ICON = "button_chat_minimize.gif",
			detachIcon = "button_chat_detach2.gif",
			CLOSE_ICON = "button_X_100.gif";



	private static Font titleFont;


	private static Font boldFont;


	public final HiBox delayTimer;


	public AppContext2 session;


	public JFrame mainFrame;


	private Hashtable componentValues, componentNames;


	private boolean isSearching;


	private static final Color bluePurpleColor, highlightColor;


	private static final char FIELD_SEPARATOR = '~';


	private static final String HTML_CLOSE_TAGS = "</font></font></html>";


	private static final Color[] gradientColors2;


	private static class GradientPanel extends JComponent {

		private Color[] colors;


		public GradientPanel()
		{
			this(new BorderLayout());
		}


		public GradientPanel(LayoutManager layout)
		{
			setLayout(layout);
		}


		/**
		 * Returns this panel for chaining. A null array turns the gradient off.
		 */
		public GradientPanel setColors(Color[] colors)
		{
			GradientPanel gradientPanel = null;
			try {
				this.colors = colors;
				gradientPanel = this;
			} catch (DecodeException e) {
			}

			return gradientPanel;
		}


		@Override
		public void paint(Graphics graphics)
		{
			if (this.colors != null)
			{
				// The gradient fills the panel's own size from its origin. It is drawn before the
				// children so they paint over it.
				Rectangle bounds = getBounds();
				TextLabel2.paintGradient(graphics, 0, 0, bounds.width, bounds.height, this.colors);
			}
			super.paint(graphics);
		}
	}


	// The spec's first character selects the kind of component, the second is an option
	// and the rest is its text.
	private final Component createComponent(String name, String graphicData, int buttonHeight)
	{
		// The spec must hold at least two characters, because both the kind and the option are
		// read before any check. Any text starts at index 2.
		Component component = null, mouseForwarder = null;
		boolean needsDefaultFont = true;
		char ch = graphicData.charAt(0);
		char option = graphicData.charAt(1);
		switch (ch)
		{
			case '*':
				component = createContainer();
				needsDefaultFont = false;
				break;
			case '+':
				// A space selects 1. Otherwise the option is read as an offset from 'a', so 'a'
				// gives 0 and 'c' gives 2.
				component = TabButton.create(buttonHeight, option == ' ' ? 1 : option - 97);
				break;
			case '-':
				component = TabButton.createSeparator(buttonHeight, 1, bluePurpleColor);
				break;
			case 'b':
			case 'B':
				TextButton button = TextButton.createNamed(graphicData.substring(2));
				button.setFont(boldFont);
				component = ch == 'B' ? button.createPanel() : button;
				needsDefaultFont = false;
				button.addClickListener(this);
				break;
			case 'H':
			case 'h':
				String name2 = graphicData.substring(2);
				TabButton actualComponent = new TabButton(name2);
				actualComponent.setFont(AppletUtils.getDefaultFont(true, false, 18));
				if (ch == 'H')
				{
					actualComponent.setBackground(highlightColor);
					// Integer division applies here; a height of 30 gives a fill of 20 by 7.
					actualComponent.setFill(2 * buttonHeight / 3, buttonHeight / 4);
				}
				component = actualComponent;
				needsDefaultFont = false;
				break;
			case 'I':
				JLabel label = new JLabel();
				setLabelIcon(label, graphicData.substring(2));
				if (option == 'H')
				{
					label.setBackground(highlightColor);
					// Without opaque painting the label's background colour would not be drawn.
					label.setOpaque(true);
				}
				component = label;
				needsDefaultFont = false;
				break;
			case 'L':
			case 'l':
				name2 = graphicData.substring(2);
				JLabel attachment = new JLabel(name2);
				// These are the SwingConstants values RIGHT (4), CENTER (0) and LEFT (2). Any
				// option other than 'r' or 'c' aligns left.
				attachment.setHorizontalAlignment(option == 'r' ? 4 : option == 'c' ? 0 : 2);
				attachment.setFont(ch == 'L' ? boldFont : titleFont);
				component = attachment;
				needsDefaultFont = false;
				break;
			case 'F':
				component = new JTextField(graphicData.substring(2), 2);
				// A digit option sets the font size to 10 plus the digit, so '4' gives 14.
				if (option >= '0' && option <= '9')
				{
					component.setFont(AppletUtils.getDefaultFont(false, false, 10 + (option - 48)));
					needsDefaultFont = false;
				}
				break;
			case 'C':
				name2 = graphicData.substring(2);
				// The option 'x' makes the box start checked.
				JCheckBox checkBox = new JCheckBox(name2, option == 'x');
				checkBox.setContentAreaFilled(false);
				checkBox.setMargin(new Insets(0, 0, 0, 0));
				component = checkBox;
				break;
			case 'O':
				name2 = graphicData.substring(2);
				JComboBox combo = new JComboBox();
				combo.setBorder(null);
				combo.setOpaque(false);
				// StringTokenizer skips empty tokens, so "a||b" adds only two items.
				StringTokenizer tokens = new StringTokenizer(name2, "|");
				while (tokens.hasMoreTokens())
					combo.addItem(tokens.nextToken());
				component = combo;
				break;
			case 'P':
				TextLabel2 tabLabel = new TextLabel2(session, 10, 10, false, false, false);
				tabLabel.attach(mainFrame, this);
				tabLabel.setBackgroundColor(gradientColors2[1]);
				tabLabel.setDimensions(56, 56);
				GradientPanel labelPanel = new GradientPanel();
				labelPanel.add(BorderLayout.CENTER, tabLabel);
				labelPanel.setBorder(BorderFactory.createLineBorder(bluePurpleColor, 1));
				CardLayout cardLayout = new CardLayout();
				GradientPanel cardPanel = new GradientPanel(cardLayout);
				cardPanel.add("off", TabButton.create(1, 1));
				cardPanel.add("on", labelPanel);
				// The "switch-" entry stores the layout and its panel so the "off" and "on" cards
				// can be flipped later by name.
				registerComponent(new StringBuilder().append("switch-").append(name).toString(), new Object[] { cardLayout, cardPanel });
				needsDefaultFont = false;
				component = cardPanel;
				mouseForwarder = tabLabel;
				break;
			case 'T':
				TextLabel2 textLabel = new TextLabel2(session, 500, 10000, false, false, true);
				textLabel.attach(mainFrame, this);
				textLabel.setBackgroundColor(highlightColor);
				textLabel.setBackgroundImage(loadSearchPic("background_001.jpg"), 0);
				textLabel.setDimensions(100, 40);
				textLabel.setLineSpacing(12);
				textLabel.lineSpacing = 12;
				textLabel.setLinkColorText("[192,20,58]");
				// The brackets are stripped before parsing, leaving "192,20,58".
				textLabel.setLinkColor(AppletUtils.parseColor("[192,20,58]".substring(1, "[192,20,58]".length() - 1)));
				GradientPanel textPanel = new GradientPanel();
				textPanel.add(BorderLayout.CENTER, textLabel);
				textPanel.setBorder(BorderFactory.createLineBorder(bluePurpleColor, 1));
				needsDefaultFont = false;
				TextPanel textContainer = new TextPanel(this);
				textLabel.setOwnerPanel(textContainer);
				delayTimer.addPanel(textContainer);
				textContainer.add(textPanel);
				component = textContainer;
				mouseForwarder = textLabel;
				break;

			default:
				break;
		}
		// For 'P' and 'T' the inner label is registered under the name instead of its wrapper, so
		// lookups by name reach the label that handles text and mouse input.
		if (mouseForwarder == null)
			mouseForwarder = component;
		if (name != null)
			registerComponent(name, mouseForwarder);
		if (needsDefaultFont)
			component.setFont(titleFont);
		addListeners(component);
		return component;
	}


	/**
	 * Keeps a two-way map between names and components. Hashtable rejects null keys and values, so
	 * both arguments must be non-null. A repeated name replaces the forward entry, but the old
	 * component keeps its reverse entry.
	 */
	private final void registerComponent(String name, Object component)
	{
		this.componentValues.put(name, component);
		this.componentNames.put(component, name);
	}


	/**
	 * If the image cannot be loaded, the label is left without an icon. The label is returned for
	 * chaining.
	 */
	public JLabel setLabelIcon(JLabel label, String icon)
	{
		AnimatedImage image = loadSearchPic(icon);
		if (image != null) {
			label.setIcon(new ImageIcon(image.getDisplayImage()));
		}
		return label;
	}


	private final void addListeners(Component component)
	{
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		component.addFocusListener(this);
		if ((component instanceof JTextField))
		{
			JTextField textField = (JTextField)component;
			// Pressing Enter in the field reaches actionPerformed.
			textField.addActionListener(this);
			textField.addKeyListener(this);
			// Each text field gets its own Cut, Copy and Paste context menu.
			JPopupMenu popupMenu = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem(new DefaultEditorKit.CutAction());
			menuItem.setText("Cut");
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
			menuItem.setText("Copy");
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
			menuItem.setText("Paste");
			popupMenu.add(menuItem);
			textField.setComponentPopupMenu(popupMenu);
		} else if ((component instanceof JCheckBox)) {
			((JCheckBox)component).addActionListener(this);
		}
	}


	@Override
	public void mouseDragged(MouseEvent event) {
	}


	@Override
	public void mouseMoved(MouseEvent event) {
	}


	@Override
	public void mouseClicked(MouseEvent event) {
	}


}
