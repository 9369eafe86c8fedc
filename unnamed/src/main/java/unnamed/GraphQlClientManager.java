package unnamed;

import base.ServerSetting;
import base.UserContext;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.google.common.annotations.VisibleForTesting;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Client service for managing GraphQL connections.
 *
 */
public class GraphQlClientManager {
	/**
	 * Upper bound for waiting on the channel future in both connect methods; a slower server makes
	 * the connect attempt throw instead of blocking the caller.
	 */
	private static final int timeoutSeconds = 10;
	private final RemoteChannelService clientFactory;
	/**
	 * Null means not connected; query and mutate read it without locking, so they see either the
	 * old client or the new one.
	 */
	private PushRegistration client;

	/**
	 * Returns a new instance with basic implementation.
	 *
	 * @return client manager, or null on failure
	 */
	public static GraphQlClientManager create() {
		try {
			// Null here means construction failed, so callers must check the result before use.
			return new GraphQlClientManager(new ApolloGraphQlClient());
		} catch (LookupException2 ignored) {
			return null;
		}
	}

	/**
	 * For testing purposes.
	 *
	 * @param clientFactory client factory
	 */
	@VisibleForTesting
	public GraphQlClientManager(RemoteChannelService clientFactory) {
		this.clientFactory = clientFactory;
	}

	/**
	 * Registers the GraphQL client as listener for group joins.
	 *
	 * @param appContext app instance
	 */
	public void registerListener(AppContext2 appContext) {
		try {
			AppContext2.eventBus.addPropertyChangeListener("JOIN_GROUP", this::onJoinGroup);
		} catch (LookupException2 ignored) {
			return;
		}
	}

	/**
	 * The lambda runs through AppletUtils.executeGeneral, so the blocking connect calls stay off
	 * the event thread.
	 */
	private final void onJoinGroup(PropertyChangeEvent event) {
		try {
			AppletUtils.executeGeneral(() -> {
				AppContext2 appContext = AppContext2.current;
				String nick = null;

				try {
					UserContextManager userManager = appContext.getUserManager();
					UserContext context = userManager.getUserContext();

					nick = context.getNick();
					// A password is taken only while the login field is enabled; otherwise the
					// stored device token is used.
					String password = appContext.loginField.isEnabled()
							? appContext.loginField.getText()
							: null;

					String deviceToken = context.getDeviceToken();
					ServerSetting setting = appContext.getServerSetting();

					if (nick != null && password != null) {
						// Credentials take precedence over a saved token, and the new token
						// replaces the old one so later joins can connect by token alone.
						String graphQlToken = connectForToken(nick, password, appContext.getRoles(), setting.getGraphQlUrl());

						// Store the obtained token for later connections.
						context.setDeviceToken(graphQlToken);
						appContext.getUserManager().saveCurrentUser();

						System.out.println("GraphQL connected with credentials: " + nick);
					} else if (deviceToken != null) {
						connect(deviceToken, appContext.getRoles(), setting.getGraphQlUrl());
						System.out.println("GraphQL connected with token: " + nick);
					} else {
						System.err.println("WARN: Failed to connect GraphQL: Log out and in again to fix this: " + nick);
					}
				} catch (Exception e) {
					System.err.println("ERROR: Failed to connect GraphQL: " + nick);
					e.printStackTrace();
				}
			});
		} catch (LookupException2 ignored) {
			return;
		}
	}

	/**
	 * Returns whether the client is connected.
	 *
	 * @return is connected
	 */
	public boolean isConnected() {
		try {
			return client != null;
		} catch (LookupException2 ignored) {
			return false;
		}
	}

