package stubs.chat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the server's pictures (the art cannot be had on this machine). The client loads them
 * from {@code http://<host>:<first port>/pics/…} (the base {@code GroupChatStandalone.buildMainWindow}
 * sets, which {@code ImageLoader.loadBytes} uses), that is the chat port: a connection there whose first
 * bytes are {@code "GET "} is such a request, answered here. Every picture is a blank placeholder, a
 * PNG of one plain light colour (its path's), of the size {@code "pictures"} of {@code standin-data.json} gives its
 * path ({@code "sizes"}, {@code *} matching any characters, the longest matching pattern wins) or else
 * of {@code "size"}; the paths of {@code "missing"} (backgrounds behind text) stay missing (404). The
 * client's sounds come from the same base ({@code <base>sounds/…}, {@code AppContext2.playSound} and
 * {@code loadClip}), and the effects' sounds under {@code pics/} ({@code *.mp}): each is the short silent
 * placeholder {@code silence.wav}.
 */
final class StandInPictures {
    private StandInPictures() {
    }

    /**
     * True when the connection's first bytes are "GET ". Only a first byte 'G' makes it read on, which
     * as a frame header announces 72 bytes, so reading 3 more never waits on a client of the chat.
     */
    static boolean isRequest(InputStream in) throws IOException {
        in.mark(4);
        boolean get = in.read() == 'G' && in.read() == 'E' && in.read() == 'T' && in.read() == ' ';
        in.reset();
        return get;
    }

    /** Answers the request of the stream with its picture, then the connection ends. */
    static void answer(InputStream in, OutputStream out, Map<?, ?> pictures) throws IOException {
        String request = readLine(in);
        while (!readLine(in).isEmpty()) {
            // the headers say nothing that matters here
        }
        String path = request.split(" ")[1].replaceFirst("[?#].*", "").substring(1);
        int[] size = path.startsWith("pics/") ? size(path, pictures) : null;
        byte[] body = new byte[0];
        boolean sound = path.startsWith("sounds/") || path.endsWith(".mp");
        if (sound) {
            try (InputStream wav = StandInPictures.class.getResourceAsStream("silence.wav")) {
                body = wav.readAllBytes();
            }
        } else if (size != null) {
            BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(colour(path));
            g.fillRect(0, 0, size[0], size[1]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            body = png.toByteArray();
        }
        String head = (body.length > 0 ? "HTTP/1.0 200 OK\r\nContent-Type: " + (sound ? "audio/wav" : "image/png") : "HTTP/1.0 404 Not Found")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** A placeholder's one colour, a light one of its path, so that pictures lying on one another stay apart. */
    private static Color colour(String path) {
        int h = path.hashCode();
        return new Color(0xb0 + (h & 0x3f), 0xb0 + (h >> 6 & 0x3f), 0xb0 + (h >> 12 & 0x3f));
    }

    /** The placeholder's size for a path, or null for a picture that stays missing. */
    private static int[] size(String path, Map<?, ?> pictures) {
        for (Object missing : (List<?>) pictures.get("missing")) {
            if (matches(path, (String) missing)) {
                return null;
            }
        }
        List<?> size = (List<?>) pictures.get("size");
        String best = null;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) pictures.get("sizes")).entrySet()) {
            String pattern = (String) e.getKey();
            if (matches(path, pattern) && (best == null || pattern.length() > best.length())) {
                best = pattern;
                size = (List<?>) e.getValue();
            }
        }
        return new int[] { ((Number) size.get(0)).intValue(), ((Number) size.get(1)).intValue() };
    }

    private static boolean matches(String path, String pattern) {
        return path.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n';) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
