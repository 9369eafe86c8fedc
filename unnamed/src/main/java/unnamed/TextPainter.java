/*
 * Draws a text entry in two parts: the key drawn in an 18-point font loaded from a bundled
 * TrueType file, with a dark outline and a light gray fill, then the rest of the text straight
 * after it in the graphics' previous font and color. The bounds in the render context get the
 * width of both parts. Every other Renderer hook answers true or false as a constant, or does
 * nothing.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

public class TextPainter implements Renderer {
	private static final String fontPath  = "fonts/Miniver-Regular.ttf";
	private static final int    PADDING   = 3;
	private static final int    SPACING   = 1;

	private final AppContext2 fontProvider;
	private final HyperList          hyperList;

	public TextPainter( AppContext2 fontProvider, HyperList hyperList ) {
		this.fontProvider = fontProvider;
		this.hyperList = hyperList;
	}

	@Override
	public boolean paint( Graphics g, RenderContext con ) {
		String  prefix   = con.key;
		// The text must be at least as long as the key; the key itself is what gets drawn as the
		// prefix.
		String  rest     = con.text.substring( con.key.length() );
		Color   oldColor = g.getColor();
		Font    oldFont  = g.getFont();
		Font    font     = fontProvider.loadFont( fontPath, false, false, 18);
		g.setFont( font );

		// The outline is drawn before the fill so the fill lies on top, both one pixel above the
		// baseline of the rest.
		TextOutline.drawOutline( g, con.x + PADDING, con.y - 1, prefix, 1,
			new Color[] { new Color( 45, 45, 45, 255 ) } );
		g.setColor( new Color( 204, 204, 204 ) );
		g.drawString( prefix, con.x + PADDING, con.y - 1 );
		// The key's width plus a 2-pixel gap and the padding; a key 40 pixels wide gives 45.
		int offset = g.getFontMetrics().stringWidth( prefix ) + 2 + PADDING;
		// Restored before drawing the rest, so the rest uses the caller's font and color and they
		// are left as they were.
		g.setColor( oldColor );
		g.setFont( oldFont );
		// the remaining text follows in the original font
		g.drawString( rest, con.x + offset, con.y );
		Rectangle bounds = con.bounds;
		// The bounds object is changed in place, and the rest is measured in the restored font.
		bounds.width = offset + g.getFontMetrics().stringWidth( rest );
		return true;
	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	@Override
	public boolean paintForeground( Graphics g, RenderContext con ) {
		return false;
	}

	@Override
	public boolean paintOverlay( Graphics g, RenderContext con ) {
		return false;
	}

	@Override
	public boolean paintShadow( Graphics g, RenderContext con ) {
		return false;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	@Override
	public boolean shouldPaint( Graphics g, RenderContext con ) {
		return false;
	}

	@Override
	public void configure( Map<String, String> settings ) {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

}
