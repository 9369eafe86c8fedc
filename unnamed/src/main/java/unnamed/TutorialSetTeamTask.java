/*
 * Sets the tutorial's team to the stored number, then calls scheduleAfter with 200.
 */
package unnamed;

import static unnamed.TutorialScript.getTutorial;

import unnamed.TutorialScript.Region;
import unnamed.TutorialScript.RegionTask;

public class TutorialSetTeamTask extends RegionTask
{
    public final TutorialScript script;
    /**
     * Fixed at construction and passed unchanged to setTeam each time run executes.
     */
    public final int team;
    
    public TutorialSetTeamTask(final TutorialScript outer, final Region region, final int team) {
        outer.super(region);
        this.script = outer;
        this.team = team;
    }
    
    @Override
    public void run() {
        getTutorial(this.script).setTeam(this.team);
        this.scheduleAfter(200);
    }
}
