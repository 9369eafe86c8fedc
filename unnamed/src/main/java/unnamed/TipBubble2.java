/*
 * Draws a text span as a speech bubble: a skin image, a tail image on one of four sides, and the
 * text on top. When attached to a canvas it also adds a companion group sprite whose keyframe is
 * placed relative to the anchor rectangle and, for a positive duration, two alpha steps. Painting
 * grows and settles the bubble height over the duration and draws the text only once that
 * animation ends. Tail images live in a static array that loadTailImages fills once, and the
 * constructor copies that reference, so loading must come first. Methods that touch the group need
 * the bubble already attached.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Set;

public class TipBubble2 extends TextSpan {
	
	/**
	 * Indexed by the side constants below; null until loadTailImages runs.
	 */
	public static AnimatedImage[] sharedTailImages;
	
	public static void loadTailImages(ClientContext context) {
		try {
			// The guard makes later calls keep the first array.
			if (TipBubble2.sharedTailImages == null) {
				AnimatedImage[] loaded = new AnimatedImage[4];
				TipBubble2.sharedTailImages = loaded;
				loaded[TipBubble2.BOTTOM] = context.loadImage("pics/layout/tipbubble_tail-s.png");
				TipBubble2.sharedTailImages[TipBubble2.LEFT] = context.loadImage("pics/layout/tipbubble_tail-w.png");
				TipBubble2.sharedTailImages[TipBubble2.TOP] = context.loadImage("pics/layout/tipbubble_tail-n.png");
				TipBubble2.sharedTailImages[TipBubble2.RIGHT] = context.loadImage("pics/layout/tipbubble_tail-e.png");
			}
		}
		catch (AppException e) {}
	}
	
	/**
	 * Each value is an index into the tail image arrays and picks the tail placement in drawTail
	 * and the direction in offsetAnchor.
	 */
	public static final byte BOTTOM = 0;
	public static final byte LEFT = 1;
	public static final byte TOP = 2;
	public static final byte RIGHT = 3;
	
	public AnimatedImage[] tailImages;
	
	public byte side;
	
	public String userDataText;
	public final Rectangle anchorBounds;
	
	/**
	 * Negated into the starting slide point in setParent and subtracted around tail drawing in
	 * paintSelf.
	 */
	public int offsetX, offsetY;
	
	private PlaceholderShape displayGroup;
	public ImageBox skin;
	
	private long startTime;
	private int duration;
	
	private Color fillColor;
	
	/**
	 * Applied only while the text is drawn, after the grow animation ends.
	 */
	private int shiftX, shiftY;
	
	public boolean closing;
	
	public TipBubble2(int layer, String name, String text, byte side, int width, int height, Rectangle anchor) {
		this(layer, name, text, side, null, width, height, 16, anchor);
	}
	
	public TipBubble2(int layer, String name, String text, byte side, String font, int width, int height, int depth, Rectangle anchor) {
		this(layer, name, text, side, font, width, height, depth, anchor, ImageBox.of("tipbubble"));
	}
	
	public TipBubble2(int layer, String name, String text, byte side, String font, int width, int height, int depth, Rectangle anchor, ImageBox skin) {
		super(name, layer, text, font, width, height, Color.BLACK, null, -1, depth);
		this.side = side;
		anchorBounds = anchor;
		this.skin = skin;
		offsetX = 0;
		offsetY = 0;
		startTime = System.currentTimeMillis();
		duration = 0;
		fillColor = new Color(255, 246, 169);
		closing = false;
		// If loadTailImages has not run yet, this stays null and drawTail draws nothing.
		tailImages = TipBubble2.sharedTailImages;
	}
	
	/**
	 * Sets a 200 ms duration; call it before attaching, because setParent adds the alpha steps
	 * only when the duration is positive.
	 */
	public void open() {
		this.setFontName("itckrist");
		this.setMode(MODE_ANIMATE_IN);
		this.setHighlighted(true);
		this.setDuration(200);
	}
	
	@Override
	public void paintSelf(GraphicsContext context) {
		if (this.getParent().isDirty()) {
			Graphics2D g = context.getGraphics();
			g.setColor(Color.YELLOW);
			g.setStroke(new BasicStroke(2f));
			g.drawRect(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
			g.drawLine(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
			g.drawLine(0, this.getWidgetHeight(), this.getWidgetWidth(), 0);
		}
		long now = System.currentTimeMillis();
		float progress = 1;
		// Example: duration 200 and 50 ms elapsed give 0.25; a duration of 0 gives 1 at once,
		// skipping the animation.
		if (this.duration > 0) {
			long elapsed = now - this.startTime;
			if (elapsed >= this.duration) {
				progress = 1;
			} else {
				progress = (float)elapsed / duration;
			}					
		}
		
		Graphics2D g = context.getGraphics();
		int w = this.getWidgetWidth(), h = this.getWidgetHeight();
		// bubble animation: grows from 20px to 10px past full height, then settles back
		if (progress < 1) {
			int minHeight = 20;
			int overshoot = 10;
			// Worked example: h 90 gives growEnd 0.9; progress 0.45 gives growProgress 0.5 and h =
			// 20 + 80 * 0.5 = 60; progress 0.95 gives settleProgress 0.5 and h = 100 - 5 = 95.
			float growEnd = (float)h / (h + overshoot);
			if (progress < growEnd) {
				float growProgress = progress / growEnd;
				h = Math.round(minHeight + (h - minHeight + overshoot)*growProgress);
			} else {
				float settleProgress = (progress - growEnd) / (1 - growEnd);
				h = Math.round(h + overshoot - overshoot*settleProgress);
			}
			// Keeps the animated bubble vertically centred within the full widget height.
			g.translate(0, this.getWidgetHeight()/2 - h/2);
		}
		this.skin.paint(g, 0, 0, w, h, context.getObserverHost(), this.getParent().getFocusOwner());
		// The tail is drawn shifted back by the offset; the next translate undoes the shift so the
		// text is unaffected.
		g.translate(-this.offsetX, -this.offsetY);
		this.drawTail(context, w, h);
		g.translate(this.offsetX, this.offsetY);
		if(progress >= 1){
			g.translate(shiftX, shiftY);
			this.renderBase(context);
			g.translate(-shiftX, -shiftY);
		}
		
		// Hand cursor needs the bubble visible, alpha at least 0.01, and either closing differing
		// from isDone, or, when not closing, an active animation on the bubble or its group.
		if(this.isVisibleIn(context) && context.getAlpha() >= 0.01 && 
				(closing != this.isDone() || !closing && 
				(this.hasActiveAnimation() ||
				this.getDisplayGroup() != null && 
				this.getDisplayGroup().hasActiveAnimation()))){
			context.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		
		if(!this.isDone()){
			context.markFinished();
		}
	}
	
	/**
	 * Each tail overlaps the bubble edge so it looks joined: 6 px for bottom, top and left, and 5
	 * px inside the right edge. Example: bottom side, w 100, tail width 20 draws at x 40, y h - 6.
	 */
	public void drawTail(GraphicsContext context, int w, int h) {
		if (tailImages != null) {
			Graphics2D g = context.getGraphics();
			ImageObserver obs = context.getDrawableObserver(this.tailImages[this.side]);
			Image img = tailImages[this.side].getDisplayImage();
			int maxHeight = tailImages[this.side].getHeight(obs);
			int maxWidth = tailImages[this.side].getWidth(obs);
			int offset = 6;
			switch (this.side) {
			case BOTTOM:
				g.drawImage(img, w/2 - maxWidth/2, h - offset, obs);
				break;
			case TOP:
				g.drawImage(img, w/2 - maxWidth/2, -maxHeight + offset, obs);
				break;
			case RIGHT:
				g.drawImage(img, w - 5, h/2 - maxHeight/2, obs);
				break;
			case LEFT:
				g.drawImage(img, -maxWidth + offset, h/2 - maxHeight/2, obs);
				break;
			}
		}
	}

	/**
	 * Paints the text through the TextSpan implementation; AppException is swallowed.
	 */
	public void renderBase(GraphicsContext context) {
		try {
			super.paintSelf(context);
		}
		catch (AppException e) {}
	}
	
	/**
	 * Moves the point away from the anchor by the anchor's extent plus half the widget size plus
	 * 15. Example: bottom side, anchor height 30, widget height 60 adds 75 to y.
	 */
	public void offsetAnchor(Point slide) {
		try {
			if(this.anchorBounds != null){
				int offset = 15;
				switch (this.side) {
				case BOTTOM:
					slide.y += this.anchorBounds.height + this.getWidgetHeight()/2 + offset;
					break;
				case TOP:
					slide.y -= this.anchorBounds.height + this.getWidgetHeight()/2 + offset;
					break;
				case RIGHT:
					slide.x += this.anchorBounds.width + this.getWidgetWidth()/2 + offset;
					break;
				case LEFT:
					slide.x -= this.anchorBounds.width + this.getWidgetWidth()/2 + offset;
					break;
				}
			}
		}
		catch (AppException e) {}
	}

	public boolean isClosing() {
		return this.closing;
	}
	
	public void setClosing(boolean closing) {
		try {
			this.closing = closing;
		}
		catch (AppException e) {}
	}
	
	@Override
	public Object getUserData() {
		// A bubble that is closing and done reports no user data.
		return this.closing && this.isDone() ? null : this.userDataText;
	}
	
	public void setUserDataText(String aText) {
		try {
			this.userDataText = aText;
		}
		catch (AppException e) {}
	}
	
	public void setOffset(int x, int y) {
		try {
			offsetX = x;
			offsetY = y;
		}
		catch (AppException e) {}
	}
	
	public void setShift(int x, int y) {
		try {
			shiftX = x;
			shiftY = y;
		}
		catch (AppException e) {}
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		try {
			this.fillColor = fillColor;
		}
		catch (AppException e) {}
	}

	/**
	 * super.setParent runs last, so on detach getParent still returns the old canvas and the group
	 * can be removed from it.
	 */
	@Override
	public void setParent(SpriteCanvas parent) {
		if (parent != null) {
			this.displayGroup = new PlaceholderShape(this.getName() + "Group");
			this.displayGroup.setLookupName(this.getLookupName());
			
			// Example: zero offsets on the bottom side give slide y 75 (see offsetAnchor), so the
			// keyframe sits at (0, -75).
			Point slide = new Point(-this.offsetX,-this.offsetY);
			this.offsetAnchor(slide);
			
			this.displayGroup.addStep(new Keyframe(-slide.x,-slide.y));
			if(this.duration > 0){
				this.displayGroup.addStep(new ShapeRule(0, 0, false));
				this.displayGroup.addStep(new ShapeRule(this.duration / 2, 255, false));
			}
			parent.addSprite(this.displayGroup);
			// After attaching, the bubble's own lookup name matches its group's name.
			this.setLookupName(this.getName() + "Group");
		} else {
			SpriteCanvas canvas = this.getParent();
			if(canvas != null){
				canvas.removeSprite(this.displayGroup);
				canvas.forwardToLayers(this.getName() + "Group");
			}
		}
		super.setParent(parent);
	}

	/**
	 * A non-negative duration appends a rule of duration - 500 at 255 and then a 500 rule at 0
	 * with true; e.g. 2000 gives 1500 then 500. A negative duration only sets closing.
	 */
	public void fadeOut(int duration) {
		try {
			this.checkStage();
			if (duration >= 0) {
				this.displayGroup.addStep(new ShapeRule(duration - 500,
						255,
						false));
				this.displayGroup.addStep(new ShapeRule(500,
						0,
						true));
			} else
				this.closing = true;
		}
		catch (AppException e) {}
	}
	
	public void checkStage() {
		try {
			// Requires a parent canvas; with none it throws IllegalStateException.
			if (this.getParent() == null)
				throw new IllegalStateException("Stage is null. This method must be called AFTER this Sprite has been added to the Stage!!!");
		} catch (AppException e) {
		}
		return;
	}

	public PlaceholderShape getDisplayGroup() {
		return displayGroup;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		try {
			this.duration = duration;
			// Also passes the duration on to setCachedWidth.
			this.setCachedWidth(duration);
		}
		catch (AppException e) {}
	}

	@Override
	public void collectImages(Set set) {
		try {
			this.collectInto(set, skin);
			this.collectAll(set, tailImages);
		}
		catch (AppException e) {}
	}

}
