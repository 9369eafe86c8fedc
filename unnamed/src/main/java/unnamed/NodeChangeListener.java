/*
 * A callback that receives the TextLabel2 whose node changed.
 */
package unnamed;

public interface NodeChangeListener {
	public void onNodeChanged(TextLabel2 label);
}
