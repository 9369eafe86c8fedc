/*
 * Pairs a text label with a byte code; both fields are final.
 */
package unnamed;

public class NamedCode {
    public final String text;
    public final byte code;

    public NamedCode(String text, byte code) {
        this.text = text;
        this.code = code;
    }
}
