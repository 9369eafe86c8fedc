/* Stand-in for the GraphQL server, which is not rebuilt here: it answers the operations the client
 * sends (CreateDeviceToken, RefreshSessionToken, CurrentTime, Contacts) over HTTP on this machine,
 * from what clients have sent to it. */
package stubs.graphql;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * A nick's first CreateDeviceToken sets its password; later ones must repeat it. Device tokens
 * sign RefreshSessionToken, session tokens sign Contacts. Times are epoch milliseconds as strings.
 * A user's contacts are the other nicks this stand-in has given a device token.
 * Start: {@code GraphQlStandIn [port [session seconds]]} (4000 and 30 minutes by default).
 */
public final class GraphQlStandIn {
    public static final long SESSION_MILLIS = 30 * 60 * 1000L;

    /** How long a session token lives. */
    private final long sessionMillis;

    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public GraphQlStandIn(int port) throws IOException {
        this(port, SESSION_MILLIS);
    }

    public GraphQlStandIn(int port, long sessionMillis) throws IOException {
        this.sessionMillis = sessionMillis;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/graphql";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GraphQlStandIn standIn = new GraphQlStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 4000,
                args.length > 1 ? Long.parseLong(args[1]) * 1000L : SESSION_MILLIS);
        System.out.println("GraphQL stand-in at " + standIn.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject request = (JSONObject) JSONValue.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        JSONObject variables = request == null || request.get("variables") == null ? new JSONObject() : (JSONObject) request.get("variables");
        JSONObject response = new JSONObject();
        try {
            response.put("data", answer(request == null ? null : (String) request.get("operationName"), variables, bearer));
        } catch (IllegalStateException e) {
            JSONObject error = new JSONObject();
            error.put("message", e.getMessage());
            JSONArray errors = new JSONArray();
            errors.add(error);
            response.put("data", null);
            response.put("errors", errors);
        }
        System.out.println((request == null ? null : request.get("operationName")) + " -> " + response.toJSONString());
        byte[] body = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The "query" text of the request is never read: the answer depends on "operationName" alone
     * and always carries the fields built here. A GraphQL server, by contrast, answers with just
     * the fields the query selects.
     */
    private JSONObject answer(String operation, JSONObject variables, String bearer) {
        if ("CreateDeviceToken".equals(operation)) {
            String nick = (String) variables.get("username");
            String password = (String) variables.get("password");
            String known = passwords.putIfAbsent(nick, password);
            boolean ok = known == null || known.equals(password);
            String token = ok ? "device-" + UUID.randomUUID() : null;
            if (ok) {
                deviceTokens.put(token, nick);
            }
            return object("login", object("__typename", "Login", "createDeviceToken",
                    object("__typename", "CreateDeviceTokenResult", "result", ok ? "SUCCESS" : "WRONG_CREDENTIALS", "token", token)));
        }
        if ("RefreshSessionToken".equals(operation)) {
            String nick = bearer == null ? null : deviceTokens.get(bearer);
            JSONObject result;
            if (nick == null) {
                result = object("__typename", "RefreshSessionError", "errorMessage", "Unknown device token");
            } else {
                Object old = variables.get("token");
                if (old != null) {
                    sessions.remove(old);
                    expiries.remove(old);
                }
                String session = "session-" + UUID.randomUUID();
                long expiry = System.currentTimeMillis() + sessionMillis;
                sessions.put(session, nick);
                expiries.put(session, expiry);
                result = object("__typename", "RefreshSessionSuccess", "expiry", String.valueOf(expiry), "token", session);
            }
            return object("login", object("__typename", "Login", "refreshSession", result));
        }
        if ("CurrentTime".equals(operation)) {
            return object("currentTime", String.valueOf(System.currentTimeMillis()));
        }
        if ("Contacts".equals(operation)) {
            String nick = bearer == null || !isLive(bearer) ? null : sessions.get(bearer);
            if (nick == null) {
                throw new IllegalStateException("Not logged in");
            }
            JSONArray contacts = new JSONArray();
            for (String other : passwords.keySet()) {
                if (!other.equals(nick)) {
                    boolean online = sessions.entrySet().stream().anyMatch(e -> e.getValue().equals(other) && isLive(e.getKey()));
                    contacts.add(object("__typename", "Contact", "nick", other, "isOnline", online, "profilePicture",
                            object("__typename", "ProfilePicture", "exists", false, "urlLargeSquare", "")));
                }
            }
            return object("user", object("__typename", "User", "contactList",
                    object("__typename", "ContactList", "contacts", contacts)));
        }
        throw new IllegalStateException("Unknown operation: " + operation);
    }

    private boolean isLive(String session) {
        Long expiry = expiries.get(session);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }
}
