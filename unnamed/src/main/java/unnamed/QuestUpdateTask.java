/*
 * Applies a QUEST_STATE message to the manager's store: the scroll position from EXP, the top
 * level entry from the QUEST_LEVEL child, the categories from EXT_TARGET, and the overview flag
 * from SHOW_OVERVIEW.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class QuestUpdateTask extends SingleShotTask
{
    public final ConfigNode message;
    public final QuestManager manager;

    public QuestUpdateTask(QuestManager manager, int signal, ConfigNode message)
    {
        super(signal);
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run()
    {
        QuestManager.questsOf(manager).setScrollPosition(message.getInt("EXP"));
        QuestManager.questsOf(manager).updateTopEntry(QuestManager.toLevel(manager, message.getChild("QUEST_LEVEL")));
        // These names become the categories that checkCounter tests before it sends an external
        // count.
        Set<String> set = new HashSet<String>();
        String s;
        for(Iterator it = message.getList("EXT_TARGET").iterator(); it.hasNext(); set.add(s))
        {
            s = (String)it.next();
        }

        QuestManager.questsOf(manager).setCategories(set);
        QuestManager.questsOf(manager).setReady(message.getBoolean("SHOW_OVERVIEW"));
    }
}
