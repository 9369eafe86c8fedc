package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import java.util.List;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$11 extends RegionTask
{
    public final TutorialScript enclosing;
    public final List val$units;
    public final List val$selection;
    
    public TutorialScript$11(final TutorialScript outer, final Region region, final List list, final List list2) {
        outer.super(region);
        this.enclosing = outer;
        this.val$units = list;
        this.val$selection = list2;
    }
    
    @Override
    public void run() {
        final EventQueue2 queue = getQueue(this.enclosing);
        final Region qLog = Region.QLog;
        // The queue is switched to the QLog region before the units are handed over, so the update
        // lands in that region.
        queue.setRegion(qLog.ordinal());
        final TutorialListener value = getTutorial(this.enclosing);
        // Both lists are the ones captured when this task was built; they are passed on as they
        // stand.
        value.onVisibleItemsChanged(this.val$units, this.val$selection);
        this.scheduleAfter(100);
    }
}
