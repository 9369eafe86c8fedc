/*
 * Holds one user's login data: nick and its lowercased form, password, a temporary password,
 * server setting, device token, last-login time and a storage flag. The constructor goes through
 * the setters, so the lowercased nick is derived from the start. Equality and hashing look only at
 * the lowercased nick and the server setting, so nicks that differ only in case count as the same
 * user.
 */
package base;

import java.io.Serializable;
import java.util.Locale;

public class UserContext implements Serializable {
  private static final long serialVersionUID = 2688112087435020417L;
  public static final String KEY_USERCONTEXT = "userContext";
  private String normalizedNick;
  private String password;
  /**
   * Being transient, the temporary password is not serialized and is null after deserialization,
   * unlike the password field.
   */
  private transient String temporaryPwd;
  private ServerSetting serverSetting;
  private String nick;
  /**
   * New contexts default to being stored until setToBeStored(false) is called.
   */
  private boolean toBeStored = true;
  private long lastLogin = 0;
  private String deviceToken;

  public UserContext(String nick, String password, ServerSetting serverSetting) {
    // setNick also fills normalizedNick, so both nick fields are set together.
    setNick(nick);
    setPassword(password);
    setServerSetting(serverSetting);
  }

  public boolean isToBeStored() {
    return toBeStored;
  }

  public void setToBeStored(boolean toBeStored) {
    this.toBeStored = toBeStored;
  }

  public String getNormalizedNick() {
    return normalizedNick;
  }

  public String getPassword() {
    return password;
  }

  public ServerSetting getServerSetting() {
    return serverSetting;
  }

  private final void setNormalizedNick(String nick) {
    // A fixed German locale keeps the result independent of the JVM default locale, e.g. "Anna"
    // becomes "anna"; null stays null.
    this.normalizedNick = nick != null ? nick.toLowerCase(Locale.GERMAN) : null;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setTemporaryPassword(String password) {
    this.temporaryPwd = password;
  }

  public String getTemporaryPassword() {
    return temporaryPwd;
  }

  public void setServerSetting(ServerSetting serverSetting) {
    this.serverSetting = serverSetting;
  }

  public String getNick() {
    // Falls back to the lowercased form when nick is null.
    return nick != null ? nick : normalizedNick;
  }

  public void setNick(String nick) {
    this.nick = nick;
    setNormalizedNick(nick);
  }

  public void setLastLogin(long lastLogin) {
    this.lastLogin = lastLogin;
  }

  public long getLastLogin() {
    return lastLogin;
  }

  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  public String getDeviceToken() {
    return deviceToken;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null field adds 0, so a context with neither field set hashes to 31 * 31 = 961.
    result = prime * result + (normalizedNick == null ? 0 : normalizedNick.hashCode());
    result = prime * result + (serverSetting == null ? 0 : serverSetting.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    UserContext other = (UserContext) obj;
    if (normalizedNick == null) {
      if (other.normalizedNick != null)
        return false;
    } else if (!normalizedNick.equals(other.normalizedNick))
      return false;
    // Server settings match only when both refer to the same instance, not through equals.
    return serverSetting == other.serverSetting;
  }
}
