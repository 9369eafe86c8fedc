package unnamed;

import java.net.InetAddress;

/**
 * Timed reachability check for a host; the result line includes the time elapsed since start.
 */
public class AppContext2$6 extends TimedTask {
    public final String val$host;
    public final ResultWindow val$window;
    public final long val$start;
    public final AppContext2 this$0;

    public AppContext2$6(AppContext2 context, long timeout, int priority, String host, ResultWindow window, long start) {
        super(timeout, priority);
        this$0 = context;
        val$host = host;
        val$window = window;
        val$start = start;
    }

    @Override
    public void doWork() {
        String text;
        try {
            InetAddress host = InetAddress.getByName(val$host);
            // Waits up to 5000 ms; a false result gives "nicht erreichbar" rather than an error.
            boolean success = host.isReachable(5000);
            text = success ? "OK" : "nicht erreichbar";
        }
        catch (Exception e) {
            // Exception details are shown only in debug mode.
            text = AppletUtils.debugMode ? "Fehler: " + e.getMessage()
                    : "Fehler";
        }
        val$window.getContentPanel().setText("ping " + val$host + "\n -> "
                + text + " (" + (System.currentTimeMillis() - val$start) + "ms)");
    }

    @Override
    public void onCancelled() {
        // Called instead of the normal result when the task is cancelled, here reported as a
        // timeout.
        val$window.getContentPanel().setText("ping " + val$host + "\n -> Abort (Timeout) ("
                + (System.currentTimeMillis() - val$start) + "ms)");
    }
}
