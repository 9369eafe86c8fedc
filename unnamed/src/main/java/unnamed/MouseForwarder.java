/*
 * Redirects mouse button and hover events received by an EditorPanel to its text pane, setting the
 * pane as each event's source so the pane handles it as its own. Clicks also request focus for the
 * panel, because the pane was made non-focusable.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MouseForwarder implements MouseListener {

	public final EditorPanel editorPanel;
	
	public MouseForwarder(EditorPanel editorPanel) {
		this.editorPanel = editorPanel;

		
	}
	
	/**
	 * Unlike the other handlers here, this one has no UiException catch, so an exception from
	 * dispatch propagates.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		e.setSource(this.editorPanel.textArea);
		this.editorPanel.textArea.dispatchEvent(e);
		// Focus goes to the panel, whose focus listener then shows the caret.
		this.editorPanel.requestFocusInWindow();
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		EXCEPTION_HANDLE:
		try {
			
			e.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(e);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		EXCEPTION_HANDLE:
		try {
			
			e.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(e);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		EXCEPTION_HANDLE:
		try {
			
			e.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(e);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		EXCEPTION_HANDLE:
		try {
			
			e.setSource(this.editorPanel.textArea);
			this.editorPanel.textArea.dispatchEvent(e);
			
		} catch (UiException ex) {
			return;
		}
	}

}
