/*
 * Removes the stored quest tile from the tutorial's observers, the counterpart of
 * TutorialAddObserverTask, then calls scheduleAfter with 100.
 */
package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialRemoveObserverTask extends RegionTask
{
    public final TutorialScript script;
    public final QuestTile tile;
    
    public TutorialRemoveObserverTask(final TutorialScript outer, final Region region, final QuestTile tile) {
        // The enclosing script is passed to RegionTask's constructor because RegionTask is an
        // inner class of TutorialScript.
        outer.super(region);
        this.script = outer;
        this.tile = tile;
    }
    
    @Override
    public void run() {
        getTutorial(this.script).removeObserver(this.tile);
        this.scheduleAfter(100);
    }
}
