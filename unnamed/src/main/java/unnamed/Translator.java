/*
 * Single-method contract that maps a text to its translated form.
 */
package unnamed;

public interface Translator {

	String translate(String text);
}
