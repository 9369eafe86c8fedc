/*
 * Background reader that loops forever: while disconnected it triggers a reconnect once a ping is
 * pending and due, and while connected it decodes each frame into a line and dispatches it either
 * as an update or as tokens. Failures are logged and handed to reconnectLater, then the loop
 * continues.
 */
package unnamed;

import java.util.StringTokenizer;

public class ChatReaderLoop implements Runnable {
    public final AppContext2 context;

    public ChatReaderLoop(AppContext2 context) {
        this.context = context;
    }

    @Override
    public void run() {
        for (;;) {
            try {
                byte[] frame;
                String line = null;
                // All three conditions must hold; clearing pingPending and pushing nextPingTime 15
                // seconds ahead limits reconnects to one per pending ping.
                if (!context.connected && context.nextPingTime < System.currentTimeMillis() && context.pingPending) {
                    context.pingPending = false;
                    AppContext2.reconnect(context);
                    context.nextPingTime = System.currentTimeMillis() + 15000L;
                }
                while (context.connected) {
                    line = AppContext2.getCodec().decode(frame = AppContext2.readFrame(context, AppContext2.openStream(context)));
                    // A null line means the stream ended; throwing routes it to the catch block so
                    // the reconnect path runs.
                    if (line == null) {
                        throw new RuntimeException("got disconnected");
                    }
                    // lines prefixed with ':' and the separator are updates, the rest are tokenized
                    if (line.startsWith(':' + AppContext2.separator)) {
                        context.updateFromLine(line, (':' + AppContext2.separator).toString().length());
                    }
                    else {
                        // Delimiters are returned as tokens only for lines starting with 'k' and
                        // the separator.
                        StringTokenizer st = new StringTokenizer(line, AppContext2.separator, (line.startsWith('k' + AppContext2.separator)));
                        AppContext2.handleTokens(context, st);
                    }
                }
                Thread.sleep(60L);
            } catch (Exception e) {
                AppContext2.getLogger().error(e);
                AppContext2.logNetError("could not read from the net: " + e.getMessage());
                try { AppContext2.reconnectLater(context); }
                catch (Exception e2) { AppContext2.getLogger().error(e2); }
            }
        }
    }
}
