/*
 * Checks whether the tutorial's selection is valid and, only then, moves the queue to the Table
 * region and calls scheduleAfter with 1000.
 */
package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialCheckSelectionTask extends RegionTask
{
    public final TutorialScript script;
    
    public TutorialCheckSelectionTask(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.script = outer;
    }
    
    @Override
    public void run() {
        // When the selection is invalid, run returns without switching region or calling
        // scheduleAfter.
        if (getTutorial(this.script).isSelectionValid()) {
            getQueue(this.script).setRegion(Region.Table.ordinal());
            this.scheduleAfter(1000);
        }
    }
}
