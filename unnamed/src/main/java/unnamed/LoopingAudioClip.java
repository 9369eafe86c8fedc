package unnamed;

import java.applet.AudioClip;

/**
 * Up to a fixed number of copies of one sound, so the sound can play several times over itself.
 * Each play takes the next copy in turn; stop ends the copy played last.
 */
public class LoopingAudioClip {
	private final String path;
	private final ClientContext source;
	private final AudioClip[] clips;
	private int next;
	private int last = -1;

	public LoopingAudioClip(String path, int capacity, ClientContext source) {
		this.path = path;
		this.source = source;
		// At least one slot, so the modulo in play never divides by zero.
		this.clips = new AudioClip[Math.max(1, capacity)];
	}

	public synchronized void play() {
		// Loaded on first use; a null load is retried when this slot comes round again.
		if (clips[next] == null)
			clips[next] = source.loadSound(path);
		if (clips[next] != null)
			clips[next].play();
		last = next;
		next = (next + 1) % clips.length;
	}

	public synchronized void stop() {
		if (last >= 0 && clips[last] != null)
			clips[last].stop();
	}

	public synchronized void stopAll() {
		for (AudioClip clip : clips)
			if (clip != null)
				clip.stop();
	}
}
