/*
 * An AWT frame whose opacity accessors read and write a field of its own, and whose constructors
 * all set location-by-platform from AppletUtils.vmCheckFailed. dispose also hands the frame to
 * AppletUtils.disposeComponent while the registered flag is true.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

/**
 * Frame that keeps its own opacity value instead of passing it to the platform.
 */
public class TranslucentFrame extends Frame {

    private static final long serialVersionUID = -4969752105409024958L;

    /**
     * Volatile, so a value written on one thread is seen by getOpacity on another.
     */
    private volatile float opacity = 1;

    /**
     * Starts true; clearing it before dispose skips the AppletUtils cleanup.
     */
    private boolean registered = true;

    public TranslucentFrame() throws HeadlessException {
        super();
        setLocationByPlatform(AppletUtils.vmCheckFailed);
    }


    public TranslucentFrame(GraphicsConfiguration gc) {
        super(gc);
        setLocationByPlatform(AppletUtils.vmCheckFailed);
    }

    public TranslucentFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        setLocationByPlatform(AppletUtils.vmCheckFailed);
    }

    public TranslucentFrame(String title) throws HeadlessException {
        super(title);
        setLocationByPlatform(AppletUtils.vmCheckFailed);
    }


    @Override
    public float getOpacity() {
        return opacity;
    }

    @Override
    public void setOpacity(float opacity) {
        try {
            this.opacity = opacity;
        } catch (OpacityException e) {
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        try {
            this.registered = registered;
        } catch (OpacityException e) {
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Superclass disposal runs first, then the extra cleanup.
        if (registered) {
            AppletUtils.disposeComponent(this);
        }
    }
}
