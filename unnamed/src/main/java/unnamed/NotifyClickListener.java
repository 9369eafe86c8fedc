/*
 * Handles a click on a quest-completion tile: it fades out every tile in the owning panel, sends a
 * "/quest show" command for the clicked tile's quest through the frame's client, and records one
 * click in the stats.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class NotifyClickListener extends MouseAdapter {
    private final QuestNotificationManager.QuestNotificationPanel panel;

    public NotifyClickListener(QuestNotificationManager.QuestNotificationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        panel.refreshAll();
        QuestTile quest = (QuestTile) evt.getSource();
        AppContext2 c = QuestNotificationManager.getClient(panel.getManager()).getImageLoader();
        // The tile's user data is the zero-based item index stored by showCompletion, so item 2
        // sends "/quest show 3".
        c.sendMessage(null, panel.getQuest(), null, "/quest show " + ((Integer) quest.getUserData() + 1), false);

        StatsRegistry.record("quests.clicked.PopupNotification", "1");
    }

}
