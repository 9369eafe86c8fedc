package stubs.chat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the HTTP services of the chat server (the web side of the chat server cannot be had
 * on this machine). Serves, on this machine only, from its data file {@code standin-data.json}:
 * <ul>
 * <li>{@code /rest/channel_category/list/<locale>}: the channel categories shown in the login
 * window, {@code {"categories":[{"id":…,"name":…,"channels":[…]},…]}} (a category's channels fill the login window's list);</li>
 * <li>{@code /rest/metastore/<session>}: a saved login, {@code {"authNick":…,"authHash":…}}, or
 * 404 for an unknown session;</li>
 * <li>{@code /register}: the registration page ({@code register.html}) that the client's
 * registration window shows;</li>
 * <li>{@code /messenger}: the page of the messenger web view ({@code messenger.html});</li>
 * <li>{@code /sounds/<name>}: the music of a channel's style ({@code "styles"} of the data file), a
 * short silent placeholder ({@code silence.wav});</li>
 * <li>{@code /client.jar}: 256 KiB of zeros, the download the client's speed test measures;</li>
 * <li>{@code /snap/<id>}: the picture of a posted snap, a blank (white) 240x180 placeholder (no client code uploads one).</li>
 * </ul>
 */
public final class StandInHttp {
    private StandInHttp() {
    }

    public static HttpServer start(int port) throws IOException {
        JSONObject data = readData();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rest/channel_category/list/", ex -> {
            JSONObject answer = new JSONObject();
            answer.put("categories", data.get("categories"));
            reply(ex, 200, answer.toJSONString());
        });
        server.createContext("/rest/metastore/", ex -> {
            String session = ex.getRequestURI().getPath().substring("/rest/metastore/".length());
            Object entry = ((JSONObject) data.get("metastore")).get(session);
            reply(ex, entry == null ? 404 : 200, entry == null ? "{}" : JSONValue.toJSONString(entry));
        });
        server.createContext("/register", ex -> page(ex, "register.html"));
        server.createContext("/messenger", ex -> page(ex, "messenger.html"));
        server.createContext("/sounds/", ex -> page(ex, "silence.wav"));
        server.createContext("/client.jar", ex -> {
            ex.sendResponseHeaders(200, 1 << 18);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[1 << 18]);
            }
        });
        ByteArrayOutputStream snap = new ByteArrayOutputStream();
        BufferedImage blank = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        blank.getGraphics().fillRect(0, 0, 240, 180); // white
        ImageIO.write(blank, "jpg", snap);
        server.createContext("/snap/", ex -> {
            ex.sendResponseHeaders(200, snap.size());
            try (OutputStream out = ex.getResponseBody()) {
                snap.writeTo(out);
            }
        });
        server.setExecutor(null);
        server.start();
        return server;
    }

    private static void page(HttpExchange ex, String file) throws IOException {
        try (InputStream in = StandInHttp.class.getResourceAsStream(file)) {
            byte[] page = in.readAllBytes();
            ex.getResponseHeaders().set("Content-Type", file.endsWith(".wav") ? "audio/wav" : "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        }
    }

    static JSONObject readData() throws IOException {
        try (InputStream in = StandInHttp.class.getResourceAsStream("standin-data.json");
                Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return (JSONObject) JSONValue.parse(r);
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
