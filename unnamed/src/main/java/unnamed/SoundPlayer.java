/*
 * Plays the wrapped audio clip whenever the Expirable base calls onExpire, ignoring any
 * PlaybackException.
 */
package unnamed;

import java.applet.AudioClip;

public class SoundPlayer extends Expirable {
	private final AudioClip clip;
	
	public SoundPlayer(AudioClip clip, long interval, String playerId) {
		super(interval, playerId);
		this.clip = clip;
	}
	
	public void play() {
		try {
			this.clip.play();
		} catch(PlaybackException e) {}
	}

	@Override
	public void onExpire() {
		this.play();
	}
}
