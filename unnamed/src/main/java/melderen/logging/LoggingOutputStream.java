package melderen.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * An OutputStream that writes each line it gets to a logger at one level; System.out and
 * System.err are bent onto it (LogHelper), so printed output lands in the log.
 */
public class LoggingOutputStream extends OutputStream {
	private final Logger logger;
	private final Level level;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	@Override
	public synchronized void write(int b) {
		// Only '\n' ends a line and '\r' is dropped, so "a\r\nb\n" logs "a" and "b".
		if (b == '\n') {
			flushLine();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	@Override
	public synchronized void flush() {
		flushLine();
	}

	/**
	 * An empty buffer logs nothing, so blank lines and repeated flushes emit no events.
	 */
	private final void flushLine() {
		if (line.size() > 0) {
			logger.log(level, line.toString(Charset.defaultCharset()));
			line.reset();
		}
	}
}
