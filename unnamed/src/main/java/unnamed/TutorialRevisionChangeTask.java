/*
 * Tells the tutorial its revision changed, and unlike the other tutorial tasks its run makes no
 * scheduleAfter call.
 */
package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialRevisionChangeTask extends RegionTask
{
    public final TutorialScript script;
    
    public TutorialRevisionChangeTask(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.script = outer;
    }
    
    @Override
    public void run() {
        // A StreamException2 from onRevisionChanged is caught and ignored, so that exception does
        // not leave run.
        try {
            getTutorial(this.script).onRevisionChanged();
        }
        catch (StreamException2 ex) {}
    }
}
