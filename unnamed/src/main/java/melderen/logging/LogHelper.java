/*
 * Sets up log4j once at startup and hands out loggers named after their callers. The static block
 * sets system properties before any configuration happens. reconfigurationOfLog4j then picks a
 * config file from the classpath and points the shared logger context at it. It attaches an
 * appender that forwards error events carrying a throwable to AppContext2.instance.reportError
 * and, unless AppletUtils.ready holds, routes System.out and System.err into the root logger. The
 * chosen config URI lives in a static field that marks the setup as done.
 */
package melderen.logging;

import java.io.PrintStream;
import java.net.URI;
import java.net.URL;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.util.StackLocatorUtil;

import unnamed.AppletUtils;
import unnamed.AppContext2;
import unnamed.Checks;

public class LogHelper {

    static {
        try {
            // Stops log4j from expanding lookup expressions found inside logged message text.
            System.setProperty("log4j2.formatMsgNoLookups", "true");
            // Sets the property under which log4j looks up its event factory class to the factory
            // in this package, which copies a message's own throwable onto the event.
            System.setProperty("Log4jLogEventFactory", KnuddelsLogEventFactory.class.getName());
        } catch (LogHelperException ignored) {
        }
    }

    /**
     * Null until configuration reaches the point where it is assigned; a non-null value makes any
     * later call fail the state check below.
     */
    private static URI loggerConfig;

    public static void reconfigurationOfLog4j() {
        try {

            Checks.checkState(loggerConfig == null, "LogHelper was already configured.");

            final LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
            final ClassLoader loader = LogHelper.class.getClassLoader();

            //Konfiguration in Abhaengigkeit der Ausfuehrungsumgebung auswerten
            final String configName = AppletUtils.ready
                    ? "log4j2-debug.xml"
                    : "log4j2-melderen.xml";

            final URL resource = loader.getResource(configName);

            final Object checkedResource = Checks.checkNotNull(resource, "Resource not found: " + configName);

            loggerConfig = ((URL) checkedResource).toURI();
            // Setting the location reconfigures the context, so the server appender is attached
            // after this step rather than before it.
            loggerContext.setConfigLocation(loggerConfig);

            //Server-Appender registrieren
            initAppenders();

            if (!AppletUtils.ready) {
                redirectConsoleToLogger();
            }

            // Pushes the changed root logger configuration, including the added appender, out to
            // the loggers that already exist.
            loggerContext.updateLoggers();

        } catch (Exception e) {
            // Failures are printed and logged, not rethrown, so startup continues with whatever
            // configuration is active at that point.
            e.printStackTrace();
            getLogger().error(e);
        }
    }

    private static void redirectConsoleToLogger() {
        try {
            // Both streams flush automatically; stderr text is logged at ERROR and stdout text at
            // INFO, so stderr output can pass the server appender's threshold.
            System.setErr(new PrintStream(new LoggingOutputStream(LogManager.getRootLogger(), Level.ERROR), true));
            System.setOut(new PrintStream(new LoggingOutputStream(LogManager.getRootLogger(), Level.INFO), true));
        } catch (LogHelperException ignored) {
        }
    }

    public static void initAppenders() {
        final org.apache.logging.log4j.spi.LoggerContext context = LogManager.getContext(false);
        final LoggerContext loggerContext = (LoggerContext) context;
        // The threshold filter accepts ERROR and more severe events and denies the rest, so a WARN
        // event, for example, is dropped before append runs.
        final LogToServerAppender logToServerAppender = new LogToServerAppender("LogToServerAppender",
                ThresholdFilter.createFilter(Level.ERROR, Filter.Result.ACCEPT, Filter.Result.DENY));
        logToServerAppender.start();
        loggerContext.getRootLogger().addAppender(logToServerAppender);
    }

    public static URI getLoggerConfig() {
        return loggerConfig;
    }

    public static Logger getLogger() {
        try {
            // Depth 2 skips this method's own frame, so the logger is named after the class that
            // called getLogger.
            return LogManager.getLogger(StackLocatorUtil.getCallerClass(2));
        } catch (LogHelperException ignored) {
            return  null;
        }
    }

    /**
     * The plugin annotation lets a log4j XML configuration declare this appender by name, with
     * createAppender serving as its factory; the code here also creates it directly.
     */
    @Plugin(name = "LogToServerAppender", category = "Core", elementType = "appender")
    public static class LogToServerAppender extends AbstractAppender {

        public LogToServerAppender(final String name, final Filter filter) {
            super(name, filter, null, true, Property.EMPTY_ARRAY);
        }

        @PluginFactory
        @SuppressWarnings("unused")
        public static LogToServerAppender createAppender(
                @PluginAttribute("name") final String name,
                @PluginElement("Filter") final Filter filter) {
            try {
                return new LogToServerAppender(name, filter);
            } catch (LogHelperException ignored) {
                return null;
            }
        }

        @Override
        public void append(final LogEvent event) {
            try {
                Throwable thrown = event.getThrown();

                final Message message = event.getMessage();
                final Object[] objects = message.getParameters();
                // Falls back to the first Throwable among the message parameters; for example,
                // parameters ("id", ex) yield ex.
                if (thrown == null && objects != null) {

                    for (final Object object : objects) {
                        if (object instanceof Throwable) {
                            thrown = (Throwable) object;
                            break;
                        }
                    }
                }

                // Events without any throwable are not reported, even when they pass the ERROR
                // filter.
                if (thrown != null) {
                    // String.valueOf turns a null formatted message into the text "null" before it
                    // is reported.
                    AppContext2.instance.reportError("LogToServerAppender",
                            thrown, String.valueOf(message.getFormattedMessage()));
                }
            } catch (LogHelperException ignored) {
            }
        }

    }
}
