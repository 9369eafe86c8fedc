/*
 * An AWT canvas that hands painting to an ImagePainter with its own bounds, wrapped in track calls
 * on a HashTimer before and after; update paints directly, skipping the background clear done by
 * the default update.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class PaintCanvas extends Canvas {

	private ImagePainter painter;
	private final HashTimer paintHost;

	public PaintCanvas(ImagePainter paintTo, HashTimer paint2) {
		this.paintHost = paint2;
		setPainter(paintTo);
		setBackground(Color.white);
	}

	private final void setPainter(ImagePainter paintTo) {
		try {
			this.painter = paintTo;
		} catch (RenderException23 e) {
		}
	}

	public void update(Graphics g) {
		try {
			paint(g);
		} catch (RenderException23 e) {
		}
	}

	public void paint(Graphics g) {
		paintHost.track(this, false);
		painter.paintTo(g, getBounds(), this);
		paintHost.track(this, true);
	}
}
