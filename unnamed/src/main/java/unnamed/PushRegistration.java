/*
 * Holds an Apollo GraphQL client together with a device token kept in a TextSender and an optional
 * identity, and answers whether a given token or identity matches. Token reads and the reset go
 * through the store, and a UiStateException from them becomes null, false or nothing. Identities
 * are compared only by a combined hash of their three strings.
 */
package unnamed;

import com.apollographql.apollo.ApolloClient;
import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nullable;

public class PushRegistration {
  private final ApolloClient client;
  private final TextSender tokenStore;
  
  /**
   * Null when the two-argument constructor is used; matchesIdentity then returns false, since
   * equals rejects null.
   */
  @Nullable private final Identity identity;
  
  public PushRegistration(ApolloClient client, TextSender tokenStore) {
    this(client, tokenStore, null);
  }
  
  public PushRegistration(ApolloClient client, TextSender tokenStore, Identity identity) {
    this.client = Preconditions.checkNotNull(client);
    this.tokenStore = Preconditions.checkNotNull(tokenStore);
    this.identity = identity;
  }
  
  public final ApolloClient getClient() { return client; }
  
  public final String getDeviceToken() {
    try {
      // An empty store makes this throw IllegalStateException to the caller rather than return
      // null.
      return tokenStore.getCurrentText().orElseThrow(() -> {
        return new IllegalStateException("No device token present");
      });
    } catch (UiStateException ex) {
      return null;
    }
  }

  public final boolean matchesToken(String token) {
    try {
      return tokenStore.getCurrentText().map((String current) -> current.equals(token)).orElse(false);
    } catch (UiStateException ex) {
      return false;
    }
  }
  
  public final boolean matchesIdentity(String first, String second, String third) {
    try {
      final Identity candidate = new Identity(first, second, third);
      return candidate.equals(identity);
    } catch (UiStateException ex) {
      return false;
    }
  }
  
  public final void clearDeviceToken() {
    try {
      tokenStore.reset();
    } catch (UiStateException ex) {
    }
  }
  
  static class Identity {
    private final int hash;
    
    public Identity(String first, String second, String third) {
      // Only the hash of the three strings is kept, taken in argument order, with nulls allowed.
      hash = Objects.hash(first, second, third);
    }
    
    @Override
    public boolean equals(Object other) {
      try {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        
        Identity that = (Identity) other;
        return hash == that.hash;
      } catch (UiStateException ex) {
        return false;
      }
    }
    
    @Override
    public int hashCode() { return hash; }
  }
}
