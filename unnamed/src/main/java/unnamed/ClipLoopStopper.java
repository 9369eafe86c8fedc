/*
 * When it expires, asks the shared AudioPlayer to queue a stop of its clip. A TimeoutException6
 * from that call is swallowed.
 */
package unnamed;

import java.applet.AudioClip;

public class ClipLoopStopper extends Expirable {
    public final AudioClip clip;
    public final PlaySoundTask task;

    public ClipLoopStopper(PlaySoundTask task, long deadline, String name, AudioClip clip) {
        super(deadline, name);
        this.task = task;
        this.clip = clip;
    }

    @Override
    public void onExpire() {
        try {
            AudioPlayer.instance.queueStop(clip);
        } catch (TimeoutException6 e) {}
    }
}
