/*
 * Callback that receives a set of results through collectImages.
 */
package unnamed;

import java.util.Set;

public interface ResultConsumer {
	public void collectImages(Set results);
}
