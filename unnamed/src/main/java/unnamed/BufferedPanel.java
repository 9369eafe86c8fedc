package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.ImageObserver;

/**
 * special container class that draws its contents into a double buffer .
 */
public class BufferedPanel extends Container {

	private static final long serialVersionUID = -3995633010561988174L;

	private AnimatedImage icon = null;
	
	private Color[] gradientColors;
	private boolean forceDraw;
	private int bufferHeight = -1;
	private int bufferWidth = -1;
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private int widthOverride;
	
	private int heightOverride;
	private boolean packed;

	/**
	 * construct a new instance.
	 */
	public BufferedPanel() {}

	/**
	 * construct a new instance
	 * @param panelLayout
	 */
	public BufferedPanel(final LayoutManager panelLayout) {
		this(panelLayout, null);
	}

	public BufferedPanel(final LayoutManager panelLayout, final AnimatedImage icon) {
		setLayout(panelLayout);
		this.icon = icon;
	}

	public BufferedPanel setForceDraw(final boolean forceDraw) {
		this.forceDraw = forceDraw;
		return this;
	}

	/**
	 * returns the icon's current image.
	 * @return an image, or null if there is no icon
	 */
	public Image getImage() {
		return this.icon == null ? null : this.icon.getDisplayImage();
	}

	public AnimatedImage getIcon() {
		return this.icon;
	}

	/**
	 * updates image for components: repaint once the image is complete.
	 * @param img
	 * @param flags
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	@Override
	public boolean imageUpdate(final Image img, final int flags, final int x, final int y, final int width, final int height) {
		// Registered on every update, not just on completion.
		ThreadKiller.registerImage(img, this.getClass().getName());
		if ((flags & ImageObserver.ALLBITS) != 0) {
			// Packs the enclosing frame once, and only for an empty panel with no size override,
			// so its size can follow the loaded image.
			if (getComponentCount() == 0 && (this.widthOverride | this.heightOverride) == 0 && !this.packed) {
				this.packed = true;
				final Container container = AppContext2.getRootContainer(this);
				if (container instanceof Frame) {
					((Frame) container).pack();
				}
			}
			repaint();
			// Returning false stops further updates once all bits have arrived.
			return false;
		}
		return true;
	}

	/**
	 * called when this panel is updated.
	 * @param g
	 */
	@Override
	public void update(final Graphics g) {
		paint(g);
	}

	/**
	 * sets a couple of gradient colors for the background color object.
	 * @param colors
	 */
	public void setGradientColors(Color[] colors) {
		this.gradientColors = colors;
	}

	/**
	 * paints the background image, if present and draws any contents.
	 * draws into a buffer image, which is only recreated when the
	 * component changes size.
	 * @param g
	 */
	@Override
	public void paint(final Graphics g) {
		final Rectangle bounds = getBounds();
		Image image = getImage();
		Component parent = this;
		// With no icon of its own, borrows the nearest BufferedPanel ancestor's image and stops at
		// a Window.
		while (parent != null && !(parent instanceof Window) && image == null) {
			parent = parent.getParent();
			if (parent != null && parent instanceof BufferedPanel) {
				image = ((BufferedPanel) parent).getImage();
			}
		}

		int width = bounds.width;
		int height = bounds.height;
		// Non-positive size, or nothing custom to draw, falls back to plain container painting
		// without a buffer.
		if (width <= 0 | height <= 0
				|| image == null && this.gradientColors == null && !this.forceDraw) {
			super.paint(g);
		} else {
			// The buffer is rebuilt only when it is missing or the size changed; otherwise it is
			// reused and overdrawn.
			if (this.buffer == null || width != this.bufferWidth
					|| height != this.bufferHeight) {
				this.buffer = null;
				this.bufferGraphics = null;
				this.buffer = createImage(width, height);
				this.bufferGraphics = this.buffer.getGraphics();
				this.bufferWidth = width;
				this.bufferHeight = height;
			}
			if (this.gradientColors != null) {
				TextLabel2.drawGradient(this.bufferGraphics, 0, 0,
						bounds.width, bounds.height, this.gradientColors);
			} else if (image != null) {
				Dimension size = getSize();
				this.bufferGraphics.setColor(getBackground());
				this.bufferGraphics.fillRect(0, 0, size.width, size.height);
				try {
					// Offsets the shared image by the ancestor's screen position so a child shows
					// the matching slice of it.
					Point position = parent.getLocationOnScreen();
					Point panPosition = getLocationOnScreen();
					Dimension parentSize = parent.getSize();
					this.bufferGraphics.drawImage(image, position.x
							- panPosition.x, position.y - panPosition.y,
							parentSize.width, parentSize.height, this);
				} catch (Exception e2) {
					this.bufferGraphics.drawImage(image, 0, 0, width, height, this);
				}
			}
			// Children paint into the buffer before one copy to the screen.
			super.paint(this.bufferGraphics);
			g.drawImage(this.buffer, 0, 0, width, height, null);
		}
	}

	/**
	 * computes the preferredSize for this component.
	 * @return
	 */
	@Override
	public Dimension preferredSize() {
		Dimension size = super.preferredSize();
		// Overrides apply only with an icon and at least one nonzero value; a zero side takes the
		// icon size, or the default if the icon is not loaded.
		if (this.icon != null && (this.widthOverride | this.heightOverride) != 0) {
			size = new Dimension(
				this.widthOverride > 0
					? this.widthOverride
					: this.icon.getWidth(this) > 0
						? this.icon.getWidth(null)
						: size.width,
				this.heightOverride > 0
					? this.heightOverride
					: this.icon.getHeight(this) > 0
						? this.icon.getHeight(null)
						: size.height
			);
		}
		return size;
	}

	/**
	 * sets some size overrides for this panel.
	 * @param widthOverride
	 * @param heightOverride
	 */
	public void setSizeOverride(int widthOverride, int heightOverride) {
		this.widthOverride = widthOverride;
		this.heightOverride = heightOverride;
	}

	/**
	 * sets a new icon.
	 * @param icon
	 */
	public void setIcon(AnimatedImage icon) {
		this.icon = icon;
	}
}
