/*
 * Keeps a device session alive over GraphQL by getting a device token from a user name and
 * password, or taking one directly, and then requesting a session token, with both kept in the
 * token store. Once a session refresh has completed, a single-threaded scheduler runs a task every
 * minute. The task fetches the server time and requests a new session token when that time is
 * within five minutes of the stored expiry. The task reaches the outer instance's client, store
 * and refresh method through the static accessors at the end of the class. reset cancels the
 * schedule before clearing the tokens.
 */
package unnamed;

import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Response;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RefreshingDeviceSession implements TextSender {
  /**
   * A single worker thread runs the periodic refresh task.
   */
  private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
  private final List<String> scopes;
  private final TokenStore tokenStore;
  private final ApolloClient apolloClient;

  /**
   * Only read and written inside the synchronized startRefresh and stopRefresh; null means no
   * schedule is active.
   */
  private ScheduledFuture<?> refreshTask;

  public RefreshingDeviceSession(List<String> scopes, TokenStore tokenStore, ApolloClient apolloClient) {
    this.scopes = scopes;
    this.tokenStore = Checks.requireNonNull(tokenStore);
    this.apolloClient = Checks.requireNonNull(apolloClient);
  }

  @Override
  public Optional<String> getCurrentText() {
    try {
      return this.tokenStore.getDeviceToken();
    } catch (SessionException e) {
      return null;
    }
  }

  @Override
  public CompletableFuture<Void> sendText(String deviceToken) {
    // The token is stored before the session query is built. If that query's future fails,
    // startRefresh is skipped and the returned future fails too.
    this.tokenStore.setDeviceToken(deviceToken);
    return this.refreshSession().thenAccept(val -> startRefresh());
  }

  @Override
  public CompletableFuture<Void> sendTextTo(String name, String password) {
    try {
      // The order matters: thenCompose starts the session refresh only after handleDeviceToken has
      // stored the device token and the first future has completed normally.
      return this.queryDeviceToken(name, password)
              .thenCompose(val -> this.refreshSession())
              .thenAccept(val -> startRefresh());
    } catch (SessionException e) {
      return null;
    }
  }

  @Override
  public void reset() {
    try {
      // Stopping first means no further scheduled run starts once the tokens are cleared.
      this.stopRefresh();
      this.tokenStore.clearTokens();
    } catch (SessionException e) {
      return;
    }
  }

  private CompletableFuture<Void> queryDeviceToken(String name, String password) {
    final CreateDeviceTokenQuery query = CreateDeviceTokenQuery.builder()
            .setUsername(name)
            .setPassword(password)
            .build();

    final CompletableFuture<Response<CreateDeviceTokenQuery.Data>> promise = ApolloFutures.toFuture(this.apolloClient.query(query));

    return promise.thenAccept(this::handleDeviceToken);
  }

  private void handleDeviceToken(Response<CreateDeviceTokenQuery.Data> response) {
    // Any exception thrown here, including the result-code check below, makes the future from
    // queryDeviceToken complete exceptionally, so sendTextTo never reaches the session refresh.
    final CreateDeviceTokenQuery.Data data = Checks.requireData(response.getData(), "Device token query failed");
    final CreateDeviceTokenQuery.Login login = data.getLogin();

    final ResultCode code = login.getCreateDeviceToken().getResult();

    if (code != ResultCode.SUCCESS) {
      throw new IllegalStateException("Device token query responded with unexpected result: " + code);
    }

    final String deviceToken = data.getLogin().getCreateDeviceToken().getToken();
    this.tokenStore.setDeviceToken(deviceToken);
  }

  private CompletableFuture<Void> refreshSession() {
    // When no session id is stored, the builder receives null through tokenFromNullable.
    RefreshSessionTokenQuery.RefreshSessionTokenQueryBuilder queryBuilder = RefreshSessionTokenQuery.newBuilder()
            .sessionInfo(buildRequestInfo())
            .tokenFromNullable(this.tokenStore.getSessionId().orElse(null));

    final RefreshSessionTokenQuery query = queryBuilder.build();

    final CompletableFuture<Response<RefreshSessionTokenQuery.Data>> promise = ApolloFutures.toFuture(this.apolloClient.query(query));

    return promise.thenAccept(this::handleSessionResponse);
  }

  private void handleSessionResponse(Response<RefreshSessionTokenQuery.Data> response) {
    try {
      // GraphQL errors are only logged, and handling then continues to the data check.
      final List<com.apollographql.apollo.api.Error> errors = response.getErrors();
      if (errors != null) {
        errors.forEach(error -> System.err.println("ERROR: GraphQL query failed: " + error.getMessage() + ", " + "locations: " + error.getLocations() + ", attr: " + error.getCustomAttributes()));
      }

      final RefreshSessionTokenQuery.Data data = Checks.requireData(response.getData(), "Session token query failed");
      final RefreshSessionTokenQuery.Login login = data.login();
      final RefreshSessionTokenQuery.RefreshSession refreshSession = login.refreshSession();

      // Only the success variant updates the store. An error variant or an unknown type is logged
      // and the future still completes normally.
      if (refreshSession instanceof RefreshSessionTokenQuery.AsRefreshSessionError) {
        System.err.println("ERROR: GraphQL session refresh failed: " + ((RefreshSessionTokenQuery.AsRefreshSessionError) refreshSession).errorMessage);
      } else if (refreshSession instanceof RefreshSessionTokenQuery.AsRefreshSessionSuccess) {
        this.tokenStore.setSessionToken((RefreshSessionTokenQuery.AsRefreshSessionSuccess) refreshSession);
      } else {
        System.err.println("ERROR: GraphQL session refresh received unknown response type: " + refreshSession.typename());
      }
    } catch (SessionException e) {
      return;
    }
  }

  private synchronized void startRefresh() {
    if (this.refreshTask == null) {
      // The first run comes one minute after scheduling, then one each minute. The null check
      // stops a later sendText or sendTextTo from adding a second schedule.
      this.refreshTask = this.executor.scheduleAtFixedRate(new RefreshTask(), 1, 1, TimeUnit.MINUTES);
    }
  }

  private synchronized void stopRefresh() {
    if (this.refreshTask != null) {
      // Passing true may interrupt a run that is in progress. Clearing the field lets a later
      // startRefresh schedule again.
      this.refreshTask.cancel(true);
      this.refreshTask = null;
    }
  }

  private DeviceInput buildRequestInfo() {
    try {
      final String version = System.getProperty("os.version");
      final OsType platform = detectPlatform();
      return DeviceInput.builder()
              .setType(ClientType.STAPPGRAPHQL)
              .setPlatform(Platform2.NATIVE)
              .setOsInfo(TypeVersionInput.builder()
                      .setVersion(version)
                      .setType(platform)
                      .build())
              .setClientVersion(VersionInput.builder().setMajor(0).setMinor(0).setPatch(0).build())
              .setDeviceIdentifiers(this.scopes)
              .build();
    } catch (SessionException e) {
      return null;
    }
  }

  private static OsType detectPlatform() {
    // The checks run in order and the first match wins. An OS that matches none of them maps to
    // UNKNOWN.
    return OperatingSystem.isWindows() ? OsType.WINDOWS
            : OperatingSystem.isMac() ? OsType.MACOS
            : OperatingSystem.isLinux() ? OsType.LINUX
            : OsType.UNKNOWN;
  }

  /**
   * Runs on the executor thread. Each run issues a time query and, depending on its result, a
   * session refresh.
   */
  private final class RefreshTask implements Runnable {
    @Override
    public void run() {
      try {
        fetchServerTime().thenAccept(this::refreshIfNeeded);
      } catch (SessionException e) {
        return;
      }
    }

    private CompletableFuture<LocalDateTime> fetchServerTime() {
      final CurrentTimeQuery query = CurrentTimeQuery.queryBuilder().build();
      final CompletableFuture<Response<CurrentTimeQuery.Data>> promisedResponse = ApolloFutures.toFuture(RefreshingDeviceSession.getApolloClient(RefreshingDeviceSession.this).query(query));

      return promisedResponse.thenApply(this::parseServerTime);
    }

    private LocalDateTime parseServerTime(Response<CurrentTimeQuery.Data> response) {
      final CurrentTimeQuery.Data data = response.getData();
      // If the response has no data, or the data holds no time, the current UTC time from the
      // system clock is used, so the expiry check still runs.
      return Optional.ofNullable(data).map(CurrentTimeQuery.Data::getCurrentTime).orElse(LocalDateTime.now(Clock.systemUTC()));
    }

    private void refreshIfNeeded(LocalDateTime localTime) {
      if (this.needsRefresh(localTime)) {
        // The returned future is not awaited. Its outcome is handled only inside
        // handleSessionResponse.
        RefreshingDeviceSession.refreshSessionAsync(RefreshingDeviceSession.this);
      }
    }

    // A refresh is due once the time is within five minutes of the session expiry.
    private boolean needsRefresh(LocalDateTime currentTime) {
      Optional<LocalDateTime> sessionExpiry = RefreshingDeviceSession.getTokenStore(RefreshingDeviceSession.this).getSessionExpiry();

      if (!sessionExpiry.isPresent()) {
        // With no stored expiry the session is never refreshed by this task.
        return false;
      }

      final LocalDateTime expiry = sessionExpiry.get();
      // With expiry 12:00 the threshold is 11:55. A time of exactly 11:55:00 gives false, while
      // 11:55:01 triggers a refresh.
      return currentTime.isAfter(expiry.minus(Duration.ofMinutes(5)));
    }
  }

  /**
   * Lets the inner RefreshTask reach the outer instance's client.
   */
  public static ApolloClient getApolloClient(RefreshingDeviceSession instance) {
    return instance.apolloClient;
  }

  /**
   * Lets RefreshTask start a session refresh on the given instance. It returns a raw future.
   */
  public static CompletableFuture refreshSessionAsync(RefreshingDeviceSession instance) {
    return instance.refreshSession();
  }

  /**
   * Lets RefreshTask read the session expiry from the given instance's store.
   */
  public static TokenStore getTokenStore(RefreshingDeviceSession instance) {
    return instance.tokenStore;
  }
}
