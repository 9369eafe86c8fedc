/*
 * Animates a talking face: setSpokenText reduces text to mouth-shape keys (E, M, O, L, U, A and
 * space), and paintSelf shows the image for the key at the current elapsed-time index. When no key
 * applies it shows the resting image under the space key, with random BLINK frames once the text
 * start has passed. Each paint stacks BOX, a level-dependent background, BG, the mouth and FG, all
 * centred in the widget. Layer images are loaded in the constructor from the portrait's paths, and
 * later only BLINK is reloaded.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class TalkingPortrait extends HoverImage {

    /**
     * Shared by all instances; only used to pick the delay between blinks.
     */
    private final static Random randomSource;

    static {
        try {
            randomSource = new Random();
        }
        catch (LoadException11 e) {
            throw new RuntimeException(e);
        }
    }

    private long charDelayMs = 80;
    /**
     * Subtracted from the wall clock, so text begins about 500 ms after construction.
     */
    private long frameStartMs = 500L;
    private int blinkPeriodMs = 500;
    private int blinkMinDelayMs = 500;
    private int blinkMaxDelayMs = 2000;

    private long startMillis = System.currentTimeMillis();
    /**
     * Zero puts the first paint past any blink window, so that paint schedules the first blink.
     */
    private long nextBlinkTime = 0L;

    private String spokenText;
    private Map<String, String> portraitPaths;
    private Map<String, AnimatedImage> portraits = new HashMap<String, AnimatedImage>();
    private AnimatedImage currentPortrait;

    private final ClientContext loader;
    private final int level;

    private boolean blinking;

    public TalkingPortrait(final int selectedId, final String playerText, final NameGenerator generator, final int level, final ClientContext loader) {
        super(selectedId, playerText, null, null, null, null);
        this.level = level;
        this.loader = loader;
        this.portraitPaths = Portrait.getPortrait(generator.getLevel()).getLayers();
        for (final Map.Entry<String, String> entry : this.portraitPaths.entrySet()) {
            this.portraits.put(entry.getKey(), loader.loadImage("pics/smileywars/portraits/" + entry.getValue()));
        }
        // The space key is the resting face and also the first image handed to HoverImage.
        super.replaceNormalImage(this.currentPortrait = this.portraits.get(" "));
    }

    /**
     * Load failures are swallowed, so the previously loaded image stays in the map.
     */
    private final void reloadPortrait(final String key) {
        try {
            this.portraits.put(key, this.loader.loadImage("pics/smileywars/portraits/" + this.portraitPaths.get(key)));
        }
        catch (LoadException11 e) {}
    }

    @Override
    public void paintSelf(final GraphicsContext ctx) {
        if (this.getParent().isDebugMode()) {
            final Graphics2D g = ctx.getGraphics();
            g.setColor(Color.GREEN);
            g.setStroke(new BasicStroke(2.0f));
            g.drawRect(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
            g.drawLine(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
            g.drawLine(0, this.getWidgetHeight(), this.getWidgetWidth(), 0);
        }
        final long now = System.currentTimeMillis();
        final long sinceStart = now - this.frameStartMs;
        // image shown before this frame, used as fallback if the new one cannot be drawn
        AnimatedImage currentPortrait = this.currentPortrait;
        boolean finished = true;
        String text = this.spokenText;
        if (sinceStart > this.startMillis && text != null) {
            // With construction at time T and now at T+900, sinceStart minus startMillis is 400,
            // and 400/80 gives index 5.
            final int charIndex = (int)((sinceStart - this.startMillis) / this.charDelayMs);
            if (charIndex < text.length()) {
                final String currentChar = String.valueOf(text.charAt(charIndex));
                final AnimatedImage currentCharImg = this.portraits.get(currentChar);
                if (currentCharImg != null) {
                    this.currentPortrait = currentCharImg;
                    finished = false;
                }
                else {
                    System.out.println("Warning: No image for char '" + currentChar + "'.");
                }
                ctx.markFinished();
            }
        }
        if (finished) {
            this.currentPortrait = this.portraits.get(" ");
            // Blinking is blocked only in the first 500 ms after construction, because the left
            // test needs now earlier than T.
            if ((sinceStart < this.startMillis - this.blinkPeriodMs || sinceStart > this.startMillis) && this.portraits.get("BLINK") != null) {
                // Inside the blink window BLINK is shown; the blinking flag limits the reload to
                // the window's first frame.
                if (this.nextBlinkTime < now && this.nextBlinkTime + this.blinkPeriodMs > now) {
                    if (this.blinking) {
                        this.reloadPortrait("BLINK");
                        this.blinking = false;
                    }
                    this.currentPortrait = this.portraits.get("BLINK");
                }
                else if (this.nextBlinkTime + this.blinkPeriodMs < now) {
                    this.blinking = true;
                    final int minDelay = this.blinkMinDelayMs;
                    final int maxDelay = this.blinkMaxDelayMs - this.blinkMinDelayMs;
                    final long nextDelay = minDelay + randomSource.nextInt(maxDelay);
                    this.nextBlinkTime = now + nextDelay;
                }
                ctx.markFinished();
            }
        }
        // Back to front: BOX, then BG2 for level 2 or BG3 for level 3 and up, then BG, mouth, FG;
        // missing keys are skipped.
        this.drawPortrait(ctx, this.portraits.get("BOX"));
        if (this.level == 2) {
            this.drawPortrait(ctx, this.portraits.get("BG2"));
        }
        else if (this.level >= 3) {
            this.drawPortrait(ctx, this.portraits.get("BG3"));
        }
        this.drawPortrait(ctx, this.portraits.get("BG"));
        // If the new mouth image cannot be drawn or has no valid size, the previous frame's image
        // is drawn and kept.
        if (!super.drawImage(ctx, this.currentPortrait) || !this.currentPortrait.hasValidSize()) {
            super.drawImage(ctx, currentPortrait);
            this.currentPortrait = currentPortrait;
        }
        this.drawPortrait(ctx, this.portraits.get("FG"));
    }

    /**
     * Centres the image by shifting the origin by half the size difference and undoing it
     * afterwards, e.g. 80x40 in a 200x100 widget is drawn at (60,30).
     */
    public void drawPortrait(final GraphicsContext ctx, final AnimatedImage finalImage) {
        if (finalImage != null) {
            final int w = finalImage.getWidth(null);
            final int h = finalImage.getHeight(null);
            final Graphics2D g = ctx.getGraphics();
            g.translate(this.getWidgetWidth() / 2 - w / 2, this.getWidgetHeight() / 2 - h / 2);
            super.drawImage(ctx, finalImage);
            g.translate(-this.getWidgetWidth() / 2 + w / 2, -this.getWidgetHeight() / 2 + h / 2);
        }
    }

    /**
     * Null clears the text. The order of these rules matters: digits become uppercase keys, which
     * later lowercase-only classes leave alone. Doubled consonants collapse first, so a run yields
     * one key, and h becomes E before the L rule sees it. For example, "hallo!" becomes "EAALO"
     * plus two spaces, since a turns into AA and "!" into a two-character pause.
     */
    public void setSpokenText(String s) {
        if (s == null) {
            this.spokenText = null;
        }
        else {
            s = s.toLowerCase();
            s = s.replaceAll("[178]", "A ");
            s = s.replaceAll("[0]", "O ");
            s = s.replaceAll("[596]", "U ");
            s = s.replaceAll("[234]", "E ");
            s = s.replaceAll("ei", "A");
            s = s.replaceAll("sch", "E");
            s = s.replaceAll("b+", "b");
            s = s.replaceAll("c+", "c");
            s = s.replaceAll("d+", "d");
            s = s.replaceAll("f+", "f");
            s = s.replaceAll("g+", "g");
            s = s.replaceAll("h+", "h");
            s = s.replaceAll("j+", "j");
            s = s.replaceAll("k+", "k");
            s = s.replaceAll("l+", "l");
            s = s.replaceAll("p+", "p");
            s = s.replaceAll("t+", "t");
            s = s.replaceAll("v+", "v");
            s = s.replaceAll("x+", "x");
            s = s.replaceAll("[eih\u00e4cdtxy]", "E");
            s = s.replaceAll("[mbpf]", "M");
            s = s.replaceAll("[o]", "O");
            s = s.replaceAll("[lhkjygr]", "L");
            s = s.replaceAll("[\u00f6u\u00fc]", "U");
            s = s.replaceAll("[a]", "AA");
            s = s.replaceAll("[,;:-]", " ");
            s = s.replaceAll("[\\.!?]", "  ");
            // Anything without a mouth key, such as n, s or w, is dropped.
            this.spokenText = s.replaceAll("[^EMOLUA ]", "");
        }
    }

    @Override
    public void collectImages(final Set images) {
        try {
            super.collectImages(images);
            images.addAll(this.portraits.values());
        }
        catch (LoadException11 e) {}
    }
}
