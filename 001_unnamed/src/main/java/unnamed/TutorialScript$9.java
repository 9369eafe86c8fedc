package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$9 extends RegionTask
{
    public final TutorialScript this$0;
    
    public TutorialScript$9(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.this$0 = outer;
    }
    
    @Override
    public void run() {
        getTutorial(this.this$0).reset();
        // After resetting, the queue moves to Bottom; the next step follows after one second.
        getQueue(this.this$0).setRegion(Region.Bottom.ordinal());
        this.scheduleAfter(1000);
    }
}
