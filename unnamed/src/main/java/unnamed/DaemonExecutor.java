package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs work on a pool of daemon threads; a task that throws is reported and does not take the
 * pool thread down with it.
 */
public class DaemonExecutor implements Executor {
	private final ExecutorService pool;

	public DaemonExecutor(ExecutorService pool) {
		this.pool = pool;
	}

	@Override
	public void execute(Runnable task) {
		// Catching Throwable keeps the pool worker alive. The error is printed and the caller
		// never sees it.
		pool.execute(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
	}
}
