package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nick list decorator for the nicks that are being kissed right now.
 */
public class KissDecorator {
    /**
     * Concurrent set, so it may be changed from several threads. A nick added twice is held once.
     */
    private final Set<String> nicks = ConcurrentHashMap.newKeySet();

    public void addNick(String nick) {
        nicks.add(nick);
    }

    public void removeNick(String nick) {
        nicks.remove(nick);
    }
}
