package unnamed;

/**
 * A user's room as the lobby keeps it: the room's canvas, the owner's key and channel, and the
 * cached profile tab with its revision.
 */
public interface CacheUpdate
{
  String getKey();
  String getName();
  String getChannelKey();
  int getIndex();
  /**
   * Kept as a String, unlike the int rev passed to CacheEntryProvider.resolve.
   */
  String getRevision();
  ConfigPanel getTab();
  SpriteCanvas getCanvas();
}
