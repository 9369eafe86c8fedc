package unnamed;

import java.time.LocalDateTime;
import java.util.Optional;

/**
 * Holds the device token of a GraphQL connection and the session token obtained with it. The
 * refresh schedule and the request interceptor read it from other threads.
 */
public class TokenStore {
  private volatile String deviceToken;
  private volatile RefreshSessionTokenQuery.AsRefreshSessionSuccess session;

  public Optional<String> getDeviceToken() {
    return Optional.ofNullable(deviceToken);
  }

  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  public Optional<String> getSessionId() {
    // The volatile field is read once, so a concurrent clearTokens cannot null it between the
    // check and the token() call.
    RefreshSessionTokenQuery.AsRefreshSessionSuccess current = session;
    // Optional.of throws NullPointerException if the session holds a null token.
    return current == null ? Optional.empty() : Optional.of(current.token());
  }

  public Optional<LocalDateTime> getSessionExpiry() {
    RefreshSessionTokenQuery.AsRefreshSessionSuccess current = session;
    return current == null ? Optional.empty() : Optional.of(current.expiry());
  }

  public void setSessionToken(RefreshSessionTokenQuery.AsRefreshSessionSuccess session) {
    this.session = session;
  }

  /**
   * The two fields are cleared by separate writes, so another thread may briefly see no device
   * token while the session is still set.
   */
  public void clearTokens() {
    deviceToken = null;
    session = null;
  }
}
