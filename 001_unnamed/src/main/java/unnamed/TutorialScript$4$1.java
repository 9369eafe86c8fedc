package unnamed;

import static unnamed.TutorialScript.setRegionIndex;

import unnamed.EventQueue2.ValueCallback;

public class TutorialScript$4$1 implements ValueCallback
{
    public final TutorialScript$4 this$1;
    
    public TutorialScript$4$1(final TutorialScript$4 task) {
        this.this$1 = task;
    }
    
    @Override
    public void onValue(final int regionIndex) {
        try {
            // Stores the region index the queue reports; a RegionException is swallowed and leaves
            // the stored index unchanged.
            setRegionIndex(this.this$1.enclosing, regionIndex);
        }
        catch (RegionException ex) {}
    }
}
