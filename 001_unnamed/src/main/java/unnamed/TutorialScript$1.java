package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialScript$1 extends RegionTask
{
    public final TutorialScript enclosing;
    
    public TutorialScript$1(final TutorialScript outer, final Region region) {
        outer.super(region);
        this.enclosing = outer;
    }
    
    @Override
    public void run() {
        try {
            // A StreamException2 from begin() is swallowed, so this task then ends without
            // scheduling a follow-up step.
            getTutorial(this.enclosing).onRevisionChanged();
        }
        catch (StreamException2 ex) {}
    }
}
