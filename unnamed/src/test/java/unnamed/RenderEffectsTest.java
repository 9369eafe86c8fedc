/*
 * Drives chat sprite effects, nick-list renderers, the task queue and striped images, and checks
 * the results mostly by painting into BufferedImages and inspecting pixels. The client and its
 * channel window Test are created once by window() and kept in static fields. Every test therefore
 * sees the widgets, nicks and renderers that earlier tests left behind, so counts are compared
 * before and after and each nick test uses its own names. Sprite messages enter through
 * dispatchMessage. Protocol lines enter through line(), which flushes the event queue before the
 * assertions read the result.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.HyperList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Chat sprite effects, nick renderers and the timing and image rules they rest on. */
public class RenderEffectsTest {
    /**
     * Shared by all tests and assigned only inside window().
     */
    private static AppContext2 app;
    private static ChatFrame frame;

    /** The channel window "Test", opened by the first test that needs it. */
    private static synchronized ChatFrame window() {
        if (frame == null) {
            app = new AppContext2("localhost", 2710);
            frame = new ChatFrame("Test", app, 400, 300, 3, 1, 2, "Subject", 1, true, false);
            app.entries.put("test", frame);
        }
        return frame;
    }

    /**
     * Builds a sprite message for the channel Test. keyValues alternate key and value, so an odd
     * count would index past the end of the array. The pairs go into a raw Vector of KEY_VALUE
     * nodes under CONFIG.
     */
    private static ConfigNode spriteMessage(String name, String... keyValues) {
        ConfigNode msg = app.protocolTemplate.createNode(SpriteEffectDispatcher.MESSAGE_TYPE);
        msg.put("SPRITE_NAME", name);
        msg.put("CHANNEL_NAME", "Test");
        ConfigNode config = app.protocolTemplate.createNode("CONFIG");
        java.util.Vector entries = new java.util.Vector();
        for (int i = 0; i < keyValues.length; i += 2) {
            ConfigNode kv = app.protocolTemplate.createNode("KEY_VALUE");
            kv.put("KEY", keyValues[i]);
            kv.put("VALUE", keyValues[i + 1]);
            entries.add(kv);
        }
        config.put("KEY_VALUE", entries);
        msg.put("CONFIG", config);
        return msg;
    }

    /**
     * Counts the label's widgets that are instances of type, subclasses included. It reads frame
     * directly, so window() must have run first.
     */
    private static long count(Class<?> type) {
        return frame.getTextLabel().getWidgets().stream().filter(type::isInstance).count();
    }

    @Test
    void aSpriteMessageFromTheServerStartsTheEffectInItsChannelWindow() {
        // Called only so the shared frame exists before the message is dispatched.
        window();
        app.dispatchMessage(spriteMessage("starrysky", "msg", "Gute Nacht"));
        assertEquals(1, count(StarrySkyView.class));
        StarrySkyView sky = (StarrySkyView) frame.getTextLabel().getWidgets().stream()
                .filter(w -> w instanceof StarrySkyView).findFirst().get();

        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        // Painted over a white 400 by 300 image with an empty hashtable; a false result means the
        // effect keeps running.
        assertFalse(sky.paintWithEffects(g, 0, 0, 400, 300, null, new Hashtable()));
        sky.dispose();
        // once ended the effect asks to be removed
        assertTrue(sky.paintWithEffects(g, 0, 0, 400, 300, null, new Hashtable()));
        g.dispose();
    }

