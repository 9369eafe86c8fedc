/*
 * Draws decorated text for a renderer that handles only two of its drawing calls and declines the
 * rest by returning false. drawAlignedText lays a row of cloud images behind a label: a left cap,
 * then tiled centre pieces, then a right cap. drawButtonText animates a leading part of a string
 * from the system clock, so repeated repaints make it bob and pulse, and it draws the remaining
 * text still.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class AuraLabelRenderer implements TextRenderer {
	public final AppContext2 loader;

	/**
	 * Neighbour offsets on each axis; the nested loop in drawButtonText combines them into the
	 * eight surrounding positions and skips the centre.
	 */
	public static final int[] offsets=new int[] {-1,0,1};

	public AuraLabelRenderer(AppContext2 loader) {
		this.loader=loader;
	}

	@Override
	public boolean isActive() {return false;}

	@Override
	public boolean isEnabled() {return false;}

	@Override
	public boolean drawAlignedText(Graphics g, String s0, String s1, int y, int x, int width, Rectangle rect, int deltaWidth, int h) {
		int labelWidth=TextUtils.measureWidth(s0,g.getFont());
		AnimatedImage l=loader.loadImage("pics/features/god-aura/divinecloud_l.png", (java.awt.Component) null);
		AnimatedImage c1=loader.loadImage("pics/features/god-aura/divinecloud_c_1.png", (java.awt.Component) null);
		AnimatedImage c2=loader.loadImage("pics/features/god-aura/divinecloud_c_2.png", (java.awt.Component) null);
		AnimatedImage c3=loader.loadImage("pics/features/god-aura/divinecloud_c_3.png", (java.awt.Component) null);
		AnimatedImage r=loader.loadImage("pics/features/god-aura/divinecloud_r.png", (java.awt.Component) null);

		int iconHeight=l.getHeight(null);
		// Centres the images on the rectangle's vertical midpoint, measured from y.
		final int startY=(int)((y-iconHeight/2)+rect.getHeight()/2.0);

		final int iconSpacing=12;
		int drawX=x-iconSpacing;
		g.drawImage(l.getDisplayImage(),drawX, startY,null);
		drawX=drawX+l.getWidth(null);
		// The strip ends 40 pixels past the label width, minus both caps, so the right cap closes
		// it off. With x=100, labelWidth=60 and caps of 10 pixels each: endX=180, and filling
		// starts at 98.
		int endX=labelWidth+40-(r.getWidth(null)+l.getWidth(null))+x;
		AnimatedImage image;
		// fill the middle with the widest piece that still fits
		while (drawX<endX) {
			int remaining=endX-drawX;
			image=c1;
			// Checking c2 last lets c2 win whenever it fits, then c3, with c1 as the fallback.
			if(remaining>c3.getWidth(null))image=c3;
			if(remaining>c2.getWidth(null))image=c2;
			g.drawImage(image.getDisplayImage(),drawX,startY,null);
			// Advancing by at least one pixel keeps the loop moving even if a width reads as zero
			// or negative.
			drawX+=Math.max(image.getWidth(null),1);
		}
		g.drawImage(r.getDisplayImage(),drawX, startY,null);

		return true;
	}

	@Override
	public boolean drawButtonText(Graphics g, String s0, String s1, int x0, int y0, Rectangle r0) {
		try {
			Color saveColor=g.getColor();
			long millisLongTime=System.currentTimeMillis();
			double millisDoubleTime=millisLongTime;
			final double floatingHalfPeriod=350.0;
			double sinArgument=(millisDoubleTime/floatingHalfPeriod)+180.0;
			// Bobs by up to 2 pixels; the cast truncates toward zero, so offsets of -2 and 2
			// appear only briefly.
			double offsetYDouble=2.0*Math.cos(millisDoubleTime/floatingHalfPeriod);
			int offsetY=(int)offsetYDouble;

			// s1 only sets the split point: the first s1.length() characters of s0 animate, and s1
			// must not be longer than s0.
			String withoutRoot=s0.substring(0,s1.length());
			String rootString=s0.substring(s1.length());
			// Brightness swings between 150 and 210 on the red and green channels, with blue at
			// zero.
			double floatingBrightness=180.0+30.0*Math.sin(sinArgument);
			int brightness=(int)floatingBrightness;
			Color textColor=new Color(brightness,brightness,0);
			g.setColor(textColor);

			// outline the prefix in the pulsing colour, then draw it in white on top
			g.drawString(withoutRoot,x0,y0+offsetY);
			for (int j=0; j<offsets.length; j++) {
				for (int i=0; i<offsets.length; i++) {
					if (offsets[j]==0&&offsets[i]==0) continue;
					g.drawString(withoutRoot,x0+offsets[j],y0+offsetY+offsets[i]);
				}
			}

			g.setColor(Color.white);
			g.drawString(withoutRoot,x0,y0+offsetY);

			g.setColor(saveColor);
			int prefixWidth=TextUtils.measureWidth(withoutRoot,g.getFont());
			// The rest of the text sits right after the prefix, on the unshifted baseline and in
			// the caller's colour.
			g.drawString(rootString,prefixWidth+x0,y0);
			return true;
		} catch (RenderException35 e) {
			return false;
		}
	}

	@Override
	public boolean drawHoverText(Graphics g, String s0, String s1, int x0, int x1, Rectangle rect) {
		return false;
	}

	@Override
	public boolean drawAlphaText(Graphics g, String s0, String s1, int x0, int x1, Rectangle rect, int alpha) {
		return false;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public boolean drawShadowText(Graphics g, String s0, String s1, int x0, int x1, Rectangle rect, int alpha) {
		return false;
	}
}
