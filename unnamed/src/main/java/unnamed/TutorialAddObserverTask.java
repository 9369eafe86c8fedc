/*
 * Registers the stored quest tile as an observer of the script's tutorial, then calls
 * scheduleAfter with 100.
 */
package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialAddObserverTask extends RegionTask
{
    public final TutorialScript script;
    public final QuestTile tile;
    
    public TutorialAddObserverTask(final TutorialScript outer, final Region region, final QuestTile tile) {
        // RegionTask is an inner class of TutorialScript, so the enclosing script must be supplied
        // here.
        outer.super(region);
        this.script = outer;
        this.tile = tile;
    }
    
    @Override
    public void run() {
        getTutorial(this.script).addObserver(this.tile);
        this.scheduleAfter(100);
    }
}
