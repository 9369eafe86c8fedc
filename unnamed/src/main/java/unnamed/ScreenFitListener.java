/*
 * Keeps a frame's content area in the host canvas's proportions when the frame is resized. Each
 * resize takes the content size (frame minus insets), divides it by the host's base size per axis,
 * scales the base size by one of the two ratios, limits the result to the screen and to the base
 * size, and resizes both host and frame when the result is off by more than a pixel. lastSize
 * keeps the previous content size so the next resize can tell which sides changed.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

public final class ScreenFitListener implements ComponentListener {
	private final JFrame     frame;
	private final SpriteCanvas host;

	/**
	 * Starts at 1x1, so the first real resize counts as growth on both sides.
	 */
	private Dimension lastSize = new Dimension( 1, 1 );

	public ScreenFitListener( JFrame frame, SpriteCanvas host ) {
		this.frame = frame;
		this.host = host;
	}

	public boolean exceedsScreen( Dimension size ) {
		Dimension screen = AppletUtils.getToolkit().getScreenSize();
		return (size.width > screen.width) || (size.height > screen.height);
	}

	public boolean exceedsHost( Dimension size ) {
		try {
			return (size.width > host.getBaseWidth())
				|| (size.height > host.getBaseHeight());
		} catch( LayoutException e ) {}
		return false;
	}

	/**
	 * compensate picks the smaller ratio so the result fits inside, otherwise the larger one; e.g.
	 * base 400x300 and ratios 2 and 1.5 give 600x450 or 800x600.
	 */
	private final Dimension scaleDimension( Dimension size, double x, double y, boolean compensate ) {
		double factor;
		if( compensate ) {
			factor = (x < y) ? x : y;
		} else {
			factor = (x > y) ? x : y;
		}
		Dimension scaled = new Dimension();
		scaled.width = (int) Math.round( factor * size.width );
		scaled.height = (int) Math.round( factor * size.height );
		return scaled;
	}

	@Override
	public void componentResized( ComponentEvent e ) {
		Dimension size = frame.getSize();
		Insets insets = frame.getInsets();
		size.height -= insets.top;
		size.height -= insets.bottom;
		size.width -= insets.left;
		size.width -= insets.right;

		Dimension previous = lastSize;
		lastSize = new Dimension( size );
		// Content collapsed to zero or less is skipped entirely.
		if( (size.height > 0) && (size.width > 0) ) {
			double rx = size.width / (double) host.getBaseWidth();
			double ry = size.height / (double) host.getBaseHeight();
			int changeX = size.width - previous.width;
			int changeY = size.height - previous.height;
			// false when only one side grew; then the larger ratio is used
			boolean compensate
				= ((changeX != 0) || (changeY <= 0)) && ((changeX <= 0) || (changeY != 0));
			Dimension delta = scaleDimension( host.getBaseSize(), rx, ry, compensate );
			// The larger ratio can push the other side off the screen; then the fitting ratio is
			// used instead.
			if( !compensate && exceedsScreen( delta ) ) {
				delta = scaleDimension( host.getBaseSize(), rx, ry, true );
			}
			// The canvas never exceeds its base size on either axis; the base size itself is used
			// instead.
			if( exceedsHost( delta ) ) {
				delta = (Dimension) host.getBaseSize().clone();
			}
			int dx = size.width - delta.width;
			int dy = size.height - delta.height;
			// A gap of one pixel either way is left alone, absorbing rounding from scaleDimension.
			if( (dx > 1) || (dy > 1) || (dx < -1) || (dy < -1) ) {
				size = frame.getSize();
				// The frame shrinks or grows by the same gaps, so its insets are kept around the
				// new canvas size.
				size.width -= dx;
				size.height -= dy;
				host.setSize( delta );
				frame.setSize( size );
			}
		}
	}

	@Override
	public void componentMoved( ComponentEvent e ) {
	}

	@Override
	public void componentShown( ComponentEvent e ) {
	}

	@Override
	public void componentHidden( ComponentEvent e ) {
	}
}
