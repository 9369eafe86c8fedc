/*
 * Declares PPanelModule as a subclass of SidebarPPanel that adds no members.
 */
package base.pPanel;

import unnamed.SidebarPPanel;

public class PPanelModule extends SidebarPPanel {

}
