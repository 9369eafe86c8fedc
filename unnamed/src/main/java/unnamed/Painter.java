package unnamed;

import java.awt.Shape;

/**
 * Paints a {@link Keyframe}.
 */
public interface Painter {
	/**
	 * Paints a keyframe.
	 * 
	 * @param k					The keyframe being painted.
	 * @param s					The sprite object for the keyframe.
	 * @param g 				The graphics context to use.
	 * @param x 				The x-offset of the sprite's anchor.
	 * @param y 				The y-offset of the sprite's anchor.
	 * @param scaleX			The horizontal scaling factor.
	 * @param scaleY 			The vertical scaling factor.
	 * @param theta 			The angle of rotation.
	 * @param colorInt 			The color of the keyframe.
	 * @param clip				The clipping shape.
	 */
	public void paint(Keyframe k, Sprite s, GraphicsContext g, int x, int y,
		float scaleX, float scaleY, float theta, int colorInt, Shape clip);
}
