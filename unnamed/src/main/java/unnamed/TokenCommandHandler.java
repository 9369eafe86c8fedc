package unnamed;

import java.util.StringTokenizer;

/**
 * Handler of a protocol token registered in AppContext2.registry (e.g. "BiMa"): onCommand once for
 * its id and channel window, then parseArgs for every line the server sends under the token;
 * reset stops it.
 */
public interface TokenCommandHandler {

    void onCommand(AppContext2 game, ChatFrame owner, String id);

    void parseArgs(StringTokenizer args);

    void reset();
}
