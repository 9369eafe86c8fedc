package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;
import static unnamed.TutorialScript.setRegionIndex;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$8 extends RegionTask
{
    public final TutorialScript enclosing;
    public final SuggestionItem val$first;
    public final SuggestionItem val$second;
    
    public TutorialScript$8(final TutorialScript outer, final Region region, final SuggestionItem val$first, final SuggestionItem val$second) {
        outer.super(region);
        this.enclosing = outer;
        this.val$first = val$first;
        this.val$second = val$second;
    }
    
    @Override
    public void run() {
        // Bottom is recorded as the region to go back to before the queue moves to Overlay, so
        // later tasks that restore the stored region return to Bottom.
        setRegionIndex(this.enclosing, Region.Bottom.ordinal());
        getQueue(this.enclosing).setRegion(Region.Overlay.ordinal());
        getTutorial(this.enclosing).onTopEntryChanged(this.val$first, this.val$second);
        // A one-second pause after replacing the unit before the next step runs.
        this.scheduleAfter(1000);
    }
}
