/*
 * Turns a text string into a formatted string, steered by two boolean flags.
 */
package unnamed;

public interface TextFormatter {
    public String format(final String text, final boolean primaryFlag, final boolean secondaryFlag);
}
