package unnamed;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks transform, alpha and clip for a Graphics2D and saves or restores them in numbered slots,
 * three per nesting level.
 */
public class GraphicsContext
{

	/** Number of slots allocated for each nesting level. */
	private final static int CONTEXT_SLOTS = 3;

	private final Graphics2D graphics;
	private final long stamp;

	private float alpha;
	private final Object[] stateStack;
	private final int offsetX;
	private final int offsetY;
	private final boolean hiQuality;
	/** Property values supplied on creation. */
	private final Map defaults;
	/** Property values set on this context. */
	private final Map properties;
	/** Source of image observers. */
	private final SpriteCanvas.ImageLoadObserver observerHost;
	/** Clip in effect when the context was created. */
	private final Shape baseClip;
	/** Transform in effect when the context was created. */
	private final AffineTransform baseTransform;
	/** Stroke in effect when the context was created. */
	private final Stroke baseStroke;

	/**
	 * Depth starts at 2, so the first pushState stores into level 3 (slots 9 to 11), leaving
	 * levels 0 to 2 for direct storeState calls.
	 */
	private int saveDepth = 2;
	private Rectangle clipBounds;
	private final Rectangle scratchBounds = new Rectangle();
	private boolean finished;
	private boolean clipDirty;

	private final AffineTransform transform;
	private Shape clip;
	private Cursor cursor;
	/** Whether the graphics stack uses performance optimised rendering hints. */
	private final boolean fastMode;

	private Vector<Sprite> items;

	public GraphicsContext (Graphics2D graphics, SpriteCanvas.ImageLoadObserver host, long stamp)
	{
		this(graphics, host, 0, 0, false, stamp, null, false);
	}

	public GraphicsContext (Graphics2D graphics, SpriteCanvas.ImageLoadObserver observerHost,
			int offsetX, int offsetY, boolean hiQuality, long stamp, Map defaults, boolean fastMode)
	{
		this.graphics = graphics;
		this.observerHost = observerHost;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.hiQuality = hiQuality;
		this.stamp = stamp;
		this.defaults = defaults;
		this.fastMode = fastMode;

		// 36 slots hold twelve levels of three entries (a canvas nests its sprites up to 7 deep); pushState past depth 11 overflows the array.
		stateStack = new Object[36];
		alpha = 1f;
		properties = new HashMap();
		cursor = Cursor.getDefaultCursor();
		baseTransform = graphics.getTransform();
		baseClip = graphics.getClip();
		// The transform is the same object as baseTransform, so changes made through translate,
		// rotate and scale also change baseTransform.
		transform = baseTransform;
		clip = null;
		baseStroke = graphics.getStroke();

		applyRenderHints();
	}

	public void setClipBounds(Rectangle bounds)
	{
		clipBounds = bounds;
	}

