/*
 * Holds a Point and a byte tile id in final fields. toString gives, for example, "TileUpdate: id:
 * 5, pos: java.awt.Point[x=2,y=3]".
 */
package unnamed;

import java.awt.Point;

public class TileUpdate {
  public final Point position;
  public final byte tileId;

  public TileUpdate(Point point, byte id) {
    this.position = point;
    this.tileId = id;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder = stringBuilder.append("TileUpdate: id: ");
    stringBuilder = stringBuilder.append(this.tileId);
    return stringBuilder.append(", pos: ").append(this.position).toString();
  }
}
