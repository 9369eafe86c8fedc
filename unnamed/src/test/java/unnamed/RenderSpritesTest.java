/*
 * Tests the sprite canvas and the demos built on it: where sprites, groups and timed steps are
 * painted, how hover clicks become commands, how a see-through canvas repaints inside an AWT
 * panel, and what the demo windows put on screen. The paint helper renders any component into an
 * offscreen RGB image at a set size, so pixel colours can be checked without reading the screen.
 * canvasIn finds the canvas inside a demo's window. The remaining tests check the eased wave
 * curve, the sizes image holders report, and that a text panel forwards each mouse event once.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The sprite canvas and the demo programs that run on it. */
public class RenderSpritesTest {

    /**
     * Sizing the component first makes it lay out at the image size; painting into an image's
     * graphics needs no visible window.
     */
    private static BufferedImage paint(Component c, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.setSize(w, h);
        c.paint(g);
        g.dispose();
        return img;
    }

    /**
     * Depth-first over the children only; the container passed in is never matched itself.
     */
    private static SpriteCanvas canvasIn(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof SpriteCanvas) {
                return (SpriteCanvas) child;
            }
            if (child instanceof Container) {
                SpriteCanvas found = canvasIn((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void spritesArePaintedCentredOnTheirStepAndGroupsCarryTheirChildren() {
        SpriteCanvas canvas = new SpriteCanvas(null, 200, 100);
        canvas.setBackground(Color.BLACK);
        // A 20 by 20 box centred at (50, 50) covers 40 to 59 on both axes, so (41, 41) is inside
        // and (38, 38) is background.
        Sprite box = new ShapeElement(1, "box", Color.RED, new Rectangle(20, 20));
        box.addStep(new Keyframe(50, 50));
        canvas.addSprite(box);
        Sprite group = canvas.createItem("G");
        group.addStep(new Keyframe(150, 50));
        Sprite child = new ShapeElement(2, "child", Color.BLUE, new Rectangle(10, 10));
        // Naming the group ties the child to it, so the child's step (0, 0) is relative to the
        // group and it paints at (150, 50).
        child.setLookupName("G");
        child.addStep(new Keyframe(0, 0));
        canvas.addSprite(child);

        BufferedImage img = paint(canvas, 200, 100);
        assertEquals(Color.RED.getRGB(), img.getRGB(50, 50));
        assertEquals(Color.RED.getRGB(), img.getRGB(41, 41));
        assertEquals(Color.BLACK.getRGB(), img.getRGB(38, 38));
        assertEquals(Color.BLUE.getRGB(), img.getRGB(150, 50));

        // removing the group takes its children along
        canvas.removeNamed("G");
        assertEquals(Color.BLACK.getRGB(), paint(canvas, 200, 100).getRGB(150, 50));
        // Only the box is left after the group and its child are removed.
        assertEquals(1, canvas.getItems(null).size());
    }

    @Test
    void aSeeThroughCanvasInAHeavyweightPanelRepaintsWithoutThePanelClearingIt() throws Exception {
        java.util.concurrent.atomic.AtomicInteger cleared = new java.util.concurrent.atomic.AtomicInteger();
        // Counts update calls; update is the AWT path that clears an area before painting it.
        java.awt.Panel panel = new java.awt.Panel(null) {
            @Override
            public void update(java.awt.Graphics g) {
                cleared.incrementAndGet();
                super.update(g);
            }
        };
        SpriteCanvas canvas = new SpriteCanvas(null, 100, 100);
        // A non-opaque canvas is the case where the parent could be asked to clear behind it.
        canvas.setOpaque(false);
        canvas.setBounds(0, 0, 100, 100);
        java.util.concurrent.atomic.AtomicInteger painted = new java.util.concurrent.atomic.AtomicInteger();
        canvas.addRenderer(new ImageRenderer() {
            @Override
            public void drawBackground(java.awt.Graphics g, int x, int y, java.awt.image.ImageObserver o) {
                painted.incrementAndGet();
            }

            @Override
            public void drawForeground(java.awt.Graphics g, int x, int y, java.awt.image.ImageObserver o) {
            }
        });
        panel.add(canvas);
        // a lightweight view above the canvas (as a page view in a channel window)
        java.util.concurrent.atomic.AtomicInteger above = new java.util.concurrent.atomic.AtomicInteger();
        java.awt.Component view = new java.awt.Component() {
            @Override
            public void paint(java.awt.Graphics g) {
                above.incrementAndGet();
            }
        };
        view.setBounds(10, 10, 20, 20);
        // Index 0 puts the view at the top of the panel's z-order, above the canvas.
        panel.add(view, 0);
        Frame frame = new Frame("Test");
        frame.add(panel);
        frame.setSize(200, 200);
        frame.setVisible(true);
        // The first paint comes from showing the frame; counters are reset after it so only the
        // following repaint is measured.
        canvas.waitForPaint(3000);
        cleared.set(0);
        above.set(0);
        int before = painted.get();
        canvas.waitForPaint(3000);
        // the canvas painted again, and the panel was not asked to clear its area for it
        assertTrue(painted.get() > before);
        assertEquals(0, cleared.get());
        // the view above is painted again over the canvas, not left covered by it (after the canvas, so polled)
        for (long end = System.currentTimeMillis() + 3000; above.get() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(above.get() > 0);
        frame.dispose();
    }

    @Test
    void aTimedStepMovesTheSpriteOnTheNanosecondClock() throws Exception {
        SpriteCanvas canvas = new SpriteCanvas(null, 300, 100);
        canvas.setBackground(Color.BLACK);
        Sprite box = new ShapeElement(1, "box", Color.GREEN, new Rectangle(30, 30));
        box.addStep(new Keyframe(50, 50));
        canvas.addSprite(box);
        // The second step is added after the sprite is on the canvas; at first it still paints at
        // its first position.
        box.addStep(new Keyframe(1500, 250, 50, 255));
        assertEquals(Color.GREEN.getRGB(), paint(canvas, 300, 100).getRGB(50, 50));
        // Sleeping 1700 ms lets the timed step finish, so the box ends at (250, 50) and its start
        // spot is background.
        Thread.sleep(1700);
        BufferedImage img = paint(canvas, 300, 100);
        assertEquals(Color.GREEN.getRGB(), img.getRGB(250, 50));
        assertEquals(Color.BLACK.getRGB(), img.getRGB(50, 50));
    }

    @Test
    void clickOnANamedHoverImageIsReportedAsItsNameAndHiddenInputIsDropped() {
        SpriteCanvas canvas = new SpriteCanvas(null, 100, 100);
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        AnimatedImage normal = AnimatedImage.createFromImage(red, "red");
        // The same image is used for normal and hover, so colours do not change; only the reported
        // command name is checked.
        HoverImage button = new HoverImage(1, "Weiter", normal, normal, null, null);
        button.addStep(new Keyframe(50, 50));
        canvas.addSprite(button);
        List<String> commands = new ArrayList<>();
        canvas.setCommandListener(e -> commands.add(e.getActionCommand()));

        // A first paint places the sprite before the mouse moves over its centre.
        paint(canvas, 100, 100);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 50, 50, 0, false));
        // the hover shows from the frame after the one that found the mouse over the image
        paint(canvas, 100, 100);
        paint(canvas, 100, 100);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 50, 1, false,
                MouseEvent.BUTTON1));
        assertEquals(List.of("Weiter"), commands);

        // With interaction off, the same click adds no command.
        canvas.setInteractive(false);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 50, 1, false,
                MouseEvent.BUTTON1));
        assertEquals(1, commands.size());
    }

    @Test
    void stageDemoShowsItsBoxesInAWindow() throws Exception {
        StageDemo demo = new StageDemo();
        // Window creation and filling run on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            try {
                demo.createWindow();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            demo.populateCanvas();
        });
        Frame frame = null;
        for (Frame f : Frame.getFrames()) {
            // The last showing frame with that title is taken.
            if ("StageTest".equals(f.getTitle()) && f.isShowing()) {
                frame = f;
            }
        }
        assertTrue(frame != null);
        SpriteCanvas canvas = canvasIn(frame);
        assertEquals(100, canvas.getItems(null).size());
        // box 0 is centred at (50, 50); its colour is random, the background gray
        BufferedImage img = paint(canvas, 800, 800);
        // (5, 790) lies outside the boxes, so it shows the gray background.
        assertEquals(Color.GRAY.getRGB(), img.getRGB(5, 790));
        assertNotEquals(Color.GRAY.getRGB(), img.getRGB(30, 30));
        frame.dispose();
    }

    @Test
    void spriteBenchmarkBuildsItsTiledBackground() throws Exception {
        SpriteBenchmark benchmark = new SpriteBenchmark();
        SpriteCanvas view = canvasIn(benchmark);
        assertTrue(benchmark.isShowing());
        // 128 x 64 tiles minus those where (i ^ j) % 7 == 0, plus the two moving boxes
        int tiles = 0;
        for (int i = 0; i < 128; i++) {
            for (int j = 0; j < 64; j++) {
                // For example (0, 0) and (1, 6) are skipped, since 0 and 1 xor 6 = 7 are multiples
                // of 7.
                if ((i ^ j) % 7 != 0) {
                    tiles++;
                }
            }
        }
        assertEquals(tiles + 2, view.getItems(null).size());
        BufferedImage img = paint(view, 1024, 768);
        assertEquals(Color.RED.getRGB(), img.getRGB(512, 384));
        benchmark.dispose();
    }

    @Test
    void clippingDemoDrawsTheImageInsideASoftRing() throws Exception {
        ClippingDemo demo = new ClippingDemo();
        BufferedImage blue = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = blue.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 400, 400);
        g.dispose();
        Field image = ClippingDemo.class.getDeclaredField("image");
        image.setAccessible(true);
        // The private image field is replaced by a plain blue image so clipped pixels can be told
        // apart.
        image.set(demo, blue);
        JFrame frame = new FadingFrame("Test Clipping");
        frame.add(demo);
        frame.setSize(640, 480);
        BufferedImage img = paint(demo, 640, 480);
        // the pulsing ring wanders along the diagonal; these points stay outside its reach
        assertEquals(Color.GREEN.getRGB(), img.getRGB(65, 25));
        assertEquals(Color.RED.getRGB(), img.getRGB(400, 30));

        // unscaled, the image is shown inside the clip shape only, with a soft antialiased edge
        BufferedImage out = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D og = out.createGraphics();
        og.setColor(Color.WHITE);
        og.fillRect(0, 0, 200, 200);
        // An ellipse of diameter 100 centred at (100, 100): (55, 55) lies about 64 from the
        // centre, outside the radius of 50.
        og.setClip(new java.awt.geom.Ellipse2D.Double(50, 50, 100, 100));
        // The private drawing method is called directly so the clip shape is fixed and the moving
        // ring does not matter.
        java.lang.reflect.Method clipped = ClippingDemo.class.getDeclaredMethod("drawScaledClipped", Graphics2D.class,
                java.awt.Image.class);
        clipped.setAccessible(true);
        clipped.invoke(demo, og, blue);
        og.dispose();
        assertEquals(Color.BLUE.getRGB(), out.getRGB(100, 100));
        assertEquals(Color.WHITE.getRGB(), out.getRGB(55, 55));
        boolean soft = false;
        // Scans x 45 to 59 on the centre row, across the clip edge at x 50, for a pixel that is
        // neither white nor blue.
        for (int x = 45; x < 60 && !soft; x++) {
            int rgb = out.getRGB(x, 100) & 0xFFFFFF;
            soft = rgb != 0xFFFFFF && rgb != 0x0000FF;
        }
        assertTrue(soft, "the ring's edge is blended");
        frame.dispose();
    }

    @Test
    void easedWavePrintsItsCurveEndingAtOne() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured and restored in finally, even if main throws.
        System.setOut(new PrintStream(out));
        try {
            EasedWave.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String[] lines = out.toString().trim().split("\\R");
        // 101 lines are expected, from 0.0 to 1.0.
        assertEquals(101, lines.length);
        assertEquals("0.0: 0.0", lines[0]);
        assertEquals("1.0: 1.0", lines[100]);
    }

    @Test
    void easedWaveRampsUpThenSwingsBelowOneAndBlendsWithoutAJump() {
        EasedWave wave = new EasedWave(2, 300, 0.2f, true);
        // the ramp part: x over (1 - 0.3)
        assertEquals(0.5f / 0.7f, wave.ease(0.5f, 1000), 1e-6);
        // inside the wave the inverted swing never rises above 1
        for (float x = 0.8f; x <= 1f; x += 0.01f) {
            assertTrue(wave.ease(x, 1000) <= 1.0f + 1e-6f);
        }
        // the blend band joins ramp and wave: neighbouring values stay close
        float previous = wave.ease(0.6f, 1000);
        // Steps of 0.005 with a limit of 0.1 between neighbours catch a jump where ramp and wave
        // meet.
        for (float x = 0.605f; x <= 1f; x += 0.005f) {
            float v = wave.ease(x, 1000);
            assertTrue(Math.abs(v - previous) < 0.1f, "jump at " + x);
            previous = v;
        }
        // The variant with the last flag false must not yield NaN inside the wave.
        assertFalse(Float.isNaN(new EasedWave(2, 300, 0.2f, false).ease(0.9f, 1000)));
    }

    @Test
    void imageHoldersReportTheSizeOfTheImageTheyNowHold() {
        AnimatedImage wide = AnimatedImage.createFromImage(new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB), "wide");
        AnimatedImage tall = AnimatedImage.createFromImage(new BufferedImage(12, 30, BufferedImage.TYPE_INT_ARGB), "tall");
        LayeredImage layered = new LayeredImage(1, null, wide);
        assertEquals(40, layered.getImageWidth(null));
        assertEquals(10, layered.getImageHeight(null));

        HoverImage icon = new HoverImage(1, wide);
        assertEquals(40, icon.getWidgetWidth());
        // After the image is replaced, the width and height follow the new 12 by 30 image, not the
        // first 40 by 10.
        icon.setImage(tall);
        assertEquals(12, icon.getWidgetWidth());
        assertEquals(30, icon.getWidgetHeight());
    }

    @Test
    void aTextPanelHandsEachMouseEventOnceToItsListener() {
        ZoomPanel panel = new ZoomPanel(1, null, "chattext", 100, 50);
        List<Integer> seen = new ArrayList<>();
        panel.setEventListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                seen.add(e.getID());
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                seen.add(e.getID());
            }
        });
        // A plain canvas serves as the event source; the panel's handlers are called directly, not
        // through dispatch.
        Component source = new java.awt.Canvas();
        panel.mouseClicked(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        panel.mouseMoved(new MouseEvent(source, MouseEvent.MOUSE_MOVED, 0, 0, 6, 6, 0, false));
        // Each event reaches the listener exactly once and in order, so no handler forwards it
        // twice.
        assertEquals(List.of(MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_MOVED), seen);
    }
}
