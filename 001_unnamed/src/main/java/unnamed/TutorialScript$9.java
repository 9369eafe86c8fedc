package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$9 extends RegionTask
{
    public final TutorialScript enclosing;
    
    public TutorialScript$9(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.enclosing = outer;
    }
    
    @Override
    public void run() {
        getTutorial(this.enclosing).reset();
        // After resetting, the queue moves to Bottom; the next step follows after one second.
        getQueue(this.enclosing).setRegion(Region.Bottom.ordinal());
        this.scheduleAfter(1000);
    }
}
