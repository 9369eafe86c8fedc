/*
 * Animates soap bubbles rising up a view for 40 seconds, some carrying text labels, and lets the
 * user pop the plain ones with the mouse. The constructor builds ten plain bubbles with staggered
 * start times plus one or two label bubbles, loads the images and pop sound, and registers itself
 * as an event filter. Each paintRegion call, made only while the ChatFrame's state name matches
 * the one captured at construction, stores the view width, travel height and scale, then draws
 * each bubble. Bubble.contains reads those same stored values, so hit tests follow the last paint.
 * Mouse events go through acceptEvent and dispatchEvent to bubbleAt, and a left press starts a
 * short burst, after which plain bubbles respawn until a cutoff 15 seconds before the deadline.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class BubbleEffect extends CachedImage implements EventFilter {
    private static final long NANOS_PER_MILLI = 1000000; // 1 million nanos per milli
    private static long NANOS_PER_SECOND = NANOS_PER_MILLI * 1000; // 1 billion nanos per second
    private static long EFFECT_DURATION = 40 * NANOS_PER_SECOND;
    /**
     * Also the burst length: isPopped turns true 0.1 s after pop, and WOBBLE_MILLIS is the same
     * span in milliseconds (100) for burst frame timing.
     */
    private static final double WOBBLE_PERIOD = 0.1 * NANOS_PER_SECOND;
    private static final int WOBBLE_MILLIS = (int)(WOBBLE_PERIOD / NANOS_PER_MILLI);
    private static final String FONT_PATH = "fonts/Miniver-Regular.ttf";
    private static String BUBBLE_IMAGE_PATH = "features/soapbubbles/bubble_01.png";
    private static String BUBBLE_BURST_PREFIX = "features/soapbubbles/bubble-burst_0";
    /**
     * wrapLine stops growing once the starting font size would reach this value.
     */
    private static final int MAX_LINE_WIDTH = 40;
    /**
     * Height in pixels of each cached label image; letters sit on a baseline near 60 within it.
     */
    private static final int LINE_HEIGHT = 100;

    /**
     * One rising bubble: size holds its horizontal position as a fraction of the view width, and
     * alpha its vertical progress, falling from 1 (one diameter below the bottom) to below zero
     * (above the top); neither is an opacity or a dimension.
     */
    private class Bubble {
        private double size;
        private double alpha;
        private final AnimatedImage image;
        private long startTime;
        private double wobbleFrequency;
        private long period;
        private int diameter;
        private final String label;
        public Rectangle bounds;
        private int labelWidth, labelHeight;
        /**
         * Nanosecond time of the pop, or 0 while intact; a nonzero value also stops hit testing.
         */
        private long burstTime = 0;

        /**
         * fixedSize 0 picks a random horizontal fraction from the diameter, while label bubbles
         * pass a fixed one; startTime lies timeOffset nanoseconds ahead, which drawBubble uses to
         * hold the bubble back.
         */
        public Bubble(AnimatedImage image, long timeOffset, int size, String label, double fixedSize) {
            this.image = image;
            this.label = label;
            if (fixedSize == 0) {
                this.size = randomOffset(size);
            }
            else {
                this.size = fixedSize;
            }
            this.alpha = 1.0;
            this.startTime = now() + timeOffset;
            // Between 0.005 and 0.010 radians per millisecond, so one sway cycle lasts roughly 0.6
            // to 1.3 seconds.
            this.wobbleFrequency = 0.005 + ((double)(random.nextInt(6)) / 1000.0);
            // Label bubbles rise for the full 13 s, plain ones for 7 to 13 s, so plain bubbles
            // travel at different speeds.
            this.period = (label != null) ? BUBBLE_LIFETIME : BUBBLE_LIFETIME - (random.nextInt(7) * NANOS_PER_SECOND);

            // Kept in milliseconds, the unit also used with WOBBLE_MILLIS for the burst.
            this.period /= NANOS_PER_MILLI;
            this.diameter = size;
            this.bounds = new Rectangle(0,0, diameter, diameter);
        }

        /**
         * padding is the full travel span: the bubble starts one diameter below yBase and ends one
         * diameter above zero.
         */
        private final void drawBubble(Graphics g, int xBase, int yBase, ImageObserver io) {
            int padding = yBase + diameter;
            long nowTime = now();

            // A new bubble keeps alpha at 1 until startTime arrives; respawns also reset alpha to
            // 1 but set startTime to now, so they draw at once.
            if (alpha == 1.0 && (startTime > nowTime)) { // Hasn't yet drifted onscreen
                return;
            }

            if (isPopped()) {
                // Only plain bubbles respawn, and only until the cutoff time.
                if (nowTime >= startTime6 || label != null) {
                    return;
                }
                // Clearing burstTime makes the bubble clickable again, and a new random fraction
                // moves it sideways.
                alpha = 1.0;
                size = randomOffset(diameter);
                startTime = nowTime;
                burstTime = 0;
            }

            float timeFraction = fractionSince(startTime, period);
            alpha = 1.0 - timeFraction;

            // Example: a 100-pixel bubble with yBase 500 has padding 600 and yShift about 0.167,
            // so it counts as gone once alpha drops below -0.167, when its top edge passes y =
            // -100.
            double yShift = (double)diameter / (double)padding;
            if (alpha < -yShift) {
                // Left the screen: respawn plain bubbles until the cutoff time.
                if (nowTime >= startTime6 || label != null) {
                    return;
                }
                alpha = 1.0;
                size = randomOffset(diameter);
                startTime = nowTime;
                burstTime = 0;
            }


            Graphics2D g2 = (Graphics2D)g;

            AffineTransform af = g2.getTransform();
            try {
                // Horizontal wobble driven by a sine of the current time in milliseconds
                double wobble = Math.sin(wobbleFrequency * (nowTime / NANOS_PER_MILLI));
                double wobbleFactor = wobble * (0.07 * diameter);
                // The squash keeps the area steady: width scales by 1 + 0.07·wobble and height by
                // d/(d + 0.07·d·wobble), whose product is 1; at wobble 1 that is 1.07 wide by
                // about 0.935 tall.
                double scaledHeight = Math.pow(diameter, 2.0) / (diameter + wobbleFactor);
                // Shifting left by half the extra width and down by half the lost height keeps the
                // squashed bubble centred on its plain position.
                double xOffset = size * xBase - wobbleFactor / 2.0;
                double yOffset = alpha * padding + (diameter - scaledHeight) / 2.0;
                g2.translate((int)xOffset, (int)yOffset);
                g2.scale(1.0 + wobble * 0.07, scaledHeight / diameter);
                AnimatedImage imageToPaint = image;
                if (burstTime != 0) { // Paint burst frames as the bubble pops.
                    // Picks one of the three burst frames by the share of the 100 ms burst that
                    // has passed; once isPopped turns true the bubble is no longer drawn.
                    float burstFraction = fractionSince(burstTime, WOBBLE_MILLIS);
                    imageToPaint = burstImages[(int)(burstFraction * burstImages.length)];
                }
                setBubbleImage(imageToPaint.getDisplayImage());
                imageToPaint.drawScaled(g2,0, 0, diameter,diameter, io);
                if (label != null) {
                    // These fields actually hold the chosen font size and the text width; wrapLine
                    // starts at 3, so the size is never 0 and the measuring runs once per bubble.
                    if (labelWidth == 0) {
                        int[] wrapped = wrapLine(g2, label, 3, 0);
                        labelWidth = wrapped[0]; labelHeight = wrapped[1];
                    }
                    // drawLabel takes font size, bubble diameter and text width in that order.
                    drawLabel(g2, labelWidth, diameter, labelHeight, label, io);
                }
            }
            finally {
                // Restoring the caller's transform keeps translations and scales from piling up
                // across the bubbles drawn in one paint.
                g2.setTransform(af);
            }

        }

        /**
         * Only plain, intact bubbles answer hits; the square is rebuilt in device pixels from the
         * width, scrollY and scale stored by the last paintRegion, and ignores the wobble.
         */
        public boolean contains(int x, int y) {
            if (!(label == null && burstTime == 0 && !isPopped())) {
                return false;
            }

            bounds.setLocation((int)(size * tickX * scale), (int)(alpha * (scrollY + diameter) * scale));
            bounds.setSize((int)(diameter * scale), (int)(diameter * scale));
            return bounds.contains(x, y);
        }

        /**
         * During the 100 ms after pop this is still false, so the burst frames get drawn.
         */
        private final boolean isPopped() {
            return (burstTime == 0) ? false : (now() > burstTime + WOBBLE_PERIOD);
        }

        /**
         * contains rejects bubbles with burstTime set, so a bubble can be popped only once per
         * life.
         */
        public void pop() {
            popSound.play();
            burstTime = now();
        }
    }

    private TextLabel2 game;
    private ChatFrame stateSource;
    private String stateName;
    /**
     * Nanosecond end of the effect; paintRegion reports finished after it, and dispose pulls it to
     * now.
     */
    private long deadline;
    private Random random;
    private long startTime6;
    private static final int BUBBLE_COUNT = 10;
    private static final long BUBBLE_LIFETIME = 13 * NANOS_PER_SECOND;
    /**
     * Diameter of the label bubbles.
     */
    private static final int baseSize = 273;
    /**
     * Pairs of base diameter and random spread: small bubbles are 40–54 or 90–104 pixels, large
     * ones 160–174 or 210–224.
     */
    private static final int[] smallSizes = new int[]{40, 15, 90, 15};
    private static final int[] largeSizes = new int[]{160, 15, 210, 15};

    private static final double animLength = 500.0;
    private static final double minScale = 0.5, unitScale = 1.0;
    private static final int burstFrames = 4;
    private ArrayList<Bubble> bubbles;
    /**
     * View width and travel height from the last paintRegion, shared with contains for hit tests.
     */
    private int tickX, scrollY = 0;
    private final AudioClip popSound;


    private double scale = unitScale;

    private AnimatedImage bubbleImage;
    private AnimatedImage[] burstImages;
    private static final String POP_SOUND_PATH = "pics/features/soapbubbles/popbubble_001.mp";

    public BubbleEffect(ClientContext context, Hashtable params, TextLabel2 labelInstance, ChatFrame chatFrame) {
        super(context, params, 2000);
        this.game = labelInstance;
        this.stateSource = chatFrame;
        this.stateName = chatFrame.getStateName();
        this.deadline = now() + EFFECT_DURATION;
        // 40 s minus 13 s minus 2 s puts the respawn cutoff 25 s in, so a bubble respawned just
        // before it ends its longest 13 s rise 2 s before the deadline.
        this.startTime6 = this.deadline - BUBBLE_LIFETIME - NANOS_PER_SECOND * 2;
        bubbleImage = loadPicFor(BUBBLE_IMAGE_PATH, null);
        this.burstImages = new AnimatedImage[3];
        for (int i = 0; i < burstImages.length; i++) {
             burstImages[i] = loadPicFor(BUBBLE_BURST_PREFIX + (i + 1) + ".png", null);
        }

        popSound = context.loadMusic(POP_SOUND_PATH);

        random = new Random();
        bubbles = new ArrayList<Bubble>();
        long timeOffset = 0;

        for (int i = 0; i < BUBBLE_COUNT; i++) {
            // First 0 or 1, the pair index into smallSizes or largeSizes, before it holds the
            // diameter.
            int size = random.nextInt(2);
            if (random.nextInt(10) < 7) { // Mostly small bubbles, some large ones
                size = smallSizes[size * 2] + random.nextInt(smallSizes[(size * 2) + 1]);
            }
            else {
                size = largeSizes[size * 2] + random.nextInt(largeSizes[(size * 2) + 1]);
            }
            bubbles.add(new Bubble(bubbleImage, timeOffset, size, null, 0));
            // Each start lags the previous one by 0.3 to 1.3 s.
            timeOffset += (random.nextDouble() + 0.3) * NANOS_PER_SECOND; // introduce serial lag.
        }

        String firstText = (String)params.get("target");

        // The starter bubble appears 3 to 7 s in, at 40% of the width alone or 20% when a target
        // bubble also shows; that one appears 4 to 5 s in at 50%.
        bubbles.add(new Bubble(bubbleImage, (random.nextInt(5)+3) * NANOS_PER_SECOND, baseSize, (String)params.get("starter"), (firstText == null) ? 0.4 : 0.2));

        if (firstText != null) { // Second label bubble for the target text.
            bubbles.add(new Bubble(bubbleImage, (random.nextInt(2)+4) * NANOS_PER_SECOND, baseSize, firstText, 0.5));
        }

        this.game.getRegistry().register(this);
    }

    // Grows the font size until the wavy text gets wider than 223 pixels;
    // returns the last size tried and the text width to use.
    private final int[] wrapLine(Graphics2D g2, String text, int lines, int blockWidth) {
        int fontSize = lines + 1;

        // Recursion ends here at the latest, after starting sizes 4 to 39; an empty text measures
        // 0 at every size and runs to this cap.
        if (fontSize >= MAX_LINE_WIDTH) {
            return new int[]{lines, blockWidth};
        }

        // Letters ramp from fontSize up to twice it over the first half and back down; for a
        // five-letter text at fontSize 4 the step is 1.6 and the measured sizes are 4, 6, 8, 6, 4.
        int doubleSize = fontSize << 1; // x2
        int adjustedLimit = text.length();
        double halfLength = adjustedLimit / 2.0;
        double sizeStep = (doubleSize - fontSize) / halfLength;
        char[] textChars = text.toCharArray();
        int textWidth = 0;
        for (int i = 0; i < textChars.length; i++) {
            Font refFont = host.loadFont(FONT_PATH, true, false, fontSize);
            FontMetrics fontMetrics = g2.getFontMetrics(refFont);
            textWidth += (fontMetrics.charWidth(textChars[i]));
            fontSize = (int)Math.round(i < halfLength - 1.0 ? fontSize + sizeStep : fontSize - sizeStep);
        }

        if (textWidth > 223) {
            // If the first try is already too wide its own width is used; otherwise the width
            // passed in from the previous, narrower try.
            return new int[]{lines, (blockWidth == 0) ? textWidth : blockWidth};
        }
        else { // still fits: try the next font size
            return wrapLine(g2, text, lines + 1, textWidth);
        }
    }

    /**
     * Renders the text letter by letter into a cached image the text width plus 20 wide, using the
     * same size ramp as wrapLine from xBase, then draws it centred in a yBase-wide bubble about
     * 0.36 of the diameter down; the cache key joins a fixed word, font name, captured state name
     * and text, so later frames reuse it.
     */
    public void drawLabel(Graphics2D g2, int xBase, int yBase, int padding, String text, ImageObserver imageObserver) {

        Font stateFont = g2.getFont();
        int fontSize = xBase;
        double step = text.length() / 2.0;
        double sizeStep = (xBase * 2.0 - xBase) / step;
        // This 15-point font only supplies the name for the cache key.
        Font refFont = host.loadFont(FONT_PATH, true, false, 15);
        StringBuilder id = new StringBuilder();
        id = id.append("bubble").append(refFont.getName()).append(stateName);
        String keyPrefix = id.toString();
        // Centres the text width in the diameter; the later -5 cancels the 5-pixel left margin
        // inside the image.
        double baseOffset = yBase / 2.0 - padding / 2.0;
        double topOffset = yBase / 2.8;

        id = new StringBuilder();
        id = id.append(keyPrefix).append(text);
        ImageCache3.CachedImage image = ImageCache3.get(id.toString());

        if (image == null) {
            id = new StringBuilder();
            id = id.append(keyPrefix).append(text);
            image = ImageCache3.create(id.toString(), padding + 20, LINE_HEIGHT);
            Graphics graphics = image.getGraphics();
            char[] textChars = text.toCharArray();
            int textWidth = 0;
            double txOffset = 0;
            // Letters grow then shrink in size; their baseline follows the size changes.
            for (int i = 0; i < textChars.length; i++) {
                Font letterFont = host.loadFont(FONT_PATH, true, false, fontSize);
                graphics.setFont(letterFont);
                int letterX = 5 + textWidth;
                double letterY = 60.0 + txOffset;
                drawOutlinedText(graphics, letterX, (int)letterY, String.valueOf(textChars[i]));
                FontMetrics fontMetrics = graphics.getFontMetrics(letterFont);
                textWidth += (fontMetrics.charWidth(textChars[i]));
                int nextSize = (int)Math.round(i < step - 1.0 ? fontSize + sizeStep : fontSize - sizeStep);
                double changeX = (nextSize - fontSize) / 3.0;
                fontSize = nextSize;
                // The baseline moves down by a third of each size increase and back up as sizes
                // shrink, but a decrease is skipped whenever the offset is already 0 or less.
                txOffset += (txOffset <= 0.0 && changeX < 0.0) ? 0.0 : changeX;
            }
            g2.drawImage(image.getImage(), ((int)baseOffset - 5), (int)topOffset, imageObserver);
        }
        else {
            g2.drawImage(image.getImage(), ((int)baseOffset - 5), (int)topOffset, imageObserver);
        }
        g2.setFont(stateFont);
    }

    /**
     * A dark translucent pass and then a white pass at the same spot give white letters with a
     * dark edge; an AssetException skips the letter.
     */
    private final void drawOutlinedText(Graphics g, int xBase, int yBase, String text) {
        try {
            TextOutline.drawOutline(g, xBase, yBase, text, 3, new Color[]{new Color(0,0, 0, 225), new Color(0,0, 0, 20)});
            TextOutline.drawOutline(g, xBase, yBase, text, 0, new Color[]{Color.white, Color.white});
        }
        catch (AssetException eex) {
            // Be silent.
        }
    }


    /**
     * Returns a fraction of the view width: diameters above 160 get -0.15 to 0.85, so large
     * bubbles can sit partly off the left edge; smaller ones get 0 to 0.9, or a fresh draw in 0 to
     * 1 when the shift goes negative.
     */
    private final double randomOffset(final int size) {
        try {
            double rand = random.nextDouble();
            return (size > 160) ? rand - 0.15 : (((rand - 0.1) < 0) ? random.nextDouble() : rand - 0.1);
        }
        catch (AssetException eex) {
            return 0;
        }
    }

    /**
     * Returns true when the state name no longer matches or the deadline has passed, and false
     * after an AssetException.
     */
    @Override
    public boolean paintRegion(Graphics g, int x, int y, int width, int height, ImageObserver imageObserver) {
        try {
            if (stateSource != null && stateSource.getStateName().equals(stateName)) {
                tickX = width;
                // Below 500 the scale follows height but never drops under 0.5, and scrollY is
                // enlarged by the missing scale. Height 400 gives scale 0.8 and scrollY 480; height
                // 200 gives 0.5 and 300.
                if (height < animLength) {
                    scale = (double)height / animLength;
                    if (scale < minScale) {
                        scale = minScale;
                    }
                    scrollY = height + (int)((unitScale - scale) * height);
                }
                else {
                    scale = unitScale;
                    scrollY = height;
                }
                Graphics2D g2 = (Graphics2D)g;

                AffineTransform af = g2.getTransform();

                // Bubbles draw in this scaled space, so contains multiplies its positions by scale
                // to get back to device pixels.
                g2.scale(scale, scale);

                for (Bubble b : bubbles) {
                    try {
                        b.drawBubble(g, width, scrollY, imageObserver);
                    }
                    catch (AssetException eex) {
                        // Be silent.
                    }
                }

                g2.setTransform(af);

                return now() > deadline;
            }
            return true;
        }
        catch (AssetException eex) {
            return false;
        }
    }

    @Override
    public void paintImage(final Graphics g, final int x, final int y, final ImageObserver imageObserver) {

    }

    @Override
    public int getWidgetWidth() {
        return 0;
    }

    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Unregistering ends event delivery, and moving the deadline to now makes paintRegion report
     * the effect finished once the clock passes it.
     */
    @Override
    public void dispose() {
        if (game.getRegistry() != null) {
            game.getRegistry().unregister(this);
        }
        deadline = now();
    }

    @Override
    public String getWidgetName() {
        return "Bubble";
    }

    /**
     * Claims a mouse event only when it lands on a poppable bubble, returning false for all other
     * events.
     */
    @Override
    public boolean acceptEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent)event;
            return bubbleAt(mouseEvent.getX(), mouseEvent.getY()) != null;
        }
        return false;
    }

    /**
     * Returns the first bubble in list order whose square holds the point, so where plain bubbles
     * overlap the earlier-created one wins; null if none.
     */
    private final Bubble bubbleAt(final int xBase, final int yBase) {
        try {
            for (Bubble bubble : bubbles) {
                if (bubble.contains(xBase, yBase)) {
                    return bubble;
                }
            }
        }
        catch (AssetException eex) {
            // Be silent
        }
        return null;
    }

    /**
     * Any mouse event over a poppable bubble sets the hand cursor; only a left-button press pops
     * it, and the burstTime set by pop then drops it from later hit tests.
     */
    @Override
    public void dispatchEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent)event;
            Bubble bubble = bubbleAt(mouseEvent.getX(), mouseEvent.getY());
            if (bubble != null) {
                this.game.view.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED && (mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getClickCount() > 0)) {
                    bubble.pop();
                }
            }
        }
    }
}
