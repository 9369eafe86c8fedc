/*
 * Paints label text in gray, with the shade chosen from the brightness of the context color. Above
 * a magnitude of 130, it uses the darker gray, a font size 4 smaller and a light outline.
 * Otherwise it uses the lighter gray and a font size 3 smaller, with no outline. Only paint draws:
 * the other Renderer hooks return false, and configure ignores its properties.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Map;

public class GrayLabelRenderer implements Renderer {
	public Color lightText = new Color(0xB2B2B2);
	public Color darkText = new Color(0x828282);
	public Color outline = new Color(0xcccccc);
	public GrayLabelRenderer(AppContext2 ctx, HyperList hl) {}
	@Override
	public void configure(Map<String, String> properties) {}
	@Override
	public boolean paint(Graphics g, RenderContext ctx) {
		// The color and font are saved here and restored at the end, so the Graphics leaves paint
		// as it entered.
		Color original = g.getColor();
		Color main = lightText;
		boolean bright = false;
		if (isBright(ctx.color)) {
			main = darkText;
			bright = true;
		}

		g.setColor(main);
		Font font = g.getFont();
		boolean nexus = false;
		if (bright) {
			// For example, a size-14 font becomes 10 on bright colors and 11 otherwise; the bold
			// flag passed is taken from the original font.
			Font font_bright = new Font(font.getName(), font.getStyle(), font.getSize()-4);
			g.setFont(font_bright);
			nexus = TextDrawing.drawStyledText(g, ctx, main, font.isBold(), 0, outline, 1, null, 0);
		} else {
			Font font_dull = new Font(font.getName(), font.getStyle(), font.getSize()-3);
			g.setFont(font_dull);
			nexus = TextDrawing.drawStyledText(g, ctx, main, font.isBold(), 0, null, 0, null, 0);
		}
		g.setColor(original);
		g.setFont(font);
		return nexus;
	}
	private final boolean isBright(java.awt.Color c) {
	    try {
		// A TableStateException from the magnitude computation counts as not bright.
		return(AppletUtils.colorMagnitude(c) > 130);
	    } catch(TableStateException e) { return false; }
	}
	@Override
	public boolean shouldPaint(Graphics graphics, RenderContext ctx) {return false;}
	@Override
	public boolean paintForeground(Graphics graphics, RenderContext ctx) {return false;}
	@Override
	public boolean paintShadow(Graphics graphics, RenderContext ctx) {return false;}
	@Override
	public boolean isBlocking() {return false;}
	@Override
	public boolean isInteractive() {return false;}
	@Override
	public boolean isDirty() { return false; }
	@Override
	public boolean paintOverlay(Graphics graphics, RenderContext ctx) {return false;}
}
