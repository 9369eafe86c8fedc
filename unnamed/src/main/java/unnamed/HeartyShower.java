/*
 * Animates a ten-second shower of heart sprites that fall to a landing row near the bottom of the
 * painted region, along with an optional pair of nicknames joined by " + ". The constructor reads
 * the nicknames and their color codes from the table, fixes the cycle's quarter, middle and end
 * times from its start, and seeds the list with one heart. Each paintRegion call draws the
 * nicknames, may append one heart with a chance that depends on the cycle's phase, then draws
 * every heart in the list. Each heart takes its sprite, fall duration and landing offset from one
 * index, its creation time in nanoseconds modulo 3, and draws through the outer object's
 * cacheImage.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

public class HeartyShower extends CachedImage {
    private static final long NANOS_PER_MILLI = 1000000L;
    private static long NANOS_PER_SECOND = 1000000000L;
    private static final String HEART_PATH_1 = "features/hearty-shower/heart_01.png";
    private static final String HEART_PATH_2 = "features/hearty-shower/heart_02.png";
    private static final String HEART_PATH_3 = "features/hearty-shower/heart_03.png";
    /**
     * Length of one shower in nanoseconds; the phase boundaries, the spawning window and the final
     * return value are all measured from it.
     */
    private long cycleLength;
    private long delayA;
    private long delayB;
    private long delayC;
    /**
     * These three arrays are parallel and each has three entries, so one index picks a matching
     * sprite, fall duration and landing offset.
     */
    private final String[] heartImages;
    private final long[] heartDelays;
    private final int[] heartLevels;
    private final TextLabel2 label;
    private long startTime2;
    private long endTime;
    private long midTime;
    private long quarterTime;
    /**
     * Cap on the list size; hearts are never removed, so this also caps the total number spawned.
     */
    private int maxHearts;
    private ArrayList<Heart> hearts;
    private String nick1;
    private String nick2;
    private Color nick1Color;
    private Color nick2Color;
    private static Color PINK;
    private static Color BLUE;

    public HeartyShower(ClientContext clientContext, Hashtable table, TextLabel2 label) {
        super(clientContext, table, 6000);
        this.cycleLength = 10L * NANOS_PER_SECOND;
        int maxHearts = 300;
        // Fall durations of 1.5, 2 and 2.5 seconds; the longest also closes the spawning window.
        this.delayA = (long)(1.5 * NANOS_PER_SECOND);
        this.delayB = 2L * NANOS_PER_SECOND;
        this.delayC = (long)(2.5 * NANOS_PER_SECOND);
        this.heartImages = new String[]{HEART_PATH_1, HEART_PATH_2, HEART_PATH_3};
        this.heartDelays = new long[]{this.delayA, this.delayB, this.delayC};
        // Per-sprite landing offsets: a heart stops at height - (15 - level), so level 15 lands
        // exactly at height and level 0 stops 15 pixels higher.
        this.heartLevels = new int[]{15, 10, 0};
        this.maxHearts = maxHearts;
        this.label = label;
        this.startTime2 = CachedImage.now();
        this.nick1 = this.getStringOr("nick1", null);
        this.nick2 = this.getStringOr("nick2", null);
        String nick1ColorValue = this.getStringOr("nick1color", (String)null);
        String nick2ColorValue = this.getStringOr("nick2color", (String)null);
        // Color code "2" selects pink, any other non-empty code selects blue, and a missing or
        // empty code selects white.
        this.nick1Color = nick1ColorValue != null && !nick1ColorValue.isEmpty() ? (nick1ColorValue.equals("2") ? PINK : BLUE) : Color.WHITE;
        this.nick2Color = nick2ColorValue != null && !nick2ColorValue.isEmpty() ? (nick2ColorValue.equals("2") ? PINK : BLUE) : Color.WHITE;
        // With start S these are S+10 s, S+5 s and S+2.5 s.
        this.endTime = this.startTime2 + this.cycleLength;
        this.midTime = this.startTime2 + this.cycleLength / 2L;
        this.quarterTime = this.startTime2 + this.cycleLength / 4L;
        this.hearts = new ArrayList<Heart>();
        Random random = new Random();
        // The start time modulo 3 indexes all three arrays; for example a time ending in 7 gives
        // 1, so heart_02, a 2-second fall and level 10. Seeding one heart keeps the list non-empty
        // for the spacing check in paintRegion.
        Heart heart = new Heart(this.randomSpeed(random), this.startTime2, this.heartDelays[(int)(this.startTime2 % (long)this.heartDelays.length)], this.heartImages[(int)(this.startTime2 % (long)this.heartImages.length)], this.heartLevels[(int)(this.startTime2 % (long)this.heartLevels.length)]);
        this.hearts.add(heart);
    }

    /**
     * Draws nextDouble minus 0.1 and redraws once without the shift if that is negative, then adds
     * 0.05, so the result lies in [0.05, 1.05); for example 0.5 gives 0.45.
     */
    private final double randomSpeed(Random random) {
        double value = random.nextDouble() - 0.1;
        if (value < 0.0) {
            value = random.nextDouble();
        }
        return value + 0.05;
    }

    @Override
    public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver imageObserver) {
        // Read once, so every phase test in one frame sees the same instant.
        long nanoTime = CachedImage.now();
        this.drawNicks(graphics, x, y, width, height, imageObserver);
        boolean spawnHeart = false;
        Random random = new Random();
        // The chance of spawning a heart depends on the phase of the cycle
        if (this.hearts.size() < this.maxHearts && nanoTime < this.endTime - this.delayC) {
            // Spawning stops 2.5 seconds before the end, so a heart started in time lands by
            // endTime even with the longest fall.
            int roll;
            long cycleStart = this.startTime2;
            // tenth is the elapsed tenth of the cycle, 0 to 9; for example 3.4 seconds into a
            // 10-second cycle gives 3.
            float fraction = CachedImage.fractionSince(cycleStart, (int)(this.cycleLength / NANOS_PER_MILLI));
            int tenth = (int)(fraction * 10.0f);
            if (nanoTime < this.quarterTime) {
                // Before the quarter mark tenth is 0 to 2, so the chance is 1 in 4, then 1 in 3, then
                // 1 in 2.
                roll = random.nextInt(4 - tenth);
            } else if (nanoTime < this.midTime) {
                // nextInt(1) always returns 0, so every frame from the quarter mark to the
                // midpoint adds a heart.
                roll = random.nextInt(1);
            } else if (nanoTime < this.endTime) {
                // After the midpoint tenth is at least 5, so the chance falls from 1 in 3 toward 1 in
                // 7 as the cycle goes on.
                roll = random.nextInt(tenth - 2);
            } else {
                roll = -1;
            }
            // Only a roll of 0 spawns; the cap or a late frame leaves spawnHeart false.
            spawnHeart = roll == 0;
        }
        if (spawnHeart) {
            double scale;
            ArrayList<Heart> arrayList = this.hearts;
            Heart lastHeart = arrayList.get(arrayList.size() - 1);
            // With a previous scale of 0.5, the loop below accepts only values at or below 0.2 or
            // at or above 0.8; since scale spans 0.05 to 1.05, some value always qualifies.
            double previousScale = Heart.getScale(lastHeart);
            // Re-roll until the new heart is at least 0.3 away from the previous one
            for (scale = this.randomSpeed(random); scale < previousScale + 0.3 && scale > previousScale - 0.3; scale = this.randomSpeed(random)) {
            }
            // The frame time modulo 3 picks the new heart's sprite, duration and landing offset
            // together.
            Heart newHeart = new Heart(scale, nanoTime, this.heartDelays[(int)(nanoTime % (long)this.heartDelays.length)], this.heartImages[(int)(nanoTime % (long)this.heartImages.length)], this.heartLevels[(int)(nanoTime % (long)this.heartLevels.length)]);
            this.hearts.add(newHeart);
        }
        // The list never shrinks; Heart.draw itself skips hearts that have not started yet or have
        // already vanished.
        Iterator iterator = this.hearts.iterator();
        while (iterator.hasNext()) {
            Heart heart;
            heart = (Heart)iterator.next();
            heart.draw(graphics, x, y, width, height, imageObserver);
        }
        // True once two seconds past the end: the last heart starts before 7.5 s, lands by 10 s at
        // most and vanishes by 12 s, so nothing is left to draw.
        return CachedImage.now() > this.endTime + 2L * NANOS_PER_SECOND;
    }

    private final void drawNicks(Graphics graphics, int x, int y, int width, int height, ImageObserver imageObserver) {
        // Both nicknames are needed; with either one missing nothing is drawn.
        if (this.nick1 == null || this.nick2 == null) {
            return;
        }
        String firstNick = this.nick1;
        int firstSize = 30;
        int firstStyle = 1;
        int firstMaxWidth = 0;
        int firstAvailable = width;
        // Target width is 45% of (width - 40); for example width = 440 gives 180.
        firstAvailable = (firstAvailable - 40) * 45;
        firstMaxWidth = firstAvailable / 100;
        FontDeriver firstFontDeriver = null;
        // Starts from size 30, style 1 (bold in AWT) and the 45% width budget; only the fitted
        // size is used below.
        Font firstFont = TextSpan.fitFont(firstNick, firstSize, firstStyle, firstMaxWidth, firstFontDeriver);
        String secondNick = this.nick2;
        int secondSize = 30;
        int secondStyle = 1;
        int secondMaxWidth = 0;
        int secondAvailable = width;
        // The second nickname gets the same width budget as the first.
        secondAvailable = (secondAvailable - 40) * 45;
        secondMaxWidth = secondAvailable / 100;
        FontDeriver secondFontDeriver = null;
        Font secondFont = TextSpan.fitFont(secondNick, secondSize, secondStyle, secondMaxWidth, secondFontDeriver);
        // The first nickname sits at offset -20, the " + " at 0 in a fixed size of 30, and the
        // second nickname at +20.
        this.label.editor.drawText(graphics, 1.0f, -20, 0, firstFont.getSize(), this.nick1, this.nick1Color, (byte)1);
        this.label.editor.drawText(graphics, 1.0f, 0, 0, 30, " + ", Color.WHITE, (byte)2);
        this.label.editor.drawText(graphics, 1.0f, 20, 0, secondFont.getSize(), this.nick2, this.nick2Color, (byte)0);
    }

    @Override
    public void paintImage(Graphics graphics, int x, int y, ImageObserver imageObserver) {
    }

    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public int getWidgetWidth() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getWidgetName() {
        return "HeartyShower";
    }

    public static long getNanosPerSecond() {
        return NANOS_PER_SECOND;
    }

    static {
        try {
            // Sets the two nickname colors chosen in the constructor; class initialization runs
            // this before any instance exists.
            NANOS_PER_SECOND = 1000000000L;
            PINK = new Color(255, 132, 255);
            BLUE = new Color(83, 176, 255);
        }
        catch (ColorException colorException) {}
    }

    /**
     * One falling sprite: scale fixes its horizontal position, offset its landing row, and the
     * span from startTime to endTime its fall.
     */
    private class Heart {
        private final double scale;
        private final double baseY;
        private final long endTime;
        private AnimatedImage sprite;
        private final long startTime;
        private final long duration;
        private final int offset;

        public Heart(double scale, long startTime, long duration, String imagePath, int offset) {
            this.scale = scale;
            // Every heart starts 10 pixels above the region's top edge.
            this.baseY = -10.0;
            this.startTime = startTime;
            this.sprite = loadPic(imagePath).copy();
            this.endTime = startTime + duration;
            this.duration = duration;
            this.offset = offset;
        }

        public void draw(Graphics graphics, int x, int y, int width, int height, ImageObserver imageObserver) {
            long now = CachedImage.now();
            // Hearts disappear two seconds after landing
            if (now > this.endTime + 2L * HeartyShower.getNanosPerSecond()) {
                return;
            }
            double posY = this.baseY;
            // Landed: for height 200 and offset 10, posY is -10 + 195 = 185.
            if (now > this.endTime) {
                HeartyShower.this.cacheImage(this.sprite.getDisplayImage());
                posY += height - (15 - this.offset);
            }
            else if (now > this.startTime) {
                // Falling: move down in proportion to the elapsed part of the duration
                float fraction = CachedImage.fractionSince(this.startTime, (int)(this.duration / 1000000L));
                HeartyShower.this.cacheImage(this.sprite.getDisplayImage());
                // For example, halfway through with height 200 and offset 0, this gives -10 + 0.5
                // × 185 = 82.5, cast to 82 below.
                posY += fraction * (float)(height - (15 - this.offset));
            }
            else {
                // A heart whose start lies in the future is not drawn yet.
                return;
            }
            // The cast truncates toward zero; for width 400 and scale 0.45 the sprite is drawn at
            // x 180.
            int drawY = (int)posY;
            // Scale sets only the x position as a fraction of width; the sprite keeps its natural
            // size.
            this.sprite.drawScaled(graphics, (int)(width * this.scale), drawY, this.sprite.getWidth(imageObserver), this.sprite.getHeight(imageObserver), imageObserver);
        }

        public static double getScale(Heart heart) {
            return heart.scale;
        }
    }
}
