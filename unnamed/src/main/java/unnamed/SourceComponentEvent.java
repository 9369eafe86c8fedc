package unnamed;

import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ComponentEvent;

/**
 * Component event whose source may be any object. The superclass needs a
 * Component, so a placeholder panel is passed first and the real source set after.
 */
public class SourceComponentEvent extends ComponentEvent
{

	private static final long serialVersionUID = 2649876674218038843L;
	
	/**
	 * Shared by every event only to satisfy the superclass's Component parameter.
	 */
	private static final Component placeholderSource = new Panel();
	
	public SourceComponentEvent(Object source, int id)
	{
		super(placeholderSource, id);
		// Replaces the placeholder at once, so getSource returns the real object.
		setSource(source);
	}

	@Override
	public String paramString() {
		String result;
		// Component sources use the standard format, sprites show their current step, and anything
		// else uses its string value.
		if (source instanceof Component) result = super.paramString();
		else if (source instanceof Sprite) {
			result = String.valueOf(((Sprite) source).getCurrentStep());
		} else {
			result = String.valueOf(source);
		}
		return result;
	}

}
