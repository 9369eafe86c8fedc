package unnamed;

import java.util.List;

/**
 * Guarantees the use primitive type {@code byte} as key.
 */
public class ByteListHolder {
  public final byte key;
  public final List<Byte> values;

  /**
   * The list is stored as given, so later changes by the caller show through here.
   */
  public ByteListHolder(byte key, List<Byte> values) {
    this.key = key;
    this.values = values;
  }
}
