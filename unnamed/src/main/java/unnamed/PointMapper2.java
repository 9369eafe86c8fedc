/*
 * Single-method contract that maps a point, with a renderer and delta, to an EffectType.
 */
package unnamed;

public interface PointMapper2 {
	EffectType mapPoint(final Renderer2 renderer, final EffectType.Point point, final double delta);
}
