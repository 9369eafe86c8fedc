package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;

/** The core joints: frame header, text codec with the shipped table, token dispatch. */
class CoreStartTest {

    /** Lengths around every header size step; the reader of the game connections reads them back. */
    @Test
    void frameHeaderRoundTripsThroughNetConnectionReader() throws Exception {
        Method read = NetConnection.class.getDeclaredMethod("readFrame", InputStream.class);
        read.setAccessible(true);
        for (int n : new int[] { 1, 2, 128, 129, 160, 8192, 8193, 300000, 9000000 }) {
            byte[] body = new byte[n];
            body[0] = (byte) n;
            body[n - 1] = (byte) 0x5a;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ImageLoader.encodeLength(n));
            out.write(body);
            out.write(7);
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            assertArrayEquals(body, (byte[]) read.invoke(null, in), "length " + n);
            assertEquals(7, in.read(), "header of length " + n + " consumed too much or too little");
        }
    }

    /** Lines with separators, empty fields, umlauts, markup and characters outside the table. */
    @Test
    void textCodecRoundTripsWithShippedTable() {
        String[] lines = { "n\0Hans Wurst\0geheim\0Flirt", "k\0Flirt\0\0°>_h<°Willkommen äöüß #", "e", "ee",
                "p\0Flirt\0A\0B\0\u263a \u4e2d \\\\\\ \\", ":\0\u0000\u00ff\u0080\u0001" };
        for (String line : lines) {
            byte[] packed = AppContext2.getEncoder().decompress(line, 0);
            assertTrue(packed.length > 0);
            assertEquals(line, AppContext2.getCodec().decode(packed));
        }
    }

    public static class Recorder {
        static final List<String> calls = new ArrayList<>();

        public void onCommand(AppContext2 ctx, ChatFrame owner, String id) {
            calls.add("on:" + id);
        }

        public void parseArgs(StringTokenizer args) {
            StringBuilder rest = new StringBuilder();
            while (args.hasMoreTokens()) {
                rest.append(args.nextToken()).append(',');
            }
            calls.add("args:" + rest);
        }
    }

    /** A line whose opcode is registered goes to one handler per id, made once. */
    @Test
    void registeredTokenLineReachesItsHandler() throws Exception {
        AppContext2 ctx = new AppContext2("localhost", 1);
        AppContext2.registry.register("Tq", AppContext2.resolve(Recorder.class.getName()));
        Recorder.calls.clear();
        String sep = AppContext2.separator;
        AppContext2.handleTokens(ctx, new StringTokenizer(String.join(sep, "Tq", "room", "t1", "i", "p", "640"), sep));
        AppContext2.handleTokens(ctx, new StringTokenizer(String.join(sep, "Tq", "room", "t1", "f"), sep));
        java.awt.EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of("on:t1", "args:i,p,640,", "args:f,"), Recorder.calls);
    }

    public static class RecordingModule {
        static final List<String> calls = new ArrayList<>();

        public boolean handleMessage(String id, ClientContext ctx, MainWindow window, ConfigNode protocol,
                java.util.Hashtable params) {
            calls.add(id + ":" + params.get("size") + ":" + System.identityHashCode(this));
            return true;
        }
    }

    /** A module line loads the class by name once per id and hands it the key/value pairs. */
    @Test
    void moduleLineLoadsModuleOncePerId() throws Exception {
        AppContext2 ctx = new AppContext2("localhost", 1);
        String sep = AppContext2.separator;
        RecordingModule.calls.clear();
        for (String size : new String[] { "3", "4" }) {
            AppContext2.handleTokens(ctx, new StringTokenizer(
                    String.join(sep, "m", RecordingModule.class.getName(), "mod1", "Flirt", "size", size), sep));
        }
        java.awt.EventQueue.invokeAndWait(() -> { });
        assertEquals(2, RecordingModule.calls.size());
        assertTrue(RecordingModule.calls.get(0).startsWith("mod1:3:"));
        assertEquals(RecordingModule.calls.get(0).substring(7), RecordingModule.calls.get(1).substring(7));
    }
}
