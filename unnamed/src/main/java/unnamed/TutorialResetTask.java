/*
 * Resets the tutorial, moves the queue to the Bottom region, and calls scheduleAfter with 1000.
 */
package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialResetTask extends RegionTask
{
    public final TutorialScript script;
    
    public TutorialResetTask(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.script = outer;
    }
    
    @Override
    public void run() {
        getTutorial(this.script).reset();
        // The region is chosen by the enum constant's ordinal, so reordering Region's constants
        // changes which index is set.
        getQueue(this.script).setRegion(Region.Bottom.ordinal());
        this.scheduleAfter(1000);
    }
}
