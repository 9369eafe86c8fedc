/*
 * Picks a random frame other than the last, loads it, waits 150 ms, then publishes it to the
 * owning scene and sets that scene's swap deadlines from the frame's duration.
 */
package unnamed;

import java.awt.Image;

public class FrameSwapper extends Thread {
	
	private final DiscoJamesScene owner;

	public FrameSwapper(DiscoJamesScene owner) {
		this.owner = owner;
	}

	public void run() {
		int frame = (int) (Math.random() * (owner.frameFiles.length));
		while (frame == owner.lastFrameIndex) {
			frame = (int) (Math.random() * (owner.frameFiles.length));
		}
		Image currentFrame = owner.loadPic(owner.frameFiles[frame]).copy().getDisplayImage();
		AppletUtils.sleepQuietly(150);
		owner.lastFrameIndex = frame;
		owner.currentFrame = currentFrame;
		int duration = owner.frameDurations[frame];
		long delayTime = duration * 1000000L;
		long appearedTime = CachedImage.currentTime();
		owner.lastFrameTime = appearedTime;
		// Ends the previous frame's overlap 100 ms after this one appears.
		owner.frameHoldUntil = appearedTime + 100000000L;
		owner.nextSwapTime = appearedTime + delayTime;
	}

}
