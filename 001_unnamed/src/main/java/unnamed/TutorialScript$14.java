package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$14 extends RegionTask
{
    public final TutorialScript enclosing;
    public final int val$position;
    public final Quest val$quest;
    
    public TutorialScript$14(final TutorialScript outer, final Region region, final int val$position, final Quest val$quest) {
        outer.super(region);
        this.enclosing = outer;
        this.val$position = val$position;
        this.val$quest = val$quest;
    }
    
    @Override
    public void run() {
        // Writes the captured quest at the captured position; unlike most steps, no follow-up is
        // scheduled afterwards.
        getTutorial(this.enclosing).onItemRemoved(this.val$position, this.val$quest);
    }
}
