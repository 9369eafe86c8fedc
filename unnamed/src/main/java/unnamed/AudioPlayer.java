package unnamed;

import java.applet.AudioClip;
import java.util.Vector;

/**
 * <p>Class representing a repeating loop that plays queued audio clips so as to avoid blocking the calling threads while playing them
 * </p>
 * 
 */
public class AudioPlayer implements Runnable {
	/**
	 * Single shared player created when the class loads. Its daemon thread does not keep the JVM
	 * alive.
	 */
	public static AudioPlayer instance;
	
	static {
		try {
			instance = new AudioPlayer();
		} catch(StartupError e) {
		}
	}
	
	private final Thread thread;
	
	private Vector<AudioClip> playQueue;
	private Vector<AudioClip> loopQueue;
	private Vector<AudioClip> stopQueue;
	private Object lock = new Object();
	
	/**
	 * Instantiates an AudioPlayer and starts a Thread associated with it as a daemon thread
	 */
	private AudioPlayer() {
		playQueue = new Vector<AudioClip>();
		loopQueue = new Vector<AudioClip>();
		stopQueue = new Vector<AudioClip>();
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}
	
	@Override
	public void run() {
		// The worker never exits. After a failure it sleeps 50 ms so that a repeating error does
		// not spin the loop.
		while(true) {
			try {
				drainQueues();
				waitForWork();
			} catch(Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			

		}
	}
	
	/**
	 * Queues the specified AudioClip to be stopped
	 * @param clip  The AudioClip to be stopped
	 */
	public void queueStop(AudioClip clip) {
		if (clip != null) {
			stopQueue.addElement(clip);
			wakeWorker();
		}
	}
	
	/**
	 * Queues the specified AudioClip to be played
	 * @param clip  The AudioClip to be played
	 */
	public void queuePlay(AudioClip clip) {
		if (clip != null) {
			playQueue.addElement(clip);
			wakeWorker();
		}
	}
	
	/**
	 * Queues the specified AudioClip to start playing in a loop
	 * @param clip  The AudioClip to be played in a loop
	 */
	public void queueLoop(AudioClip clip) {
		if (clip != null) {
			loopQueue.addElement(clip);
			wakeWorker();
		}
	}
	
	/**
	 * Notifies the system that the worker Thread of this AudioPlayer has work to do
	 */
	private final void wakeWorker() {
		// Callers add to a queue outside the lock, so a notify can be missed. The one-second timed
		// wait in waitForWork puts a limit on that delay.
		synchronized (lock) {
			lock.notify();
		}
	}
	
	/**
	 * If all queues are empty, waits up to one second for the worker Thread of this AudioPlayer to get work
	 */
	private final void waitForWork() {
		synchronized (lock) {
			// The queues are checked while holding the lock, so work that arrived before this
			// check is not left waiting.
			if (playQueue.size() == 0 && loopQueue.size() == 0 && stopQueue.size() == 0) {
				try {
					lock.wait(1000);
				} catch (InterruptedException e) {}
			}
		}
	}
	
	/**
	 * Performs work in the worker Thread of this AudioPlayer, which is to handle all audio requests filed through the queue methods
	 */
	private final void drainQueues() {
		// Clips are handled in a fixed order: play, then loop, then stop. A stop queued in the
		// same round as a play therefore runs after the play. An exception from one clip is
		// printed and does not block the rest.
		while(!playQueue.isEmpty()) {
			try {
				playQueue.remove(0).play();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		while(!loopQueue.isEmpty()) {
			try {
				loopQueue.remove(0).loop();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		while(!stopQueue.isEmpty()) {
			try {
				stopQueue.remove(0).stop();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