    @Test
    void theLayerAnEffectDrawsBehindTheTextIsPaintedToo() {
        window();
        app.dispatchMessage(spriteMessage("letitsnow", "type", "start", "nr", "30", "timeleft", "5000"));
        LetItSnowScreen snow = (LetItSnowScreen) frame.getTextLabel().getWidgets().stream()
                .filter(w -> w instanceof LetItSnowScreen).findFirst().get();
        TextLabel2 label = frame.getTextLabel();
        // Widened to 2000 pixels and painted once, so the snow layer behind the text gets room for
        // many sediment columns.
        label.setSize(2000, 300);
        Graphics2D g = new BufferedImage(2000, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
        label.paint(g);
        g.dispose();
        // the snow piles up in columns across the whole width
        assertTrue(LetItSnowScreen.getSedimentHeights(snow).size() > 10);
    }

    @Test
    void effectsThatNeedAKeyOrAreSingleInstanceFollowTheirRules() {
        window();
        // Counted before and after because effects from other tests stay in the shared window.
        long surfers = count(SurferEffect.class);
        app.dispatchMessage(spriteMessage("surfer"));
        assertEquals(surfers + 1, count(SurferEffect.class));

        // a kiss without a number is ignored; an unknown name does nothing
        long kisses = count(BigKissEffect.class);
        app.dispatchMessage(spriteMessage("bigkiss"));
        app.dispatchMessage(spriteMessage("nosuchsprite"));
        assertEquals(kisses, count(BigKissEffect.class));

        // a second beer case is given to the first one instead of adding another
        app.dispatchMessage(spriteMessage("beercase", "nrBeers", "20"));
        app.dispatchMessage(spriteMessage("beercase", "nrBeers", "19"));
        assertEquals(1, count(BeerCaseWidget.class));
    }

    /**
     * Joins the fields with the protocol separator and hands them to handleTokens like a server
     * line. It then waits for the event queue to run what that queued.
     */
    private static void line(String... fields) throws Exception {
        String sep = AppContext2.separator;
        AppContext2.handleTokens(app, new java.util.StringTokenizer(String.join(sep, fields), sep));
        java.awt.EventQueue.invokeAndWait(() -> { });
    }

    @Test
    void theNickListDrawsANickWithTheRendererOfTheServersListItIsIn() throws Exception {
        HyperList list = window().lists[0];
        line("u", "Test", "anna", "ben");
        line("f", "wash", "anna", "1");
        // a list of the window: ben's fairy lights draw his nick in their yellow
        line("f", "fairylights", "ben", "1", "Test");
        // Fetched so that its firstSeen map can be inspected after painting.
        WaterjetRenderer wash = (WaterjetRenderer) list.renderers.lookup("wash");
        list.listPanel.setSize(200, 100);
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        list.listPanel.paint(g);
        g.dispose();
        // Only the nick in the wash list is recorded when the list is painted; the other nick is
        // drawn by the fairy lights renderer.
        assertTrue(wash.firstSeen.containsKey("anna"));
        assertFalse(wash.firstSeen.containsKey("ben"));
        // The whole image is scanned for this exact RGB value, and one matching pixel is enough.
        assertTrue(java.util.Arrays.stream(img.getRGB(0, 0, 200, 100, null, 0, 200)).anyMatch(p -> p == new Color(237, 220, 73).getRGB()));
        // a nick that leaves starts its water jet anew when it comes back
        line("-", "Test", "anna");
        assertFalse(wash.firstSeen.containsKey("anna"));
    }

    /**
     * Paints the list panel into a new 200 by 100 image; the caller must size the panel first, as
     * each test does.
     */
    private static BufferedImage paintList(HyperList list) {
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        list.listPanel.paint(g);
        g.dispose();
        return img;
    }

    @Test
    void aNickInItsWindowsDancingListIsDrawnDancingAboutItsRow() throws Exception {
        HyperList list = window().lists[0];
        list.listPanel.setSize(200, 100);
        line("u", "Test", "carl", "dora");
        BufferedImage plain = paintList(list);
        // dora dances with carl
        line("f", "dancing", "dora", "carl", "Test");
        assertTrue(list.renderers.lookup("dancing") instanceof AnimatedTextRenderer);
        BufferedImage dancing = paintList(list);
        // row is the difference between the two nicks' y positions, used as the row height. Every
        // changed pixel must lie from one row above the dancer's top to two rows below it: with
        // top 40 and row 16 that is y from 24 up to 71.
        int top = list.getYPosOnScreen("dora");
        int row = top - list.getYPosOnScreen("carl");
        int changed = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                if (plain.getRGB(x, y) != dancing.getRGB(x, y)) {
                    changed++;
                    assertTrue(y >= top - row && y < top + 2 * row, "drawn at " + y + ", her row is at " + top);
                }
            }
        }
        // At least one pixel must differ, so an image the dance left unchanged fails.
        assertTrue(changed > 0);
    }

    @Test
    void aDancingNickWhosePartnerIsNotInTheListIsStillDrawn() throws Exception {
        HyperList list = window().lists[0];
        list.listPanel.setSize(200, 100);
        line("u", "Test", "emil", "fina");
        // fina dances with gust, who is not in the channel
        line("f", "dancing", "fina", "gust", "Test");
        BufferedImage img = paintList(list);
        int top = list.getYPosOnScreen("fina");
        // The difference of the two nicks' y positions again serves as the row height. Pixels of
        // the dancer's band, from top up to top plus that height, are counted when they differ
        // from the panel background.
        int row = top - list.getYPosOnScreen("emil");
        int background = list.listPanel.getBackground().getRGB();
        int drawn = 0;
        for (int y = top; y < top + row; y++) {
            for (int x = 0; x < 200; x++) {
                if (img.getRGB(x, y) != background) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 0, "fina's row is empty");
    }

    /** The channel selection's list (ChannelSelectionPanel shifts its texts by -17) draws its names whole: nothing at its left edge. */
    @Test
    void aShiftedListDrawsItsTextsWhole() {
        window();
        HyperList list = new HyperList(app, null, 1, Color.WHITE, true, true, true, false);
        // Shifts the drawn texts 17 pixels to the left.
        list.setFixDeltaX(-17);
        list.addEntry("MMMMMMMM");
        list.listPanel.setSize(200, 100);
        BufferedImage img = paintList(list);
        // The first three columns must stay pure white over the full height.
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 100; y++) {
                assertEquals(Color.WHITE.getRGB(), img.getRGB(x, y), "column " + x + ", row " + y);
            }
        }
    }

    @Test
    void decoratingRenderersLeaveTheTextToTheListAndTextRenderersDrawIt() {
        HyperList list = window().lists[0];
        BufferedImage img = new BufferedImage(200, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);

        // Configured for Nick, the crown's paintShadow is expected to move the text start from 10
        // to 21, a shift of 11 pixels. It also sets the bounds width to the text's width in the
        // current font and reports itself dirty.
        Renderer crown = new CrownRenderer(app, list);
        crown.configure(java.util.Map.of("Nick", "1"));
        Renderer.RenderContext c = new Renderer.RenderContext("Nick", "Nick", 10, 30, new Rectangle(0, 10, 0, 20),
                Color.BLACK);
        crown.paintShadow(g, c);
        // the crown takes room before the nick
        assertEquals(21, c.x);
        assertEquals(g.getFontMetrics().stringWidth("Nick"), c.bounds.width);
        assertTrue(crown.isDirty());

        // The neon renderer draws the nick itself. The ARGB image starts fully transparent, so any
        // pixel with non-zero alpha shows that it drew.
        Renderer neon = new NeonTextRenderer(app, list);
        neon.configure(java.util.Map.of("Nick", "1"));
        assertFalse(neon.isDirty());
        Renderer.RenderContext n = new Renderer.RenderContext("Nick", "Nick", 10, 30, new Rectangle(0, 10, 0, 20),
                Color.BLACK);
        neon.paintShadow(g, n);
        neon.paint(g, n);
        g.dispose();
        boolean drawn = false;
        // The scan stops at the first pixel with non-zero alpha.
        for (int x = 0; x < 200 && !drawn; x++) {
            for (int y = 0; y < 40 && !drawn; y++) {
                drawn = (img.getRGB(x, y) >>> 24) != 0;
            }
        }
        assertTrue(drawn);
    }

    @Test
    void taskQueueRunsTasksInExpiryOrderAndDropsCancelledOnes() throws Exception {
        TaskQueue queue = new TaskQueue();
        List<String> ran = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        // Deadlines are in nanoseconds from now: 20 ms for early, 40 ms for gone and 80 ms for
        // late, scheduled out of order.
        long now = AppletUtils.nanoTime();
        queue.schedule(new Expirable(now + 80_000_000L, "late") {
            @Override
            public void onExpire() {
                ran.add(getName());
                done.countDown();
            }
        });
        queue.schedule(new Expirable(now + 40_000_000L, "gone") {
            @Override
            public void onExpire() {
                ran.add(getName());
            }
        });
        queue.schedule(new Expirable(now + 20_000_000L, "early") {
            @Override
            public void onExpire() {
                ran.add(getName());
                done.countDown();
            }
        });
        assertTrue(queue.isScheduled("gone"));
        // gone must be cancelled before its 40 ms deadline; its onExpire then never adds to ran,
        // and the latch counts only early and late.
        queue.cancel("gone");
        assertFalse(queue.isScheduled("gone"));
        // Reading ran after await sees both additions, since each add precedes its countDown, and
        // countDown happens-before await returns.
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertEquals(List.of("early", "late"), ran);
    }

    @Test
    void anImageStripeDrawsOnlyItsCell() {
        // Left half red and right half blue, each 10 by 10.
        BufferedImage strip = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D sg = strip.createGraphics();
        sg.setColor(Color.RED);
        sg.fillRect(0, 0, 10, 10);
        sg.setColor(Color.BLUE);
        sg.fillRect(10, 0, 10, 10);
        sg.dispose();
        AnimatedImage image = AnimatedImage.createFromImage(strip, "strip");
        // With this stripe setting the image reports a width of 10 and, as the test expects, draws
        // only the blue right-hand cell at the target position.
        image.putString("imgstripe", "1,0,10,10");
        assertEquals(10, image.getWidth(null, 100));

        BufferedImage out = new BufferedImage(30, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        image.drawAt(g, 0, 0, null);
        g.dispose();
        assertEquals(Color.BLUE.getRGB(), out.getRGB(5, 5));
        assertNotEquals(Color.RED.getRGB(), out.getRGB(5, 5));
        // Alpha at x 15 is zero, so nothing is drawn beyond the 10-pixel cell.
        assertEquals(0, out.getRGB(15, 5) >>> 24);
    }
}
