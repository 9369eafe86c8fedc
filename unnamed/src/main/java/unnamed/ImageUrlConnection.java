/*
 * Serves image bytes obtained from an AppContext2 loader through the URLConnection interface, so
 * code that expects a URL stream can read images the loader fetches. connect() runs
 * loadImageData() once and then sets the connected flag, so later calls return early. The bytes
 * are cached in imageData. getContentLength, getContentLengthLong and getInputStream all call
 * connect() first and then read that cached array. Header lookups answer only the content type and
 * length.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;

public class ImageUrlConnection extends URLConnection {

    /**
     * Filled once by loadImageData() and reused for every later length query or input stream.
     */
    private byte[] imageData;
    private AppContext2 loader;

    public ImageUrlConnection(URL url, AppContext2 loader) {
        super(url);
        this.loader = loader;
    }

    @Override
    public void connect() throws IOException {
        try {
            if (connected) {
                return;
            }
            // The connected flag is set only after the load returns, so a load that throws leaves
            // the connection unconnected and the next call tries again.
            loadImageData();
            connected = true;
        } catch(StreamException ex) {
        }
    }

    @Override
    public String getHeaderField(String name) {
        if ("Content-Type".equalsIgnoreCase(name)) {
            return getContentType();
        } else if ("Content-Length".equalsIgnoreCase(name)) {
            // The length is rendered as a decimal string, so a failed load that reports -1 yields
            // "-1".
            return new StringBuilder() .append("") .append(getContentLength()) .toString();
        }

        // Every header other than the two above is reported as absent.
        return null;
    }

    

    @Override
    public String getContentType() {
        URL url = getURL();
        String filename = url.getFile();
        // Takes the text from the last '.' of the URL's file part onward, dot included, e.g.
        // "/img/pic.gif" gives ".gif" and so "image/.gif".
        String ext = filename.substring(filename.lastIndexOf('.'), filename.length());
        return new StringBuilder() .append("image/") .append(ext) .toString();
    }

    @Override
    public int getContentLength() {
        try {
            connect();
            return imageData.length;
        } catch(StreamException ex) {
          // A StreamException reports length 0, while any other IOException, such as the load
          // timeout, reports -1.
          return 0;
        } catch(IOException ex) {
          return -1;
        }
    }

    @Override
    public long getContentLengthLong() {
        try {
            connect();
            // Same result as getContentLength, widened to long.
            return imageData.length;
        } catch(StreamException ex) {
          return 0;
        } catch(IOException ex) {
          return -1;
        }
    }

    @Override
    public boolean getDoInput() {
        return true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            connect();
            // Each call wraps the same cached array in a new stream, so callers can read the image
            // repeatedly.
            return new ByteArrayInputStream(imageData);
        } catch(StreamException ex) {
          return null;
        }
    }

    /**
     * Loads the image bytes through the loader, polling until it is ready
     * or the connect timeout has passed.
     * @throws java.io.IOException
     */
    private final void loadImageData() throws IOException {

        // A second call after a successful load returns at once without asking the loader again.
        if (imageData != null) {
            return;
        }

        try {
            // A timeout of 0 or less disables the deadline check below, so polling continues until
            // the image has data or the load fails.
            int timeoutMS = getConnectTimeout();
            long startTimeMS = System.currentTimeMillis();

            URL url = getURL();
            String source = url.toExternalForm();
            if (source.startsWith("chatapp:")) {
                if (source.startsWith("chatapp://")) {
                    source = source.substring("chatapp://".length());
                } else {
                    source = source.substring("chatapp:".length());
                }
            }
            source = source.replace("http//", "http://").replace("https//", "https://");
            if (AppletUtils.debugMode) { System.out.println("KnURL: Loading imgPath: " + source); }

            AnimatedImage img = loader.loadImage(source);
            // Polls every 100 ms. With a 1000 ms timeout, the load gives up after roughly ten
            // sleeps, once more than 1000 ms have elapsed since the start.
            do {
                // When isReady3 reports true before any data has arrived, the load fails with an
                // IOException naming the URL.
                if (img.isReady3()) {
                    throw new IOException("Could not load image: " + getURL());
                }
                if (!img.hasData()) {
                    long currentTimeMS = System.currentTimeMillis();
                    long dtMS = currentTimeMS - startTimeMS;
                    if (timeoutMS > 0 && dtMS > timeoutMS) {
                        throw new SocketTimeoutException("timout: " + timeoutMS + "ms");
                    }
                    Thread.sleep(100);
                }
            } while (!img.hasData());
            imageData = img.getData();

        } catch (InterruptedException e) {
            // An interrupt keeps the thread's interrupt status and fails the load.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while loading image: " + getURL());
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        /*
         * loading image for us is read-only
         */
        try {
         // Hands back a new in-memory buffer on each call; nothing written to it reaches the
         // loader.
         return new ByteArrayOutputStream();
        } catch(StreamException ex) {
          return null;
        }
    }

    @Override
    public Permission getPermission() throws IOException {
        return null;
    }
}
