/*
 * Shows the editor panel's caret and selection when the panel gains focus, blinking every 300 ms,
 * and hides both with blinking stopped when the panel loses focus.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class FocusBlinkListener implements FocusListener {

	public final EditorPanel editorPanel;
	
	public FocusBlinkListener(EditorPanel editorPanel) {
		this.editorPanel = editorPanel;
		
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		editorPanel.caret.setSelectionVisible(true);
		
		editorPanel.caret.setBlinkRate(300);
		this.editorPanel.caret.setVisible(true);
	}

	@Override
	public void focusLost(FocusEvent e) {
		this.editorPanel.caret.setSelectionVisible(false);
		// A blink rate of 0 stops the caret's blink timer.
		editorPanel.caret.setBlinkRate(0);
		
		this.editorPanel.caret.setVisible(false);
	}

}
