package unnamed;

/**
 * Sets pingPending; schedules a retry if the last ping is more than 1 s old, otherwise clears the
 * queue.
 */
public class PingCheck implements Runnable {
    public final AppContext2 context;

    public PingCheck(AppContext2 context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.pingPending = true;
        // A last ping exactly 1000 ms old still counts as recent, because the comparison is
        // strict, so the queue is cleared.
        if (AppContext2.lastPing(context) < System.currentTimeMillis() - 1000L) {
            context.scheduleRetry(context.retryCount);
            if (context.callback != null) {
                context.callback.onRetry();
            }
        } else {
            context.queue.clear();
        }
    }
}
