/*
 * Tests check that AwtHangDetector, once installed, logs its start and identifies the event
 * dispatch thread from a probe. They also check that StackDumper writes a dump starting with the
 * telemetry header and listing the threads. A second dump to the same file must replace the first
 * one entirely.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Hang detector and stack dumps. */
class CoreDiagnosticsTest {

	@Test
	void hangDetectorOfTheStartWatchesTheEventThread() throws Exception {
		AwtHangDetector.install();
		// Polls up to 50 times at 100 ms, about five seconds, for the probe's log line.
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
		// made is true only if this test created logs, so the finally removes that folder only
		// then.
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
}
