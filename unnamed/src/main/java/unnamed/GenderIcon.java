/*
 * Draws one of two preloaded gender images beside a rendered item, choosing by a numeric
 * attribute. configure stores the attribute map that paint reads through attrInt, using the
 * context's key as the attribute name, so configure must run before paint. paintShadow shifts the
 * context and its bounds right by the margin. The remaining hooks return false, except isDirty,
 * which returns true.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

public class GenderIcon implements Renderer
{
	private HyperList observer;
	private AnimatedImage maleIcon, femaleIcon;
	/**
	 * Gap in pixels: paint draws the icon this far left of context.x.
	 */
	private static int margin = 20;

	private Map<String,String> attributes;

	public GenderIcon(AppContext2 context, HyperList observer)
	{
		this.observer = observer;
		this.maleIcon = context.loadImage("pics/features/vk/male.png", observer);
		this.femaleIcon = context.loadImage("pics/features/vk/female.png", observer);
	}

	/**
	 * Returns null when the value is missing or not a number, or when a SilentRuntimeException is thrown.
	 */
	private final Integer attrInt( String name )
	{
		try
		{
			return Integer.valueOf( this.attributes.get( name ) );
		}
		catch( SilentRuntimeException ignore )
		{
			return null;
		}
		catch( NumberFormatException ignore )
		{
			return null;
		}
	}

	@Override
	public void configure( Map<String,String> attrs )
	{
		try
		{
			this.attributes = attrs;
		}
		catch( SilentRuntimeException ignore )
		{
		}
	}


	@Override
	public boolean paint( Graphics g, RenderContext context )
	{
		// A value of 2 selects the female icon; any other number selects the male one. A missing
		// or non-numeric attribute also selects the male one.
		Integer genderValue = attrInt( context.key );
		AnimatedImage gender = ( ( genderValue != null && genderValue.intValue() == 2 ) ? this.femaleIcon : this.maleIcon );
		int gh = 15, by, bh;
		by = context.y;
		bh = context.bounds.height;
		int x = context.x - margin;
		// Centres the 15-pixel icon in the bounds, one pixel higher: by=100, bh=30 gives
		// 100+15-7-1=107.
		int y = by + bh / 2 - gh / 2 - 1;
		g.drawImage( gender.getDisplayImage(), x, y, this.observer );
		return false;
	}

	@Override
	public boolean paintOverlay( Graphics g, RenderContext context )
	{
		return false;
	}

	@Override
	public boolean isInteractive()
	{
		return false;
	}

	@Override
	public boolean shouldPaint( Graphics g, RenderContext context )
	{
		return false;
	}

	@Override
	public boolean paintForeground( Graphics g, RenderContext context )
	{
		return false;
	}

	@Override
	public boolean isDirty()
	{
		return true;
	}

	@Override
	public boolean isBlocking()
	{
		return false;
	}

	@Override
	public boolean paintShadow( Graphics g, RenderContext context )
	{
		// Adds the same 20 pixels that paint subtracts from x.
		context.x += margin;
		context.bounds.x = margin + context.bounds.x;
		return false;
	}
}
