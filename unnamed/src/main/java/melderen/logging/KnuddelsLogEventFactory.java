/*
 * Builds log4j events and, when the caller passed no throwable, takes the one the message itself
 * carries, so an exception stored inside a message still becomes the event's thrown value; all
 * other arguments pass through unchanged.
 */
package melderen.logging;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.impl.LogEventFactory;
import org.apache.logging.log4j.message.Message;

public class KnuddelsLogEventFactory implements LogEventFactory {

    @Override
    public LogEvent createEvent(String loggerName, Marker marker, String fqcn, Level level, Message message, List<Property> properties, Throwable thrown) {
        if(thrown == null) thrown = message.getThrowable();
        return new Log4jLogEvent(loggerName, marker, fqcn, level, message, properties, thrown);
    }
}
