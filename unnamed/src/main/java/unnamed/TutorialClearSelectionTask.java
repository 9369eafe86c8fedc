/*
 * Clears the tutorial's selection and then calls scheduleAfter with 200.
 */
package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialClearSelectionTask extends RegionTask
{
    public final TutorialScript script;
    
    public TutorialClearSelectionTask(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.script = outer;
    }
    
    @Override
    public void run() {
        // If clearSelection throws StreamException2, the exception is caught and dropped, so
        // scheduleAfter is skipped and run returns normally.
        try {
            getTutorial(this.script).clearSelection();
            this.scheduleAfter(200);
        }
        catch (StreamException2 ex) {}
    }
}
