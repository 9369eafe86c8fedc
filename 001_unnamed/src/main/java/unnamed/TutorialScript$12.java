package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$12 extends RegionTask
{
    public final TutorialScript enclosing;
    public final SuggestionItem val$item;
    
    public TutorialScript$12(final TutorialScript outer, final Region region, final SuggestionItem val$item) {
        outer.super(region);
        this.enclosing = outer;
        this.val$item = val$item;
    }
    
    @Override
    public void run() {
        // Selects the captured item in the tutorial and then waits 100 ms before the next step.
        getTutorial(this.enclosing).onTopEntrySet(this.val$item);
        this.scheduleAfter(100);
    }
}
