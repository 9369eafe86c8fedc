/*
 * Queued step that shows a change of the top suggestion entry in the overlay: it switches the
 * queue to the overlay region, hands both entries to the tutorial, then holds the worker for one
 * second.
 */
package unnamed;

import static unnamed.TutorialScript.getQueue;
import static unnamed.TutorialScript.getTutorial;
import static unnamed.TutorialScript.setRegionIndex;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialTopEntryChangeTask extends RegionTask
{
    public final TutorialScript script;
    public final SuggestionItem newEntry;
    public final SuggestionItem oldEntry;
    
    public TutorialTopEntryChangeTask(final TutorialScript outer, final Region region, final SuggestionItem newEntry, final SuggestionItem oldEntry) {
        outer.super(region);
        this.script = outer;
        this.newEntry = newEntry;
        this.oldEntry = oldEntry;
    }
    
    @Override
    public void run() {
        // Records Bottom before switching, so that closing the overlay later returns the queue
        // there.
        setRegionIndex(this.script, Region.Bottom.ordinal());
        getQueue(this.script).setRegion(Region.Overlay.ordinal());
        getTutorial(this.script).onTopEntryChanged(this.newEntry, this.oldEntry);
        this.scheduleAfter(1000);
    }
}
