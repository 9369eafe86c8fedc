package unnamed;

import java.util.Random;

/**
 * Texts made of two numbers joined by a dash.
 */
public class CounterLabel {

	/**
	 * Joins the two numbers; a negative second number is replaced by a random one, so
	 * formatPair(1, -1) gives a fresh name such as "1-48213".
	 */
	public static String formatPair(int first, int second) {
		if (second < 0) {
			// nextInt excludes its bound, so the random part runs from 0 to Integer.MAX_VALUE - 1.
			second = new Random().nextInt(Integer.MAX_VALUE);
		}
		return first + "-" + second;
	}
}
