package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SearchFormHandler
   implements MouseMotionListener, MouseListener, ActionListener, WindowListener, DialogHost, FocusListener, KeyListener, ItemListener, 
              PanelActionListener, PropertyChangeListener {
    private static final String commandParamPrefix = ",command=";

    private static final String closeFrameCommand = "closeframe";
    private static final String PRIVATE_MESSAGE_TO_KEY = "privmessageto";
    private static final String NO_PIC_IMAGE = "nopic...my_10.mx_3.quadcut_56.shadow_4.border_3.gif";
    private static final Color HIGHLIGHT_COLOR;
    private static final Color HIGHLIGHT_COLOR2;

    private final static String message2Key = "message2";
    private static final String ATTACH_CHAT = "attachChat";
    private static final String maxChatName = "maxChat";
    private static final String SORT = "sort";
    private static final String DO_SEARCH = "doSearch";
    private static final String EDIT_SEARCH = "editSearch";
    private static final String SEARCH_FORM_TAB = "searchFormTab";
    private static final String PIC1_IMAGE = "pic1";
    private static final String pic2Key = "pic2";
    public static final String tagsKey = "tags";

    private static final String MINIMIZE_ICON = "button_chat_minimize.gif";
    private static final String maximizeButtonImage = "button_chat_maximize.gif";
    private static final String detachIcon = "button_chat_detach2.gif";
    private static final String reattachIconName = "button_chat_reattach.gif";

    private static final String CLOSE_BUTTON_IMAGE = "button_X_50.gif";

    static private final Color BORDER_COLOR;

    private static final int DEFAULT_WIDTH = 300;

    static private Font boldFont;

    public JFrame mainFrame;

    private java.util.Hashtable componentNames;

    private boolean isDetached;

  // Breadth-first search of the component's window for the first text field.
  public JTextField findTextField(Component component) {
        Frame window = findWindow(component);
        Vector vector = new Vector();
        vector.add(window);
        // The vector is the breadth-first queue: children are appended while the loop index walks
        // it, so the first JTextField found is the shallowest one. Returns null if there is none.
        for (int i = 0; i < vector.size(); i++) {
            Component c = (Component) vector.get(i);
            if (c instanceof Container) {
                Container container = (Container) c;
                for (int j = 0; j < container.getComponentCount(); j++) {
                    c = container.getComponent(j);
                    vector.add(c);
                    if (c instanceof JTextField) {
                        return (JTextField) c;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void onUserAction(ClientContext clientcontext, ConfigNode confignode) {

    }

     private final Frame findWindow(Component component) {
       Container container;
        // Climbs to the topmost ancestor and casts it to Frame, so the component must have a
        // parent and its top-level ancestor must be a Frame, or the call or the cast fails.
        for (container = component.getParent(); container.getParent() != null; container = container.getParent()) {
            ;
        }
        return (Frame) container;
    }

   @Override
   public void handleEvent(String s, ConfigNode confignode) {

    }
  public void itemStateChanged(ItemEvent itemevent) {
        Object s = componentNames.get(itemevent.getSource());
        // Fires on both select and deselect. Only the component registered under "sort" in
        // componentNames re-sorts.
        if ("sort".equals(s)) {
            sortResults();
        }
    }
    @Override
    public boolean isAllowed(String s) {
        return false;
    }

    @Override
    public Color getForeground() {
        try {
            return getChat().getBackground();
        } catch (DecodeException decodeexception) {
            return null;
        }
    }
    @Override
    public Color getBackground() {
        try {
            return getChat().getSecondaryColor();
        } catch (DecodeException decodeexception) {
            return null;
        }
    }


    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        // Closes this handler when the broadcast close-all property arrives.
        if ("CLOSE_ALL_WINDOWS".equals(propertychangeevent.getPropertyName())) {
            dispose();
        }
    }

    @Override
    public boolean accepts(ConfigNode confignode) {
        return false;
    }
    @Override
    public Frame getFrame() {
        return mainFrame;
    }

    public static Font getChatFont() {
        return boldFont;
    }


 public static boolean setOptionSafely(SearchFormHandler searchformhandler,
                                  String s, boolean flag) {
        // A DecodeException is turned into a false result.
        try {
            return searchformhandler.selectMatching(s, flag);
        } catch (DecodeException decodeexception) {
            return false;
        }
    }

    public static void applyQuietly(SearchFormHandler searchformhandler,
                                   String s) {
        try {
            searchformhandler.sendCommand(s);
        } catch (DecodeException decodeexception) {
            ;
        }
    }

    public static void refreshSafely(SearchFormHandler searchformhandler) {
        searchformhandler.refreshPreview();
    }

    private static class ChatTab extends JLabel
        implements MouseListener, MouseMotionListener {
      private String nick;
        private int lastWidth = 0;
        private int maxWidth =3;
        private GradientPanel panel;
        private SearchFormHandler owner;
        private JLabel indicator;
        private boolean dragged;
        private boolean highlighted;
        private ShadowBorder border;
        private String whisperCommand;
        private Object value;
        private static final Color HIGHLIGHT_BG = new Color(236, 236, 186);

        public ChatTab(String nick,SearchFormHandler searchformhandler) {
             this.owner = searchformhandler;
             setFont(getChatFont());
             this.nick =nick;
             whisperCommand = "/w " + nick;
             // Placeholder text until the first reshape truncates the nick to the real width.
             this.setText("...");
             // 2 is SwingConstants.LEFT, which puts the text left of any icon.
             this.setHorizontalTextPosition(2);
             this.panel = new GradientPanel();
             // The label sits in the center of its own GradientPanel. Callers place getPanel(),
             // not the label itself.
             this.panel.add("Center", this);
             this.panel.setBorder(border = (new ShadowBorder(7, 9, 7, 8)).setAlpha(0.2F));
             // Listeners go on both the panel and the label, so hover and drag are also seen over
             // the shadow border area.
             this.panel.addMouseListener(this);
             this.addMouseListener(this);
             this.addMouseMotionListener(this);
             this.panel.addMouseMotionListener(this);

        }

        public void setValue(Object obj)
        {
        try {
            value = obj;
            }
        catch(DecodeException _ex) { }
        }
        public Object getValue()
        {
            return this.value;
        }

        public Container getPanel() {
            return this.panel;
        }

        public Dimension getMinimumSize() {
            // The minimum equals the preferred size, so layouts cannot squeeze the tab below its
            // capped width.
            return getPreferredSize();
        }

        public Dimension getPreferredSize() {
            try {
                Dimension dimension = super.getPreferredSize();
                // Preferred width is capped at maxWidth, which stays 3 until withWidth sets it.
                // For example, a 120-pixel label with maxWidth 100 reports 100.
                dimension.width = dimension.width < this.maxWidth ? dimension.width : this.maxWidth;
                return dimension;
            } catch (DecodeException decodeexception) {
                return null;
            }
        }
        public void reshape(int i, int j, int k, int l)
        {
            // The nick is re-truncated only when the width changes, leaving 5 pixels of slack. For
            // example, an 80-pixel width fits the nick into 75 pixels with a "..." suffix.
            if(k != this.lastWidth)
            {
                this.lastWidth = k;
                this.setText(TextUtils.truncateText(this.nick, k - 5, this.getFont(), "..."));
            }
            super.reshape(i, j, k, l);
        }
        public String getNick()
        {
            return this.nick;
        }
        public void mouseClicked(MouseEvent mouseevent) {
        }

        private final boolean isOverComponent(Component component, MouseEvent mouseevent) {
            // getLocationOnScreen needs a showing component, so a null or hidden component counts
            // as not under the pointer. The screen point is shifted into the component's own
            // coordinates before contains().
            if (component != null && component.isShowing()) {
                Point point = component.getLocationOnScreen();
                Point point1 = AppContext2.getLocationOnScreen(mouseevent);
                point1.translate(-point.x, -point.y);
                return component.contains(point1);
            } else {
                return false;
            }
        }

        private final void updateHover(MouseEvent mouseevent) {
            boolean flag = this.isOverComponent(this.panel, mouseevent);
            boolean flag1 = this.isOverComponent(this.indicator, mouseevent);
            // With no indicator the panel holds only this label. The indicator is added to the
            // East at index 1, which removeIndicator relies on when it removes index 1.
            if (this.panel.getComponentCount() == 1)
            {
                if(flag)
                    this.addIndicator();

            } else
            if (flag) {
                // While the pointer is over the panel, the close icon shows the _100 image on
                // hover and the _50 image otherwise.
                this.owner.setLabelIcon(this.indicator, flag1 ? "button_X_100.gif" : "button_X_50.gif");
            } else {
                this.removeIndicator();
            }
        }

        public void removeIndicator()
        {
            try
            {
                if(this.indicator != null)
                {
                    this.indicator = null;
                    this.panel.remove(1);
                    AppletUtils.validateComponent(this.panel);
                }
            }
            catch(DecodeException _ex) { }
        }

        public void addIndicator()
        {
                if(this.indicator == null)
                {
                    this.indicator = new JLabel();
                    this.indicator.addMouseListener(this);
                    this.panel.add("East", this.owner.setLabelIcon(this.indicator, "button_X_50.gif"));
                    AppletUtils.validateComponent(this.panel);
                }
        }

        public void mouseEntered(MouseEvent mouseevent) {
            try {
                this.updateHover(mouseevent);
            } catch (DecodeException decodeexception) {
                ;
            }
        }

        public void mouseExited(MouseEvent mouseevent) {
            try {
                this.updateHover(mouseevent);
            } catch (DecodeException decodeexception) {
                ;
            }
        }

        public void mousePressed(MouseEvent mouseevent) {
        }

        public void mouseReleased(MouseEvent mouseevent) {
            try {
                // Order matters. The release that ends a drag is swallowed, so a drag never counts
                // as a click. The close indicator is tested before the button, so releasing over
                // it closes the tab with any button.
                if (this.dragged) {
                    this.dragged = false;
                } else
                if (this.isOverComponent(this.indicator, mouseevent)) {
                    this.owner.removeChatWindow(this.panel);
                } else
                if ((mouseevent.getModifiers() & 0x10) != 0) {
                    if (!mouseevent.isShiftDown()  && !mouseevent.isControlDown()) {
                        setOptionSafely(this.owner,
                                               this.getNick(), true);
                    } else {
                        this.toggleHighlight();
                    }
                } else {
                    // Any other button sends the whisper command, "/w " plus the nick.
                    applyQuietly(this.owner, this.whisperCommand);
                }

            } catch (DecodeException decodeexception) {
                ;
            }
        }

        public boolean isHighlighted() {
            return this.highlighted;
        }

        public void setHighlighted(boolean flag) {
            // Toggles only on a real change, so setting the same state twice never flips it back.
            if (this.isHighlighted() != flag) {
                this.toggleHighlight();
            }
        }

        private final void toggleHighlight() {
            // Clearing a highlight is always allowed. Setting one is only allowed while the
            // owner's getCount() is below 5.
            if (this.isHighlighted()  || this.owner.getCount() < 5) {
                this.highlighted = !this.highlighted;
                this.setBackground(this.highlighted ? HIGHLIGHT_BG : null);
                this.setOpaque(this.highlighted);
                this.border.setShadowColor(this.highlighted ? HIGHLIGHT_BG : null);
                this.panel.repaint();
                refreshSafely(this.owner);
            }
        }

        public void mouseDragged(MouseEvent mouseevent) {
            // The window is dragged only once the pointer leaves the tab's panel. The flag makes
            // the following release be ignored as a click.
            if (!this.isOverComponent(this.panel, mouseevent)) {
                this.owner.dragWindow(this.panel, mouseevent);
                this.dragged = true;
            }
        }

        public static Color getHighlightColor()
        {
            return HIGHLIGHT_BG;
        }

        public void mouseMoved(MouseEvent mouseevent) {
        }

        public ChatTab withWidth(int param1)
        {
            try
            {
                this.maxWidth = param1;
                }
             catch(DecodeException _ex) { return null; }
            return this;
        }

        public static void flipHighlight(ChatTab param1)
        {
            param1.toggleHighlight();
        }
    }

    private static class GradientPanel extends JComponent {

        private Color colors[];

        public GradientPanel() {
            this(new BorderLayout());
        }

        public GradientPanel(LayoutManager layoutmanager) {
            setLayout(layoutmanager);
        }

        public GradientPanel setColors(Color acolor[]) {
            try {
                this.colors = acolor;
            } catch (DecodeException decodeexception) {
                return null;
            }
            return this;
        }

        public void paint(Graphics g) {
            // The gradient is painted first, in local coordinates across the whole bounds, so
            // children draw over it. Without colors only the children are painted.
            if (this.colors != null) {
                Rectangle rect = this.getBounds();
                TextLabel2.paintGradient(g, 0, 0, rect.width, rect.height, this.colors);
            }
            super.paint(g);
        }
    }
}
