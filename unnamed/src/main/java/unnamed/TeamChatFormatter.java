/*
 * Adds a "/t " prefix to chat text when UnitClassNames.shouldPrefix holds for the outer object.
 */
package unnamed;

public class TeamChatFormatter implements TextFormatter {
	public final UnitClassNames outer;

	public TeamChatFormatter(UnitClassNames outer) {
		this.outer = outer;
	}

	@Override
	public String format(String text, boolean isAction, boolean immediate) {
		// Text that already starts with "/t " or "/feedback" is returned unchanged, so the prefix
		// is never doubled.
		if (UnitClassNames.shouldPrefix(outer) && !text.startsWith("/t ") && !text.startsWith("/feedback"))
			return "/t " + text;
		return text;
	}
}
