package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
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
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class SearchFormHandler implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener, KeyListener, ItemListener, PanelActionListener, PropertyChangeListener
{
	private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
	private static final String message2Key = "message2";
	private static final String SEARCH_FORM_TAB = "searchFormTab";
	private static final String reattachIconName = "button_chat_reattach.gif";
	private static final int DEFAULT_WIDTH = 300;
	private static final int DEFAULT_FIELD_WIDTH = 20;
	private static Font boldFont;
	private GradientPanel closePanel;
	private GradientPanel friendPager;
	private Container chatContainer;
	private Container bottomPanel;
	private Hashtable componentValues;
	private Hashtable componentNames;
	private boolean isDetached;
	private final String roomName;
	private static final int[] batchSizes;

	private static class GradientPanel extends JComponent
	{
		private Color[] colors;

		public GradientPanel()
		{
			this(new BorderLayout());
		}

		public GradientPanel(LayoutManager layout)
		{
			setLayout(layout);
		}

		public GradientPanel setColors(Color[] color)
		{
			try
			{
				colors = color;
				return this;
			}
			catch (DecodeException e)
			{
				return null;
			}
		}

		@Override
		public void paint(Graphics g)
		{
			// The gradient is drawn before super.paint so child components appear on top; without
			// colors the panel paints plainly.
			if (colors != null)
			{
				Rectangle bounds = getBounds();
				TextLabel2.paintGradient(g, 0, 0, bounds.width, bounds.height, colors);
			}
			super.paint(g);
		}
	}

	private final void populatePager(Container container, String listenerKey, int maxPage, int currentPageNumber)
	{
		try
		{
			// Stale registrations under this key prefix are dropped first, so page targets from an
			// earlier call do not survive.
			removeSearchTabs(listenerKey);
			TextButton previousPageButton = TextButton.createNamed(" \u25c4 ");
			TextButton nextPageButton = TextButton.createNamed(" \u25ba ");
			// Pfeile nur verknüpfen, wenn es eine vorige bzw. nächste Seite gibt
			if (currentPageNumber > 0)
				registerPageComponent(listenerKey, currentPageNumber - 1, previousPageButton);
			// Arrows get listeners either way, but are registered only when a neighbouring page
			// exists. The first and last page therefore leave an arrow with no target.
			if (currentPageNumber < maxPage - 1)
				registerPageComponent(listenerKey, currentPageNumber + 1, nextPageButton);
			addListeners(previousPageButton);
			addListeners(nextPageButton);
			// Ausschnitt der angezeigten Seitennummern um die aktuelle Seite herum
			int startPage;
			int endPage;
			// When maxPage is below the window width, every page is shown. Otherwise the window is
			// centred on the current page and shifted left at the end. Example with width 5 and
			// maxPage 10: page 9 gives 7..12, shifted to 5..10.
			if (maxPage < widthForIndex(currentPageNumber))
			{
				startPage = 0;
				endPage = maxPage;
			}
			else
			{
				startPage = currentPageNumber - widthForIndex(currentPageNumber) / 2;
				if (startPage < 0)
					startPage = 0;
				endPage = startPage + widthForIndex(currentPageNumber);
				if (endPage > maxPage)
				{
					startPage -= endPage - maxPage;
					endPage = maxPage;
				}
			}
			container.removeAll();
			// When there is no page range, for example maxPage 0, the container is left empty
			// after removeAll.
			if (endPage > startPage)
			{
				Container pagingPanel = new Container();
				pagingPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 3));
				// Ellipses mark pages hidden before or after the shown range.
				if (startPage > 0)
					pagingPanel.add(new JLabel("..."));
				for (int j = startPage; j < endPage; j++)
				{
					// Single-digit numbers get a leading space so labels keep a similar width:
					// page 3 shows as " 3", page 12 as "12".
					JLabel pageNumberLabel = new JLabel((j + 1 < 10 ? " " : "") + String.valueOf(j + 1));
					pageNumberLabel.setFont(boldFont);
					pageNumberLabel.setForeground(j == currentPageNumber ? Color.gray : Color.blue);
					pageNumberLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					addListeners(pageNumberLabel);
					// The current page is drawn grey and not registered, so clicking it leads
					// nowhere.
					if (j != currentPageNumber)
						registerPageComponent(listenerKey, j, pageNumberLabel);
					pagingPanel.add(pageNumberLabel);
				}
				if (endPage < maxPage)
					pagingPanel.add(new JLabel("..."));
				container.setLayout(new BorderLayout());
				container.add("Center", createPaddedPanel(layoutBorder(pagingPanel, null, previousPageButton, null, nextPageButton), 0, 4, 0, 4));
			}
		}
		catch (DecodeException e)
		{
		}
	}

	private final void removeSearchTabs(String editListenerKey)
	{
		try
		{
			for (Enumeration getKey = componentNames.keys(); getKey.hasMoreElements(); )
			{
				Object key = getKey.nextElement();
				String namesValue = componentNames.get(key).toString();
				if (componentNames.get(key).toString().startsWith(editListenerKey))
				{
					componentValues.remove(namesValue);
					componentNames.remove(key);
				}
			}
		}
		catch (DecodeException e)
		{
		}
	}

	private final void registerPageComponent(String namesValue, int i, Component component)
	{
		// The name is the key plus the page index, e.g. "jumpToPage-S-" and 3 give
		// "jumpToPage-S-3", which matches the prefix test in removeSearchTabs.
		registerComponent(new StringBuilder().append(namesValue).append(i).toString(), component);
	}

	private final Container buildLayout(Container container)
	{
		closePanel = new GradientPanel();
		friendPager = new GradientPanel();
		updatePager(closePanel, "jumpToPage-S-", -1, -1);
		updatePager(friendPager, "jumpToPage-F-", -1, -1);
		// Buttons und Sortierleiste
		Container sortBar = buildSortBar();
		chatContainer = new Container();
		// Zero rows with four columns lets the grid grow by rows as components are added.
		chatContainer.setLayout(new GridLayout(0, 4, 0, 0));
		padRows();
		bottomPanel = new Container();
		bottomPanel.setLayout(new GridLayout(0, 4, 0, 0));
		Container searchParamPanel = new Container();
		CardLayout searchPanelCardLayout = new CardLayout();
		searchParamPanel.setLayout(searchPanelCardLayout);
		Component topParamPanel = layoutBorder(createHeaderPanel(chatContainer), sortBar, null, closePanel, null);
		Component bottomParamPanel = layoutBorder(createHeaderPanel(bottomPanel), null, null, friendPager, null);
		// Card names "1" to "3" are the keys for switching views through the CardLayout.
		searchParamPanel.add("1", topParamPanel);
		searchParamPanel.add("2", createHeaderPanel(container));
		searchParamPanel.add("3", bottomParamPanel);
		return searchParamPanel;
	}

	private final Container buildSortBar()
	{
		try
		{
			Choice newSortChoice = new Choice();
			newSortChoice.addItemListener(this);
			// Item order fixes the choice indices 0 to 3.
			newSortChoice.addItem("Übereinstimmung");
			newSortChoice.addItem("Entfernung");
			newSortChoice.addItem("Alter");
			newSortChoice.addItem("Singles");
			registerComponent("sort", newSortChoice);
			TabButton newRefreshText = new TabButton("Sortieren: ");
			TextButton refreshSearchParameterButton = TextButton.createNamed("Aktualisieren");
			TextButton editSearchParametersButton = TextButton.createNamed("Anpassen");
			registerComponent("doSearch", refreshSearchParameterButton);
			registerComponent("editSearch", editSearchParametersButton);
			addListeners(refreshSearchParameterButton);
			addListeners(editSearchParametersButton);
			Component sortBorder = layoutBorder(null, null, newSortChoice, null, refreshSearchParameterButton);
			return createPaddedPanel(layoutBorder(createPaddedPanel(sortBorder, 0, 0, 0, 8), null, newRefreshText, null, editSearchParametersButton), 8, 5, 3, 5);
		}
		catch (DecodeException e)
		{
			return null;
		}
	}

	private final Component createHintPanel()
	{
		Container hintPanel = new Container();
		hintPanel.setLayout(new BorderLayout());
		JLabel hintLabel = new JLabel("<html><b> &nbsp; Bitte Suchparameter ausf\u00fcllen und auf den \"Suchen\"-Button dr\u00fccken.");
		hintPanel.add("Center", hintLabel);
		return hintPanel;
	}
}
