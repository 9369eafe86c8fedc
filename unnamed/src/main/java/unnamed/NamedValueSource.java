/*
 * Payload whose body is always StateToken.STATE_TWO, whatever its label.
 */
package unnamed;

public class NamedValueSource implements Payload {
	public final String label;

	public NamedValueSource(String label) {
		this.label = label;
	}

	@Override
	public Object getBody() {
		return StateToken.STATE_TWO;
	}
}
