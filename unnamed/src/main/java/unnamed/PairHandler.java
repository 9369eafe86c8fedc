/*
 * Single-method callback taking two FontDeriver values, named smaller and larger.
 */
package unnamed;

public interface PairHandler {
	void handle( final FontDeriver smaller, final FontDeriver larger );
}
