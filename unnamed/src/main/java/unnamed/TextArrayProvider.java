/*
 * Supplies a single text and, by default, exposes it as a one-element name array; a TextException
 * yields null instead.
 */
package unnamed;

public interface TextArrayProvider
    extends NameProvider
{

    String getText();

    @Override
    default String[] getNames()
    {
        try {
            return new String[] { getText() };
        } catch (TextException _ex) {
            return null;
        }
    }
}
