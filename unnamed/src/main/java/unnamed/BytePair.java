package unnamed;

/**
 * Guarantees the use primitive type {@code byte} as a value.
 */
public class BytePair {
  public final byte first;
  public final byte second;

  /**
   * Both values stay primitive bytes, so no boxing happens.
   */
  public BytePair(byte first, byte second) {
    this.first = first;
    this.second = second;
  }
}
