package unnamed;

import java.awt.Frame;

/**
 * Validates the frame every 100 ms until the deadline; a HideException stops rescheduling
 * silently.
 */
public class AppContext2$5 implements Runnable {
    public final Frame val$frame;
    public final long val$deadline;
    public final TextLabel2 val$label;
    public final AppContext2 this$0;

    public AppContext2$5(AppContext2 context, Frame frame, long deadline, TextLabel2 label) {
        this$0 = context;
        val$frame = frame;
        val$deadline = deadline;
        val$label = label;
    }

    @Override
    public void run() {
        try {
            val$frame.validate();
            if (System.currentTimeMillis() > val$deadline) { // stop once the deadline has passed
                val$label.setText("Frame validate ended.");
            }
            else {
                AppletUtils.scheduleAfter(100L, this);
            }
        } catch (HideException hideException) {}
    }
}