	/**
	 * Applies performance related rendering hints based on {@link #fastMode}.
	 */
	private final void applyRenderHints()
	{
		if(fastMode)
		{
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		else
		{
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
	}

	/**
	 * Level n uses slots 3n, 3n+1 and 3n+2 for the transform, alpha and the graphics clip; the
	 * transform object is reused once allocated.
	 */
	public void storeState (int index)
	{
		stateStack[index * 3]	  = copyTransform(transform, (AffineTransform) stateStack[index * 3]);
		stateStack[index * 3 + 1] = alpha;
		stateStack[index * 3 + 2] = graphics.getClip();
	}

	public void restoreState (int index)
	{
		// Throws if the level was never stored, because the slot is still null.
		transform.setTransform((AffineTransform) stateStack[index * 3]);
		alpha					= (Float) stateStack[index * 3 + 1];
		clip					= (Shape) stateStack[index * 3 + 2];

		graphics.setTransform(transform);
		// The clip is written back only after setClip has run; a null saved clip returns to the
		// creation clip and clears the dirty flag.
		if(clipDirty)
		{
			if(clip == null)
			{
				clipDirty = false;
				graphics.setClip(baseClip);
			}
			else
			{
				graphics.setClip(clip);
			}
		}
		// The stroke always returns to the creation stroke, since strokes are not saved per level.
		graphics.setStroke(baseStroke);
		updateComposite();
	}

	public int pushState ()
	{
		// Increment before storing, so the returned depth is the level just written.
		saveDepth++;
		storeState(saveDepth);
		return saveDepth;
	}

	public void popState ()
	{
		try
		{
			// The depth drops only after a restore that does not throw.
			restoreState(saveDepth);
			saveDepth--;
		}
		catch (RenderException3 ex)
		{
		}
	}

	private final Object copyTransform(AffineTransform source, AffineTransform target)
	{
		try
		{
			if(target == null)
				return new AffineTransform(source);

			target.setTransform(source);
			return target;
		}
		catch (RenderException3 ex)
		{
		}

		return null;
	}

	public Graphics2D getGraphics()
	{
		return graphics;
	}

	public long getStamp ()
	{
		return stamp;
	}

	/** The time of this paint on the System.nanoTime clock (the stamp). */
	public long nanoTime ()
	{
		return stamp;
	}

	public void translateInts (int dx, int dy)
	{
		transform.translate(dx, dy);
		graphics.translate(dx, dy);
	}

	public void translateDoubles (double dx, double dy)
	{
		transform.translate(dx, dy);
		graphics.translate(dx, dy);
	}

	public void rotate (float angle, int centerX, int centerY)
	{
		// NaN and zero angles are skipped, so the graphics transform is left untouched.
		if(!Float.isNaN(angle) && angle != 0f)
		{
			transform.rotate(angle, centerX, centerY);
			graphics.rotate(angle, centerX, centerY);
		}
	}

	public void scale (float sx, float sy)
	{
		// NaN scale factors count as 1, and a call with both factors at 1 does nothing.
		if(Float.isNaN(sx))
			sx = 1;
		if(Float.isNaN(sy))
			sy = 1;

		if(sx != 1 || sy != 1)
		{
			transform.scale(sx, sy);
			graphics.scale(sx, sy);
		}
	}

	public void setClip (Shape clip)
	{
		// Compares by identity, so an equal but distinct shape still resets the clip.
		if(this.clip != clip)
		{
			clipDirty = true;
			this.clip	= clip;
			graphics.setClip(clip);
		}
	}

	public void setAlpha (float alpha)
	{
		// Clamps to 0 to 1; for example 1.4 becomes 1 and -0.2 becomes 0.
		this.alpha = alpha < 0 ? 0f : (alpha > 1 ? 1f : alpha);
		applyAlpha();
	}

	public void multiplyAlpha (float value)
	{
		try
		{
			// The product of alpha and value is clamped as well, so 0.8 times 1.5 becomes 1.
			setAlpha(alpha * value);
		}
		catch (RenderException3 ex)
		{
		}
	}

	public void applyAlpha ()
	{
		try
		{
			GraphicsUtil.setAlpha(graphics, getAlpha());
		}
		catch (RenderException3 ex)
		{
		}
	}

	public float getAlpha ()
	{
		return alpha;
	}

	public int getOffsetX ()
	{
		return offsetX;
	}

	public int getOffsetY ()
	{
		return offsetY;
	}

	public boolean isHiQuality ()
	{
		return hiQuality;
	}

	/**
	 * @return <code>true</code> when neither offset is
	 *         <code>Integer.MIN_VALUE</code>.
	 */
	public boolean hasValidOffset ()
	{
		try
		{
			return offsetX != Integer.MIN_VALUE && offsetY != Integer.MIN_VALUE;
		}
		catch (RenderException3 ex)
		{
		}

		return false;
	}

	public void markProperty (String key)
	{
		try
		{
			// Maps the key to itself, so the key counts as set even though no value was supplied.
			properties.put(key, key);
		}
		catch (RenderException3 ex)
		{
		}
	}

	public boolean hasDefault (String key)
	{
		try
		{
			return defaults.containsKey(key);
		}
		catch (RenderException3 ex)
		{
		}

		return false;
	}

	public Map getProperties ()
	{
		return properties;
	}

	public String getDefault (String key)
	{
		try
		{
			return (String) defaults.get(key);
		}
		catch (RenderException3 ex)
		{
		}

		return null;
	}

	public void putProperty (String key, String value)
	{
		try
		{
			properties.put(key, value);
		}
		catch (RenderException3 ex)
		{
		}
	}

	public boolean hasChanges ()
	{
		try
		{
			// Throws if the context was created without defaults, as the short constructor does.
			return !defaults.equals(properties);
		}
		catch (RenderException3 ex)
		{
		}

		return false;
	}

	public void markFinished ()
	{
		try
		{
			finished = true;
		}
		catch (RenderException3 ex)
		{
		}
	}

	public boolean isFinished ()
	{
		return finished;
	}

	public ImageObserver getImageObserver (Image image)
	{
		try
		{
			return observerHost.observeImage(image);
		}
		catch (RenderException3 ex)
		{
		}

		return null;
	}

	public ImageObserver getDrawableObserver (AnimatedImage image)
	{
		try
		{
			return observerHost.observeSprite(image);
		}
		catch (RenderException3 ex)
		{
		}

		return null;
	}

	public ImageListener getObserverHost ()
	{
		return observerHost;
	}

	public Shape getClip ()
	{
		try
		{
			// Until setClip has been called, this returns the clip from creation time.
			return clipDirty ? graphics.getClip() : baseClip;
		}
		catch (RenderException3 ex)
		{
		}

		return null;
	}
 
	public AffineTransform getTransform ()
	{
		return transform;
	}

	public AffineTransform getTransformCopy (AffineTransform target)
	{
		try
		{
			if(target == null)
				return new AffineTransform(transform);

			target.setTransform(transform);
			return target;
		}
		catch (RenderException3 ex)
		{
		}

		return null;
	}

	/**
	 * Ensures that the current alpha value is applied to the graphics context
	 * in use.
	 */
	public void updateComposite () {
		try {
			// AlphaComposite rejects alpha values outside 0 to 1; setAlpha clamps first, so this
			// path stays within that range.
			graphics.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, alpha));
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Determines whether a sprite intersects the clip bounds.
	 *
	 * @param sprite
	 *            sprite to evaluate
	 * @return <code>true</code> if the sprite may be rendered
	 */
	public boolean intersectsClip(Sprite sprite)
	{
		// A sprite counts as visible when no clip bounds are set, when it is interactive, or when
		// its size is -1.
		if(clipBounds == null || sprite.isInteractive())
			return true;

		if(sprite.getWidgetWidth() == -1 || sprite.getWidgetHeight() == -1)
			return true;

		// Only the scale and translation parts of the transform are used, so rotation and shear
		// are ignored when testing bounds.
		scratchBounds.width = (int) Math.round(sprite.getWidgetWidth() * transform.getScaleX());
		scratchBounds.height = (int) Math.round(sprite.getWidgetHeight() * transform.getScaleY());
		scratchBounds.x = (int) transform.getTranslateX();
		scratchBounds.y = (int) transform.getTranslateY();

		return clipBounds.intersects(scratchBounds);
	}

	public void setCursor(Cursor cursor)
	{
		try
		{
			this.cursor = cursor;
		}
		catch (RenderException3 ex)
		{
		}
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	/**
	 * @return property map supplied on creation
	 */
	public Map getDefaults()
	{
		return defaults;
	}

	/**
	 * @return {@code true} when fast rendering should be preferred
	 */
	public boolean isFastMode()
	{
		return fastMode;
	}

	/**
	 * Checks whether a sprite is among the registered items.
	 *
	 * @param sprite candidate sprite
	 * @return {@code true} when the sprite has been registered
	 */
	public boolean containsItem(Sprite sprite)
	{
		try
		{
			// Throws if setItems has never been called, because the items vector is still null.
			return getItems().contains(sprite);
		}
		catch (RenderException3 ex)
		{
		}

		return false;
	}

	/**
	 * Registers the current sequence of sprites.
	 *
	 * @param items vector of sprites
	 */
	public void setItems(Vector<Sprite> items)
	{
		try
		{
			this.items = items;
		}
		catch (RenderException3 ex)
		{
		}
	}

	/**
	 * @return current sequence of registered sprites
	 */
	public Vector<Sprite> getItems()
	{
		return items;
	}

	public Graphics2D getGraphics2D()
	{
		return graphics;
	}
}
