package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getRegionIndex;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$5 extends RegionTask
{
    public final TutorialScript this$0;
    
    public TutorialScript$5(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.this$0 = outer;
    }
    
    @Override
    public void run() {
        try {
            // The follow-up is scheduled only when refresh succeeds; the finally block still
            // restores the region.
            getTutorial(this.this$0).refresh();
            this.scheduleAfter(100);
        }
        finally {
            // switch back to the stored region, also when refreshing fails
            getQueue(this.this$0).setRegion(getRegionIndex(this.this$0));
        }
    }
}
