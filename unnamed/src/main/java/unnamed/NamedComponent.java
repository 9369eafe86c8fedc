/*
 * Abstract base that fixes an app context and a name at construction; neither can be reassigned
 * later.
 */
package unnamed;

public abstract class NamedComponent extends AbstractVisibilityItem {
	public final AppContext2 context;
	private final String name;
	
	public NamedComponent(AppContext2 context, String name) {
		this.context = context;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
