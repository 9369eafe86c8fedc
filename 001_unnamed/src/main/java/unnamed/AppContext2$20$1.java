package unnamed;

import java.applet.AudioClip;

/**
 * Stops a looping clip when its deadline passes.
 */
public class AppContext2$20$1 extends Expirable {
    public final AudioClip val$clip;
    public final AppContext2$20 this$1;

    public AppContext2$20$1(AppContext2$20 task, long deadline, String name, AudioClip clip) {
        super(deadline, name);
        this$1 = task;
        val$clip = clip;
    }

    @Override
    public void onExpire() {
        try {
            AudioPlayer.instance.queueStop(val$clip);
        } catch (TimeoutException6 e) {}
    }
}
