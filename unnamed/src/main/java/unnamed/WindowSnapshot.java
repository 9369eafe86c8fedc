/*
 * Records a component at one moment: its screen position, the mouse position over it, a focus
 * value and two image byte arrays. The component-based constructors work out these values and pass
 * them to the all-values constructor, which only stores them. Through Timed, getDuration returns
 * the timestamp, getRatio returns alpha and getCount returns focus. Window position, kind and
 * focus are public and mutable, while touchedAt and closedAt change only through their setters.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;

public class WindowSnapshot implements Timed {
    public final long timestamp;
    private long touchedAt;
    private long closedAt;
    public final int identityHash;
    public final String windowKey;
    public int windowX;
    public int windowY;
    public final int mouseX;
    public final int mouseY;
    public final byte[] smallImage;
    public final byte[] largeImage;
    public int kind;
    private float alpha;
    public int focus;

    public WindowSnapshot(Component frame, byte[] smallImage, byte[] largeImage, int kind) {
        // The key is "F:" plus the title for a Frame, otherwise "W:" plus the component name. Each
        // mouse coordinate becomes -1 when the pointer is not over the component. locationOf and
        // mousePositionOf run separately for x and y, so the two values can come from different
        // reads.
        this(System.currentTimeMillis(), System.identityHashCode(frame), frame instanceof Frame ?
                        "F:" + ((Frame) frame).getTitle() :
                        "W:" + frame.getName(),
                WindowSnapshot.locationOf(frame).x,
                WindowSnapshot.locationOf(frame).y,
                null == WindowSnapshot.mousePositionOf(frame) ? -1 : WindowSnapshot.mousePositionOf(frame).x,
                null == WindowSnapshot.mousePositionOf(frame) ? -1 : WindowSnapshot.mousePositionOf(frame).y, smallImage, largeImage, kind, focusOf(frame));

    }

    /**
     * Works like the constructor above, but uses the given timestamp instead of the current time.
     */
    public WindowSnapshot(Component frame, byte[] smallImage, byte[] largeImage, int kind, long timestamp) {
        this(timestamp, System.identityHashCode(frame), frame instanceof Frame ?
                        "F:" + ((Frame) frame).getTitle() :
                        "W:" + frame.getName(),
                WindowSnapshot.locationOf(frame).x,
                WindowSnapshot.locationOf(frame).y,
                null == WindowSnapshot.mousePositionOf(frame) ? -1 : WindowSnapshot.mousePositionOf(frame).x,
                null == WindowSnapshot.mousePositionOf(frame) ? -1 : WindowSnapshot.mousePositionOf(frame).y, smallImage, largeImage, kind, focusOf(frame));

    }

    /**
     * Returns 255 when focused and 0 otherwise. A Window also counts as focused when it is
     * always-on-top, and any exception yields 0.
     */
    private static int focusOf(Component frame) {
        try {
            if (frame instanceof Window) {
                Window w = (Window) frame;
                return w.hasFocus() || w.isAlwaysOnTop() || w.isFocused() ? 255 : 0;
            }
            return frame.hasFocus() ? 255 : 0;
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * Note that the last two parameters are kind then focus, and the delegating constructors
     * pass kind before focusOf(frame).
     */
    public WindowSnapshot(long timestamp, int identityHash, String windowKey, int windowX, int windowY, int mouseX, int mouseY, byte[] smallImage, byte[] largeImage, int kind, int focus) {
        this.timestamp = timestamp;
        this.identityHash = identityHash;
        this.windowKey = windowKey;
        this.windowX = windowX;
        this.windowY = windowY;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.smallImage = smallImage;
        this.largeImage = largeImage;
        this.kind = kind;
        this.focus = focus;
    }

    /**
     * getLocationOnScreen throws when the component is not showing, so the location relative to
     * the parent is used instead.
     */
    private static Point locationOf(Component frame) {
        Point res;
        try {
            res = frame.getLocationOnScreen();
        } catch (Exception ignore) {
            res = frame.getLocation();
        }
        return res;
    }

    /**
     * Null means the pointer is not over the component or the lookup threw an exception.
     */
    private static Point mousePositionOf(Component frame) {
        Point res;
        try {
            res = frame.getMousePosition();
        } catch (Exception ignore) {
            res = null;
        }
        return res;
    }

    /**
     * The duration is the capture timestamp itself, not an elapsed time.
     */
    @Override
    public long getDuration() {
        return timestamp;
    }

    public void setAlpha(float alpha) {
        try {
            this.alpha = alpha;
        } catch (Exception ignore) {}
    }

    /**
     * Alpha stays 0 until setAlpha is called.
     */
    @Override
    public float getRatio() {
        return alpha;
    }

    /**
     * Returns focus, which is 255 or 0 when it comes from focusOf.
     */
    @Override
    public int getCount() {
        return focus;
    }

    /**
     * touchedAt and closedAt start at 0 until their setters are called.
     */
    public long getTouchedAt() {
        return touchedAt;
    }

    public void setTouchedAt(long touchedAt) {
        try {
            this.touchedAt = touchedAt;
        } catch (Exception ignore) {}
    }

    public long getClosedAt() {
        return closedAt;
    }

    public void setClosedAt(long closedAt) {
        try {
            this.closedAt = closedAt;
        } catch (Exception ignore) {}
    }
}
