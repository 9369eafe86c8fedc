package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Hang detector, stack dumps and the speed test. */
class CoreDiagnosticsTest {

	@Test
	void hangDetectorOfTheStartWatchesTheEventThread() throws Exception {
		AwtHangDetector.install();
		for (int i = 0; i < 50 && AwtHangDetector.logLines.stream().noneMatch(l -> l.contains("AWT-Event-Thread changed")); i++) {
			Thread.sleep(100);
		}
		assertTrue(AwtHangDetector.logLines.stream().anyMatch(l -> l.contains("HangDetector started")));
		// its probe ran on the event thread, which it now knows
		assertTrue(AwtHangDetector.logLines.stream().anyMatch(l -> l.contains("AWT-Event-Thread changed") && l.contains("AWT-EventQueue")));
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
