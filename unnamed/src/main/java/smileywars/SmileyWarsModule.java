package smileywars;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import unnamed.ClientContext;
import unnamed.TransferListener;

/**
 * Fetches the SmileyWars resource archive before a game module starts. The archive is read from
 * the resource URL, or else from the fallback URL, and handed to the listener's onData with the
 * URL it came from. If neither can be read the listener's onOpen is called, which starts the
 * module without the archive.
 */
public class SmileyWarsModule {

	public static void syncResources(final ClientContext context, final String resourceURL, final String fallbackURL,
			final TransferListener listener) {
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				// URLs are tried in order, and a null or empty entry is skipped. Either URL may
				// therefore be absent.
				for (String url : new String[] { resourceURL, fallbackURL }) {
					if (url == null || url.length() == 0)
						continue;
					byte[] data;
					try (InputStream in = new URL(url).openStream()) {
						// The whole archive is read into memory before the listener sees any of
						// it.
						data = in.readAllBytes();
					} catch (IOException e) {
						context.logMessage("SmileyWars resources not loaded from " + url + ": " + e);
						continue;
					}
					// The URL that worked is passed on, so the listener can tell the fallback
					// apart from the resource URL.
					listener.onData(url, data, null);
					return;
				}
				// Reached only when no URL could be read. It always passes resourceURL and 0, even
				// when resourceURL was null and skipped.
				listener.onOpen(resourceURL, 0);
			}
		}, "SmileyWars-Resources");
		// Daemon thread, so a slow or hanging download does not keep the JVM from exiting.
		loader.setDaemon(true);
		loader.start();
	}
}
