package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

/**
 * Posted by TutorialScript.onItemRemoved with Region.Bottom. It hands the removal to the
 * TutorialListener from within the queue, not directly from the caller.
 */
public class TutorialItemRemoveTask extends RegionTask
{
    public final TutorialScript script;
    public final int id;
    public final Quest item;
    
    public TutorialItemRemoveTask(final TutorialScript outer, final Region region, final int id, final Quest item) {
        outer.super(region);
        this.script = outer;
        this.id = id;
        this.item = item;
    }
    
    @Override
    public void run() {
        // Passes the captured id and item on; unlike most steps, no follow-up is
        // scheduled afterwards.
        getTutorial(this.script).onItemRemoved(this.id, this.item);
    }
}
