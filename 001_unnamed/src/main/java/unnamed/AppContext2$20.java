package unnamed;

import java.applet.AudioClip;
import java.util.Hashtable;

/**
 * Plays a sound described by a settings string; "loop" absent means play once.
 */
public class AppContext2$20 implements Runnable {
    public final String val$sound;
    public final AppContext2 this$0;

    public AppContext2$20(AppContext2 context, String sound) {
        this$0 = context;
        val$sound = sound;
    }

    @Override
    public void run() {
        Hashtable props = AppletUtils.parseSettings(val$sound);
        int loop =
            props.containsKey("loop")
             ? ((Integer) props.get("loop")).intValue()
             : -1;
        try {
            AudioClip clip = this$0.loadClip(val$sound);
            // loop 0 loops with no stop; loop n > 0 stops after n seconds, e.g. 3 gives a deadline
            // 3,000,000,000 ns ahead.
            if (loop > -1) {
                AudioPlayer.instance.queueLoop(clip);
                if (loop > 0) {
                    // stop the loop after the given number of seconds (deadline in nanoseconds)
                    this$0.scheduler.queuePlay(new AppContext2$20$1(this, AppletUtils.nanoTime() + loop * 1000 * 1000000L, null, clip));
                }
            }
            else {
                clip.play();
            }
        }
        catch (Exception e) {
            this$0.reportError(null, e, val$sound);
        }
    }

    @Override
    public String toString() {
        return "Runnable[playSound:" + val$sound + "]";
    }
}
