package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;
import static unnamed.TutorialScript.setRegionIndex;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$8 extends RegionTask
{
    public final TutorialScript this$0;
    public final SuggestionItem val$first;
    public final SuggestionItem val$second;
    
    public TutorialScript$8(final TutorialScript outer, final Region region, final SuggestionItem val$first, final SuggestionItem val$second) {
        outer.super(region);
        this.this$0 = outer;
        this.val$first = val$first;
        this.val$second = val$second;
    }
    
    @Override
    public void run() {
        // Bottom is recorded as the region to go back to before the queue moves to Overlay, so
        // later tasks that restore the stored region return to Bottom.
        setRegionIndex(this.this$0, Region.Bottom.ordinal());
        getQueue(this.this$0).setRegion(Region.Overlay.ordinal());
        getTutorial(this.this$0).onTopEntryChanged(this.val$first, this.val$second);
        // A one-second pause after replacing the unit before the next step runs.
        this.scheduleAfter(1000);
    }
}
