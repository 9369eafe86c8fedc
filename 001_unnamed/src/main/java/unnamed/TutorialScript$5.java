package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getRegionIndex;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$5 extends RegionTask
{
    public final TutorialScript enclosing;
    
    public TutorialScript$5(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.enclosing = outer;
    }
    
    @Override
    public void run() {
        try {
            // The follow-up is scheduled only when refresh succeeds; the finally block still
            // restores the region.
            getTutorial(this.enclosing).refresh();
            this.scheduleAfter(100);
        }
        finally {
            // switch back to the stored region, also when refreshing fails
            getQueue(this.enclosing).setRegion(getRegionIndex(this.enclosing));
        }
    }
}
