package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$10 extends RegionTask
{
    public final TutorialScript this$0;
    
    public TutorialScript$10(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.this$0 = outer;
    }
    
    @Override
    public void run() {
        // Only when the selection is valid does the queue move to Table and the next step follow;
        // otherwise the script stops here.
        if (getTutorial(this.this$0).isSelectionValid()) {
            getQueue(this.this$0).setRegion(Region.Table.ordinal());
            // A one-second pause, longer than most steps, before the next task runs.
            this.scheduleAfter(1000);
        }
    }
}
