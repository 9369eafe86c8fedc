/*
 * Builds and shows a fixed-size splash window. The constructor creates a frame and a 1008x691
 * sprite canvas, layers four images and one text sprite on it, and hands both to showWindow. The
 * frame and the load start time go into the caller's settings table under reuseJFrame and
 * loadStartTime. showWindow is static and also accepts GameView canvases, covering them with an
 * InputCanvas. It shrinks the frame when the screen is smaller than the canvas. updateProgress
 * lets a caller wait on the canvas's painting.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentListener;
import java.util.Hashtable;

import javax.swing.JFrame;

public class LoadingScreen {
    private static final int WINDOW_WIDTH = 1008;

    private static final int WINDOW_HEIGHT = 691;

    /**
     * These values are passed to addImage as x and y. Every x here, and TEXT_X, is 504, half of
     * WINDOW_WIDTH, so all sprites share the window's horizontal middle.
     */
    private static final int BACKGROUND_WIDTH = 504;

    private static final int BACKGROUND_HEIGHT = 345;

    private static final int LOGO_WIDTH = 504;

    private static final int LOGO_HEIGHT = 285;

    private static final int TEXT_X = 504;

    private static final int TEXT_Y = 400;

    private static final int MARCH_WIDTH = 504;

    private static final int MARCH_HEIGHT = 360;

    private static final int BAR_WIDTH = 504;

    private static final int BAR_HEIGHT = 435;

    /**
     * addImage and addText add sprites to this field, so the constructor must assign it before
     * calling addLoadingImages.
     */
    private SpriteCanvas panel;

    public LoadingScreen(ClientContext context, Hashtable settings) {
        // Assigned first because the canvas constructor and loadPicture both read host.
        host = context;
        FadingFrame window = new FadingFrame("Loading ...");
        settings.put("reuseJFrame", window);
        settings.put("loadStartTime", AppletUtils.nanoTime());
        // The canvas must exist before addLoadingImages runs, because the sprites are added to
        // this field.
        panel = new SpriteCanvas(host, WINDOW_WIDTH, WINDOW_HEIGHT, 50);
        panel.setFixedSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        panel.setBackground(Color.black);
        addLoadingImages(panel);
        // revalidate is true here, so the frame is packed, and a ScreenFitListener is attached
        // when the screen is too small.
        showWindow(window, panel, WINDOW_WIDTH, WINDOW_HEIGHT, true);
    }

    public static void showWindow(final JFrame window, final SpriteCanvas canvas, int canvasWidth, int canvasHeight,
            boolean revalidate) {
        // Setting size, preferred, minimum and maximum to one value stops layout managers from
        // stretching or shrinking the canvas.
        canvas.setSize(new Dimension(canvasWidth, canvasHeight));
        canvas.setPreferredSize(new Dimension(canvasWidth, canvasHeight));
        canvas.setMinimumSize(new Dimension(canvasWidth, canvasHeight));
        canvas.setMaximumSize(new Dimension(canvasWidth, canvasHeight));
        Container contentPane = window.getContentPane();
        contentPane.setBackground(Color.BLACK);
        if (canvas instanceof GameView) {
            // With a null layout each child keeps the bounds set here. The InputCanvas is added
            // before the canvas, so it gets the lower index and lies above it in z-order over the
            // same rectangle.
            contentPane.setLayout(null);
            InputCanvas input = new InputCanvas((GameView) canvas);
            input.setBounds(0, 0, canvasWidth, canvasHeight);
            input.setSize(new Dimension(canvasWidth, canvasHeight));
            input.setPreferredSize(new Dimension(canvasWidth, canvasHeight));
            input.setMinimumSize(new Dimension(canvasWidth, canvasHeight));
            input.setMaximumSize(new Dimension(canvasWidth, canvasHeight));
            contentPane.add(input);
            ((GameView) canvas).setInputCanvas(input);
            canvas.setBounds(0, 0, canvasWidth, canvasHeight);
            contentPane.add(canvas);
        } else {
            contentPane.add(canvas);
        }
        final java.awt.Toolkit toolkit = AppletUtils.getToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // True when either screen dimension is below the canvas. This one flag drives
        // resizability, both canvas switches and the resize listener below.
        final boolean tooSmall = screenSize.width < canvasWidth || screenSize.height < canvasHeight;
        window.setResizable(tooSmall);
        canvas.setPlainText(tooSmall);
        canvas.setPaintEnabled(tooSmall);
        if (revalidate) {
            // The explicit setSize further down replaces whatever size pack chose.
            window.pack();
        }
        // Showing the frame first makes it displayable before its insets are read below.
        window.setVisible(true);
        // shrink the canvas proportionally so that it fits on the screen
        if (screenSize.width < canvasWidth) {
            // Example: on an 800x600 screen the 1008x691 canvas becomes 800 wide and 691*800/1008
            // = 548 high, since integer division truncates, so the height step is then skipped.
            int originalWidth = canvasWidth;
            canvasWidth = screenSize.width;
            canvasHeight = canvasHeight * canvasWidth / originalWidth;
        }
        if (screenSize.height < canvasHeight) {
            // Runs after the width step so both limits hold. For example, a 1280x600 screen gives
            // height 600 and width 1008*600/691 = 875.
            int originalHeight = canvasHeight;
            canvasHeight = screenSize.height;
            canvasWidth = canvasWidth * canvasHeight / originalHeight;
        }
        // Only the frame gets the scaled values; the canvas keeps the sizes fixed at the top.
        // Insets are added so the client area equals the scaled canvas.
        Insets insets = window.getInsets();
        Dimension windowSize = new Dimension(canvasWidth + insets.left + insets.right, canvasHeight + insets.top +
                insets.bottom);
        window.setSize(windowSize);
        window.setMaximumSize(windowSize);
        // The listener is registered only for a frame that was packed and does not fit the screen.
        if (tooSmall && revalidate) {
            ComponentListener resizeListener = new ScreenFitListener(window, canvas);
            window.addComponentListener(resizeListener);
        }
    }

    /**
     * Layer numbers rise in call order, from the background at 0 to the text at 4.
     */
    private final void addLoadingImages(final SpriteCanvas panel) {
        addImage(BACKGROUND, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, "loading_bg_001.jpg");
        addImage(LOGO, LOGO_WIDTH, LOGO_HEIGHT, "loading_logo_001.gif");
        addImage(MARCH, MARCH_WIDTH, MARCH_HEIGHT, "loading_march-ani_001.gif");
        addImage(BAR, BAR_WIDTH, BAR_HEIGHT, "loading_bar_001.gif");
        addText(TXT, TEXT_X, TEXT_Y, "wird geladen...");
    }

    private final void addText(int layer, int x, int y, String text) {
        TextSpan txt = new TextSpan(layer, text, 12, 1, Color.white, Color.black);
        // A single Keyframe gives the text one fixed position.
        txt.addStep(new Keyframe(x, y));
        panel.addSprite(txt);
    }

    private final void addImage(int layer, int x, int y, String fileName) {
        HoverImage image = new HoverImage(layer, loadPicture(fileName), null, null, null);
        // A single Keyframe places the image at the given coordinates.
        image.addStep(new Keyframe(x, y));
        panel.addSprite(image);
    }

    private final AnimatedImage loadPicture(final String fileName) {
        // Prefixes the directory, so loading_bar_001.gif becomes
        // pics/smileywars/loading_bar_001.gif, and loads it through the client context.
        return host.loadImage(new StringBuilder().append("pics/smileywars/").append(fileName).toString());
    }

    /**
     * Hands the wait to the canvas with the given milliseconds.
     */
    public void updateProgress(long millis) {
        try {
            panel.waitForPaint(millis);
        } catch (InterruptException e) {
            return;
        }
    }

    private final ClientContext host;

    /**
     * Layer values passed as the first argument of each sprite.
     */
    private static final int BACKGROUND = 0;

    private static final int LOGO = 1;

    private static final int MARCH = 2;

    private static final int BAR = 3;

    private static final int TXT = 4;

}
