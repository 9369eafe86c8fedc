package unnamed;

/** Kind of client announced in the session info. */
public enum ClientType {
  STAPPGRAPHQL("STAPPGRAPHQL");

  private final String rawValue;

  ClientType(String rawValue) {
    this.rawValue = rawValue;
  }

  /**
   * Returns the string given in the declaration, which for the only constant equals its name.
   */
  public String rawValue() {
    return rawValue;
  }
}
