/*
 * Convenience constructors that fill the arguments not given with fixed fillers and forward,
 * directly or through one another, to the nine-argument constructor, which passes everything to
 * Keyframe. The int fillers are Integer.MAX_VALUE or (int) Float.MAX_VALUE, the float fillers
 * Float.NaN, the flag false, and the shape emptyShape.
 */
package unnamed;

import java.awt.Shape;

public class ShapeRule extends Keyframe {

	public ShapeRule( int duration ) {
		// Runs through the int, int, boolean constructor, which fills the remaining values and
		// calls the seven-argument one.
		this( duration, Integer.MAX_VALUE, false );
	}

	public ShapeRule( int duration, float scale ) {
		// (int) Float.MAX_VALUE narrows to Integer.MAX_VALUE, so both int fillers carry the same
		// value.
		this( duration, Integer.MAX_VALUE, (int) Float.MAX_VALUE, scale, Float.NaN, (int) Float.MAX_VALUE, false );
	}

	public ShapeRule( int duration, boolean visible ) {
		this( duration, Integer.MAX_VALUE, visible );
	}

	public ShapeRule( int delta, int duration, boolean visible ) {
		this( delta, Integer.MAX_VALUE, (int) Float.MAX_VALUE, Float.NaN, Float.NaN, duration, visible );
	}

	public ShapeRule( int delta, float scale, boolean visible ) {
		this( delta, Integer.MAX_VALUE, (int) Float.MAX_VALUE, Float.NaN, scale, (int) Float.MAX_VALUE, visible );
	}

	public ShapeRule( Shape shape ) {
		// Goes through the int, int, Shape constructor, which adds a leading 0 and the
		// eight-argument fillers.
		this( Integer.MAX_VALUE, Integer.MAX_VALUE, shape );
	}

	public ShapeRule( int duration, int zIndex ) {
		// Resolves to the int, int, int constructor with 0 in front.
		this( 0, duration, zIndex );
	}

	public ShapeRule( int delta, int duration, int rotation, Shape shape ) {
		// Float.NaN fills both float slots here.
		this( delta, duration, rotation, Float.NaN, Float.NaN,
			(int) Float.MAX_VALUE, false, shape );
	}

	public ShapeRule( int delta, int duration, Shape shape ) {
		this( 0, delta, duration, Float.NaN, Float.NaN, (int) Float.MAX_VALUE, false, shape );
	}

	public ShapeRule( int delta, int duration, int rotation ) {
		this( delta, duration, rotation, Float.NaN, Float.NaN, (int) Float.MAX_VALUE, false );
	}

	public ShapeRule( int delta, int duration, int rotation, float scaleX, float scaleY ) {
		this( delta, duration, rotation, scaleX, scaleY, Float.NaN, (int) Float.MAX_VALUE, false, emptyShape );
	}

	public ShapeRule( int delta, int duration, int rotation, float scaleX,
		float scaleY, int zIndex, boolean visible ) {
		this( delta, duration, rotation, scaleX, scaleY, zIndex, visible, emptyShape );
	}

	public ShapeRule( int delta, int duration, int rotation, float scale,
		float alpha, int zIndex, boolean visible, Shape shape ) {
		// The single scale is passed for both axes; a scale of 2 gives scaleX 2 and scaleY 2.
		this( delta, duration, rotation, scale, scale, alpha, zIndex, visible, shape );
	}

	public ShapeRule( int delta, int duration, int rotation, float scaleX,
		float scaleY, float alpha, int zIndex, boolean visible, Shape shape ) {
		// Every other constructor ends here.
		super( delta, duration, rotation, scaleX, scaleY, alpha, zIndex, visible, shape );
	}
}
