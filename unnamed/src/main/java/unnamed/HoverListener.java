/*
 * Mouse adapter that forces its view visible while the pointer is inside and clears that on exit,
 * and passes drags and releases on to the owning ListUtils; a ViewStateException from any of these
 * calls is dropped.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class HoverListener extends MouseAdapter {

	public final CandleEditor view;
	public final ListUtils owner;

	public HoverListener(ListUtils owner, CandleEditor view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		try {
			view.setForceVisible(false);
		} catch (ViewStateException ex) {
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		try {
			view.setForceVisible(true);
		} catch (ViewStateException ex) {
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		try {
			owner.mouseDragged(e);
		} catch (ViewStateException ex) {
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		try {
			owner.mouseReleased(e);
		} catch (ViewStateException ex) {
		}
	}

}
