/*
 * Makes the inherited boolean check valid only while the given window also has focus.
 */
package unnamed;

import java.awt.Window;

/*
 * SingleBooleanHolder to verify a state of window focus.
 * 
 */

public class WindowFocusCondition extends SingleBooleanHolder{

	private final Window window;

	public WindowFocusCondition(boolean[] model, Window w){
		super( model );
		this.window = w;
	}

	@Override
	public boolean isValid(){
		try{
			// Short-circuits, so the window is queried only after the inherited check passes.
			return super.isValid() && window.isFocused();
		}catch(RenderAbortException2 e){
			return false;
		}
	}

}
