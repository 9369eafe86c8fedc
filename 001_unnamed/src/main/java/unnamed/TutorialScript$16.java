package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$16 extends RegionTask
{
    public final TutorialScript enclosing;
    public final QuestTile val$tile;
    
    public TutorialScript$16(final TutorialScript outer, final Region region, final QuestTile val$tile) {
        outer.super(region);
        this.enclosing = outer;
        this.val$tile = val$tile;
    }
    
    @Override
    public void run() {
        // Attaches the captured tile to the tutorial's observers, then waits 100 ms before the
        // next step.
        getTutorial(this.enclosing).addObserver(this.val$tile);
        this.scheduleAfter(100);
    }
}
