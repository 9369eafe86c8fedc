package unnamed;

import java.awt.Frame;

/**
 * Repaints the frame every 100 ms until the deadline, then reports on the label.
 */
public class AppContext2$4 implements Runnable {
    public final Frame val$frame;
    public final long val$deadline;
    public final TextLabel2 val$label;
    public final AppContext2 this$0;

    public AppContext2$4(AppContext2 context, Frame frame, long deadline, TextLabel2 label) {
        this$0 = context;
        val$frame = frame;
        val$deadline = deadline;
        val$label = label;
    }

    @Override
    public void run() {
        // The repaint runs once more even after the deadline has passed.
        val$frame.repaint();
        if (System.currentTimeMillis() > val$deadline) {
            val$label.setText("Frame repaint ended.");
        }
        else {
            AppletUtils.scheduleAfter(100L, this);
        }
    }
}
