/*
 * Runs a task when its expiry point passes, swallowing any ScriptException2 it throws.
 */
package unnamed;

public class DelayedTask extends Expirable {
	public final Runnable task;
	public long delaySeconds;

	public DelayedTask(long delay, Runnable task) {
		this(delay, null, task);
	}

	public DelayedTask(long delay, String descrption, Runnable task) {
		// The deadline is AppletUtils.nanoTime plus delay times 1,000,000, so a delay of 5 adds
		// 5,000,000.
		super(AppletUtils.nanoTime() + 1_000_000 * delay, descrption);
		this.delaySeconds = delay;
		this.task = task;
	}

	@Override
	public void onExpire() {
		try {
			task.run();
		} catch (ScriptException2 e) {
		}
	}
}
