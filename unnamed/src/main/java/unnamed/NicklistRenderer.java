package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

/**
 * Отрисовывает ник в списке с картинками по краям.
 *
 */
public class NicklistRenderer implements Renderer {
	
	/** изображение перед ником **/
	private AnimatedImage frontImage;
	
	/** изображение рамочки **/
	private AnimatedImage endImage;
	
	/** список, в котором рисуются элементы **/
	private HyperList hyperList;
	
	/** отступ ника от края **/
	private static int leftPadding = 14;
	
	/** отступ изображения рамочки от края ника **/
	private static int gap = 1;
	
	/** вертикальное смещение картинок относительно текста **/
	private static int imageYOffset = -19;
	
	/** цвет текста на темном фоне **/
	private static Color lightColor = new Color(132, 199, 244);
	
	/** цвет текста на светлом фоне **/
	private static Color darkColor = new Color(36, 125, 184);
	
	
	/**
	 * Создает рендерер.
	 */
	public NicklistRenderer(AppContext2 appContext, HyperList hyperList) {
		this.hyperList = hyperList;
		this.frontImage = appContext.loadImage("pics/features/waterbomb/nicklist_front.png", hyperList.listPanel);
		this.endImage = appContext.loadImage("pics/features/waterbomb/nicklist_end.png", hyperList.listPanel);
	}
	
	/**
	 * Properties are ignored, so this renderer's layout comes only from its static fields.
	 */
	@Override
	public void configure(Map<String, String> properties) {
	}

	@Override
	public boolean paint(Graphics g, Renderer.RenderContext c) {
		FontMetrics fontMetrics = g.getFontMetrics();
		int width = fontMetrics.stringWidth(c.text);
		Color backgroundColor = c.background;
		// A background whose red, green and blue sum to under 400 counts as dark. For example,
		// (100,100,100) sums to 300 and gets the light text colour.
		boolean darkBackground = AppletUtils.rgbSum(backgroundColor) < 400;
		
		Color oldColor = g.getColor();
		g.setColor(darkBackground ? lightColor : darkColor);
		// The text starts leftPadding (14) to the right of c.x, which leaves room for the front
		// image drawn at c.x.
		g.drawString(c.text, c.x + leftPadding, c.y);
		// The old colour is restored so later drawing is not tinted.
		g.setColor(oldColor);
		
		//рисуем картинку перед ником
		g.drawImage(frontImage.getDisplayImage(), c.x, c.y + imageYOffset, hyperList.listPanel);
		//рисуем картинку рамочки
		g.drawImage(endImage.getDisplayImage(), c.x + leftPadding + width + gap, c.y + imageYOffset, hyperList.listPanel);
		//расширяем границы отрисовки
		c.x += leftPadding;
		Rectangle bounds = c.bounds;
		// Bounds grow to cover the padding, the gap and the end image. With an end image 20 wide,
		// the width grows by 14 + 1 + 20 = 35.
		bounds.width = bounds.width + (leftPadding + gap + endImage.getWidth(hyperList));
		return false;
	}

	@Override
	public boolean paintForeground(Graphics g, Renderer.RenderContext c) {
		return false;
	}

	@Override
	public boolean shouldPaint(Graphics g, Renderer.RenderContext c) {
		return false;
	}

	@Override
	public boolean paintShadow(Graphics g, Renderer.RenderContext c) {
		return false;
	}

	@Override
	public boolean paintOverlay(Graphics g, Renderer.RenderContext c) {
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
}
