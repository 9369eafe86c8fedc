/*
 * Keeps a static list of every java.util.Timer and Swing timer created through these factory
 * methods, so that cancelAll() can stop them all at once. Entries are never removed, so stopped
 * timers stay listed.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * create timers from this pool; cancelAll()
 * stops every timer created here
 */
public class TimerRegistry {

private static CopyOnWriteArrayList<Timer> timers = new CopyOnWriteArrayList<>();
private static CopyOnWriteArrayList<javax.swing.Timer> swingTimers = new CopyOnWriteArrayList<>();

public static Timer newTimer(){
	try {
	Timer timer = new Timer();
	timers.add(timer);
	return timer;
	}
	catch (final ParseException9 e){}
	// Reached only if ParseException9 escapes the try block.
	return null;
}

public static javax.swing.Timer newSwingTimer(int delay, ActionListener actionListener){
	try {
		javax.swing.Timer timer = new javax.swing.Timer(delay, actionListener);
		swingTimers.add(timer);
		return timer;
	}
	catch (final ParseException9 e){}
	return null;
}

/**
 * Only timers created through this class are affected. A second call repeats cancel/stop on the
 * same timers.
 */
public static void cancelAll(){
	for (Timer timer : timers) {
		timer.cancel();
	}
	for (javax.swing.Timer timer : swingTimers) {
		timer.stop();
	}
}

}
