/*
 * Runs GraphQlClientManager against a local HttpServer that answers each GraphQL operation by its
 * name. A login sends CreateDeviceToken unsigned, then RefreshSessionToken signed with the device
 * token, and later queries carry the session token. The server records each operation's
 * Authorization header and call count, so the tests can check that signing and that an open
 * connection is reused. The last test builds RefreshingDeviceSession's private RefreshTask by
 * reflection to check when a refresh is due.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apollographql.apollo.api.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** GraphQL connection: device token, session refresh, signed queries, and the refresh rules. */
class WebGraphQlTest {
    /** Answers each operation with the JSON the test put in {@link #answers} and notes the headers. */
    private HttpServer server;
    /**
     * Maps an operation name to its response JSON; an operation with no entry gets {"data":null}.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Maps an operation to the last Authorization header it carried, or "-" when it carried none.
     */
    private final Map<String, String> auth = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private String url;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free loopback port, and the url is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // operationName from the JSON body is the key into all three maps.
            JSONObject request = (JSONObject) JSONValue.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            String operation = (String) request.get("operationName");
            calls.computeIfAbsent(operation, k -> new AtomicInteger()).incrementAndGet();
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            auth.put(operation, header == null ? "-" : header);
            byte[] body = answers.getOrDefault(operation, "{\"data\":null}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/graphql";
        // Default answers for a good login: device token dev-1, session token ses-1 valid for one
        // hour (3,600,000 ms), and one contact.
        answers.put("CreateDeviceToken", "{\"data\":{\"login\":{\"__typename\":\"Login\",\"createDeviceToken\":"
                + "{\"__typename\":\"R\",\"result\":\"SUCCESS\",\"token\":\"dev-1\"}}}}");
        answers.put("RefreshSessionToken", refreshSuccess("ses-1", System.currentTimeMillis() + 3_600_000L));
        answers.put("Contacts", "{\"data\":{\"user\":{\"__typename\":\"User\",\"contactList\":{\"__typename\":\"L\",\"contacts\":"
                + "[{\"__typename\":\"C\",\"nick\":\"bob\",\"isOnline\":true,\"profilePicture\":"
                + "{\"__typename\":\"P\",\"exists\":false,\"urlLargeSquare\":\"\"}}]}}}}");
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    /**
     * Builds a RefreshSessionSuccess answer whose expiry is written as epoch milliseconds inside a
     * JSON string.
     */
    private static String refreshSuccess(String token, long expiryMillis) {
        return "{\"data\":{\"login\":{\"__typename\":\"Login\",\"refreshSession\":{\"__typename\":\"RefreshSessionSuccess\","
                + "\"expiry\":\"" + expiryMillis + "\",\"token\":\"" + token + "\"}}}}";
    }

    private int calls(String operation) {
        AtomicInteger n = calls.get(operation);
        // Returns 0 for an operation the server never received.
        return n == null ? 0 : n.get();
    }

    @Test
    void loginGetsDeviceTokenAndSignsQueriesWithTheSession() throws Exception {
        GraphQlClientManager manager = new GraphQlClientManager(new ApolloGraphQlClient());
        assertEquals("dev-1", manager.connectForToken("anna", "pw", List.of("user"), url));
        assertTrue(manager.isConnected());

        Response<ContactsQuery.Data> contacts = manager.query(new ContactsQuery()).get();
        assertEquals("bob", contacts.getData().user.contactList.contacts.get(0).nick);
        assertEquals("-", auth.get("CreateDeviceToken"));
        // the refresh is signed with the device token, everything else with the session token
        assertEquals("Bearer dev-1", auth.get("RefreshSessionToken"));
        assertEquals("Bearer ses-1", auth.get("Contacts"));

        // the same identity, or the token it got, reuses the connection without a round trip
        assertEquals("dev-1", manager.connectForToken("anna", "pw", List.of("user"), url));
        manager.connect("dev-1", List.of("user"), url);
        // Neither the repeated login nor connect with the token already in use made a request:
        // each operation was called once.
        assertEquals(1, calls("CreateDeviceToken"));
        assertEquals(1, calls("RefreshSessionToken"));

        manager.disconnect();
        // After disconnect the query's future fails, with an IllegalStateException as its cause.
        ExecutionException e = assertThrows(ExecutionException.class, () -> manager.query(new ContactsQuery()).get());
        assertTrue(e.getCause() instanceof IllegalStateException);
    }

    @Test
    void failedLoginAndFailedRefresh() throws Exception {
        answers.put("CreateDeviceToken", "{\"data\":{\"login\":{\"__typename\":\"Login\",\"createDeviceToken\":"
                + "{\"__typename\":\"R\",\"result\":\"WRONG_PASSWORD\",\"token\":null}}}}");
        GraphQlClientManager manager = new GraphQlClientManager(new ApolloGraphQlClient());
        // A WRONG_PASSWORD result makes the login throw; no refresh is sent and the manager stays
        // disconnected.
        assertThrows(IllegalStateException.class, () -> manager.connectForToken("anna", "bad", List.of(), url));
        assertFalse(manager.isConnected());
        assertEquals(0, calls("RefreshSessionToken"));

        // a refresh error is only logged: the connection stands, but queries go out unsigned
        answers.put("RefreshSessionToken", "{\"data\":{\"login\":{\"__typename\":\"Login\",\"refreshSession\":"
                + "{\"__typename\":\"RefreshSessionError\",\"errorMessage\":\"expired\"}}}}");
        // connect with a device token skips CreateDeviceToken and goes straight to the refresh.
        manager.connect("dev-9", List.of(), url);
        assertTrue(manager.isConnected());
        manager.query(new ContactsQuery()).get();
        assertEquals("Bearer dev-9", auth.get("RefreshSessionToken"));
        // No session token was stored, so Contacts carries no Authorization header.
        assertEquals("-", auth.get("Contacts"));
    }

    @Test
    void refreshIsDueOnlyInTheLastFiveMinutesBeforeExpiry() throws Exception {
        TokenStore store = new TokenStore();
        RefreshingDeviceSession session = new RefreshingDeviceSession(List.of(), store,
                com.apollographql.apollo.ApolloClient.builder().serverUrl(url).build());
        // RefreshTask is a private inner class, so it is built by reflection, passing its
        // enclosing session as the constructor argument.
        Class<?> taskType = Class.forName("unnamed.RefreshingDeviceSession$RefreshTask");
        Constructor<?> make = taskType.getDeclaredConstructor(RefreshingDeviceSession.class);
        make.setAccessible(true);
        Object task = make.newInstance(session);
        Method due = taskType.getDeclaredMethod("needsRefresh", LocalDateTime.class);
        due.setAccessible(true);
        LocalDateTime expiry = LocalDateTime.of(2030, 1, 1, 12, 0);

        // With no session token stored, nothing is due.
        assertFalse((Boolean) due.invoke(task, expiry), "no session yet");
        store.setSessionToken(new RefreshSessionTokenQuery.AsRefreshSessionSuccess("S", expiry, "ses"));
        // Exactly five minutes before expiry is not due, but one second later is, and so is any
        // time after expiry.
        assertFalse((Boolean) due.invoke(task, expiry.minusMinutes(5)));
        assertTrue((Boolean) due.invoke(task, expiry.minusMinutes(5).plusSeconds(1)));
        assertTrue((Boolean) due.invoke(task, expiry.plusMinutes(1)));

        // clearTokens drops the session, so the session id is empty and even a time past expiry is
        // not due.
        store.clearTokens();
        assertNull(store.getSessionId().orElse(null));
        assertFalse((Boolean) due.invoke(task, expiry.plusMinutes(1)));
    }
}
