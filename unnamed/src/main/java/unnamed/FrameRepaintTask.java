/*
 * A Runnable that repaints a frame and reschedules itself every 100 ms until
 * System.currentTimeMillis passes the deadline. It then writes the end notice on the label.
 */
package unnamed;

import java.awt.Frame;

public class FrameRepaintTask implements Runnable {
    public final Frame frame;
    public final long deadline;
    public final TextLabel2 label;
    public final AppContext2 context;

    public FrameRepaintTask(AppContext2 context, Frame frame, long deadline, TextLabel2 label) {
        this.context = context;
        this.frame = frame;
        this.deadline = deadline;
        this.label = label;
    }

    @Override
    public void run() {
        frame.repaint();
        // The test is strictly greater, so a run exactly at the deadline still schedules one more
        // repaint.
        if (System.currentTimeMillis() > deadline) {
            label.setText("Frame repaint ended.");
        }
        else {
            AppletUtils.scheduleAfter(100L, this);
        }
    }
}
