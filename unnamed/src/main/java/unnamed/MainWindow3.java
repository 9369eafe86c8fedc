/*
 * Builds a fixed-size, non-resizable window around one SpriteCanvas and places a top box, a side
 * border and three ZoomPanel text panels on it as sprites under the canvas item "ALL". The
 * constructor runs buildUi, which creates the canvas and the panels and then calls layoutBoxes to
 * position them. update later restyles the three panels from TextStyle values and repaints the
 * canvas once.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.WindowConstants;

public class MainWindow3 extends AppFrame
	implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	private static final int headerHeight = 14;
	private static final int titleLabelGap = 18;

	private static final int topBoxWidth = 740;
	private static final int topBoxGap = 62;
	private static final int headerWidth = 670;
	private static final int headerGap = 55;
	
	private static final int smallGap = 9;
	private static final int tinyGap = 8;
	
	private static final int leftInset = 200;
	private static final int leftPanelHeight = 489;

	private static final int innerGap = 7;
	private static final int middleInset = 200;
	private static final int middlePanelHeight = 470;


	private static final int contentGap = 14;
	private static final int boxOffsetY = 75, boxOffsetX = 14;
	private static final int rightOffsetY = 75;
	private static final int rightPanelWidth = 540;
	
	private static final int bottomPanelWidth = 480;
	private static final int borderWidth = 4;
	private static final int sideWidth = 215;
	private final static int buttonWidth = 75;
	
	private static final int scrollWidth = 17;

	private static final int scrollHeight = 542;
	
	private static final int frameWidth = 786;
	
	private static final int frameHeight = 564;
	/**
	 * Assigned through a temporary in the static block because a static final field must be
	 * definitely assigned exactly once, including on the path where GameFaultE is caught; every
	 * panel border color is read from it.
	 */
	private static final Color redColor;
	static {
		Color tempColor = null;
		try {
			tempColor = AppletUtils.parseColor("255,0,0");
		} catch (GameFaultE ex) { }
		redColor = tempColor;
	}
	
	/**
	 * Set only by the constructor and read only by getWindowTitle; setTitle in update does not
	 * change it.
	 */
	private final String windowTitle;
	
	private ZoomPanel headerPanel, leftPanel, middlePanel;
	private SpriteCanvas mainPanel;
	
	public MainWindow3(String appTitle, ClientContext ctx)
	{
		this.windowTitle = appTitle;
		buildUi(ctx);
	}
	
	/**
	 * Each panel field must be non-null before layoutBoxes runs, because it reads the widget sizes
	 * of all three panels.
	 */
	private final void buildUi(ClientContext ctx) {

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLayout(null);
		
		Container contentPane = getContentPane();
		contentPane.setBackground(Color.WHITE);

		// Built with the 786 x 564 constants but then fixed and sized to 756 wide, so the canvas
		// is narrower than frameWidth.
		mainPanel = new SpriteCanvas(ctx, frameWidth, frameHeight);
		mainPanel.setHeight(false);
		mainPanel.setFixedSize(756, frameHeight);
		mainPanel.setSize(756, frameHeight);
		if(AppletUtils.isMac) {
			mainPanel.setForceRepaint(true);
		}
		Color[] colorList = new Color[2];
		colorList[0] = Color.WHITE;
		colorList[1] = AppletUtils.parseColor("236,234,255");
		
		mainPanel.setPalette(colorList);
		
		// "ALL" is the item every sprite in layoutBoxes looks up, with its step at the origin;
		// "TABS" is added under it.
		mainPanel.createItem("ALL");
		mainPanel.getSprite("ALL").addStep(new Keyframe(0, 0));

		mainPanel.addNamedItem("TABS", "ALL");
		mainPanel.getSprite("TABS").addStep(new Keyframe(0, 0));

		contentPane.add(mainPanel);
		
		setResizable(false);
		// The frame is sized after the canvas is added, and resizing is disabled so the absolute
		// positions used with the null layout stay valid.
		setSize(762, 592);
		setVisible(true);
		
		mainPanel.addActionListener(this);
		
		headerPanel = new ZoomPanel(1, ctx, "HeaderTextPanel", headerWidth, headerGap);
		headerPanel.setBorderColor(redColor);
		headerPanel.setSnapEnabled(false);

		leftPanel = new ZoomPanel(1, ctx, "LeftTextPanel", leftInset-boxOffsetX, leftPanelHeight);
		leftPanel.setBorderColor(redColor);
		leftPanel.setSnapEnabled(false);
		leftPanel.setOffset(innerGap, 0);

		middlePanel = new ZoomPanel(1, ctx, "MiddleTextPanel", rightPanelWidth-tinyGap, bottomPanelWidth);
		middlePanel.setBorderColor(redColor);
		middlePanel.setOffset(borderWidth, 0);

		headerPanel.addItem(mainPanel);

		headerPanel.removeItem(mainPanel);
		// Each panel's view gets this window as its owner once the panel has been added to and
		// removed from the canvas.
		headerPanel.getView().setOwner(this);
		leftPanel.addItem(mainPanel);
		
		leftPanel.removeItem(mainPanel);
		leftPanel.getView().setOwner(this);	
		middlePanel.addItem(mainPanel);
		middlePanel.removeItem(mainPanel);

		middlePanel.getView().setOwner(this);
		middlePanel.getModel().getComponent().setBackground(Color.white);

		layoutBoxes();
	}
	
	/**
	 * Each Keyframe gives a sprite's centre, as left edge plus half the width and top edge plus
	 * half the height.
	 */
	private final void layoutBoxes() {
		Sprite sprTop = new FramePanel(0, "TopBox", topBoxWidth, topBoxGap, ImageBox.of("boxS"));
		sprTop.setLookupName("ALL");
		// With a 740 x 62 widget, the centre is (9+370, 8+31) = (379, 39).
		sprTop.addStep(new Keyframe(smallGap+sprTop.getWidgetWidth()/2, tinyGap+sprTop.getWidgetHeight()/2));
		mainPanel.addSprite(sprTop);
		
		Sprite sprSide = new FramePanel(0, "LeftBorder", leftInset, middlePanelHeight, ImageBox.of("w2_sidebox.path_w2.mx_-7.my_-7.mw_14.mh_14"));
		
		sprSide.setLookupName("ALL");
		// With a 200 x 470 widget, the centre is (100+14, 75+235) = (114, 310).
		sprSide.addStep(new Keyframe(sprSide.getWidgetWidth()/2+headerHeight, boxOffsetY+sprSide.getWidgetHeight()/2));
		mainPanel.addSprite(sprSide);
		
		headerPanel.setLookupName("ALL");
		leftPanel.setLookupName("ALL");
		middlePanel.setLookupName("ALL");
		headerPanel.addStep(new Keyframe(headerHeight+headerPanel.getWidgetWidth()/2, titleLabelGap+headerPanel.getWidgetHeight()/2));
		// The left panel is 200-14 = 186 wide and 489 high, so the centre is (14+7+93, 75+244) =
		// (114, 319).
		leftPanel.addStep(new Keyframe(boxOffsetX+innerGap+leftPanel.getWidgetWidth()/2, boxOffsetY+leftPanel.getWidgetHeight()/2));
		// The middle panel is 540-8 = 532 wide and 480 high, so the centre is (215+4+266, 75+240)
		// = (485, 315).
		middlePanel.addStep(new Keyframe(sideWidth+borderWidth+middlePanel.getWidgetWidth()/2, boxOffsetY+middlePanel.getWidgetHeight()/2));

        mainPanel.addSprite(headerPanel);
        mainPanel.addSprite(leftPanel);
        mainPanel.addSprite(middlePanel);
		mainPanel.repaint();
		
		// The middle panel's model component is set to 17 x 542 at x = 740+17 = 757, y = 14.
		Component t = middlePanel.getModel().getComponent();
		t.setSize(scrollWidth,scrollHeight);
		t.setLocation(topBoxWidth+scrollWidth, boxOffsetX);
	}
	
	/**
	 * A null subTitle keeps the current frame title, and a null style leaves that panel as it was;
	 * the canvas is repainted once after all three panels.
	 */
	public void update(String subTitle, TextStyle value1, TextStyle link, TextStyle value3) {
		
		if( subTitle!=null ) {
			setTitle( subTitle );
		}
		applyPanelSpec(headerPanel, value1);
		applyPanelSpec(leftPanel, link);
		applyPanelSpec(middlePanel, value3);
		mainPanel.repaint();

	}
	/**
	 * The panel is refreshed before the font, grid color and label are set from the style.
	 */
	private final void applyPanelSpec(ZoomPanel panel, TextStyle spec) {
		if( spec==null ) {
			return;
		}
		panel.refresh();
		panel.setLabelFont(AppletUtils.getDefaultFont(true, false, spec.fontSize));
		Color panelColor = spec.color;
		panel.setGridColor(panelColor);
		String panelText = spec.text;
		panel.setLabel(panelText);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	public String getWindowTitle() { return windowTitle; }
}
