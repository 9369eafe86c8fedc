package unnamed;

import java.awt.Color;

/**
 * A number that counts up from a start value to a maximum over a time in milliseconds, such as the
 * coins filling a store; it shows the current whole value.
 */
public class AnimatedBar extends TextSpan {
    private final int from;
    private final int to;
    private final long millis;
    private final long startNanos = System.nanoTime();

    public AnimatedBar(String name, int depth, int from, int to, long millis, int fontSize, int fontStyle,
            Color color, Color outlineColor, int maxWidth) {
        super(name, depth, String.valueOf(from), fontSize, fontStyle, color, outlineColor, maxWidth);
        this.from = from;
        this.to = to;
        this.millis = millis;
    }

    /** The value reached now. */
    public int currentValue() {
        if (millis <= 0) {
            // With no positive duration there is no counting, and the larger of from and to shows
            // at once.
            return Math.max(from, to);
        }
        // Elapsed share of the duration, capped at 1.0. Example: counting from 0 to 100 over 2000
        // ms, 500 ms in, gives t 0.25 and the value 25.
        double t = Math.min(1.0, (System.nanoTime() - startNanos) / (millis * 1_000_000.0));
        return (int) (from + (to - from) * t);
    }

    @Override
    public void paintSelf(GraphicsContext g) {
        String value = String.valueOf(currentValue());
        // The text is replaced only when the whole value changes.
        if (!value.equals(super.getText())) {
            setText(value);
        }
        super.paintSelf(g);
    }

    /** While it counts, the canvas paints its next frame (after its frame delay). */
    @Override
    public boolean hasActiveAnimation() {
        return currentValue() != to || super.hasActiveAnimation();
    }

    @Override
    public String getText() {
        return String.valueOf(currentValue());
    }
}
