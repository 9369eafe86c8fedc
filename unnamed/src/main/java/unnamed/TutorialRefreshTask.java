/*
 * Refreshes the tutorial, calls scheduleAfter with 100, then moves the queue back to the region
 * index stored on the script, the index TutorialRegionIndexCallback records.
 */
package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getRegionIndex;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialRefreshTask extends RegionTask
{
    public final TutorialScript script;
    
    public TutorialRefreshTask(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.script = outer;
    }
    
    @Override
    public void run() {
        try {
            getTutorial(this.script).refresh();
            // Skipped if refresh throws, but the finally block still switches region before the
            // exception propagates.
            this.scheduleAfter(100);
        }
        finally {
            // switch back to the stored region, also when refreshing fails
            getQueue(this.script).setRegion(getRegionIndex(this.script));
        }
    }
}
