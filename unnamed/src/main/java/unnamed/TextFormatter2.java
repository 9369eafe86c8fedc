/*
 * Formats text, given an annotation and a types string, at one of three declared levels.
 */
package unnamed;

public interface TextFormatter2
{
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MID = 2;
	public static final int LEVEL_HIGH = 3;

	public String format(String text, String annotation, String types, int level);

}
