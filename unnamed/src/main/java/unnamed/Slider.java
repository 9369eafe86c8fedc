/*
 * Implements a scroll-bar-like slider sprite made of a track image, a decrement button, a
 * draggable thumb and an increment button, laid out horizontally or vertically. Mouse events enter
 * through dispatchMouseEvent and reach the press, drag, move and release handlers. These, along
 * with setValue and scrollBy, move the thumb only through setThumbPosition, which clamps thumbRect
 * and recomputes the 0 to 100 value using scale. Handlers that change the thumb then call
 * fireStateChanged to notify the single registered listener. paintSelf recomputes the hover and
 * pressed flags on every paint from the context offset before choosing which image set to draw.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Slider extends Sprite implements MouseListener, MouseMotionListener {
	/**
	 * Each array is indexed 0 for the decrement button, 1 for the thumb and 2 for the increment
	 * button, as read in paintSelf.
	 */
	private AnimatedImage[] normalImages;
	private AnimatedImage[] hoverImages;
	private AnimatedImage[] pressedImages;
	private AnimatedImage trackImage;

	/**
	 * These six flags are cleared and recomputed on every paintSelf call, so they only reflect the
	 * most recent paint.
	 */
	private boolean overDecrement = false;
	private boolean overThumb = false;
	private boolean overIncrement = false;
	private boolean pressedDecrement;
	private boolean pressedThumb;
	private boolean pressedIncrement;

	/**
	 * Thumb and button size are static, so every Slider instance shares them; the constructor
	 * reads them to build its rectangles.
	 */
	private static int thumbWidth;
	private static int thumbHeight;

	private Rectangle decrementRect;
	private Rectangle incrementRect;
	private Rectangle thumbRect;
	private ChangeListener changeListener2;
	/**
	 * Last pointer position in local coordinates, rounded up; mouseDragged measures the thumb's
	 * movement from it.
	 */
	private int mouseX = 0;
	private int mouseY = 0;

	/**
	 * Value units per pixel of thumb travel; for a horizontal width of 200 it is 100 / (200 + 11 -
	 * 64), about 0.68.
	 */
	private float scale;

	/**
	 * True from a BUTTON1 press inside thumbRect until a BUTTON1 release; only then does dragging
	 * move the thumb.
	 */
	private boolean dragging4;

	private Orientation orientation;

	/**
	 * Kept between 0 and 100 by setThumbPosition.
	 */
	private float value = 0;

	static {
		try {
			thumbWidth = 32;
			thumbHeight = 24;
		} catch (GuardedException3 ignored) {
		}
	}

	public Slider(int depth, String id, AnimatedImage[] normalImages,
			AnimatedImage[] hoverImages, AnimatedImage[] pressedImages, AnimatedImage trackImage,
			int width, int height, Orientation orientation) {
		super(depth, id);
		this.orientation = orientation;
		this.width = width;
		this.height = height;
		// Buttons sit at both ends, and the thumb starts just after the decrement button, one
		// thumbWidth in.
		decrementRect = new Rectangle(2, 0, thumbWidth, thumbHeight);
		incrementRect = new Rectangle(this.width - thumbWidth, 0, thumbWidth,
				thumbHeight);
		thumbRect = new Rectangle(0 + thumbWidth, 0, thumbWidth, thumbHeight);
		this.normalImages = normalImages;
		this.hoverImages = hoverImages;
		this.pressedImages = pressedImages;
		this.trackImage = trackImage;
		this.scale = 100.0f / (this.width + 11 - (thumbWidth << 1));
		// The vertical layout replaces the increment and thumb rectangles and the scale with ones
		// measured along the height.
		if (this.orientation == Orientation.Vertical) {
			// custom fitting
			incrementRect = new Rectangle(2, this.height - thumbHeight,
					thumbWidth, thumbHeight);
			thumbRect = new Rectangle(2, thumbHeight, thumbWidth, thumbHeight);
			this.scale = 100.0f / (this.height - (thumbHeight << 1));
		}
	}

	public void paintSelf(GraphicsContext context) {
		Graphics2D g = context.getGraphics();
		g.setColor(Color.BLACK);

		if (trackImage != null) {
			if (orientation == Orientation.Horizontal) {
				g.drawImage(
						trackImage.getDisplayImage(),
						thumbWidth / 2,
						6,
						width - thumbWidth,
						thumbHeight - 12,
						context.getDrawableObserver(trackImage));
			} else {
				g.drawImage(
						trackImage.getDisplayImage(),
						6,
						thumbHeight / 2,
						23,
						this.height - thumbHeight,
						context.getDrawableObserver(trackImage));
			}
		}

		overDecrement = false;
		overThumb = false;
		overIncrement = false;
		pressedDecrement = false;
		pressedThumb = false;
		pressedIncrement = false;

		// The context offset is taken as the pointer position, converted to local coordinates for
		// the hit tests below.
		Point2D pos = toLocalPoint2D(context.getOffsetX(), context.getOffsetY());

		if (decrementRect.contains(pos)) {
			overDecrement = true;

			if (context.isHiQuality()) {
				pressedDecrement = true;
			}
		}
		if (thumbRect.contains(pos)) {
			overThumb = true;
			if (context.isHiQuality()) {
				pressedThumb = true;
			}
		}
		if (incrementRect.contains(pos)) {
			overIncrement = true;
			if (context.isHiQuality()) {
				pressedIncrement = true;
			}
		}

		// A pressed image takes precedence over hover, and hover over normal.
		AnimatedImage decrementImage = (pressedDecrement ? pressedImages
				: overDecrement ? hoverImages : normalImages)[0];

		g.drawImage(decrementImage.getDisplayImage(),
						(int) decrementRect.getX(),
						(int) decrementRect.getY(),
				context.getDrawableObserver(decrementImage));

		AnimatedImage thumbImage = (pressedThumb ? pressedImages : overThumb ? hoverImages
				: normalImages)[1];

		g.drawImage(thumbImage.getDisplayImage(), (int) thumbRect.getX(),
						(int) thumbRect.getY(),
				context.getDrawableObserver(thumbImage));

		AnimatedImage incrementImage = (pressedIncrement ? pressedImages : overIncrement ? hoverImages
				: normalImages)[2];

		g.drawImage(incrementImage.getDisplayImage(),
						(int) incrementRect.getX(),
						(int) incrementRect.getY(),
				context.getDrawableObserver(incrementImage));
	}

	@Override
	public void detach() {
		super.detach();
	}

	public void mouseDragged(MouseEvent e) {

		// The drag is applied only when it began on the thumb.
		if (dragging4) { // convert into local coordinates

			Point2D p = toLocalPoint2D(e.getX(), e.getY());

			if (orientation == Orientation.Horizontal) {

				// Inside the band between the buttons, the thumb moves by the pointer's change
				// since the last event. For example, thumb x 50, last mouseX 60 and pointer 70
				// give setThumbPosition(28), putting the thumb at 60.
				if (p.getX() >= thumbWidth && p.getX() <= this.width - thumbWidth) {
					setThumbPosition(((int) thumbRect.getX())
							+ (int) (Math.ceil(p.getX()) - mouseX) - thumbWidth);

					fireStateChanged();
					// Updating mouseX here makes the next drag delta relative to this event rather
					// than the press.
					mouseMoved(e);
					return;

				}
				// More than 5 pixels past the band snaps the thumb to an end; the few pixels in
				// between change nothing.
				if (p.getX() < thumbWidth - 5) {
					setValue(0);
					fireStateChanged();
				} else if (p.getX() > this.width - (thumbWidth - 5)) {
					setValue(100);
					fireStateChanged();
				}
			} else {
				if (p.getY() >= thumbHeight && p.getY() <= this.height - thumbHeight) {
					setThumbPosition(((int) thumbRect.getY())
							+ (int) (Math.ceil(p.getY()) - mouseY) - thumbHeight);

					fireStateChanged();
					mouseMoved(e);
					return;

				}
				if (p.getY() < thumbHeight) {
					setValue(0);
					fireStateChanged();
				} else if (p.getY() > this.height - thumbHeight) {
					setValue(100);
					fireStateChanged();
				}
			}
		}
		mouseMoved(e);
	}

	private final void fireStateChanged() {
		if (changeListener2 != null) {
			changeListener2.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Out-of-range input is clamped to 0 to 100 before it is turned into a pixel offset from the
	 * start of the track.
	 */
	public void setValue(float value) {

		try {
			if (value < 0) {
				value = 0;
			}
			if (value > 100) {
				value = 100;
			}
			if (orientation == Orientation.Horizontal) {
				setThumbPosition((int) (((width - (thumbWidth << 1)) / 100f) * value));
			} else {
				setThumbPosition((int) (((height - (thumbHeight << 1)) / 100f) * value));
			}
		} catch (GuardedException3 ignored) {
		}
	}

	/**
	 * p is an offset from the start of the track; it is clamped to the allowed span, the thumb is
	 * moved there, and value is recomputed. For example, horizontally p = 68 gives val = 100 and
	 * value = scale * 68.
	 */
	private final void setThumbPosition(int p) {

		int val = 0;
		if (orientation == Orientation.Horizontal) {
			val = (thumbWidth + p);
			if (val < thumbWidth) {
				val = thumbWidth;
			}

			if (val > this.width - (thumbWidth << 1))
				val = this.width - (thumbWidth << 1);

			thumbRect.setLocation(val, (int) thumbRect.getY());
			this.value = scale * (val - thumbWidth);
		} else {
			// A zero offset becomes -5, which the lower clamp then raises back to thumbHeight.
			if (p == 0) {
				p = -5;
			} else if (p == thumbHeight) {
				p = thumbHeight;
			}

			val = (thumbHeight + p);
			if (val < thumbHeight) {
				val = thumbHeight;
			}

			if (val > this.height - (thumbHeight << 1))
				val = this.height - (thumbHeight << 1);

			thumbRect.setLocation((int) thumbRect.getX(), val);
			this.value = Math.max(0.0f, scale * (val - thumbHeight));
		}
	}

	public void mouseMoved(MouseEvent e) {
		Point2D p = toLocalPoint2D(e.getX(), e.getY());

		mouseX = (int) Math.ceil(p.getX());
		mouseY = (int) Math.ceil(p.getY());
	}

	public void mouseClicked(MouseEvent mouseevent) {
	}

	/**
	 * Each unit of n moves the thumb a twentieth of the length; for example, width 200 and n = -3
	 * moves it 30 pixels back.
	 */
	public void scrollBy(int n) {
		if (orientation == Orientation.Horizontal) {
			setThumbPosition((int) ((thumbRect.getX() - thumbWidth) + ((this.width / 20) * n)));
		} else {
			setThumbPosition((int) ((thumbRect.getY() - thumbHeight) + ((this.height / 20) * n)));
		}
		fireStateChanged();
	}

	public void mousePressed(MouseEvent e) {
		Point2D p = toLocalPoint2D(e.getX(), e.getY());

		// Only BUTTON1 is handled. The thumb starts a drag, the buttons step by a tenth of the
		// length, and the remaining area pages toward the click.
		if ((e.getButton() == MouseEvent.BUTTON1) && (thumbRect.contains(p))) {
			dragging4 = true;
		} else if ((e.getButton() == MouseEvent.BUTTON1)
				&& decrementRect.contains(p)) {
			if (orientation == Orientation.Horizontal) {
				setThumbPosition((int) (thumbRect.getX() - thumbWidth - (this.width / 10)));
			} else {
				setThumbPosition((int) (thumbRect.getY() - thumbHeight - (this.height / 10)));
			}

			fireStateChanged();
		} else if ((e.getButton() == MouseEvent.BUTTON1)
				&& incrementRect.contains(p)) {
			if (orientation == Orientation.Horizontal) {
				setThumbPosition((int) (thumbRect.getX() - thumbWidth + (this.width / 10)));
			} else {
				setThumbPosition((int) (thumbRect.getY() - thumbHeight + (this.height / 10)));
			}
			fireStateChanged();
		} else if ((e.getButton() == MouseEvent.BUTTON1)) {
			if (orientation == Orientation.Horizontal) {

				p.setLocation(p.getX() - thumbWidth, p.getY());

				double oldPos = thumbRect.getX() - thumbWidth;

				// Example: width 200, thumb x 100 (center 116), click at local x 120. Then p.x =
				// 88, dir = -1 and pos = 68 - 20 = 48, which is below 88, so pos becomes 88 - 16 =
				// 72.
				int dir = p.getX() < thumbRect.getCenterX() ? -1 : 1;
				int pos = (int) (oldPos + dir * (this.width / 10));

				// a page step would pass the click point: center the thumb on it
				if (p.getX() < thumbRect.getCenterX() && pos < p.getX()) {
					pos = (int) p.getX() - thumbWidth / 2;
				} else if (p.getX() > thumbRect.getCenterX() && pos > p.getX()) {
					pos = (int) p.getX() - thumbWidth / 2;
				}

				setThumbPosition(pos);

			} else {
				p.setLocation(p.getX(), p.getY() - thumbHeight);

				double oldPos = thumbRect.getY() - thumbHeight;

				int dir = p.getY() < thumbRect.getCenterY() ? -1 : 1;
				int pos = (int) (oldPos + dir * (this.height / 10));

				// a page step would pass the click point: center the thumb on it
				if (p.getY() < thumbRect.getCenterY() && pos < p.getY()) {
					pos = (int) p.getY() - thumbHeight / 2;
				} else if (p.getY() > thumbRect.getCenterY() && pos > p.getY()) {
					pos = (int) p.getY() - thumbHeight / 2;
				}

				setThumbPosition(pos);

			}

			fireStateChanged();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			dragging4 = false;
		}
	}

	public void mouseEntered(MouseEvent mouseevent) {
	}

	public void mouseExited(MouseEvent mouseevent) {
	}

	public boolean hasValue() {
		return true;
	}

	/**
	 * Only the press, release, move and drag events are forwarded; the others are ignored.
	 */
	public void dispatchMouseEvent(MouseEvent mouseevent) {
		try {
			switch (mouseevent.getID()) {
				case MouseEvent.MOUSE_PRESSED:
					mousePressed(mouseevent);
					break;
				case MouseEvent.MOUSE_RELEASED:
					mouseReleased(mouseevent);
					break;
				case MouseEvent.MOUSE_MOVED:
					mouseMoved(mouseevent);
					break;
				case MouseEvent.MOUSE_DRAGGED:
					mouseDragged(mouseevent);
					break;
				case MouseEvent.MOUSE_CLICKED:
				case MouseEvent.MOUSE_ENTERED:
				case MouseEvent.MOUSE_EXITED:
				default:
					break;
			}
		} catch (GuardedException3 ignored) {
		}
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public void setChangeListener(ChangeListener changelistener) {
		try {
			changeListener2 = changelistener;
		} catch (GuardedException3 ignored) {
		}
	}

	public float getValue() {
		return value;
	}

	@Override
	public void collectImages(Set set) {
		collectAll(set, normalImages);
		collectAll(set, hoverImages);
		collectAll(set, pressedImages);
		collectOne(set, trackImage);
	}

	/**
	 * The same scale used to derive value from the thumb's pixel offset.
	 */
	public float getValuePerPixel() {

		return scale;
	}
}
