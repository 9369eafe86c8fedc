/*
 * Repositions a billiard table when its chat room panel reports a sidebar change, centring it in
 * the panel's child area for that sidebar state.
 */
package unnamed;

import java.beans.PropertyChangeEvent;

public class BilliardSidebarListener extends PropertyListener {
    public final BilliardGame game;
    public final ChatRoomPanel panel;

    public BilliardSidebarListener(BilliardGame game, Object source, ChatRoomPanel panel) {
        super(source);
        this.game = game;
        this.panel = panel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Events from any other source are ignored; a null new value would fail when
        // applyEngineFlag unboxes it.
        if (e.getSource() == this.panel) {
            BilliardGame.applyEngineFlag(this.game, (Boolean)e.getNewValue());
        }
    }
}
