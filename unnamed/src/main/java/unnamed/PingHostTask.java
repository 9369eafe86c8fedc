package unnamed;

import java.net.InetAddress;

/**
 * Timed reachability check for a host; the result line includes the time elapsed since start.
 */
public class PingHostTask extends TimedTask {
    public final String host;
    public final ResultWindow window;
    /**
     * A System.currentTimeMillis value from the caller. Both result lines report the time elapsed
     * since it.
     */
    public final long start;
    public final AppContext2 context;

    public PingHostTask(AppContext2 context, long timeout, int priority, String host, ResultWindow window, long start) {
        super(timeout, priority);
        this.context = context;
        this.host = host;
        this.window = window;
        this.start = start;
    }

    @Override
    public void doWork() {
        String text;
        try {
            // An unknown host throws here and ends up in the catch below as "Fehler".
            InetAddress address = InetAddress.getByName(host);
            // Waits up to 5000 ms; a false result gives "nicht erreichbar" rather than an error.
            boolean success = address.isReachable(5000);
            text = success ? "OK" : "nicht erreichbar";
        }
        catch (Exception e) {
            // Exception details are shown only in debug mode.
            text = AppletUtils.debugMode ? "Fehler: " + e.getMessage()
                    : "Fehler";
        }
        // Runs on both the success and the error path, so every completed ping writes one result
        // line.
        window.getContentPanel().setText("ping " + host + "\n -> "
                + text + " (" + (System.currentTimeMillis() - start) + "ms)");
    }

    @Override
    public void onCancelled() {
        // Called instead of the normal result when the task is cancelled, here reported as a
        // timeout.
        window.getContentPanel().setText("ping " + host + "\n -> Abort (Timeout) ("
                + (System.currentTimeMillis() - start) + "ms)");
    }
}
