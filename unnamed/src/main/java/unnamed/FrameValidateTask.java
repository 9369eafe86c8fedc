/*
 * A Runnable that validates a frame and reschedules itself every 100 ms until the deadline passes,
 * then writes the end notice on the label. A HideException stops the loop silently, because it is
 * caught before any rescheduling.
 */
package unnamed;

import java.awt.Frame;

public class FrameValidateTask implements Runnable {
    public final Frame frame;
    public final long deadline;
    public final TextLabel2 label;
    public final AppContext2 context;

    public FrameValidateTask(AppContext2 context, Frame frame, long deadline, TextLabel2 label) {
        this.context = context;
        this.frame = frame;
        this.deadline = deadline;
        this.label = label;
    }

    @Override
    public void run() {
        try {
            frame.validate();
            if (System.currentTimeMillis() > deadline) { // stop once the deadline has passed
                label.setText("Frame validate ended.");
            }
            else {
                // Each run adds its own 100 ms delay after validate returns, so the runs are
                // spaced by more than 100 ms.
                AppletUtils.scheduleAfter(100L, this);
            }
        } catch (HideException hideException) {}
    }
}
