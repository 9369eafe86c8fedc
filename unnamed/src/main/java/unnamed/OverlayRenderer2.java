/*
 * Draws a text label with a glowing outline and twenty heart images that circle it, with each
 * heart's angle driven by the time of the current paint. paint stores that time in startTime
 * before calling drawHearts, which is why the hearts depend on it. Each paint draws only the
 * hearts whose angle cosine falls on one side: the back half before the text when not flipped, or
 * the front half after it when flipped.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Map;

public class OverlayRenderer2 implements Renderer {

	private final static int particleCount = 20;
	private final AppContext2 loader;
	private HyperList hyperList;
	private boolean flipped;
	private final AnimatedImage[] hearts;
	private long startTime;

	/**
	 * Row 1 holds one random value in [0,1) per heart, which drawHeart turns into a starting angle
	 * offset of up to 2π.
	 */
	private double[][] phases = new double[2][particleCount];


	public OverlayRenderer2(AppContext2 loader, HyperList hyperList) {
		this.loader = loader;
		this.hyperList = hyperList;
		AnimatedImage smallHeart = loader.loadImage("pics/features/biglove/heart_small.png", hyperList);
		AnimatedImage mediumHeart = loader.loadImage("pics/features/biglove/heart_medium.png", hyperList);
		AnimatedImage largeHeart = loader.loadImage("pics/features/biglove/heart_large.png", hyperList);
		// Heart i uses slot i % 4, so small hearts appear twice as often as medium or large ones.
		hearts = new AnimatedImage[] { smallHeart, largeHeart, smallHeart, mediumHeart };
		for (int i = 0; i < particleCount; i++) {
			phases[0][i] = Math.random();
			phases[1][i] = Math.random();
		}
	}

	@Override
	public void configure(Map<String, String> parameters) {}

	public void setFlipped(String section, boolean flipped) {
		try{
		this.flipped = flipped;
		}catch(FailureException f){}
	}

	@Override
	public boolean paint(Graphics g, RenderContext v) {
		long time = System.currentTimeMillis();
		// drawHeart reads this field instead of the clock, so every heart in one paint uses the
		// same time.
		this.startTime = time;
		Color prev = g.getColor();
		if (!flipped) drawHearts((Graphics2D)g, v, false);
		TextOutline.drawOutline(g, v.x, v.y, v.text, 3, new Color[]{new Color(255, 200, 200, 100), new Color(255, 100, 100, 0)});
		g.setColor(prev);g.drawString(v.text, v.x, v.y);
		// When flipped, the front-half hearts are drawn after the text so they sit on top of it.
		// v.y is shifted by the shadow distance while they are drawn, then put back.
		if (flipped) {
			v.y -= v.drawTextShadowDistance;
			drawHearts((Graphics2D)g, v, true);
			v.y += v.drawTextShadowDistance;
		}
			g.setColor(prev);
		FontMetrics metrics = g.getFontMetrics();
		int margin = metrics.stringWidth(v.text);
		if (v.bounds.width != margin) v.bounds.width = margin;
		return true;
	}

	private final void drawHearts(Graphics2D g, RenderContext v, boolean scale) {
		for (int i = 0; i < particleCount; i++){
			drawHeart(g,v,i,hearts[i % hearts.length],scale);
		}
	}

	// Draws one heart circling the text; only hearts on the requested side (cos > 0 when scale is set) are drawn.
	private final void drawHeart(Graphics2D g, RenderContext v, int i, AnimatedImage heart, boolean scale) {
		long currentTime = startTime;
		double ellapsed = currentTime * 0.6;
		// Per-heart speed factor: i=0 gives 0.75, i=10 gives 1.0 and i=19 gives 1.225, so the
		// hearts drift apart over time.
		double w = 1.0 + 0.5 * (i - 10.0) / particleCount;
		double ellapsed2 = ellapsed * w;
		int margin = heart.getHeight(null);
			int RANDOM_X_COEF = i * i * 7773;
			// Fixed pseudo-random x offset in 0..97; for example, i=2 gives 31092 % 98 = 26.
			int x = RANDOM_X_COEF % 98;
		double angle = (ellapsed2) / 300.0 + (phases[1][i] * 2) * Math.PI;
		double rad = (Math.cos(angle));
		if ((rad > 0.0) == scale) {
				double effectSize = v.bounds.height + margin / 3.0;
				double sin = effectSize * Math.sin(angle) + v.bounds.height;
				int y = (int) (sin - (margin / 4));
				// Scale runs from 0.9 to 1.1 with the cosine. It is applied after translating to
				// the text origin, so x and y are relative to that origin, and the saved transform
				// is restored afterwards.
				double effect = 1 + (rad * 0.1);
				AffineTransform tr = g.getTransform();
				g.translate(v.x, v.y);
				g.scale(effect, effect);
				heart.drawAt(g, x, y, this.hyperList);
				g.setTransform(tr);
			}
	}

	@Override
	public boolean shouldPaint(Graphics g, RenderContext v) {
		return true;
	}

	@Override
	public boolean paintShadow(Graphics g, RenderContext v) {

		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, RenderContext v) {
		return false;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, RenderContext v) {

		return false;
	}


}
