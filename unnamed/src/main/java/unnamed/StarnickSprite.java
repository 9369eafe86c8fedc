/*
 * Renders a text entry split at the key's length into two parts, with a sprite-sheet image in a
 * padding-wide slot before each part. paint draws the parts with those gaps and widens rc.bounds
 * to fit. paintForeground draws sheet1 before the first part and sheet2 between the parts at
 * matching offsets. Both sheets are loaded once in the constructor through the context and the
 * given HyperList.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

public class StarnickSprite implements Renderer {
	
	private AnimatedImage sheet1, sheet2;
	
	private final String sheet1Path = "pics/features/starnick/starnick_1_spritesheet.png";
	private final String sheet2Path = "pics/features/starnick/starnick_2_spritesheet.png";
	private final int padding = 37;
	private HyperList list;
	
	public StarnickSprite(AppContext2 context, HyperList list){
		this.list = list;
		this.sheet1 = context.loadImage(sheet1Path, list);
		this.sheet2 = context.loadImage(sheet2Path, list);
	}


	@Override
	public void configure(Map<String, String> args) {
		
	}


	@Override
	public boolean paint(Graphics g, RenderContext rc) {
		// rc.text must be at least as long as rc.key or substring throws; the split uses only the
		// key's length, not a search for the key.
		String left = rc.text.substring(0, rc.key.length());
		String mark = rc.text.substring(rc.key.length());
		int width = g.getFontMetrics().stringWidth(left);
		g.drawString(left, padding + rc.x, rc.y);
		g.drawString(mark, rc.x + width + padding + padding, rc.y);
		// Measured text width plus both paddings. x and bounds shift right by one padding only when
		// the width changes, so repeated draws with the same text do not keep moving it.
		width = g.getFontMetrics().stringWidth(rc.text) + padding + padding;
		// For text 100 pixels wide the target width is 100 + 37 + 37 = 174.
		if (rc.bounds.width != width){
			rc.bounds.width = width;
			rc.x += padding;
			rc.bounds.x = rc.bounds.x + padding;
		}
		return false;
	}
	
	@Override
	public boolean paintForeground(Graphics g, RenderContext rc) {
		// Half the font size plus 2 lifts the images above the baseline; font size 12 gives 8.
		int lineheight = g.getFont().getSize() / 2 + 2;
		int width = g.getFontMetrics().stringWidth(rc.text.substring(0, rc.key.length()));
		sheet1.putString("imgstripe", "0,0,37,16,8,0,200,200,200,200,200,200,200,200");
		sheet1.drawAt(g, rc.x, rc.y - lineheight, list);
		
		sheet2.putString("imgstripe", "0,0,37,16,8,0,200,200,200,200,200,200,200,200");
		// rc.x + width + padding is the gap paint leaves between the two text parts.
		sheet2.drawAt(g, rc.x + width + padding, rc.y - lineheight, list);
		return true;
	}

	@Override
	public boolean paintShadow(Graphics g, RenderContext rc) {
		return false;
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext rc) {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext rc) {
		return false;
	}
	
	@Override
	public boolean isBlocking() {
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
}
