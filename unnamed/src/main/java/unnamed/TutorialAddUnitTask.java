/*
 * Fetches the queue's region index into a callback, switches the queue to the Overlay region, adds
 * the unit to the tutorial, then calls scheduleAfter with 200.
 */
package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialAddUnitTask extends RegionTask
{
    public final TutorialScript script;
    public final SuggestionItem unit;
    
    public TutorialAddUnitTask(final TutorialScript outer, final Region region, final SuggestionItem unit) {
        outer.super(region);
        this.script = outer;
        this.unit = unit;
    }
    
    @Override
    public void run() {
        // The callback saves the fetched index on the script, and the finish and refresh tasks
        // read it back to restore the region.
        getQueue(this.script).fetch(new TutorialRegionIndexCallback(this));
        getQueue(this.script).setRegion(Region.Overlay.ordinal());
        getTutorial(this.script).addUnit(this.unit);
        this.scheduleAfter(200);
    }
}
