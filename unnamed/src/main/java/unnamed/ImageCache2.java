package unnamed;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.Hashtable;

/**
 * Per-image caches keyed by the current display image; entries are never removed, so they grow
 * with every distinct frame seen.
 */
public class ImageCache2 {

	private static final Hashtable imageCache   = new Hashtable();
	private static final Hashtable hitTestCache = new Hashtable();

	private static final Hashtable namedCache = new Hashtable();

	/** An off-screen image kept under a name, drawn once and reused (Postit labels). */
	public static class CachedImage {
		private final java.awt.image.BufferedImage image;

		CachedImage( int width, int height ) {
			image = new java.awt.image.BufferedImage( width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB );
		}

		/** A new graphics to draw into the image. */
		public java.awt.Graphics getGraphics() {
			return image.createGraphics();
		}

		public Image getImage() {
			return image;
		}
	}

	/** The image kept under this name, or null. */
	public static CachedImage get( String key ) {
		return (CachedImage) namedCache.get( key );
	}

	/** A new transparent image of this size, kept under the name from now on. */
	public static CachedImage create( String key, int width, int height ) {
		CachedImage cached = new CachedImage( width, height );
		namedCache.put( key, cached );
		return cached;
	}

	public static PixelAlphaImage getCachedImage( final AnimatedImage aImage ) {
		try {
			if( null == aImage ) {
				return null;
			}
			Image image = aImage.getDisplayImage();
			PixelAlphaImage pimage = (PixelAlphaImage) imageCache.get( image );
			if( null == pimage ) {
				pimage = new PixelAlphaImage( image );
				imageCache.put( image, pimage );
			}
			return pimage;
		} catch( CacheException e ) {
		}
		return null;
	}

	public static boolean containsPoint( AnimatedImage aImage, Point2D point ) {
		// No image counts as a hit everywhere.
		if( null == aImage ) {
			return true;
		}
		Image image = aImage.getDisplayImage();
		ImageHitMask hitMask = (ImageHitMask) hitTestCache.get( image );
		if( hitMask == null ) {
			hitMask = new ImageHitMask( image );
			hitTestCache.put( image, hitMask );
		}
		return hitMask.hitTest( point );
	}
}
