package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.util.Map;

/**
 * Draws a fixed nick-list icon and takes 30 pixels of width; all other hooks do nothing.
 */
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
	public void applyProperties(Map<String, String> properties)
	{
	}

	@Override
	public boolean drawOverlay(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean drawForeground(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean isCollapsible()
	{
		return false;
	}

	@Override
	public boolean drawSelected(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean drawHover(Graphics g, RenderContext context)
	{
		return false;
	}

	@Override
	public boolean isRenderable()
	{
		return true;
	}

	@Override
	public boolean isInteractive()
	{
		return false;
	}
	
	@Override
	public boolean draw(Graphics g, RenderContext context)
	{
		// Drawn 18 pixels above the context y; both x and bounds.x advance so the next renderer
		// starts after the icon.
		g.drawImage( icon.getDisplayImage(), context.x, context.y-18, nickList);
		
		context.x += 30;
		
		context.bounds.x += 30;
		
		return true;
	}

}
