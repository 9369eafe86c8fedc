/*
 * Sprite that draws three images in a row across its width. The left and right ends keep their own
 * size, and the middle is stretched over the gap between them. Each image is measured against the
 * parent component on every paint.
 */
package unnamed;

import java.awt.Graphics2D;
import java.util.Set;

public class ThreePatchImage extends Sprite
{
	private AnimatedImage leftPatch;
	private AnimatedImage centerPatch;
	private AnimatedImage rightPatch;

	public ThreePatchImage(int zOrder, String name, AnimatedImage left,
			AnimatedImage middle, AnimatedImage right, int width, int height)
	{
		super(zOrder, name);
		this.leftPatch = left;
		this.centerPatch = middle;
		this.rightPatch = right;
		this.width = width;
		this.height = height;
	}

	public ThreePatchImage(int zOrder, String name,
			AnimatedImage[] threepatch, int width, int height)
	{
		// The array must hold at least three images, in the order left, middle, right.
		this(zOrder, name, threepatch[0], threepatch[1], threepatch[2], width, height);
	}

	@Override
	public void paintSelf(GraphicsContext context)
	{
		Graphics2D g2d = context.getGraphics();
		
		int leftPatchWidth = leftPatch.getWidth(getParent());
		int leftPatchHeight = leftPatch.getHeight(getParent());
		int rightPatchWidth = rightPatch.getWidth(getParent());
		int rightPatchHeight = rightPatch.getHeight(getParent());
		int centerPatchHeight = centerPatch.getHeight(getParent());
		
		g2d.drawImage(leftPatch.getDisplayImage(), 0, 0, leftPatchWidth, leftPatchHeight, getParent());
		// The middle width is width minus both end widths. For example, width 100 with ends of 10
		// and 15 gives 75 pixels starting at x 10.
		g2d.drawImage(centerPatch.getDisplayImage(), leftPatchWidth, 0, width - (leftPatchWidth + rightPatchWidth), centerPatchHeight, getParent());
		// The right end is anchored to the sprite's right edge.
		g2d.drawImage(rightPatch.getDisplayImage(), width - rightPatchWidth, 0, rightPatchWidth, rightPatchHeight, getParent());
	}
	
	@Override
	public int getWidgetWidth()
	{
		return -2;
	}
	
	@Override
	public void collectImages(final Set set)
	{
		collectOne(set, leftPatch);
		collectOne(set, centerPatch);
		collectOne(set, rightPatch);
	}
}
