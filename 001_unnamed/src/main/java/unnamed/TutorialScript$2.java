package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$2 extends RegionTask
{
    public final TutorialScript enclosing;
    public final int val$team;
    
    public TutorialScript$2(final TutorialScript outer, final Region region, final int val$team) {
        outer.super(region);
        this.enclosing = outer;
        this.val$team = val$team;
    }
    
    @Override
    public void run() {
        // Applies the captured team number, then waits 200 ms, twice the usual step delay, before
        // continuing.
        getTutorial(this.enclosing).setTeam(this.val$team);
        this.scheduleAfter(200);
    }
}
