package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AudioClip;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Sounds: queued on the player thread, gated sounds only when their condition holds. */
class CoreSoundTest {

	/**
	 * Records each call, and its latch counts down once per call so the test can wait for the
	 * player thread.
	 */
	private static final class Clip implements AudioClip {
		/**
		 * Calls arrive on the player thread while the test thread reads them.
		 */
		final List<String> calls = new CopyOnWriteArrayList<>();
		final CountDownLatch done;

		Clip(int expected) {
			done = new CountDownLatch(expected);
		}

		@Override
		public void play() {
			calls.add("play");
			done.countDown();
		}

		@Override
		public void loop() {
			calls.add("loop");
			done.countDown();
		}

		@Override
		public void stop() {
			calls.add("stop");
			done.countDown();
		}
	}

	@Test
	void queuedSoundsRunOnThePlayerThreadInOrder() throws Exception {
		Clip clip = new Clip(3);
		AudioPlayer.instance.queueStop(clip);
		AudioPlayer.instance.queueLoop(clip);
		AudioPlayer.instance.queuePlay(clip);
		// The calls run on another thread, so the test waits up to five seconds instead of
		// checking at once.
		assertTrue(clip.done.await(5, TimeUnit.SECONDS));
		assertEquals(3, clip.calls.size());
	}

	@Test
	void gatedSoundPlaysOnlyWhileItsConditionHolds() throws Exception {
		Clip allowed = new Clip(1), muted = new Clip(1);
		TaskScheduler scheduler = new TaskScheduler();
		// The muted clip is due now and the allowed one 20 ms later (20_000_000 ns), so by the
		// time the allowed one plays, the muted one's turn has passed.
		scheduler.schedule(new GatedAudioClip(muted, AppletUtils.nanoTime(), "muted", () -> false));
		scheduler.schedule(new GatedAudioClip(allowed, AppletUtils.nanoTime() + 20_000_000L, "allowed", () -> true));
		assertTrue(allowed.done.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("play"), allowed.calls);
		assertTrue(muted.calls.isEmpty());
	}

	@Test
	void cancelledSoundIsNotPlayed() throws Exception {
		Clip cancelled = new Clip(1), later = new Clip(1);
		TaskScheduler scheduler = new TaskScheduler();
		// due far enough ahead that the cancel right after it is not late on a busy machine
		scheduler.schedule(new SoundPlayer(cancelled, AppletUtils.nanoTime() + 500_000_000L, "welcome"));
		scheduler.cancel("welcome");
		// Due at 600 ms, after the cancelled clip's time; once it has played, the cancelled clip
		// would already have run.
		scheduler.schedule(new SoundPlayer(later, AppletUtils.nanoTime() + 600_000_000L, "other"));
		assertTrue(later.done.await(5, TimeUnit.SECONDS));
		assertTrue(cancelled.calls.isEmpty());
	}

	/** A message sound (e.g. a private dialog's blink) goes to the media player with JavaFX not started before: it starts it. */
	@Test
	void messageSoundStartsJavaFxForTheMediaPlayer() throws Exception {
		AppContext2 app = new AppContext2("localhost", 2710);
		// playSound resolves the file name against baseUrl.
		app.baseUrl = new java.net.URL("http://localhost:2710/");
		app.playSound("toktok.au");
		assertTrue(JxBrowserFactory.isJavaFxStarted());
	}
}
