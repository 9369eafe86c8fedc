package unnamed;

import java.awt.Color;

/**
 * Colour and animation steps for drawn components.
 */
public final class Component2 {
	private Component2() {
	}

	/** White on a dark colour, black on a light one. */
	public static Color contrastColor(Color color) {
		return TextLabel2.isDark(color) ? Color.white : Color.black;
	}

	/** The next width of a bar filling towards the target: a quarter of the way, at least one pixel. */
	public static int fillCount(int target, int current) {
		// For target 100 and current 20 the step is 20, giving 40; a gap under 8 moves by 1, so
		// the target is always reached.
		int step = Math.max(1, Math.abs(target - current) / 4);
		return current < target ? Math.min(target, current + step) : Math.max(target, current - step);
	}
}
