/*
 * Downloads a URL, or the default when the given one is null or malformed, counts the bytes read
 * and reports the rate in kbit/s to the metrics collector under SpeedTest.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SpeedTest
{
  /** The file measured when no address is given; the setting speedtest.url points it elsewhere. */
  private static final String defaultUrl = System.getProperty("speedtest.url", "http://chat.client.example/client.jar");

  public static void measureThroughput(String url, StatsCollector metrics) {
    URLConnection conn = null;
    URL _url = null;

    int totalRead = 0;
    long connectTime = 0L;
    long firstByteTime = 0L;
    long endTime = 0L;
    byte[] buffer = new byte[64];
    byte[] b = buffer;

    if (url != null) {
      try {
        _url = new URL(url);
      } catch (MalformedURLException e) {
      }
    }
    if (_url == null) {
      try {
        _url = new URL(defaultUrl);
      } catch (MalformedURLException e) {
      }
    }
    try {
      conn = _url.openConnection();
      conn.setUseCaches(false);
      connectTime = System.currentTimeMillis();

      conn.connect();
      InputStream in = conn.getInputStream();
      int r = 0;
      // The sum runs before each read, so the first pass adds 0 and the final -1 is never counted.
      do
      {
        totalRead += r;
        r = in.read(b);
        if (firstByteTime == 0L) {
          firstByteTime = System.currentTimeMillis();
        }
      }
      while (r != -1);

      endTime = System.currentTimeMillis();
      in.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    // totalTime starts once the first read returns, so the rate leaves out connection setup and
    // the wait for the first data.
    long totalTime = endTime - firstByteTime;
    long downloadTime = endTime - connectTime;

    // If an IOException stops the download, endTime stays 0, so downloadTime is zero or negative
    // and nothing is reported.
    if (downloadTime > 0L) {
      // bits per millisecond equals kbit per second
      float kBits = totalRead * 8.0F;
      // For example, 80,000 bytes in 500 ms gives 640,000 bits / 500 = 1280 kbit/s.
      int kBitsPerSecond = (int)(kBits / totalTime);
      metrics.addCount("SpeedTest", "statistics.throughput.kbits~", kBitsPerSecond);
    }
  }
}
