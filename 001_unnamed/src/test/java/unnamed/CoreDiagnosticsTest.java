package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Hang detector, stack dumps and the speed test. */
class CoreDiagnosticsTest {

	@Test
	void blockedEventThreadIsLoggedOnceThenReplaced() throws Exception {
		CountDownLatch blocked = new CountDownLatch(1), release = new CountDownLatch(1);
		EventQueue.invokeLater(() -> {
			blocked.countDown();
			try {
				release.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		assertTrue(blocked.await(5, TimeUnit.SECONDS));
		try {
			AwtHangDetector detector = new AwtHangDetector();
			int logs = AwtHangDetector.logLines.size(), restarts = AwtHangDetector.restartTimes.size();
			detector.check(1_000);
			detector.check(1_000 + AwtHangDetector.HANG_MILLIS + 1);
			detector.check(1_000 + AwtHangDetector.HANG_MILLIS + 2);
			assertEquals(logs + 1, AwtHangDetector.logLines.size());
			assertEquals(restarts, AwtHangDetector.restartTimes.size());
			detector.check(1_000 + AwtHangDetector.RESTART_MILLIS + 1);
			assertEquals(restarts + 1, AwtHangDetector.restartTimes.size());
			// events are dispatched again while the old thread is still stuck
			CountDownLatch ran = new CountDownLatch(1);
			EventQueue.invokeLater(ran::countDown);
			assertTrue(ran.await(5, TimeUnit.SECONDS));
		} finally {
			release.countDown();
		}
	}

	@Test
	void stackDumpHoldsTheThreadsAndReplacesAnOlderOne() throws Exception {
		File logs = new File("logs");
		boolean made = logs.mkdirs();
		File dump = StackDumper.writeStackDump("test dump");
		try {
			assertNotNull(dump);
			String text = new String(Files.readAllBytes(dump.toPath()), CrashDumpReporter.charset);
			assertTrue(text.startsWith(CrashDumpReporter.telemetryHeader));
			assertTrue(text.contains("THREAD DUMPS:"));
			assertTrue(text.contains(Thread.currentThread().getName()));
			// a dump of the same second does not keep bytes of the longer one before it
			Files.write(dump.toPath(), new byte[(int) dump.length() + 5000]);
			File again = StackDumper.writeStackDump("test dump");
			if (dump.equals(again)) {
				assertTrue(!new String(Files.readAllBytes(again.toPath()), CrashDumpReporter.charset).contains("\0"));
			}
		} finally {
			if (dump != null) {
				dump.delete();
			}
			if (made) {
				for (File f : logs.listFiles()) {
					f.delete();
				}
				logs.delete();
			}
		}
	}

	@Test
	void speedTestMeasuresTheAddressOfItsSetting() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/client.jar", exchange -> {
			byte[] body = new byte[200_000];
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			ClientContext client = (ClientContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ClientContext.class }, (p, m, a) -> null);
			StatsCollector stats = new StatsCollector(client, "test");
			// a broken address falls back to the address of the setting
			System.setProperty("speedtest.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/client.jar");
			try {
				Class.forName("unnamed.SpeedTest");
			} finally {
				System.clearProperty("speedtest.url");
			}
			SpeedTest.measureThroughput("not an address", stats);
			Integer kbits = stats.counters.get("SpeedTest").get("statistics.throughput.kbits~");
			assertNotNull(kbits);
			assertTrue(kbits > 0);
		} finally {
			server.stop(0);
		}
	}
}
