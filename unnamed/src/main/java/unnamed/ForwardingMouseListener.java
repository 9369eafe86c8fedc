/*
 * A mouse listener that shows the image view's forced-visible state while the pointer is over the
 * watched component. It also passes drags and releases to the outer panel. mouseDragged is only
 * called if this adapter is also added as a mouse motion listener.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ForwardingMouseListener extends MouseAdapter
{
	public final CandleEditor imageView;
	public final AuctionEntryPanel outer;

	public ForwardingMouseListener(AuctionEntryPanel outer, CandleEditor imageView)
	{
		this.outer = outer;
		this.imageView = imageView;
	}

	@Override
	public void mouseExited(MouseEvent me)
	{
		try
		{
			imageView.setForceVisible(false);
		}
		catch(MouseForwardException ignored)
		{}
	}

	@Override
	public void mouseEntered(MouseEvent me)
	{
		try
		{
			imageView.setForceVisible(true);
		}
		catch(MouseForwardException ignored)
		{}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		try
		{
			outer.mouseDragged(e);
		}
		catch(MouseForwardException ignored)
		{}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		try
		{
			outer.mouseReleased(e);
		}
		catch(MouseForwardException ignored)
		{}
	}
}
