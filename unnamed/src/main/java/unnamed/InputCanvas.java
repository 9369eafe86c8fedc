/*
 * Routes mouse events arriving on an AWT canvas to a sorted stack of Drawable layers, falling back
 * to the GameView when no layer accepts them. The canvas listens to itself, so every mouse
 * callback funnels into routeEvent. routeEvent tracks the layer under the pointer in activeLayer
 * and synthesises entered and exited events when it changes. Size, visibility, containment and
 * cursor queries are answered by the view or the active layer instead of the canvas.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InputCanvas extends Canvas implements MouseListener, MouseMotionListener, MouseWheelListener {
	
	private static final long serialVersionUID = 3097815766777971608L;
	
	/**
	 * Kept in reverse DepthComparator order by addLayer; copy-on-write lets routeEvent iterate a
	 * stable snapshot even if layers change meanwhile.
	 */
	private final List<Drawable> layers = new CopyOnWriteArrayList<Drawable>();
	private Object lock = new Object();
	/**
	 * Layer that took the last routed event; routeEvent and getCursor read it once into a local so
	 * each call sees one value.
	 */
	private volatile Drawable activeLayer = null;
	private final GameView view;
	/**
	 * Set while a drag is in progress, so events stay pinned to the active layer until a
	 * MOUSE_RELEASED.
	 */
	private boolean dragging;

	
	public InputCanvas(final GameView view){
		this.view = view;
		this.setFocusable(false);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
	}
	
	
	public void routeEvent(AWTEvent e){
		final Drawable active = activeLayer;
		// Leaving the canvas ends any drag and clears the active layer, so the next event
		// hit-tests afresh and sends a new entered event.
		if (e.getID() == MouseEvent.MOUSE_EXITED) {
			if (active != null) {
				e.setSource(active);
				active.dispatchEvent(e);
				activeLayer = null;
			}
			dragging = false;
			return;
		}
		else {
			// While dragging, the active layer keeps receiving events until the button is released
			if (active != null && (e.getID() == MouseEvent.MOUSE_DRAGGED || dragging)) {
				e.setSource(active);
				active.dispatchEvent(e);
				// The release still reaches the dragged layer; it is then turned into a
				// MOUSE_MOVED copy so hit-testing below can pick the layer now under the pointer.
				dragging = e.getID() != MouseEvent.MOUSE_RELEASED;
				if (dragging) return;
				e = copyEvent((MouseEvent)e, null, MouseEvent.MOUSE_MOVED);
			}
		}
				
		Drawable target = view;
		
		// The first layer whose acceptEvent returns true wins; the source is set before each test
		// so the layer sees itself as source.
		for (final Drawable drawable : layers) {
			e.setSource(drawable);
			if (drawable.acceptEvent(e)) {
				target = drawable;
				break;
			}
		}
		
		// On a change of target, the new target gets MOUSE_ENTERED before the event and the old
		// one MOUSE_EXITED after it.
		if (e instanceof MouseEvent && target != active) {
			target.dispatchEvent(copyEvent((MouseEvent)e, target, MouseEvent.MOUSE_ENTERED));
		}
		
		e.setSource(target);
		target.dispatchEvent(e);
		
		if (e instanceof MouseEvent && target != active && active != null) {
			active.dispatchEvent(copyEvent((MouseEvent)e, active, MouseEvent.MOUSE_EXITED));
		}
		
		activeLayer = target;
	}
	
	
	private final MouseEvent copyEvent(final MouseEvent e, final Object source, final int id){
		MouseEvent event;
		try {
			 event = new java.awt.event.MouseEvent(this, id, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
		}
		catch (Exception ex) {
			// Fall back to the constructor without screen coordinates
			event = new java.awt.event.MouseEvent(this, id, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
		}
		event.setSource(source);
		return event;
	}
	

	public void mouseClicked(final MouseEvent e) {
		try {
			// GameException2 from routing is caught and discarded here and in every other listener
			// callback.
			routeEvent(e);
		} catch (GameException2 ex) {}
	}

	
	public void mousePressed(final MouseEvent e) {
		try {
			routeEvent(e);
		} catch (GameException2 ex) {}
	}

	
	public void mouseReleased(final MouseEvent e) {
		try {
			routeEvent(e);
		} catch (GameException2 ex) {}
	}

	
	public void mouseEntered(final MouseEvent e) {
		try {
			routeEvent(e);
		} catch (GameException2 ex) {}
	}

	
	public void mouseExited(final MouseEvent e) {
		try {
			routeEvent(e);
		} catch (GameException2 ex) {}
	}

	
	public void mouseDragged(final MouseEvent e) {
		try {
			routeEvent(e);
		} catch (GameException2 ex) {}
	}

	
	public void mouseMoved(final MouseEvent e) {
		try {
			routeEvent(e);
		} catch (GameException2 ex) {}
	}

	
	public void mouseWheelMoved(MouseWheelEvent e) {
		try {
			routeEvent(e);
		} catch (GameException2 ex) {}
	}
	

	/**
	 * Size, visibility and containment report the view's values, falling back to 0, null or false
	 * when the view throws GameException2.
	 */
	@Override
	public int getWidth(){
		try {
			return view.getWidth();
		} catch (GameException2 e) {
			return 0;
		}
	}
	

	@Override
	public int getHeight(){
		try {
			return view.getHeight();
		} catch (GameException2 e) {
			return 0;
		}
	}
	

	@Override
	public java.awt.Dimension getSize(){
		try {
			return view.getSize();
		} catch (GameException2 e) {
			return null;
		}
	}
	

	@Override
	public java.awt.Dimension getSize(java.awt.Dimension rv){
		try {
			return view.getSize(rv);
		} catch (GameException2 e) {
			return null;
		}
	}
	

	@Override
	public boolean isVisible(){
		try {
			return view.isVisible();
		} catch (GameException2 e) {
			return false;
		}
	}
	

	@Override
	public boolean contains(int x, int y){
		try {
			return view.contains(x, y);
		} catch (GameException2 e) {
			return false;
		}
	}
	

	@Override
	public boolean contains(Point p){
		try {
			return view.contains(p);
		} catch (GameException2 e) {
			return false;
		}
	}
	

	public Component getView(){
		return view;
	}
	

	public void addLayer(final Drawable drawable){
		synchronized (lock) {
			// When absent, binarySearch returns minus the insertion point minus one, so -3 inserts
			// at index 2; a non-negative result means an equal-depth layer exists and nothing is
			// added.
			final int index = Collections.binarySearch(layers, drawable, Collections.reverseOrder(new DepthComparator()));
			if (index < 0) layers.add(-index - 1, drawable);
		}
	}
	

	public void removeLayer(final Drawable drawable){
		layers.remove(drawable);
		// Clearing activeLayer stops further routing and cursor lookups to a removed layer.
		if (activeLayer == drawable) activeLayer = null;
	}
	

	public void clearLayers(){
		synchronized (lock) {
			layers.clear();
			activeLayer = null;
		}
	}
	

	@Override
	public Cursor getCursor(){
		try {
			final Drawable active = activeLayer;
			// A SpriteCanvas active layer supplies its own cursor; any other layer, or none, uses
			// the host component's cursor.
			return (active instanceof SpriteCanvas) ? ((SpriteCanvas)active).getCursor() : view.getHostComponent().getCursor();
		} catch (GameException2 e) {
			return null;
		}
	}
	

	public List<Drawable> getLayers() {
		return layers;
	}
}
