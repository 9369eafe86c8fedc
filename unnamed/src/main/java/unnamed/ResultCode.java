package unnamed;

/** Result of the device token query; a value the client does not know becomes $UNKNOWN. */
public enum ResultCode {
  SUCCESS("SUCCESS"),
  $UNKNOWN("$UNKNOWN");

  private final String rawValue;

  ResultCode(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }

  /**
   * Matching is exact and case-sensitive; null or any unmatched string yields $UNKNOWN instead of
   * throwing.
   */
  public static ResultCode safeValueOf(String rawValue) {
    for (ResultCode value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return ResultCode.$UNKNOWN;
  }
}
