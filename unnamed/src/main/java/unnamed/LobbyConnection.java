/*
 * Declares the operations a lobby view offers: switching channel, showing notices, chat messages
 * and errors per channel, adding and updating game entries with their flags and details, creating
 * and finding ConfigPanel rows, adding and removing users, and listing users or a user's games.
 * Only the contract is defined here; callers hold an implementation and call these methods
 * directly.
 */
package unnamed;

import java.util.Vector;

public interface LobbyConnection
{
  void setChannel(int channelId);
  void showNotice(String message, int channelId, boolean bright, boolean italic);
  void sendMessage(String user, String message, int channelId, boolean isSelf, boolean bot);
  void addGame(String game, String note, int required, int players, boolean isPassworded, boolean locked, boolean modded, boolean running);
  void updateGame(String game, String extra, int updateCode, int players, boolean passworded, boolean started, boolean locked, boolean modded, String info);
  void updateGameDetails(String game, boolean longLoad, String headline, int rank, int averageRank, int latency, int time, int loss, String reference, String battle, int action, boolean closed, boolean nicknames, boolean passworded, boolean running, String statusPrefix);
  void showError(String error, int channelId, String game, boolean bright);
  ConfigPanel createRow(String nick, int rank, String type, boolean locked, String message, int channel, boolean isPublic, String publisher);
  ConfigPanel findRow(String game);
  void removeUser(String message);
  void addUser(ConfigNode data);
  String getCurrentUser();
  /**
   * Returns users as CacheUpdate elements, the same element type that getGamesByUser returns for a
   * reference.
   */
  Vector<CacheUpdate> getUsers();
  void clear();
  void refresh();
  boolean hasGame(String game, int version);
  Vector<CacheUpdate> getGamesByUser(String ref);
  /** Opens the room of a user on the named tab. */
  void openGame(String user, String tabName, int index, boolean focus, boolean reload);
}
