package unnamed;

import java.awt.Color;

/**
 * A text sprite that counts the seconds from the given time down to a last value, where it stays.
 */
public class TextLabel extends TextSpan {

	private final long end;
	private final int last;
	private int shown = Integer.MIN_VALUE;

	public TextLabel(int depth, int millis, int last, int fontSize, int fontStyle, Color color) {
		super(depth, "", fontSize, fontStyle, color);
		this.end = System.currentTimeMillis() + millis;
		this.last = last;
	}

	@Override
	public void paintSelf(GraphicsContext g) {
		// This rounds the remaining ms up: 1500 ms left shows 2 and 1 ms shows 1. It never drops
		// below last.
		int seconds = (int) Math.max(last, (end - System.currentTimeMillis() + 999) / 1000);
		if (seconds != shown) {
			shown = seconds;
			layoutText(String.valueOf(seconds));
		}
		super.paintSelf(g);
		// Repaints keep coming only until last is shown, then stop.
		if (seconds > last) {
			requestRepaint();
		}
	}
}
