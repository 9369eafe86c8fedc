package unnamed;

import java.awt.Frame;

/**
 * Requests focus for the frame; a HideException is ignored.
 */
public class AppContext2$8 implements Runnable {
    public final Frame val$frame;
    public final AppContext2 this$0;

    public AppContext2$8(AppContext2 context, Frame frame) {
        this$0 = context;
        val$frame = frame;
    }

    @Override
    public void run() {
        try {
            val$frame.requestFocus();
        } catch (HideException hideException) {}
    }
}
