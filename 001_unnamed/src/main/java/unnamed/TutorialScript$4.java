package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$4 extends RegionTask
{
    public final TutorialScript enclosing;
    public final SuggestionItem val$unit;
    
    public TutorialScript$4(final TutorialScript outer, final Region region, final SuggestionItem val$unit) {
        outer.super(region);
        this.enclosing = outer;
        this.val$unit = val$unit;
    }
    
    @Override
    public void run() {
        // The fetch is requested before the region switch, so the callback can record the region
        // that was active before Overlay.
        getQueue(this.enclosing).fetch(new TutorialScript$4$1(this));
        getQueue(this.enclosing).setRegion(Region.Overlay.ordinal());
        // The unit is added while Overlay is the queue's region, then the next step follows after
        // 200 ms.
        getTutorial(this.enclosing).addUnit(this.val$unit);
        this.scheduleAfter(200);
    }
}
