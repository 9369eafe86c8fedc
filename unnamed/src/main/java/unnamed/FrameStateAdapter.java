/*
 * Implements the Audio contract on top of frames: bind shows the frame, while activation and the
 * controller lookup go through the provider's image loader. A FrameException from the loader is
 * swallowed, so getController returns null and isEnabled returns false.
 */
package unnamed;

import java.awt.Frame;

public class FrameStateAdapter implements Audio {
    private final FrameProvider provider;

    public FrameStateAdapter(FrameProvider provider) {
        this.provider = provider;
    }

    @Override 
    public void bind(Frame player) {
        AppletUtils.showFrame(player);
    }

    @Override 
    public void setActive(Frame player, boolean active) {
        try {
            this.provider.getImageLoader().setFrameActive(player, active);
        } catch (FrameException ex) {
        }
    }

    @Override 
    public ChatFrame getController() {
        try {
            return this.provider.getImageLoader().getActiveFrame();
        } catch (FrameException ex) {
        }

        return null;
    }

    @Override 
    public boolean isEnabled() {
        try {
            return this.getController() != null;
        } catch (FrameException ex) {
        }

        return false;
    }
}
