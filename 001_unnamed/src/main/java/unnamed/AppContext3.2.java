package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class AppContext3 implements MouseMotionListener, MouseListener, 
								 ActionListener, WindowListener,
								 DialogHost, FocusListener,
								 KeyListener, ItemListener,
								 PanelActionListener,PropertyChangeListener {

    private static final String message2Key = "message2";
    
	private static final String SEARCH_FORM_TAB = "searchFormTab";
	private static final String reattachIconName = "button_chat_reattach.gif";

	
	private static final int DEFAULT_WIDTH = 300;

	
	private ShadowBorder borders;

    private Container chatContainer;

    private Container buttonPanel;
    
    private Hashtable groupedResults;
    
    /**
     * One constraints object is reused for every field. GridBagLayout.setConstraints stores a
     * copy, so later changes don't affect earlier fields.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    private int row = 0;
    private int column = 0;
    private int columnCount = 4;
    private final boolean female;
    
    private static final Color background;
    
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
			}
			catch (DecodeException de) {
				return null;
			}
		}

		@Override
		public void paint(Graphics graphics) {
			// The gradient is drawn before super.paint so children appear on top. Null colors
			// skips it.
			if (colors != null) {
				Rectangle bounds = getBounds();
				TextLabel2.paintGradient(graphics, 
							0, 0, 
							bounds.width,
							bounds.height, colors);
			}
			super.paint(graphics);
		}
	}

	private final Container buildLayoutPanel() {
		try {
			Container forms = new Container();
			buttonPanel = forms;
			// Zero rows lets the grid grow as buttons are added. buttonPanel keeps this grid for
			// setColumnCount.
			buttonPanel.setLayout(new GridLayout(0,columnCount,0,0));
			Container buttons = new Container();
			forms = buttons;
			forms.setLayout(new BorderLayout());
			forms.add(BorderLayout.CENTER,TabButton.create(1,1));
			forms.add(BorderLayout.SOUTH,buttonPanel);
			Container mainPanel = new Container();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(BorderLayout.EAST,TabButton.create(1,56));
			mainPanel.add(BorderLayout.CENTER,forms);
			return mainPanel;
		}
		catch (DecodeException de) {
			return null;
		}
	}

	private final void setColumnCount(int count) {
		columnCount = count;
		// Requires buildLayoutPanel to have run first.
		GridLayout layout = (GridLayout)buttonPanel.getLayout();
		layout.setColumns(count);
		relayoutItems();
	}

	private final void padRows() {
		try {
			padContainer(chatContainer,4,141);
		}
		catch (DecodeException de) {
		}
	}

	private final void padContainer(Container container, int compCount, int itemWidth) {
		try {
			// Only adds fillers until compCount is reached. A container already that full is left
			// unchanged.
			while  (container.getComponentCount() < compCount) {
				container.add(TabButton.create(itemWidth,1));
			}
		}
		catch (DecodeException de) {
		}
	}
	
	private final Component createHeaderPanel(Container container) {
		GradientPanel mainPanel = new GradientPanel();
		GradientPanel innerPanel = new GradientPanel();
		mainPanel.add(BorderLayout.WEST,innerPanel);
		innerPanel.add(BorderLayout.NORTH,container);
		innerPanel.add(BorderLayout.CENTER,TabButton.create(1,1));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(8,2,4,3));
		return mainPanel;
	}

	private final GradientPanel createPaddedPanel(Component component, 
												int top, int left,
												int bottom, int right) {
		GradientPanel panel = new GradientPanel();
		panel.add(BorderLayout.CENTER,component);
		panel.setBorder(BorderFactory.createEmptyBorder(top,left,bottom,right));
		return panel;
	}

	public static Container layoutBorder(
							Component center,
							Component north,
							Component west,
							Component south,
							Component east) {
		try {
			Container container = new Container();
			container.setLayout(new BorderLayout());
			// Null arguments leave their region empty.
			if (center != null) {
			  container.add(BorderLayout.CENTER,center);
			}
			if (north != null) {
			  container.add(BorderLayout.NORTH,north);
			}
			if (east != null) {
			  container.add(BorderLayout.EAST,east);
			}
			if (south != null) {
			  container.add(BorderLayout.SOUTH,south);
			}
			if (west != null) {
			  container.add(BorderLayout.WEST,west);
			}
			return container;
		}
		catch (DecodeException de) {
			return null;
		}
	}
	private final Container buildRows(String info, Container header) {
		Vector resultList = new Vector();
		Container titleCont = new Container();
		titleCont.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		JLabel jlabel = new JLabel("  ");
		jlabel.setBorder(ShadowBorder.createFlatBorder());
		// info starts with a two-digit count, then one skipped character, then newline-separated
		// entries, e.g. "12 a:Foo\nBar" gives count 12 and entries "a:Foo" and "Bar". Shorter
		// input or non-digits throw.
		String countStr = info.substring(0,2);
		int count = Integer.parseInt(countStr);
		info = info.substring(3);
		StringTokenizer token = new StringTokenizer(info,"\n");
		boolean firstRow = true;
		while (token.hasMoreTokens()) {
			info = token.nextToken();
			String key = null;
			// Splits at the first colon only, so "a:b:c" gives key "a" and text "b:c"; entries
			// without a colon are not registered.
			int index = info.indexOf(":");
			if (index >= 0) {
				key = info.substring(0,index);
				info = info.substring(index+1);
			}
			// Only the first entry is styled as selected.
			GradientPanel result = createLabelCell(info,count,firstRow);
			addListeners(result);
			titleCont.add(result);
			if (key != null) {
				registerComponent(key,result);
			}
			resultList.addElement(result);
			// Every cell from one call maps to the same Vector, which also receives header after
			// the loop.
			groupedResults.put(result,resultList);
			firstRow = false;
		}
		if (header != null) {
			resultList.addElement(header);
		}
		JLabel headerPanel = new JLabel("");
		headerPanel.setBorder(ShadowBorder.createFlatBorder());
		borders.addChild(headerPanel);
		Container border = new Container();
		border.setLayout(new BorderLayout());
		border.add(BorderLayout.WEST,titleCont);
		border.add(BorderLayout.CENTER,headerPanel);
		Container mainCont = new Container();
		mainCont.setLayout(new BorderLayout());
		mainCont.add(BorderLayout.WEST,jlabel);
		mainCont.add(BorderLayout.CENTER,border);
		return mainCont;
	}

	private final void styleSelection(
					JComponent component, 
					JLabel label, 
					boolean selected) {
		try {
			component.setBorder(
						ShadowBorder.createRoundedBorder(
							selected, 
							background));
			// Unselected labels turn transparent so the panel behind shows through.
			label.setBackground(
				selected ?
					background : null);
			label.setOpaque(selected);
		}
		catch (DecodeException de) {
		}
	}

	private final GradientPanel createLabelCell(String info,
											int itemCount, 
											boolean first) {
		
		JLabel result = new JLabel(info);
		result.setFont(
			AppletUtils.getDefaultFont(
				true, false, itemCount));
		GradientPanel cell = 
			new GradientPanel();
		cell.setLayout(new BorderLayout());
		cell.add(BorderLayout.CENTER,result);
		styleSelection(cell,result,first);
		return cell;
	}


    private static final char SEPARATOR = '~';
    private static final String HTML_CLOSE_TAGS = 
					"</font></font></html>";
	private final Container buildForm(String form, 
									int[] columnWidths, boolean standalone) {

	    String cform = TextLabel2.replace(form,"$HOMO",
							female ? "lesbisch" : "schwul");

		StringTokenizer parts = new StringTokenizer(cform,"~");  // SEPARATOR
		
		Container panel = new Container();
		panel.setLayout(new GridBagLayout());
		// row and column are instance state, so each form has to start from 0,0.
		resetGrid();
		while (parts.hasMoreTokens()) {
			String part = parts.nextToken();
			if ("\n".equals(part)) {
				nextRow();
			}
			else {
				// The part's leading letter indexes columnWidths ('A' is 0, 'C' is 2). Each entry
				// is the absolute column where the field ends, not a width.
				int columnWidth = columnWidths[(part.charAt(0) - 'A')];
				part = part.substring(1);
				addFormField(panel,part,columnWidth);
			}
		}
		// Otherwise a left FlowLayout wraps the grid so it keeps its preferred size instead of
		// stretching.
		if (standalone) {
			return panel;
		}
		else {
			Container container = new Container();
			container.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			container.add(panel);
			return container;
		}
	}

	private final Component addFormField(Container container, 
										String info, 
										int endColumn) {
		// info is a flag character, an optional id, a colon, then text. "+name:Hi" gives id
		// "name"; "-:Hi" gives a null id. A colon after the flag is required.
		char ch = info.charAt(0);
		int index = info.indexOf(":",1);
		String id = (index == 1 ? null : info.substring(1,index));
		info = info.substring(index+1);
		// Span is endColumn minus the current column, e.g. column 1 with endColumn 3 spans 2. It
		// must be taken before column advances below.
		Component result = createComponent(id, info, endColumn - column);
		constraints.gridx = column;
		constraints.gridy = row;
		constraints.gridwidth = endColumn - column;
		// '+' fills both ways and takes spare width and height. '*' fills both without weight. '-'
		// fills horizontally and takes spare width. Any other flag fills horizontally with no
		// weight.
		constraints.fill = (ch == '+' || ch == '*') ?
			GridBagConstraints.BOTH :
			GridBagConstraints.HORIZONTAL;
			
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = (ch == '+' || ch == '-') ?
				1.0 : 0.0;
		constraints.weighty = (ch == '+') ?
				1.0 : 0.0;
		column = endColumn;
		((GridBagLayout)container.getLayout()).setConstraints(result,constraints);
		container.add(result);
		return result;
	}

	private final void resetGrid() {
		try {
			row = 0;
			column = 0;
		}
		catch (DecodeException de) {
			
		}
	}

	private final void nextRow() {
		row++;
		column = 0;
	}

}