	/**
	 * Connect given client to server with given token.
	 * Disconnects a client connected with another token first.
	 *
	 * @param token device token
	 * @param roles current roles
	 * @param url   server URL
	 */
	public synchronized void connect(String token, List<String> roles, String url) {
		if (client != null) {
			// Connecting again with the same token is a no-op, so repeated joins do not reconnect.
			if (client.matchesToken(token)) {
				return;
			}

			disconnect();
		}

		try {
			// Blocks for up to timeoutSeconds; a timeout, interruption or failed future becomes
			// IllegalStateException and leaves client null.
			client = clientFactory.requestChannelAccess(token, roles, url).get(timeoutSeconds, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException("Could not initialize GraphQL client", e);
		}
	}

	/**
	 * Connect given client to server check with username and password.
	 * Disconnects a client connected with another identity first.
	 *
	 * @param username username
	 * @param password password
	 * @param roles    current roles
	 * @param url      server URL
	 * @return obtained token
	 */
	public synchronized String connectForToken(String username, String password, List<String> roles, String url) {
		if (client != null) {
			// A matching identity reuses the current connection and returns its token without a
			// server round trip.
			if (client.matchesIdentity(username, password, url)) {
				return client.getDeviceToken();
			}

			disconnect();
		}

		try {
			client = clientFactory.requestChannelAccessWithRoles(username, password, roles, url).get(timeoutSeconds, TimeUnit.SECONDS);

			// The token is read from the client just assigned, so the caller can store it.
			return client.getDeviceToken();
		} catch (Exception e) {
			throw new IllegalStateException("Could not initialize GraphQL client", e);
		}
	}

	/**
	 * Disconnects the client from a possibly running connection.
	 */
	public synchronized void disconnect() {
		if (client != null) {
			// The token is cleared before the reference is dropped, so a disconnected client no
			// longer matches a token.
			client.clearDeviceToken();
			client = null;
		}
	}

	/**
	 * Performs an Apollo GraphQL query.
	 *
	 * @param <D>   data type
	 * @param <T>   transform type
	 * @param <V>   variables type
	 * @param query query
	 * @return response when completed
	 */
	public <D extends Operation.Data, T, V extends Operation.Variables> CompletableFuture<Response<T>> query(Query<D, T, V> query) {
		// Copied to a local because client may be set to null by disconnect on another thread
		// between the check and the call.
		PushRegistration instance = client;

		if (instance == null) {
			return notLoggedInFuture();
		}

		try {
			return ApolloFutures.toFuture((ApolloCall) instance.getClient().query(query));
		} catch (Exception e) {
			// Failures to start the call are returned as a failed future instead of being thrown
			// to the caller.
			return requestFailedFuture();
		}
	}

	/**
	 * Performs an Apollo GraphQL mutation.
	 *
	 * @param <D>      data type
	 * @param <T>      transform type
	 * @param <V>      variables type
	 * @param mutation mutation
	 * @return response when completed
	 */
	public <D extends Operation.Data, T, V extends Operation.Variables> CompletableFuture<Response<T>> mutate(Mutation<D, T, V> mutation) {
		PushRegistration instance = client;

		if (instance == null) {
			return notLoggedInFuture();
		}

		try {
			return ApolloFutures.toFuture((ApolloCall) instance.getClient().mutate(mutation));
		} catch (Exception e) {
			return requestFailedFuture();
		}
	}

	/**
	 * Returns failed future that expresses the inability to perform a request while not logged in.
	 *
	 * @param <T> dummy type
	 * @return failed future
	 */
	private static <T> CompletableFuture<T> notLoggedInFuture() {
		try {
			return failedFuture(new IllegalStateException("Client not available while user is not logged in."));
		} catch (LookupException2 ignored) {
			return null;
		}
	}

	/**
	 * Returns failed future that express that the request could not be performed.
	 *
	 * @param <T> dummy type
	 * @return failed future
	 */
	private static <T> CompletableFuture<T> requestFailedFuture() {
		try {
			return failedFuture(new IllegalStateException("Error while starting request (f. ex. it may already be running)"));
		} catch (LookupException2 ignored) {
			return null;
		}
	}

	/**
	 * Returns a failed future.
	 *
	 * @param <T>    dummy type
	 * @param reason reason
	 * @return failed future
	 */
	private static <T> CompletableFuture<T> failedFuture(Exception reason) {
		try {
			CompletableFuture<T> future = new CompletableFuture<>();
			future.completeExceptionally(reason);
			return future;
		} catch (LookupException2 ignored) {
			return null;
		}
	}
}
