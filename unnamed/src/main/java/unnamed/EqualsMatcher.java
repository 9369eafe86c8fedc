/*
 * Match condition that passes a payload only when the expected value equals its body; a
 * BodyException while reading the body counts as no match.
 */
package unnamed;

public class EqualsMatcher implements CompositeFilter.Condition {
    private final Object expected;

    public EqualsMatcher(Object expected) {
        this.expected = expected;
    }

    @Override
    public boolean test(Payload payload) {
        try {
            return expected.equals(payload.getBody());
        } catch (BodyException e) {

        }
        return false;
    }
}
