package unnamed;

/** Platform of the client announced in the session info. */
public enum Platform2 {
  /**
   * rawValue is kept apart from the constant name, so renaming NATIVE leaves the announced string
   * unchanged.
   */
  NATIVE("NATIVE");

  private final String rawValue;

  Platform2(String rawValue) {
    this.rawValue = rawValue;
  }

  public String rawValue() {
    return rawValue;
  }
}
