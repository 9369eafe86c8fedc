/*
 * Opens GraphQL connections through the Apollo client: each call builds its own token store, a
 * client tied to that store and a refreshing session over both, and yields a PushRegistration only
 * after the session's first request completes.
 */
package unnamed;

import com.apollographql.apollo.ApolloClient;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Opens GraphQL connections on the Apollo runtime: each connection has its own token store, its
 * own client that signs requests from that store, and a session that keeps the token fresh.
 */
public class ApolloGraphQlClient implements RemoteChannelService {

  @Override
  public CompletableFuture<PushRegistration> requestChannelAccess(String deviceToken, List<String> roles, String url) {
    final TokenStore tokenStore = new TokenStore();
    final ApolloClient client = buildClient(tokenStore, url);
    final RefreshingDeviceSession session = new RefreshingDeviceSession(roles, tokenStore, client);

    // If sending the device token fails, the returned future fails too and no registration is
    // made.
    return session.sendText(deviceToken).thenApply(val -> new PushRegistration(client, session));
  }

  @Override
  public CompletableFuture<PushRegistration> requestChannelAccessWithRoles(String username, String password,
      List<String> roles, String url) {
    final TokenStore tokenStore = new TokenStore();
    final ApolloClient client = buildClient(tokenStore, url);
    final RefreshingDeviceSession session = new RefreshingDeviceSession(roles, tokenStore, client);

    // Same path with name and password; this registration also keeps the identity with the URL.
    return session.sendTextTo(username, password)
        .thenApply(val -> new PushRegistration(client, session, new PushRegistration.Identity(username, password, url)));
  }

  private static ApolloClient buildClient(TokenStore tokenStore, String url) {
    // The interceptor gets the connection's own store; the three custom scalar types each get an
    // adapter.
    return ApolloClient.builder()
        .serverUrl(url)
        .addApplicationInterceptor(new AuthInterceptor(tokenStore))
        .addCustomTypeAdapter(CustomType.UTCTIMESTAMP, new LocalDateTimeAdapter())
        .addCustomTypeAdapter(CustomType.SESSIONTOKEN, new StringTypeAdapter())
        .addCustomTypeAdapter(CustomType.DEVICETOKEN, new StringTypeAdapter2())
        .build();
  }
}
