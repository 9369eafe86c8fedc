package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$7 extends RegionTask
{
    public final TutorialScript enclosing;
    public final int val$from;
    public final int val$to;
    
    public TutorialScript$7(final TutorialScript outer, final Region region, final int val$from, final int val$to) {
        outer.super(region);
        this.enclosing = outer;
        this.val$from = val$from;
        this.val$to = val$to;
    }
    
    @Override
    public void run() {
        // Passes the captured from and to values unchanged to the tutorial, then continues after
        // 100 ms.
        getTutorial(this.enclosing).onScrollChanged(this.val$from, this.val$to);
        this.scheduleAfter(100);
    }
}
