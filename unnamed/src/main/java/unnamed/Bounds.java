/*
 * Declares the size, offset and rectangle-containment queries that a laid-out widget answers.
 */
package unnamed;

import java.awt.Dimension;

public interface Bounds {

	public boolean containsRect(int x, int y, int w, int h);

	public Dimension getPreferredSize();

	public int getWidgetWidth();

	public int getWidgetHeight();	
	
	public int getOffsetX();
	
	public int getOffsetY();

}
