/*
 * Paints a "typing" bubble at 70% scale in the bottom-left corner of the region. The bubble has a
 * translucent fill, an icon and 1–3 animated dots. onTick sets the deadline and repaints the
 * frame. Each paint then recomputes animatedWidth, which serves as the fill's alpha: it ramps up,
 * pulses while the deadline is ahead, and fades out after it. updateColors picks fill and text
 * colours that contrast with the host's colours.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class TypingNotificator extends CachedImage implements TimeListener {

	/**
	 * Millisecond wall-clock deadline until which the bubble pulses; after it, the bubble fades
	 * out.
	 */
	private long expiryTime;
	private double animatedWidth;
	private double targetWidth;
	private boolean growing;
	private final AnimatedImage typingIcon;

	private Color fillColor = Color.white;
	private Color textColor = Color.black;

	private TextLabel2 frame;
	public TypingNotificator(TextLabel2 frame, ClientContext context, Hashtable hashtable) {
		super(context, hashtable, 750);
		this.frame = frame;
		this.typingIcon = context.loadImage("pics/p-cockpit/schreibt_02.gif");
		setVisible(false);
	}

	@Override
	public String getWidgetName() {
		return "typingNotificator";
	}

	@Override
	public int getWidgetHeight() {
		return 30;
	}

	@Override
	public int getWidgetWidth() {
		return 120;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void dispose() {}

	@Override
	public void paintImage(Graphics g, int x, int y, ImageObserver observer) {};

	@Override
	public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
		Graphics2D g2 = (Graphics2D) graphics;
		AffineTransform transform = g2.getTransform();
		drawNotification(g2, height, transform, observer);
		g2.setTransform(transform);
		return false;
	}

	private final void drawNotification(Graphics2D g2, int height, AffineTransform oldTransform, ImageObserver observer) {
		AffineTransform scaledTransform = new AffineTransform(oldTransform);
		// Lifts the scaled 30-pixel widget (21 pixels tall on screen) so its bottom sits 2 pixels
		// above the region's bottom edge.
		scaledTransform.translate(5, height - getWidgetHeight() * 0.7d - 2);
		scaledTransform.scale(0.7d, 0.7d);
		g2.setTransform(scaledTransform);

		long now = System.currentTimeMillis();
		if (now < expiryTime) {
			// The wave is ±37 around 177, so the target alpha ranges from 140 to 214, with a
			// period of about 1885 ms.
			double wave = Math.sin(now / 300d) * 37d;
			targetWidth = wave + 177d;

			if (this.animatedWidth == 0) {
				this.animatedWidth = 1;
				this.growing = true;
			}

			// Ramps up quickly: 1, 4, 16, 64, then capped at the target. After that it simply
			// tracks the target.
			if (this.animatedWidth < this.targetWidth && this.growing) {
				this.animatedWidth = Math.min(this.targetWidth, this.animatedWidth * 4);
			} else {
				this.animatedWidth = this.targetWidth;
				this.growing = false;
			}
		} else {
			// Fades by one alpha step per millisecond past the deadline, so a target of 177
			// reaches 0 after 177 ms.
			this.animatedWidth = Math.max(targetWidth - (now - expiryTime), 0);
		}

		if (this.animatedWidth > 0) {
			g2.setColor(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), (int) this.animatedWidth));
			g2.fillRoundRect(0, 0, getWidgetWidth(), getWidgetHeight(), 20, 20);
			cacheImage(this.typingIcon.getDisplayImage());
			this.typingIcon.drawAt(g2, 10, 4, observer);

			// Text stays 50 steps more opaque than the fill, capped at 255.
			g2.setColor(new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), Math.min((int) this.animatedWidth + 50, 255)));
			g2.setFont(AppletUtils.getDefaultFont(true, false, 14));
			StringBuilder text = new StringBuilder(LocalText.getText("messenger.gui.typing.notification"));
			// Cycles through 1, 2 and 3 dots, changing every 500 ms.
			long n = (now / 500) % 3;
			for (int i = (int) n + 1; i > 0; i--) {
				text.append(".");
			}
			g2.drawString(text.toString(), 40, 20);
		}
	}

	@Override
	public void onTick(long when) {
		// A future time always sets the deadline. A past time can only move an existing deadline
		// earlier.
		if (System.currentTimeMillis() < when) { this.expiryTime = when; }
		else if (when < this.expiryTime) { this.expiryTime = when; }
		this.frame.repaint();
	}

	public void updateColors(Color foreground, Color background) {
		// Very light backgrounds get a light-grey fill and very dark ones a dark-grey fill.
		// Otherwise the fill is chosen by the foreground's brightness.
		if (AppletUtils.rgbSum(background)>750) {
			this.fillColor = Color.lightGray;
			this.textColor = Color.black;
		}
		else if (AppletUtils.rgbSum(background)<100) {
			this.fillColor = Color.DARK_GRAY;
			this.textColor = Color.white;
		} else {
			if (AppletUtils.rgbSum(foreground)<400) {
				this.fillColor = Color.white;
				this.textColor = Color.black;
			} else {
				this.fillColor = Color.black;
				this.textColor = Color.white;
			}
		}
	}

}
