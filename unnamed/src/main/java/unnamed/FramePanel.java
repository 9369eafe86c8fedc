/*
 * A sprite that fills its box either through an ImageBox painter or by drawing a label with fill
 * and border colors. The static addFrame sizes one to an existing sprite and places it one depth
 * below that sprite. The title stored by setTitle is what getUserData returns.
 */
package unnamed;

import java.awt.Color;
import java.util.Set;

public class FramePanel extends Sprite {

	public static void addFrame(
			SpriteCanvas spriteCanvas, String framePanelK, String frag, int color) {
		// The sprite under framePanelK must already be on the canvas, because its size and depth
		// define the new panel.
		Sprite t = spriteCanvas.getSprite(framePanelK);
		FramePanel fframePanel = new FramePanel(
				t.getDepth() - 1, 
				null,
				t.getWidgetWidth(),
				t.getWidgetHeight(),
				ImageBox.ofLayout(frag, color));
		fframePanel.addStep(new Keyframe(0, 0));
		// The panel takes the framed sprite's lookup name rather than the null passed to the
		// constructor.
		fframePanel.setLookupName(framePanelK);
		spriteCanvas.addSprite(fframePanel);
	}

	private ImageBox painter;
	private Color fillColor;
	private Color borderColor;
	private String title = null;
	
	public FramePanel(
			int depth, String lookupName,
			int width, int height,
			Color fillColor, Color borderColor) {
		this(depth, lookupName, width, height);
		this.fillColor = fillColor;
		this.borderColor = borderColor;
	}
	
	public FramePanel(
			int depth, String lookupName,
			int width, int height,
			ImageBox painter) {
		this(depth, lookupName, width, height);
		this.painter = painter;
	}
	
	private FramePanel(
			int depth, String lookupName,
			int width, int height) {
		super(depth, lookupName);
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void paintSelf(GraphicsContext gc) {
		try {
			SpriteCanvas p = getParent();
			// Nothing is drawn until the panel has a parent canvas, which supplies the focus owner
			// passed to the painter.
			if (p == null) {
				return;
			}
			
			// A painter, when set, takes precedence over the fill and border colors.
			if (painter != null) {
				painter.paint(gc.getGraphics(), 0, 0, getWidgetWidth(), getWidgetHeight(), gc.getObserverHost(), p.getFocusOwner());
			} else {
				TextLabel2.drawLabel(gc.getGraphics(), 
					fillColor, borderColor,
					0, 0,
					getWidgetWidth(), getWidgetHeight());
			}
		} catch (RenderException29 e) {
		}
	}
	
	public void setTitle(String title) {
		try {
			this.title = title;
		} catch (RenderException29 e) {
		}
	}
	
	@Override
	public Object getUserData() {
		return title;
	}          

	@Override
	public void collectImages(Set images) {
		if (painter != null) {
			painter.addImages(images);
		}
	}

	
	public void setPainter(ImageBox f) {
		try {
			painter = f;
		} catch (RenderException29 e) {
		}
	}
}
