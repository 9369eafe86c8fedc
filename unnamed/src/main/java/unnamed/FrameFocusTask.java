/*
 * A Runnable that asks the given frame for focus and swallows any HideException thrown by that
 * request.
 */
package unnamed;

import java.awt.Frame;

public class FrameFocusTask implements Runnable {
    public final Frame frame;
    public final AppContext2 context;

    public FrameFocusTask(AppContext2 context, Frame frame) {
        this.context = context;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            frame.requestFocus();
        } catch (HideException hideException) {}
    }
}
