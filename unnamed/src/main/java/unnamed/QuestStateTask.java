/*
 * Applies a QUEST_SLOT message to the manager's store when the task queue runs it. It reads the
 * slot id, the flags and the price, builds the quest from the first QUEST_QUEST child, stores it
 * under the id, and refreshes the unread counts on the buttons.
 */
package unnamed;

import java.util.Vector;

public class QuestStateTask extends SingleShotTask
{
    public final ConfigNode message;
    public final QuestManager manager;

    public QuestStateTask(QuestManager manager, int signal, ConfigNode message)
    {
        super(signal);
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run()
    {
        short num = message.getShort("SHORT_ID");
        short price = message.getShort("ABORT_PRICE");
        byte type = message.getByte("COMPLETION");
        boolean seen = message.getBoolean("SEEN");
        boolean completed = message.getBoolean("COMPLETED");
        boolean aborted = message.getBoolean("ABORTED");
        boolean shown = message.getBoolean("SHOWN");
        Quest quest = null;
        Vector<ConfigNode> list = message.getList("QUEST_QUEST");

        // With no QUEST_QUEST child, the slot is stored with a null quest, which updateButtons
        // skips.
        if(!list.isEmpty())
        {
            ConfigNode msg = list.get(0);
            quest = QuestManager.createQuestFor(manager, type, seen, completed, aborted, shown, msg);
        }

        QuestManager.questsOf(manager).setRevision(price);
        QuestManager.questsOf(manager).putItem(num, quest);
        manager.updateButtons();
    }
}
