/*
 * Draws one animated nick-list icon through the Renderer hooks. The image is loaded once in the
 * constructor, with the list as its image observer, and only paintShadow draws it. The other paint
 * hooks report false, and isDirty always reports true.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.util.Map;

public class NickListIcon implements Renderer
{
	private AnimatedImage icon;
	
	private HyperList nickList;
	
	public NickListIcon(AppContext2 client, HyperList nickList)
	{
		this.nickList = nickList;
		
		icon = client.loadImage("pics/features/unicorn/unicorn_nicklist.png", nickList);
	}
	
	@Override
	public void configure(Map<String, String> properties)
	{
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean isBlocking()
	{
		return false;
	}

	@Override
	public boolean paint(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean isDirty()
	{
		return true;
	}

	@Override
	public boolean isInteractive()
	{
		return false;
	}
	
	@Override
	public boolean paintShadow(Graphics g, RenderContext context)
	{
		g.drawImage( icon.getDisplayImage(), context.x, context.y-18, nickList);
		
		// Shifting both the drawing x and the bounds by 30 makes later renderers sharing this
		// context start right of the icon.
		context.x += 30;
		
		context.bounds.x += 30;
		
		return true;
	}

}
