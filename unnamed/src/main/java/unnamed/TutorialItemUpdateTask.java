package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

/**
 * Posted by TutorialScript.onItemUpdated with Region.Bottom. It hands the update to the
 * TutorialListener from within the queue instead of directly from the caller, keeping it in order
 * with other steps.
 */
public class TutorialItemUpdateTask extends RegionTask
{
    public final TutorialScript script;
    public final int id;
    public final Quest item;
    public final Quest newItem;
    
    public TutorialItemUpdateTask(final TutorialScript outer, final Region region, final int id, final Quest item, final Quest newItem) {
        outer.super(region);
        this.script = outer;
        this.id = id;
        this.item = item;
        this.newItem = newItem;
    }
    
    @Override
    public void run() {
        // Passes the captured id, item and new item straight through; no delay is
        // scheduled, so nothing follows from this task.
        getTutorial(this.script).onItemUpdated(this.id, this.item, this.newItem);
    }
}
