package unnamed;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollBar;

public final class AuctionEntryPanel extends AppFrame implements ActionListener, WindowListener, ComponentListener, AdjustmentListener,
        MouseMotionListener, MouseListener, ImageRenderer {



    private WidgetHost dispatcher;
    private final SpriteCanvas host;



    private SearchField searchField;
    private JScrollBar scrollBar;

    private List<TypedKey> entries = new ArrayList<>();
    private ColorBox2 bottomLine;

    public final ToolbarModule context2;

    public static void refreshSearch(AuctionEntryPanel panel) {
        panel.refreshSearchBox();
    }

    public void componentResized(ComponentEvent componentevent) {
        try {
            relayout();
            host.repaint();
            return;
        } catch (AbortException p) {
            return;
        }
    }

    public boolean dragging = false;
    public int dragStartY = 0;
    public int selectedIndex = 0;

    private long lastUpdate;

    public void windowOpened(WindowEvent windowevent1) {
    }


    public void windowClosing(WindowEvent windowevent) {
        try {
            context2.log.increment("tssf.closed");
            return;
        } catch (AbortException p) {
            return;
        }
    }


    public void windowClosed(WindowEvent windowevent) {
    }


    public void windowIconified(WindowEvent windowevent) {
    }


    public void windowDeiconified(WindowEvent windowevent) {
    }


    public void windowActivated(WindowEvent windowevent) {
    }

    public void windowDeactivated(WindowEvent windowevent) {
    }


    public void mouseDragged(MouseEvent mouseevent) {
        if (dragging == false) {
            dragging = true;
            // The first drag event only records the starting X; movement is measured from the next
            // event on.
            selectedIndex = mouseevent.getX();
        } else {
            boolean flag = false;
            if (getPageCount() > 0) {
                int i = (mouseevent.getX()) - selectedIndex;
                if (Math.abs(i) < 150) {
                    i = 0;
                }
                // While the horizontal distance stays under 150 pixels, the offset passed is 0, so
                // small sideways movement does not shift the page and a vertical scroll takes
                // over.
                dispatcher.apply(new Bounds(i, Integer.MAX_VALUE));
                flag = i != 0;
            }
            // Vertical scrolling applies only when no horizontal offset was applied on this drag
            // step, so one gesture moves along a single axis.
            if (!flag && scrollBar.isEnabled()) {
                // Scrolls by the vertical distance since the last drag event: dragging down 10
                // pixels lowers the scroll value by 10.
                scrollBar.setValue(((scrollBar.getValue()) + dragStartY) - (mouseevent.getY()));
            }
        }
        // Stored on every drag event, including the first, so the next event measures a delta from
        // this position.
        dragStartY = mouseevent.getY();
    }


    public void mouseMoved(MouseEvent mouseevent) {

    }

    public void mouseClicked(MouseEvent mouseevent) {

    }


    public void mouseEntered(MouseEvent mouseevent) {
    }


    public void mouseExited(MouseEvent mouseevent) {
    }


    public void mousePressed(MouseEvent mouseevent) {

    }

    public void release() {
        try {
            // The frame itself is disposed here; dispose() below only hands the window back to
            // context2.
            super.dispose();
            host.reset();
            return;
        } catch (AbortException p) {
            return;
        }
    }

    public void dispose() {
        try {
            context2.closeSecondaryWindow(this);
            return;
        } catch (AbortException p) {
            return;
        }
    }

    private static final String picsDir = "pics/";
    private static final String auctionPicsDir = picsDir + "auction/";
    private static final String loadIndicatorGif = auctionPicsDir + "load-indicator3...mx_20.my_6.gif";


    private boolean dirty2;

    public void resetLayout() {
        if (bottomLine != null) {
            // The overlay is centred and stretched over the whole host while the search field is
            // disabled; showControls reverses both.
            bottomLine.apply(new Point2((host.getWidth()) / 2, (host.getHeight()) / 2));
            bottomLine.resize(host.getWidth(), host.getHeight());
        }
        searchField.setEnabled(false);
    }


    public void showControls() {
        if (bottomLine != null) {
            bottomLine.apply(new Bounds(0, 0, false));
        }
        searchField.setEnabled(true);
    }

    public void setBusy(boolean flag) {
        try {
            dirty2 = flag;
            return;
        } catch (AbortException p) {
            return;
        }

    }

    @Override
    public void drawBackground(Graphics g, int x, int y, ImageObserver c) {
    }

    private volatile int pageIndex = 0;
    private int pageSize = 100;
    private static final int MAX_ROWS = 50;
    private static final int ICON_SIZE = 13;
    private static final int CELL_PADDING = 4;
    private static final int HEADER_HEIGHT = 20;

    private static final int ROW_HEIGHT = 40;
    private static final int buttonWidth = 55;
    private static final int panelWidth = 220;
    private static final int cellWidth = 60;
    private static final int fontSize = 14;
    private static final int borderWidth = 3;
    private static final int buttonHeight = 50;



    public int getPageCount() {
        // Page count is really the highest valid page index: with pageSize 100, 0 entries and 100
        // entries both give 0, and 101 entries gives 1. An empty list still yields page 0.
        return Math.max(0, (entries.size() - 1) / pageSize);
    }


    @Override
    public void drawForeground(Graphics graphics, int i, int j, ImageObserver imageobserver) {
        try {
            // When lastUpdate lies in the past, a refresh is scheduled. While it lies in the
            // future, each paint asks for another repaint, so drawing continues until that time
            // passes. A value of 0 or less does neither.
            if (lastUpdate > 0L && lastUpdate < System.currentTimeMillis()) {
                AppletUtils.executeSingle(new Runnable() {
                    public void run() {
                        try {
                            refresh(true, true);
                            return;
                        } catch (AbortException p) {
                            return;
                        }
                    }
                });

            } else if (lastUpdate >= System.currentTimeMillis()) {
                host.repaint();
            }
            return;
        } catch (AbortException p) {
            return;
        }
    }

    private static final int borderThickness = 2;
    private static final int animationFrames = 12;
    private static final int RELEASE_DELAY_MS = 3000;

    public void mouseReleased(MouseEvent mouseevent) {
        if (dragging) {
            dragging = false;
            int i = (dispatcher.getOffset()).x;
            int j = getPageCount();
            dispatcher.stopAnimation();
            // a horizontal drag of more than 150 pixels turns the page
            if (pageIndex < j && i < -150) {
                dispatcher.apply(new Point2(0, 0, 0, 0));
                dispatcher.apply(new Point2(500, 0, 0));
                setPage(pageIndex + 1, true);
                context2.log.increment("tssf.pageDrag");
            } else if (pageIndex > 0 && i > 150) {
                dispatcher.apply(new Point2(0, 0, 0, 0));
                dispatcher.apply(new Point2(500, 0, 0));
                setPage(pageIndex - 1, true);
                context2.log.increment("tssf.pageDrag");
            } else {
                // A drag too short to turn the page springs the content back instead.
                dispatcher.apply(new Bounds(150, 0, Integer.MAX_VALUE));
            }
        }
    }

    public void setPage(int i, boolean flag) {
        int j = getPageCount();
        // Out-of-range indexes are ignored silently; the upper bound is inclusive because
        // getPageCount returns the last index.
        if (i < 0 || i > j) {
            return;
        }
        // Computed before pageIndex changes, since it records whether the move is backwards.
        boolean flag1 = i < pageIndex;
        if (pageIndex != i) {
            pageIndex = i;
            // A new page always starts scrolled to the top.
            scrollBar.setValue(0);
            closed = true;
            refreshEntries(flag1, flag, flag);
            refreshContent();
            relayout();
            context2.log.increment("tssf.page");
            context2.log.increment("tssf.page." + i);
        }
    }

    private boolean closed;

}
