/*
 * Scaled pane that shows an embedded browser held by a ComponentHolder and is named "webview:"
 * plus the holder's id. The second constructor wraps the holder through Checks.wrap, attaches it
 * to this pane and sizes it to the pane. Browser operations forward to the holder and discard any
 * WebException. detach closes the browser only after the superclass detach succeeds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.annotation.Nonnull;

public class WebOverlay extends ScaledComponentPane
{
	private final ComponentHolder browser;

	public WebOverlay(int kind, @Nonnull SpriteCanvas parent, AppContext2 owner,
		String url, String name, int width, int height, boolean adaptive)
	{
		// Convenience form that builds an OVERLAY holder at the requested size before delegating.
		this(kind, parent, new ComponentHolder(url, name, owner,
			ViewType.OVERLAY, new Dimension(width, height), adaptive), width, height);
	}

	public WebOverlay(int kind, @Nonnull SpriteCanvas parent, @Nonnull ComponentHolder holder, int width, int height)
	{
		super(kind, parent, "webview:" + holder.getId(), width, height, holder.getComponent());
		this.browser = Checks.wrap(holder);
		holder.attachTo(this);
		holder.resize(new Dimension(width, height));
	}

	/**
	 * The browser is moved first; if that throws, super.setParent is skipped and the pane keeps
	 * its old parent.
	 */
	@Override
	public void setParent(SpriteCanvas parent)
	{
		try {
			this.browser.setParent(parent);
			super.setParent(parent);
		}
		catch (WebException e)
		{
		}
	}

	@Override
	public boolean isPickable()
	{
		return true;
	}

	public void loadUrl(String url)
	{
		try {
			this.browser.loadUrl(url);
		}
		catch (WebException e)
		{
		}
	}

	public void runScript(String content)
	{
		try {
			this.browser.runScript(content);
		}
		catch (WebException e)
		{
		}
	}

	public void setTitle(String value)
	{
		try {
			this.browser.setTitle(value);
		}
		catch (WebException e)
		{
		}
	}

	public void setCookie(String name, String rawList)
	{
		try {
			this.browser.setCookie(name, rawList);
		}
		catch (WebException e)
		{
		}
	}

	public ComponentHolder getBrowser()
	{
		return this.browser;
	}

	@Override
	public void detach()
	{
		try {
			super.detach();
			this.browser.close();
		}
		catch (WebException e)
		{
		}
	}

	@Override
	public boolean hitTestBorder(int x, int y)
	{
		if (this.browser != null)
		{
			this.browser.resize(new Dimension(x, y));
		}

		return super.hitTestBorder(x, y);
	}

	/**
	 * While the parent is dirty, draws a magenta label with the browser kind and the component's
	 * identity hash, centred horizontally on baseline 40. For example, width 400 and text width
	 * 120 place it at x=140.
	 */
	@Override
	public void paintSelf(GraphicsContext gc)
	{
		super.paintSelf(gc);

		SpriteCanvas parent = getParent();

		if (parent != null && parent.isDirty())
		{
			Graphics2D g = gc.getGraphics();
			g.setColor(Color.MAGENTA);
			Font font = AppletUtils.getDefaultFont(true, false, 18);
			g.setFont(font);
			StringBuilder sbf = new StringBuilder();
			BrowserComponent comp = this.browser.getBrowser();
			sbf.append(comp.getKind().name()).append(" ").append(System.identityHashCode(this.browser.getComponent()));
			String fmt = sbf.toString();
			int w = TextUtils.measureWidth(fmt, font);
			g.drawString(fmt, (this.width - w) / 2, 40);
		}
	}
}
