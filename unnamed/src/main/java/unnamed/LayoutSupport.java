/*
 * Nests CoverLayout, an empty subclass reachable under this second name.
 */
package unnamed;

public class LayoutSupport {
	public static class CoverLayout extends ChatRoomPanel.CoverLayout {
	}
}
