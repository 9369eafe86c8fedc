package unnamed;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class CharacterCounter implements KeyListener {
	private final int maxLength;
	private final String componentId;
	private final ControlPanel componentRegistry;
	private final TextArea textArea;
	private final int hardLimit;
	private final int softLimit;
	private final AppContext2 app;
	private int lastCount = 0;

	/**
	 * Creates a new counter for a text area.
	 *
	 * @param app                    app
	 * @param textArea               text area
	 * @param componentRegistry      component registry to find the counter label in
	 * @param characterCountForScope id of the counter label
	 * @param maxLength              maximum length
	 */
	public CharacterCounter(AppContext2 app, TextArea textArea, ControlPanel componentRegistry, String characterCountForScope, int maxLength) {
		this.app = app;
		this.textArea = textArea;
		this.componentRegistry = componentRegistry;
		this.componentId = characterCountForScope;
		this.maxLength = maxLength;
		// Counter appears within a tenth of the limit, at least 10 and at most 200 characters below it.
		this.softLimit = maxLength - Math.max(10, Math.min(200, maxLength / 10));
		// Example: for maxLength 1000 the text turns red above 950; for 50, above 40, the same as
		// the soft limit.
		this.hardLimit = maxLength - Math.max(10, Math.min(50, maxLength / 20));
		// lastCount starts at 0, so an empty text area skips the first update and the label keeps
		// its initial visibility.
		updateCounter();
	}

	private final void updateCounter() {
		// Skips relabelling when the count has not changed, because all three key events fire per
		// keystroke.
		if (lastCount == countCharacters()) {
			return;
		}

		lastCount = countCharacters();
		TabButton label = findCounterLabel();

		if (label != null) {
			label.setVisible(isNearLimit());

			if (isNearLimit()) {
				label.setForeground(isOverHardLimit() ? Color.RED : Color.BLACK);
				label.setText(buildCountMessage());
			}
		}
	}

	private final String buildCountMessage() {
		try {
			// A negative delta means the text is over the limit; text 124 shows the excess as a
			// positive number.
			int delta = maxLength - countCharacters();

			if (delta >= 0) {
				return LocalText.getTextById(123).replace("$COUNT", String.valueOf(delta));
			} else {
				return LocalText.getTextById(124).replace("$COUNT", String.valueOf(-delta));
			}
		} catch (ComponentException ignored) {
			return null;
		}
	}

	private final TabButton findCounterLabel() {
		try {
			return (TabButton) componentRegistry.findComponent(componentId);
		} catch (ComponentException ignored) {
			return null;
		}
	}

	private final boolean isNearLimit() {
		return countCharacters() > softLimit;
	}

	private final boolean isOverHardLimit() {
		try {
			return countCharacters() > hardLimit;
		} catch (ComponentException ignored) {
			return false;
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		updateCounter();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		updateCounter();
	}

	@Override
	public void keyTyped(KeyEvent e) {
		updateCounter();
	}

	/**
	 * Returns text length without line breaks.
	 *
	 * @return string length
	 */
	public int countCharacters() {
		// Line break characters are not counted.
		return textArea.getText().replace("\n", "").replace("\r", "").length();
	}
}
