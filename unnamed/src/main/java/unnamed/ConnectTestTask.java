/*
 * Timed connectivity probe that opens a connection to one address and writes the outcome and the
 * elapsed time into a result window. doWork reports the HTTP status line, a plain success text, a
 * timeout text or an error text; if the surrounding TimedTask cancels the work, onCancelled writes
 * an abort text instead.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class ConnectTestTask extends TimedTask {
    public final String address;
    public final ResultWindow window;
    public final long start;
    public final AppContext2 context;

    public ConnectTestTask(AppContext2 context, long timeout, int priority, String address, ResultWindow window, long start) {
        super(timeout, priority);
        this.context = context;
        this.address = address;
        this.window = window;
        this.start = start;
    }

    @Override
    public void doWork() {
        String text;
        try {
            URL url = new URL(address);
            URLConnection conn = url.openConnection();
            // Redirects and the 2500 ms read timeout apply only to HTTP connections, while the
            // cache and connect timeout settings apply to any protocol.
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) conn;
                http.setInstanceFollowRedirects(true);
                http.setReadTimeout(2500);
            }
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
            // The exception message is shown only when debug mode is on.
            text = AppletUtils.debugMode ? "Fehler: " + e.getMessage()
                    : "Fehler";
        }
        // Elapsed time counts from the start value given by the caller, not from when doWork
        // began.
        window.getContentPanel().setText("connect " + address + "\n -> "
                + text + " (" + (System.currentTimeMillis() - start) + "ms)");
    }

    @Override
    public void onCancelled() {
        window.getContentPanel().setText("connect " + address + "\n -> Abort (Timeout) ("
                + (System.currentTimeMillis() - start) + "ms)");
    }
}
