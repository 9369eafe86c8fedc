package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

public abstract class PopupPanel {
	private final String title;
	private Set<UpdateListener> listeners = new HashSet<UpdateListener>();
	private final String subtitle;

	private PopupCloser renderer;

	public PopupPanel(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	/**
	 * The target rectangle is grown by the padding on every side, placed inside the parent window
	 * bounds, then moved by the placement origin.
	 */
	public Rectangle computePosition(TextLabel2 textPanel, Rectangle rectangle, ComponentHost categoryWidget, Placement placement) {
		Rectangle politeZone = new Rectangle(placement.getLeft(), placement.getTop(), placement.getWidth(), placement.getHeight());

		rectangle = new Rectangle((rectangle.x - placement.getPadding()), (rectangle.y - placement.getPadding()), (int) (rectangle.getWidth() + 2 * placement.getPadding()), (int) (rectangle.getHeight() + 2 * placement.getPadding()));

		// For this host type the content component's y offset is taken away so the rectangle uses
		// the host's coordinates.
		if (categoryWidget instanceof SizedObserver) {
			Rectangle bpb = textPanel.contentComponent.getBounds();
			rectangle.y -= bpb.y;
		}

		Rectangle l = categoryWidget.getContentBounds();
		Rectangle r = PlacementUtil.findPlacement(rectangle, l, new Dimension(politeZone.width, politeZone.height), false, WhoisRequestManager.getBoundsOf(textPanel.getParentWindow()), placement.getName());

		// A result above the top is moved down by the zone height plus the padded target height,
		// so it falls below the target.
		if (r.y < 0) {
			Rectangle a = new Rectangle(r);
			a.y += politeZone.height + rectangle.height;
			r = a;
		}

		// A result reaching past the host's bottom is moved up above the padded target.
		if (r.height + r.y > l.height) {
			r.y -= r.height + rectangle.height;
		}

		// Placement left and top are added last, so the checks above are done before this offset.
		r.x += politeZone.x;
		r.y += politeZone.y;

		return r;
	}

	/**
	 * If one listener throws ListenerException the rest are skipped and the error is swallowed.
	 */
	public final void fireListeners() {
		try {
			for (UpdateListener listener : listeners) {
				listener.onChange();
			}
		} catch (ListenerException e) {
		}
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Listeners are kept in a HashSet, so adding the same one twice has no effect and firing order
	 * is not fixed.
	 */
	public void addListener(UpdateListener listener) {
		try {
			listeners.add(listener);
		} catch (ListenerException e) {
		}
	}

	public void setup(Component[] views, Frame parent, ComponentHost categories, TextLabel2 textPanel2) {
		SpriteCanvas marker = null;
		// Only a ChatContainer parent gives a game panel; otherwise the closer gets null.
		if (parent instanceof ChatContainer) {
			marker = ((ChatContainer) parent).getGamePanel();
		}

		renderer = new PopupCloser(views, categories, textPanel2, marker);
	}

	public PopupCloser getRenderer() {
		return renderer;
	}

	/**
	 * Area and padding used to place the popup window
	 * <p/>
	 */
	protected class Placement {
		private int left;
		private int top;
		private int width;
		private int height;

		private String name;

		private int padding;

		/**
		 * @param _left   the left of the area
		 * @param _top    the top of the area
		 * @param _width  the width of the area
		 * @param _height the height of the area
		 * @param _name   the name of the placement
		 */
		public Placement(int _left, int _top, int _width, int _height, String _name) {
			this(_left, _top, _width, _height, _name, 0);
		}

		/**
		 * Padding is added on each side of the target rectangle in computePosition.
		 */
		public Placement(int _left, int _top, int _width, int _height, String _name, int _padding) {
			left = _left;
			top = _top;
			width = _width;
			height = _height;
			name = _name;
			padding = _padding;
		}

        /**
         * Getter of the property <tt>left</tt>
         *
         * @return Returns the left.
         */
        public int getLeft() {
            return left;
        }

        /**
         * Getter of the property <tt>top</tt>
         *
         * @return Returns the top.
         */
        public int getTop() {
            return top;
        }

        /**
         * Getter of the property <tt>width</tt>
         *
         * @return Returns the width.
         */
        public int getWidth() {
            return width;
        }

        /**
         * Getter of the property <tt>height</tt>
         *
         * @return Returns the height.
         */
        public int getHeight() {
            return height;
        }

        /**
         * Getter of the property <tt>name</tt>
         *
         * @return Returns the name.
         */
        public String getName() {
            return name;
        }

        /**
         * Getter of the property <tt>padding</tt>
         *
         * @return Returns the padding.
         */
        public int getPadding() {
            return padding;
        }
    }

	/**
	 * listener of the popup pane
	 */
	public interface UpdateListener {
		public void onChange();
	}
}
