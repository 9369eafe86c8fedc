/*
 * Immutable value pairing integer x and y with a byte type.
 */
package unnamed;

public class ShotPosition {

  public final int x;

  public final int y;

  public final byte type;

  public ShotPosition(int x, int y, byte type) {
    this.x = x;
    this.y = y;
    this.type = type;
  }

}
