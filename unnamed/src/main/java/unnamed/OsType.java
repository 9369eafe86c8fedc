package unnamed;

/** Operating system announced in the session info. */
public enum OsType {
  WINDOWS("WINDOWS"),
  MACOS("MACOS"),
  LINUX("LINUX"),
  UNKNOWN("UNKNOWN");

  /**
   * Each raw value equals the constant's name, so rawValue() matches name().
   */
  private final String rawValue;

  OsType(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }
}
