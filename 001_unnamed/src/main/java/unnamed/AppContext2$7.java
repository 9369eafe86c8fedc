package unnamed;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Timed connection test to a URL that reports the HTTP status, or "OK" for non-HTTP connections.
 */
public class AppContext2$7 extends TimedTask {
    public final String val$address;
    public final ResultWindow val$window;
    public final long val$start;
    public final AppContext2 this$0;

    public AppContext2$7(AppContext2 context, long timeout, int priority, String address, ResultWindow window, long start) {
        super(timeout, priority);
        this$0 = context;
        val$address = address;
        val$window = window;
        val$start = start;
    }

    @Override
    public void doWork() {
        String text;
        try {
            URL url = new URL(val$address);
            URLConnection conn = url.openConnection();
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) conn;
                // Redirects are followed, so the status shown is the final one.
                http.setInstanceFollowRedirects(true);
                http.setReadTimeout(2500);
            }
            // Caching is off so every test reaches the server; connect and read each time out
            // after 2500 ms.
            conn.setUseCaches(false);
            conn.setConnectTimeout(2500);
            conn.connect();
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) conn;
                text = http.getResponseCode() + " " + http.getResponseMessage();
            }
            else {
                text = "OK";
            }
        }
        catch (SocketTimeoutException e) {
            text = "Socket-Timeout";
        }
        catch (Exception e) {
            text = AppletUtils.debugMode ? "Fehler: " + e.getMessage()
                    : "Fehler";
        }
        val$window.getContentPanel().setText("connect " + val$address + "\n -> "
                + text + " (" + (System.currentTimeMillis() - val$start) + "ms)");
    }

    @Override
    public void onCancelled() {
        val$window.getContentPanel().setText("connect " + val$address + "\n -> Abort (Timeout) ("
                + (System.currentTimeMillis() - val$start) + "ms)");
    }
}
