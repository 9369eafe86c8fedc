/*
 * Static helpers that cast an AWT Graphics to Graphics2D and then set or read alpha compositing,
 * rendering hints, transform translation and scale, plus a few Component and clock wrappers. Text
 * antialiasing and fractional metrics are gated by two shared static volatile flags: a request to
 * turn them on takes effect only while the matching flag is true. Several helpers swallow
 * StateException8 and then either do nothing or return a fallback value. A Graphics that is not a
 * Graphics2D makes the cast throw ClassCastException, and none of the catch blocks here handle it.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

public class GraphicsUtil2 {

    /**
     * Read by both text-antialiasing setters; while false, turning text antialiasing on resolves
     * to VALUE_TEXT_ANTIALIAS_OFF.
     */
    public static volatile boolean textAntialiasSupported = true;
    /**
     * Starts false, so fractional metrics stay off until some caller sets this flag to true.
     */
    public static volatile boolean fractionalMetricsSupported = false;

    public static void setAlpha(final Graphics g, final float alpha) {
        try {

            final Graphics2D g2d = (Graphics2D)g;
            // SRC_OVER blends the drawing over what is already there; alpha must lie in 0.0 to
            // 1.0, or AlphaComposite.getInstance throws IllegalArgumentException.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

        } catch (final StateException8 e) {
        }
    }

    public static float getAlpha(final Graphics g) {
        final Graphics2D g2d = (Graphics2D)g;
        final Composite composite = g2d.getComposite();
        // Any composite other than AlphaComposite, such as a custom one, is treated as fully
        // opaque. For example, after setAlpha(g, 0.5f) this returns 0.5.
        if (composite instanceof AlphaComposite) {
            return ((AlphaComposite)composite).getAlpha();
        }
        return 1.0f;
    }

    public static void setInterpolationQuality(final Graphics g, final boolean high) {
        final Graphics2D g2d = (Graphics2D)g;
        // Only the two interpolation keys are put into this map, and addRenderingHints merges
        // them, so other hints already set on the graphics are kept.
        final RenderingHints rh = new RenderingHints(new HashMap());
        if (high) {
            rh.put(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        } else {
            rh.put(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        }
        g2d.addRenderingHints(rh);
    }

    public static void setAntialiasing(final Graphics g, final boolean on) {
        try {

            final Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    on ? RenderingHints.VALUE_ANTIALIAS_ON :
                         RenderingHints.VALUE_ANTIALIAS_OFF);

        } catch (final StateException8 e) {
        }
    }

    public static boolean isAntialiasing(final Graphics g) {
        try {

            final Graphics2D g2d = (Graphics2D)g;
            // Both OFF and DEFAULT, and an unset hint, count as not antialiased.
            return RenderingHints.VALUE_ANTIALIAS_ON.equals(
                    g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING));

        } catch (final StateException8 e) {
            return false;
        }
    }

    public static void setTextAntialiasingGasp(final Graphics g, final boolean on) {
        final Graphics2D g2d = (Graphics2D)g;
        // GASP leaves the choice to the font's own size-dependent table, unlike
        // setTextAntialiasing below, which forces ON.
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                on && textAntialiasSupported ?
                        RenderingHints.VALUE_TEXT_ANTIALIAS_GASP :
                        RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                on && fractionalMetricsSupported ?
                        RenderingHints.VALUE_FRACTIONALMETRICS_ON :
                        RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    public static void setTextAntialiasing(final Graphics g, final boolean on) {
        final Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                on && textAntialiasSupported ?
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON :
                        RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                on && fractionalMetricsSupported ?
                        RenderingHints.VALUE_FRACTIONALMETRICS_ON :
                        RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    public static void disableFocus(final Component comp) {
        try {

            comp.setFocusable(false);

        } catch (final StateException8 e) {
        }
    }

    /**
     * The key is cast to RenderingHints.Key; an argument of any other type throws
     * ClassCastException, which the catch below does not handle.
     */
    public static Object getRenderingHint(final Graphics g, final Object key) {
        try {

            final Graphics2D g2d = (Graphics2D)g;
            return g2d.getRenderingHint((RenderingHints.Key)key);

        } catch (final StateException8 e) {
            return null;
        }
    }

    public static Point getTranslation(final Graphics g) {
        final Graphics2D g2d = (Graphics2D)g;
        final AffineTransform t = g2d.getTransform();
        // The translation is truncated toward zero, so 10.7 becomes 10 and -3.9 becomes -3; any
        // scale or rotation in the transform is ignored.
        return new Point((int)t.getTranslateX(), (int)t.getTranslateY());
    }

    public static long currentNanos() {
        return System.nanoTime();
    }

    public static Object[] getMouseWheelListeners(final Component comp) {
        return comp.getMouseWheelListeners();
    }

    /**
     * The listener is cast to MouseWheelListener; an argument of any other type throws
     * ClassCastException.
     */
    public static void removeMouseWheelListener(final Component comp, final Object lsr) {
        try {

            comp.removeMouseWheelListener((MouseWheelListener)lsr);

        } catch (final StateException8 e) {
        }
    }

    public static void scale(final Graphics g, final float x, final float y) {
        try {

            final Graphics2D g2d = (Graphics2D)g;
            g2d.scale(x, y);

        } catch (final StateException8 e) {
        }
    }

}
