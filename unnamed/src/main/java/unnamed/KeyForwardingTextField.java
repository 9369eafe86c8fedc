/*
 * An AWT TextField that converts each of its key events with KeyEventConverter and forwards the
 * result to a target component's action method. It also records whether its text has changed since
 * the last setText call.
 */
package unnamed;

import java.awt.Component;
import java.awt.Event;
import java.awt.TextField;
import java.awt.event.KeyListener;

/* TextField that forwards key events to a target component and tracks whether the text changed since the last setText. */

public class KeyForwardingTextField extends TextField{
	
	private static final long serialVersionUID = -7748406809633359041L;

	private boolean userEdited;

	public KeyForwardingTextField(int n, final Component target){
		super(n);
		// With a null target no key listener is added, so key events stay with the field alone.
		if(target!=null){
			addKeyListener(new KeyListener(){
				public void keyTyped(java.awt.event.KeyEvent dom) {
					// Enter and Tab are consumed unless Shift is held, but the event is still
					// converted and forwarded below.
					if(!dom.isShiftDown() && (dom.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER || dom.getKeyCode()==java.awt.event.KeyEvent.VK_TAB)) dom.consume();
					Event d;
					if((d=KeyEventConverter.convert(dom))!=null) target.action(d, null);
				}
				public void keyReleased(java.awt.event.KeyEvent dom) {
					if(!dom.isShiftDown() && (dom.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER || dom.getKeyCode()==java.awt.event.KeyEvent.VK_TAB)) dom.consume();
					Event d;
					if((d=KeyEventConverter.convert(dom))!=null) target.action(d, null);
				}
				public void keyPressed(java.awt.event.KeyEvent dom) {
					if(!dom.isShiftDown() && (dom.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER || dom.getKeyCode()==java.awt.event.KeyEvent.VK_TAB)) dom.consume();
					Event d;
					if((d=KeyEventConverter.convert(dom))!=null) target.action(d, null);
				}
				});
		}
		addTextListener(e -> {
			try{
				userEdited = true;
			}catch(LayoutException8 ex){

			}
		});
	}
	
	@Override
	public void setText(String text){
		try{
			super.setText(text);
			// The reset is passed to AppletUtils.invokeLater instead of running right after
			// super.setText, so the text listener setting the flag for this change does not leave
			// it true.
			AppletUtils.invokeLater(() -> {
				try{
					userEdited = false;
				}catch(LayoutException8 ex){

				}
		});
		}catch(LayoutException8 ex){

		}
	}
	
	public boolean isUserEdited(){
		return userEdited;
	}
	
}
