/*
 * Carries one scroll change of the quest window, its position and delta, through the script's
 * event queue, so the tutorial listener receives it in order with the script's other steps.
 */
package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScrollChangeTask extends RegionTask
{
    public final TutorialScript script;
    public final int newPosition;
    public final int delta;
    
    public TutorialScrollChangeTask(final TutorialScript outer, final Region region, final int newPosition, final int delta) {
        // outer.super ties this inner-class task to the script and passes the region's ordinal to
        // SingleShotTask.
        outer.super(region);
        this.script = outer;
        this.newPosition = newPosition;
        this.delta = delta;
    }
    
    @Override
    public void run() {
        // Passes the captured position and delta unchanged to the tutorial, then continues after
        // 100 ms.
        getTutorial(this.script).onScrollChanged(this.newPosition, this.delta);
        this.scheduleAfter(100);
    }
}
