package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

/**
 * Posted by onTopEntrySet with Region.Bottom; unlike TutorialTopEntryChangeTask, it leaves the
 * queue's region and the stored region index alone.
 */
public class TutorialTopEntrySetTask extends RegionTask
{
    public final TutorialScript script;
    public final SuggestionItem newEntry;
    
    public TutorialTopEntrySetTask(final TutorialScript outer, final Region region, final SuggestionItem newEntry) {
        outer.super(region);
        this.script = outer;
        this.newEntry = newEntry;
    }
    
    @Override
    public void run() {
        // Selects the captured entry in the tutorial and then waits 100 ms before the next step.
        getTutorial(this.script).onTopEntrySet(this.newEntry);
        this.scheduleAfter(100);
    }
}
