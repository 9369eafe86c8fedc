/*
 * Declares one boolean decision that takes a context, a dialog host, a frame, a label, a string
 * and four flags.
 */
package unnamed;

import java.awt.Frame;

public interface ImageFilter {
    public boolean accept(AppContext2 appContext2, DialogHost element, Frame guiObjectFactory,
                          TextLabel2 image2D, String edgeFactory, boolean particleSmokeRenderer, boolean palette,
                          boolean effect2D, boolean stackTraceElement);
}
