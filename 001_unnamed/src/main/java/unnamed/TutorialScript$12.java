package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$12 extends RegionTask
{
    public final TutorialScript this$0;
    public final SuggestionItem val$item;
    
    public TutorialScript$12(final TutorialScript outer, final Region region, final SuggestionItem val$item) {
        outer.super(region);
        this.this$0 = outer;
        this.val$item = val$item;
    }
    
    @Override
    public void run() {
        // Selects the captured item in the tutorial and then waits 100 ms before the next step.
        getTutorial(this.this$0).onTopEntrySet(this.val$item);
        this.scheduleAfter(100);
    }
}
