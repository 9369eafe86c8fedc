/*
 * Extends ActionListener with user-action, close and message-acceptance callbacks.
 */
package unnamed;

import java.awt.event.ActionListener;

public interface PanelActionListener extends ActionListener
{
    void onUserAction(ClientContext source, ConfigNode node);
    void onClose();
    boolean acceptMessage(ConfigNode node);
}
