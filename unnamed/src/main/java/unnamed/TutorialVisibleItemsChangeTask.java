package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import java.util.List;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

/**
 * Posted by onVisibleItemsChanged with Region.QLog. It stores no region to go back to, so a later
 * refresh or finish restores whatever was stored before. The raw List fields are passed on
 * unchecked.
 */
public class TutorialVisibleItemsChangeTask extends RegionTask
{
    public final TutorialScript script;
    public final List oldItems;
    public final List newItems;
    
    public TutorialVisibleItemsChangeTask(final TutorialScript outer, final Region region, final List oldItems, final List newItems) {
        outer.super(region);
        this.script = outer;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }
    
    @Override
    public void run() {
        final EventQueue2 queue = getQueue(this.script);
        final Region qLog = Region.QLog;
        // The queue is switched to the QLog region before the lists are handed over, so the update
        // lands in that region.
        queue.setRegion(qLog.ordinal());
        final TutorialListener tutorial = getTutorial(this.script);
        // Both lists are the ones captured when this task was built; they are passed on as they
        // stand.
        tutorial.onVisibleItemsChanged(this.oldItems, this.newItems);
        this.scheduleAfter(100);
    }
}
