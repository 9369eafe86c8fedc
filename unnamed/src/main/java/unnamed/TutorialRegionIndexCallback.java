/*
 * Receives a region index from the event queue and stores it on the owning task's script, where
 * later tasks read it to restore the region.
 */
package unnamed;

import static unnamed.TutorialScript.setRegionIndex;

import unnamed.EventQueue2.ValueCallback;

public class TutorialRegionIndexCallback implements ValueCallback
{
    public final TutorialAddUnitTask task;
    
    public TutorialRegionIndexCallback(final TutorialAddUnitTask task) {
        this.task = task;
    }
    
    @Override
    public void onValue(final int regionIndex) {
        // A RegionException from setRegionIndex is caught and ignored here.
        try {
            setRegionIndex(this.task.script, regionIndex);
        }
        catch (RegionException ex) {}
    }
}
