/*
 * JFrame variant whose opacity is a plain field starting at 1.0: getOpacity and setOpacity read
 * and write it without calling the JFrame versions. Every constructor sets location-by-platform
 * from AppletUtils.vmCheckFailed. autoDispose starts true, and dispose uses it to decide whether
 * the frame is also handed to AppletUtils.disposeComponent.
 */
package unnamed;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JFrame;

public class FadingFrame extends JFrame {

    private static final long serialVersionUID = -2042605380264316078L;

    private volatile float opacity = 1.0F;
    private boolean autoDispose = true;

    public FadingFrame() throws HeadlessException {
        setLocationByPlatform(AppletUtils.vmCheckFailed);
    }

    public FadingFrame(GraphicsConfiguration gc) {
        super(gc);
        setLocationByPlatform(AppletUtils.vmCheckFailed);
    }

    public FadingFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        setLocationByPlatform(AppletUtils.vmCheckFailed);
    }

    public FadingFrame(String title) throws HeadlessException {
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
        } catch (PropertyException2 ex) {
        }
    }

    public boolean isAutoDispose() {
        return autoDispose;
    }

    public void setAutoDispose(boolean autoConfirm) {
        try {
            this.autoDispose = autoConfirm;
        } catch (PropertyException2 ex) {
        }
    }

    /**
     * The JFrame disposal runs first, so disposeComponent sees an already disposed frame; with
     * autoDispose false only the JFrame disposal happens.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (autoDispose) {
            AppletUtils.disposeComponent(this);
        }
    }

}
