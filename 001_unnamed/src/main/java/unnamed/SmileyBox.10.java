package unnamed;

import java.awt.Cursor;
import java.awt.KeyEventPostProcessor;
import java.awt.Point;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JFrame;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener, MessageHandler2, PropertyChangeListener, Drawable {
    private static final int MARGIN = 70;
    private static final int DEFAULT_WIDTH = 326;
    private static final int DEFAULT_HEIGHT = 236;
    private static final int INNER_PADDING = 6;
    private static final int DIVIDER_WIDTH = 12;
    private static final int LIST_WIDTH = 92;
    private static final int PADDING2 = 18;
    private static final String TAB_LINE_COMPONENT = "tabLine";
    private static final String FAVORITE_COMPONENT = "favorite";

    private boolean visible2 = true;
    private int mode = 0;
    private int panelWidth = DEFAULT_WIDTH;
    /**
     * The panel starts 46 pixels taller than DEFAULT_HEIGHT, so 282, while a double-click on a
     * vertical resizer resets it to 236.
     */
    private int panelHeight = DEFAULT_HEIGHT + 46;
    private JFrame frame;

    public static SpriteCanvas getTabHost(SmileyBox obj) {
        return obj.canvas;
    }

    public static void callUpdate(SmileyBox obj) {
        obj.clearSelection();
    }

    /**
     * A StateRuntimeException thrown while rebuilding the sprites is swallowed.
     */
    public static void callAddTabs(SmileyBox obj, Collection colTabs, String colTabStr, boolean flag) {
        try {
            obj.rebuildSprites(colTabs, colTabStr, flag);
        } catch (StateRuntimeException e) {
        }
    }

    public static int getSavedWidth(SmileyBox obj) {
        return obj.panelWidth;
    }

    public static int getSavedHeight(SmileyBox obj) {
        return obj.panelHeight;
    }

    public static int getDragSide(SmileyBox obj) {
        return obj.mode;
    }

    /**
     * A StateRuntimeException thrown during the layout update is swallowed, so a failed resize
     * leaves the previous size in place without being reported.
     */
    public static void callResize(SmileyBox obj, int width, int height) {
        try {
            obj.updateLayout(width, height);
        } catch (StateRuntimeException e) {
        }
    }

    public static SpriteCanvas getDragHost(SmileyBox obj) {
        return obj.canvas;
    }

    public static SpriteCanvas getResizeHost(SmileyBox obj) {
        return obj.canvas;
    }

    public static SpriteCanvas getDivHost(SmileyBox obj) {
        return obj.canvas;
    }

    /**
     * The side is returned so the caller can use the assigned value. It is 0 if a
     * StateRuntimeException is caught.
     */
    public static int setDragSide(SmileyBox obj, int side) {
        try {
            obj.mode = side;
            return side;
        } catch (StateRuntimeException e) {
            return 0;
        }
    }

    public static void callRefresh(SmileyBox obj, boolean flag) {
        try {
            obj.resetScroll(flag);
        } catch (StateRuntimeException e) {
        }
    }

    public static JFrame getFrame(SmileyBox obj) {
        return obj.frame;
    }

    private final class DragListener extends MouseAdapter {
        private int offsetX;
        private int offsetY;
        private Cursor moveCursor;
        private Cursor savedCursor;

        public DragListener() {
        }

        @Override
        public void mousePressed(MouseEvent event) {
            if (SmileyBox.getFrame(SmileyBox.this) != null) {
                Point locationOnScreen = AppContext2.toPoint(event);
                Point frameLoc = SmileyBox.getFrame(SmileyBox.this).getLocationOnScreen();
                // This stores where the pointer grabbed the frame, so that dragging moves the
                // frame by the same offset instead of snapping its corner to the pointer.
                offsetX = locationOnScreen.x - frameLoc.x;
                offsetY = locationOnScreen.y - frameLoc.y;
                Sprite sprite = (Sprite) event.getSource();
                moveCursor = sprite.getCursor();
                savedCursor = sprite.getDragCursor();
                // Cursor type 13 is Cursor.MOVE_CURSOR. It is applied to both the normal and the
                // drag cursor while the frame is being moved, and the previous cursors are kept
                // for the release.
                Cursor predefinedCursor = Cursor.getPredefinedCursor(13);
                sprite.setCursor(predefinedCursor);
                sprite.setDragCursor(predefinedCursor);
            }
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            if (SmileyBox.getFrame(SmileyBox.this) != null) {
                Point locationOnScreen = AppContext2.toPoint(event);
                Point frameLoc = SmileyBox.getFrame(SmileyBox.this).getLocationOnScreen();
                int x = locationOnScreen.x - offsetX;
                int y = locationOnScreen.y - offsetY;
                // The frame is moved only when the target position differs from its current one.
                if (frameLoc.x != x || frameLoc.y != y) {
                    SmileyBox.getFrame(SmileyBox.this).setLocation(x, y);
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            Sprite sprite = (Sprite) event.getSource();
            // This puts back the cursors that were saved when the button was pressed.
            sprite.setCursor(moveCursor);
            sprite.setDragCursor(savedCursor);
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent event) {
            // Wheel events on the drag sprite are passed on to the fallback handler, if there is
            // one.
            if (SmileyBox.getFallbackStatic(SmileyBox.this) != null) {
                SmileyBox.getFallbackStatic(SmileyBox.this).mouseWheelMoved(event);
            }
        }
    }

    private final class SideDragListener extends MouseAdapter {
        private SideDragListener() {
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            int mouseX = event.getX();
            int mouseY = event.getY();
            Point origin = SmileyBox.getDragHost(SmileyBox.this).getOriginOffset();
            int centerX = origin.x + SmileyBox.getResizeHost(SmileyBox.this).getWidth() / 2;
            int centerY = origin.y + SmileyBox.getDivHost(SmileyBox.this).getHeight() / 2;
            int side = SmileyBox.getDragSide(SmileyBox.this);
            // Side by quadrant around the canvas centre: 0 lower right, 1 upper right, 2 upper left
            if (mouseX > centerX && mouseY > centerY) {
                side = 0;
            } else if (mouseX > centerX && mouseY < centerY) {
                side = 1;
            } else if (mouseX < centerX && mouseY < centerY) {
                side = 2;
            }
            // The side is stored and the scroll refreshed only when the quadrant actually changes.
            // A pointer in the lower-left quadrant, or exactly on a centre line, keeps the
            // previous side.
            if (SmileyBox.getDragSide(SmileyBox.this) != side) {
                SmileyBox.setDragSide(SmileyBox.this, side);
                SmileyBox.callRefresh(SmileyBox.this, false);
            }
        }
    }

    private final class ResizeListener extends MouseAdapter {
        private int startWidth = -1;
        private int startHeight = -1;
        private int startX = -1;
        private int startY = -1;
        private int lastX = -1;
        private int lastY = -1;

        private ResizeListener() {
        }

        @Override
        public void mousePressed(MouseEvent event) {
            try {
                startX = event.getX();
                startY = event.getY();
                // These record the size at the moment of the press, and every drag delta is added
                // to it.
                startWidth = SmileyBox.getSavedWidth(SmileyBox.this);
                startHeight = SmileyBox.getSavedHeight(SmileyBox.this);
            } catch (StateRuntimeException e) {
            }
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            Sprite sprite = (Sprite) event.getSource();
            // Sprites named "resizer", "resizerL" or "resizerR" change the width; "resizer",
            // "resizerB" or "resizerT" change the height. So the plain "resizer" changes both, and
            // any other name changes neither.
            int horizDrag = ("resizer".equals(sprite.getName4()) || "resizerL".equals(sprite.getName4()) || "resizerR".equals(sprite.getName4())) ? 1 : 0;
            int vertDrag = ("resizer".equals(sprite.getName4()) || "resizerB".equals(sprite.getName4()) || "resizerT".equals(sprite.getName4())) ? 1 : 0;
            int curX = event.getX();
            int curY = event.getY();
            // Repeated events at the same position are skipped, so no resize runs unless the
            // pointer really moved.
            if (lastX != curX || lastY != curY) {
                // The delta is measured from the press point, not the previous event, so each step
                // resizes from startWidth/startHeight. For side 0, pressing at x=100 and dragging
                // to x=90 gives dx=10, so the width becomes startWidth+10.
                int dx = horizDrag != 0 ? (startX - curX) : 0;
                int dy = vertDrag != 0 ? (startY - curY) : 0;
                // The signs are flipped to match the drag side. Side 1 inverts only the vertical
                // delta, side 2 inverts both, and side 0 keeps them as they are.
                if (SmileyBox.getDragSide(SmileyBox.this) != 0) {
                    if (SmileyBox.getDragSide(SmileyBox.this) == 1) {
                        dy = -dy;
                    } else if (SmileyBox.getDragSide(SmileyBox.this) == 2) {
                        dx = -dx;
                        dy = -dy;
                    }
                }
                SmileyBox.callResize(SmileyBox.this, startWidth + dx, startHeight + dy);
                lastX = curX;
                lastY = curY;
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            try {
                // A double-click resets only the axes this sprite controls to their defaults, 326
                // or 236, and keeps the saved size on the other axis.
                if (event.getClickCount() == 2) {
                    Sprite sprite = (Sprite) event.getSource();
                    boolean resizeHorizontal = ("resizer".equals(sprite.getName4()) || "resizerL".equals(sprite.getName4()) || "resizerR".equals(sprite.getName4()));
                    boolean resizeVertical = ("resizer".equals(sprite.getName4()) || "resizerB".equals(sprite.getName4()) || "resizerT".equals(sprite.getName4()));
                    int w = resizeHorizontal ? DEFAULT_WIDTH : SmileyBox.getSavedWidth(SmileyBox.this);
                    int h = resizeVertical ? DEFAULT_HEIGHT : SmileyBox.getSavedHeight(SmileyBox.this);
                    SmileyBox.callResize(SmileyBox.this, w, h);
                }
            } catch (StateRuntimeException e) {
            }
        }
    }

    private final class TabFilter implements Filter2 {
        private TabFilter() {
        }

        @Override
        public boolean accept(Object obj) {
            if (obj instanceof NickEntry) {
                String str = ((NickEntry) obj).getName4();
                // This accepts only NickEntry objects whose name starts with "tab:". A null name
                // is rejected.
                return str != null && str.startsWith("tab:");
            }
            return false;
        }
    }

    private final class SmileyFilter implements Filter2 {
        private SmileyFilter() {
        }

        @Override
        public boolean accept(Object obj) {
            try {
                if (obj instanceof FadingImageView) {
                    String str = ((FadingImageView) obj).getName4();
                    // This accepts only FadingImageView objects whose name starts with "smi:". A
                    // null name, or a StateRuntimeException, counts as a rejection.
                    return str != null && str.startsWith("smi:");
                }
                return false;
            } catch (StateRuntimeException e) {
                return false;
            }
        }
    }
}
