/*
 * Turns a QUEST_LEVELS message into level entries on the manager's store when the task queue runs
 * it, building one SuggestionItem per QUEST_LEVEL child through QuestManager.toLevel.
 */
package unnamed;

import java.util.Iterator;
import java.util.TreeMap;

public class QuestLevelsTask extends SingleShotTask
{
    public final ConfigNode message;
    public final QuestManager manager;

    public QuestLevelsTask(QuestManager manager, int signal, ConfigNode message)
    {
        super(signal);
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run()
    {
        Iterator it = message.getList("QUEST_LEVEL").iterator();
        // Keyed by getKind(), so the entries come out sorted by kind and a later item with the
        // same kind replaces an earlier one.
        TreeMap map = new TreeMap();

        while(it.hasNext())
        {
            SuggestionItem item = QuestManager.toLevel(manager, (ConfigNode) it.next());
            map.put(item.getKind(), item);
        }

        QuestManager.questsOf(manager).setPageEntries(map);
    }
}
