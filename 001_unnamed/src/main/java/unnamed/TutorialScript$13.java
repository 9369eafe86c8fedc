package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$13 extends RegionTask
{
    public final TutorialScript enclosing;
    public final int val$index;
    public final Quest val$quest;
    public final Quest val$replacement;
    
    public TutorialScript$13(final TutorialScript outer, final Region region, final int val$index, final Quest val$quest, final Quest val$replacement) {
        outer.super(region);
        this.enclosing = outer;
        this.val$index = val$index;
        this.val$quest = val$quest;
        this.val$replacement = val$replacement;
    }
    
    @Override
    public void run() {
        // Passes the captured index, quest and replacement straight through; no delay is
        // scheduled, so nothing follows from this task.
        getTutorial(this.enclosing).onItemUpdated(this.val$index, this.val$quest, this.val$replacement);
    }
}
