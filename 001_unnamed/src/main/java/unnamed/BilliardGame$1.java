package unnamed;

import java.beans.PropertyChangeEvent;

/**
 * Forwards property changes from one chat room panel to the game.
 */
public class BilliardGame$1 extends PropertyListener {
    public final BilliardGame this$0;
    public final ChatRoomPanel val$panel;

    public BilliardGame$1(BilliardGame game, Object source, ChatRoomPanel panel) {
        super(source);
        this.this$0 = game;
        this.val$panel = panel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Events from any other source are ignored; the new value must be a Boolean.
        if (e.getSource() == this.val$panel) {
            BilliardGame.applyEngineFlag(this.this$0, (Boolean)e.getNewValue());
        }
    }
}
