/*
 * Plays a sound described by a settings string, either once or as a loop that can be stopped after
 * a number of seconds by a stopper queued on the context scheduler; failures go to the context's
 * error reporter along with the sound string.
 */
package unnamed;

import java.applet.AudioClip;
import java.util.Hashtable;

public class PlaySoundTask implements Runnable {
    public final String sound;
    public final AppContext2 context;

    public PlaySoundTask(AppContext2 context, String sound) {
        this.context = context;
        this.sound = sound;
    }

    @Override
    public void run() {
        Hashtable props = AppletUtils.parseSettings(sound);
        // -1 when no loop key is present means play once; 0 loops with no stop; a positive value
        // loops that many seconds, so 3 gives a deadline 3,000,000,000 ns after now.
        int loop =
            props.containsKey("loop")
             ? ((Integer) props.get("loop")).intValue()
             : -1;
        try {
            AudioClip clip = context.loadClip(sound);
            if (loop > -1) {
                AudioPlayer.instance.queueLoop(clip);
                if (loop > 0) {
                    // stop the loop after the given number of seconds (deadline in nanoseconds)
                    context.scheduler.queuePlay(new ClipLoopStopper(this, AppletUtils.nanoTime() + loop * 1000 * 1000000L, null, clip));
                }
            }
            else {
                clip.play();
            }
        }
        catch (Exception e) {
            context.reportError(null, e, sound);
        }
    }

    @Override
    public String toString() {
        return "Runnable[playSound:" + sound + "]";
    }
}
