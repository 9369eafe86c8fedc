package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Re-targets mouse events from the panel to its text pane so clicks and drags place the caret and
 * select text there.
 */
public class MouseForwarder implements MouseListener {

	public final EditorPanel editorPanel;
	
	public MouseForwarder(EditorPanel editorPanel) {
		this.editorPanel = editorPanel;

		
	}
	
	@Override
	public void mouseClicked(MouseEvent arg0) {
		arg0.setSource(this.editorPanel.textArea);
		this.editorPanel.textArea.dispatchEvent(arg0);
		// Focus goes to the panel, never the pane, since only the panel is focusable and forwards
		// keys.
		this.editorPanel.requestFocusInWindow();
		
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		EXCEPTION_HANDLE:
		try {
			
			arg0.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(arg0);
			
		} catch (UiException ex2) {
			return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		EXCEPTION_HANDLE:
		try {
			
			arg0.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(arg0);
			
		} catch (UiException ex2) {
			return;
		}
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		EXCEPTION_HANDLE:
		try {
			
			arg0.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(arg0);
			
		} catch (UiException ex2) {
			return;
		}
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		EXCEPTION_HANDLE:
		try {
			
			arg0.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(arg0);
			
		} catch (UiException ex2) {
			return;
		}
	}

}
