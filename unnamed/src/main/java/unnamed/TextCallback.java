/*
 * Receives a string through one of three separate callback methods.
 */
package unnamed;

public interface TextCallback {

	void onFirst(String str);

	void onSecond(String str);

	void onThird(String str);
}
