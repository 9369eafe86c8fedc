package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The Krapfen Nick element
 * 
 */
public class KrapfenNickElement implements Renderer {

	/** Die Liste, die beim Zeichnen als ImageObserver dient */
	private HyperList imageObserver;

	/** The number of animation frames */
	private static final int FRAME_COUNT = 12;

	/** Permanently loaded animation frames */
	private List<AnimatedImage> frames = new ArrayList<>();
	
	/** Half of the vertical shake offset in pixels */
	private static final int SHAKE_STEPS = 3;
	
	private static Random random;
	
	private Map<String, Byte[]> shuffledOrders = new HashMap<>();

	private static final int CELL_WIDTH = 14;
	
	/**
	 * Creates a new KrapfenNick element
	 *
	 * @param context AppContext, aus dem die Bilder geladen werden
	 * @param imageObserver Die Liste, die als ImageObserver dient
	 */
	public KrapfenNickElement( AppContext2 context, HyperList imageObserver ) {
		this.imageObserver = imageObserver;
		// The field is static, so each new element replaces the generator shared by all instances.
		random = new Random();

		// Lade alle Bilder der Animation
		String prefix = "pics/features/krapfenspass/krapfen_nick_";
		for ( int i = 1; i <= FRAME_COUNT; ++i ) {
			String path = prefix;
			if ( i < 10 )
				path += "0";
			// Numbers below 10 get a leading zero, so frame files run from 01 to 12.
			path += i + "...alwayscopy.gif";

			this.frames.add( context.loadImage( path, imageObserver ).copy() );
		}
	}

	@Override
	public void configure( Map<String, String> parameters ) {
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	@Override
	public boolean shouldPaint( Graphics g, RenderContext context ) {
		return false;
	}

	@Override
	public boolean paintShadow( Graphics g, RenderContext context ) {
		TextDrawing.makeBold( g );

		// Anzahl der Bilder aus der Textbreite
		final int spadeCount = measureUnits( g, context.text );

		int baseY = context.y - 20;
		
		// The order is cached per context.key, so a given key keeps the same frame sequence across
		// redraws; createShuffledOrder stores the new order itself.
		Byte[] shuffledOrder;
		if (shuffledOrders.containsKey(context.key)) {
			shuffledOrder = shuffledOrders.get(context.key);
		}else {
			shuffledOrder = createShuffledOrder(context.key);
		}
		for ( int i = 0; i < spadeCount; ++i ) {
			// Odd cells sit SHAKE_STEPS * 2 pixels above the base line and even cells as far below
			// it, so neighbouring frames alternate up and down.
			int y = baseY + ( i % 2 == 0 ? 1 : -1 ) * SHAKE_STEPS * 2;
			int x = context.x - 9 + i * CELL_WIDTH;
			// The shuffled order holds each frame index 0..FRAME_COUNT-1 once, so frames repeat
			// every 12 cells in the same order for one key.
			Image nextFrame = this.frames.get( shuffledOrder[ i % KrapfenNickElement.FRAME_COUNT] ).getDisplayImage();
			g.drawImage( nextFrame, x, y, imageObserver );
		}

		return true;
	}

	@Override
	public boolean paintForeground( Graphics g, RenderContext context ) {
		return false;
	}

	@Override
	public boolean paint( Graphics g, RenderContext context ) {
		try {
			// The center offset is multiplied by 0, so the text is drawn without a horizontal
			// shift; the measuring call still runs.
			return TextDrawing.drawOutlinedColored( g, context, new Color( 0, 0, 0, 255 ), true, 0 * centerOffset( g, context.text ), new Color( 255, 227, 183, 255 ), 1 );
		} catch ( CacheError e ) {
			return false;
		}
	}

	@Override
	public boolean paintOverlay( Graphics g, RenderContext context ) {
		return false;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	/**
	 * Gibt die Anzahl an Slots für den gegebenen Text zurück
	 * 
	 * @param g Graphics context
	 * @param text Der Text dessen Breite in Slots gemessen werden soll
	 * @return Anzahl an Slots, in die der Text passt
	 */
	private final int measureUnits( Graphics g, String text ) {
		// Adds 6 pixels before rounding up, e.g. a 30-pixel text gives ceil(36 / 14) = 3 cells; an
		// empty text still gives 1 cell.
		final int fullSlots = ( int ) Math.ceil( ( double ) ( g.getFontMetrics().stringWidth( text ) + 6 ) / CELL_WIDTH );
		return fullSlots;
	}

	/**
	 * Gibt die Breite in Pixel zurück, die der Text aufgrund der Slot-Breiten braucht
	 * 
	 * @param g Graphics context
	 * @param text Der Text dessen Breite in Pixeln gemessen werden soll
	 * @return Pixelbreite des Text
	 */
	private final int measureSlotWidth( Graphics g, String text ) {
		try {
			// Slot width is whole cells plus 4 pixels, e.g. 3 cells give 46 pixels.
			return this.measureUnits( g, text ) * CELL_WIDTH + 4;
		} catch ( CacheError e ) {
			return 0;
		}
	}

	/**
	 * Gibt die Pixeloffset, um den Text zentriert darzustellen zurück
	 * 
	 * @param g Graphics context
	 * @param text Der Text dessen Breite in Pixeln gemessen werden soll
	 * @return Pixeloffset für die "zentrierte x-Koordinate" des Texts
	 */
	private final int centerOffset( Graphics g, String text ) {
		// Half the spare space between slot width and text width, e.g. (46 - 30) / 2 = 8.
		return ( this.measureSlotWidth( g, text ) - g.getFontMetrics().stringWidth( text ) ) / 2;
	}

	private final Byte[] createShuffledOrder(String scene) {
		List<Byte> indexes = new ArrayList<>();
		// A byte counter is enough because FRAME_COUNT is 12.
		for (byte index = 0; index < FRAME_COUNT; index++) {
			indexes.add(index);
		}
		Collections.shuffle(indexes, random );
		Byte[] shuffledOrder = indexes.toArray(new Byte[0]);
		this.shuffledOrders.put(scene, shuffledOrder);
		return shuffledOrder;
	}
}
