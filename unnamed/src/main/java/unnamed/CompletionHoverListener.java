/*
 * Makes a label in a completion panel the selected entry of the shared EditorBindings when the
 * pointer enters it. Only when that changes the index does it pass the old index to setCurrent,
 * scroll to the new one without the flag, and repaint.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CompletionHoverListener extends MouseAdapter {
	public CompletionHoverListener(final EditorBindings bindings, final JPanel panel, final JLabel label) {
		super();
		this.bindings = bindings;
		this.panel = panel;
		this.label = label;
	}

	@Override
	public void mouseEntered(final MouseEvent event) {
		final int previousIndex;
		previousIndex = EditorBindings.getIndex(
			bindings
			);
		// The index is the label's position among the panel's children; indexOf yields -1 if the
		// label is not a child.
		EditorBindings.setIndex(bindings, Arrays.asList(
			panel.getComponents()
			).indexOf(label));
		if (EditorBindings.getIndex(
				bindings
				) !=
			previousIndex) {
			final int currentIndex;
			currentIndex = EditorBindings.getIndex(
				bindings
				);
			bindings.setCurrent(previousIndex);
			bindings.scrollTo(currentIndex, false);
			panel.repaint();
		}
	}

	public final EditorBindings bindings;
	public final JPanel panel;
	public final JLabel label;
}
