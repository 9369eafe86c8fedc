package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * Image Triple bestehend aus: Links, Mitte, Rechts
 * @see Sprite
 */
public class ImageTriple extends Sprite {

	/** Bild linke Seite */
	private AnimatedImage leftImage;
	/** Bild mittig */
	private AnimatedImage middleImage;
	/** Bild rechte Seite */
	private AnimatedImage rightImage;

	/**
	 * erzeugt ein neues Image Triple
	 * @param pid Source Id
	 * @param relativeURL Pfad zum Bild
	 * @param li linkes Bild
	 * @param mi mittleres Bild
	 * @param ri rechtes Bild
	 * @param width total width
	 */
	public ImageTriple(int pid, String relativeURL, AnimatedImage li, AnimatedImage mi, AnimatedImage ri, int width) {
		// The left image's height sets the height of the whole triple; see getWidgetHeight.
		super(pid, relativeURL);
		leftImage = li;
		middleImage = mi;
		rightImage = ri;
		this.width = width;
	}
	
	/**
	 * erzeugt ein neues ImageTriple aus einem Array mit Bildern
	 * @param pID Source Id
	 * @param relativeURL Pfad zum Bild
	 * @param imgs Bilder (links, mitte, rechts)
	 * @param width gesamtbreite
	 */
	public ImageTriple(int pID, String relativeURL, AnimatedImage[] imgs, int width) {
		// imgs needs at least three entries, in the order left, middle, right. Any further entries
		// are ignored.
		this(pID, relativeURL, imgs[0], imgs[1], imgs[2], width);
	}

	/* (non-Javadoc)
	 * @see unnamed.Sprite#paintSelf(unnamed.GraphicsContext)
	 */
	@Override
	public void paintSelf(GraphicsContext g) {
		ImageObserver dropLeft = g.getDrawableObserver(leftImage);
		ImageObserver dropMiddle = g.getDrawableObserver(middleImage);
		ImageObserver dropRight = g.getDrawableObserver(rightImage);
		Graphics2D g2d = g.getGraphics();
		int iConfig = 0;
		Image displayImage = leftImage.getDisplayImage();
		// The left part is drawn at x=0, the right part is right-aligned, and the middle is
		// stretched over the gap. For example, with width 100, left 10 and right 12, the middle is
		// drawn at x=10 with width 78.
		g2d.drawImage(displayImage, 0, iConfig, dropLeft);
		int lw = leftImage.getWidth(dropLeft);
		int displayImage2 = rightImage.getWidth(dropRight);
		g2d.drawImage(middleImage.getDisplayImage(), lw, iConfig, width
				- (lw + displayImage2), getWidgetHeight(), dropMiddle);
		g2d.drawImage(rightImage.getDisplayImage(),
				width - displayImage2, iConfig, dropRight);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Sprite#getWidgetHeight()
	 */
	@Override
	public int getWidgetHeight() {
		// If ImageException2 is thrown, the height stays 0, so the middle part is drawn with zero
		// height.
		int lh = 0;
		try {
			lh = leftImage.getHeight(null);	
		} catch (ImageException2 e) {
		}
		return lh;
	}

	/* (non-Javadoc)
	 * @see unnamed.Sprite#collectImages(java.util.Set)
	 */
	@Override
	public void collectImages(Set set) {
		set.add(leftImage);
		set.add(middleImage);
		set.add(rightImage);
	}
}
