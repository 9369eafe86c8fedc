package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * Animation that shows two nicks joined by " + " while hearts fall from the top; each painting
 * adds at most one heart.
 */
public class HeartyShower extends CachedImage {
    private static final long NANOS_PER_MILLI = 1000000L;
    private static long NANOS_PER_SECOND = 1000000000L;
    private static final String HEART_PATH_1 = "features/hearty-shower/heart_01.png";
    private static final String HEART_PATH_2 = "features/hearty-shower/heart_02.png";
    private static final String HEART_PATH_3 = "features/hearty-shower/heart_03.png";
    private long cycleLength;
    private long delayA;
    private long delayB;
    private long delayC;
    private final String[] heartImages;
    private final long[] heartDelays;
    private final int[] heartLevels;
    private final TextLabel2 host2;
    private long startTime2;
    private long endTime;
    private long midTime;
    private long quarterTime;
    private int maxHearts;
    private ArrayList<Heart> hearts;
    private String nick1;
    private String nick2;
    private Color nick1Color;
    private Color nick2Color;
    private static Color PINK;
    private static Color BLUE;

    public HeartyShower(ClientContext clientContext, Hashtable table, TextLabel2 host2) {
        super(clientContext, table, 6000);
        // One cycle lasts ten seconds in nanoseconds; end, mid and quarter marks below are offsets
        // from the start time.
        this.cycleLength = 10L * NANOS_PER_SECOND;
        int maxHearts = 300;
        this.delayA = (long)(1.5 * NANOS_PER_SECOND);
        this.delayB = 2L * NANOS_PER_SECOND;
        this.delayC = (long)(2.5 * NANOS_PER_SECOND);
        this.heartImages = new String[]{"features/hearty-shower/heart_01.png", "features/hearty-shower/heart_02.png", "features/hearty-shower/heart_03.png"};
        this.heartDelays = new long[]{this.delayA, this.delayB, this.delayC};
        // Per-sprite landing offsets: a heart stops at n4 - (15 - level), so level 15 lands
        // exactly at n4 and level 0 stops 15 pixels higher.
        this.heartLevels = new int[]{15, 10, 0};
        this.maxHearts = maxHearts;
        this.host2 = host2;
        this.startTime2 = CachedImage.now();
        this.nick1 = this.getStringOr("nick1", null);
        this.nick2 = this.getStringOr("nick2", null);
        String string = this.getStringOr("nick1color", (String)null);
        String string2 = this.getStringOr("nick2color", (String)null);
        // Value "2" picks pink, any other non-empty value picks blue, and a missing or empty value
        // gives white.
        this.nick1Color = string != null && !string.isEmpty() ? (string.equals("2") ? PINK : BLUE) : Color.WHITE;
        this.nick2Color = string2 != null && !string2.isEmpty() ? (string2.equals("2") ? PINK : BLUE) : Color.WHITE;
        this.endTime = this.startTime2 + this.cycleLength;
        this.midTime = this.startTime2 + this.cycleLength / 2L;
        this.quarterTime = this.startTime2 + this.cycleLength / 4L;
        this.hearts = new ArrayList<Heart>();
        Random random = new Random();
        // The first heart's delay, image and level all come from the start time modulo 3, so they
        // share the same index.
        Heart heart = new Heart(this.randomSpeed(random), this.startTime2, this.heartDelays[(int)(this.startTime2 % (long)this.heartDelays.length)], this.heartImages[(int)(this.startTime2 % (long)this.heartImages.length)], this.heartLevels[(int)(this.startTime2 % (long)this.heartLevels.length)]);
        this.hearts.add(heart);
    }

    /**
     * Returns a value in [0.05, 1.05): a first draw below 0.1 is replaced by a fresh draw, which
     * gives low values extra weight.
     */
    private final double randomSpeed(Random random) {
        double d = random.nextDouble() - 0.1;
        if (d < 0.0) {
            d = random.nextDouble();
        }
        return d + 0.05;
    }

    @Override
    public boolean paintRegion(Graphics graphics, int n, int n2, int n3, int n4, ImageObserver imageObserver) {
        long nanoTime = CachedImage.now();
        this.drawNicks(graphics, n, n2, n3, n4, imageObserver);
        boolean bl = false;
        Random random = new Random();
        // The chance of spawning a heart depends on the phase of the cycle
        if (this.hearts.size() < this.maxHearts && nanoTime < this.endTime - this.delayC) {
            int n5;
            long l = this.startTime2;
            // n6 is the elapsed tenth of the cycle, 0 to 9; for example 3.4 seconds into a
            // 10-second cycle gives 3.
            float f = CachedImage.fractionSince(l, (int)(this.cycleLength / 1000000L));
            int n6 = (int)(f * 10.0f);
            if (nanoTime < this.quarterTime) {
                // Before the quarter mark n6 is 0 to 2, so the chance is 1 in 4, then 1 in 3, then
                // 1 in 2.
                n5 = random.nextInt(4 - n6);
            } else if (nanoTime < this.midTime) {
                // nextInt(1) always returns 0, so the middle phase spawns on every paint.
                n5 = random.nextInt(1);
            } else if (nanoTime < this.endTime) {
                // After the midpoint n6 is at least 5, so the chance falls from 1 in 3 toward 1 in
                // 7 as the cycle goes on.
                n5 = random.nextInt(n6 - 2);
            } else {
                n5 = -1;
            }
            bl = n5 == 0;
        }
        if (bl) {
            double d;
            ArrayList<Heart> arrayList = this.hearts;
            Heart heart = arrayList.get(arrayList.size() - 1);
            double d2 = Heart.getScale(heart);
            // Re-roll until the new heart is at least 0.3 away from the previous one
            for (d = this.randomSpeed(random); d < d2 + 0.3 && d > d2 - 0.3; d = this.randomSpeed(random)) {
            }
            Heart heart2 = new Heart(d, nanoTime, this.heartDelays[(int)(nanoTime % (long)this.heartDelays.length)], this.heartImages[(int)(nanoTime % (long)this.heartImages.length)], this.heartLevels[(int)(nanoTime % (long)this.heartLevels.length)]);
            this.hearts.add(heart2);
        }
        Iterator iterator = this.hearts.iterator();
        while (iterator.hasNext()) {
            Heart heart;
            heart = (Heart)iterator.next();
            heart.draw(graphics, n, n2, n3, n4, imageObserver);
        }
        // True two seconds after the cycle ends, which matches the time the last heart stays
        // visible after landing.
        return CachedImage.now() > this.endTime + 2L * NANOS_PER_SECOND;
    }

    private final void drawNicks(Graphics graphics, int n, int n2, int n3, int n4, ImageObserver imageObserver) {
        if (this.nick1 == null || this.nick2 == null) {
            return;
        }
        String string = this.nick1;
        int n5 = 30;
        int n6 = 1;
        int n7 = 0;
        int n8 = n3;
        // Target width is 45% of (n3 - 40); for example n3 = 440 gives 180.
        n8 = (n8 - 40) * 45;
        n7 = n8 / 100;
        FontDeriver fontDeriver = null;
        Font font = TextSpan.fitFont(string, n5, n6, n7, fontDeriver);
        String string2 = this.nick2;
        int n9 = 30;
        int n10 = 1;
        int n11 = 0;
        int n12 = n3;
        n12 = (n12 - 40) * 45;
        n11 = n12 / 100;
        FontDeriver fontDeriver2 = null;
        Font font2 = TextSpan.fitFont(string2, n9, n10, n11, fontDeriver2);
        // Nicks sit 20 units to each side of the centered " + "; the byte argument is passed as
        // the side/alignment code.
        this.host2.editor.drawText(graphics, 1.0f, -20, 0, font.getSize(), this.nick1, this.nick1Color, (byte)1);
        this.host2.editor.drawText(graphics, 1.0f, 0, 0, 30, " + ", Color.WHITE, (byte)2);
        this.host2.editor.drawText(graphics, 1.0f, 20, 0, font2.getSize(), this.nick2, this.nick2Color, (byte)0);
    }

    @Override
    public void paintImage(Graphics graphics, int n, int n2, ImageObserver imageObserver) {
    }

    @Override
    public int getHeight3() {
        return 0;
    }

    @Override
    public int getWidth2() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void reset2() {
    }

    @Override
    public String getName5() {
        return "HeartyShower";
    }

    public static long getNanosPerSecond() {
        return NANOS_PER_SECOND;
    }

    static {
        try {
            NANOS_PER_SECOND = 1000000000L;
            PINK = new Color(255, 132, 255);
            BLUE = new Color(83, 176, 255);
        }
        catch (ColorException colorException) {}
    }

    /**
     * One falling sprite: its horizontal position is scale times the width, and it falls from y =
     * -10 over duration nanoseconds.
     */
    private class Heart {
        private final double scale;
        private final double baseY;
        private final long endTime;
        private AnimatedImage sprite;
        private final long startTime;
        private final long duration;
        private final int offset;

        public Heart(double d, long startTime, long duration, String string, int n) {
            this.scale = d;
            this.baseY = -10.0;
            this.startTime = startTime;
            // Each heart takes its own copy of the sprite, so the hearts animate independently.
            this.sprite = loadPic(string).copy();
            this.endTime = startTime + duration;
            this.duration = duration;
            this.offset = n;
        }

        public void draw(Graphics graphics, int n, int n2, int n3, int n4, ImageObserver imageObserver) {
            long l = CachedImage.now();
            // Hearts disappear two seconds after landing
            if (l > this.endTime + 2L * HeartyShower.getNanosPerSecond()) {
                return;
            }
            double d = this.baseY;
            // Landed: the heart stays at its resting height until the two-second linger has
            // passed.
            if (l > this.endTime) {
                HeartyShower.this.cacheImage(this.sprite.getDisplayImage());
                d += n4 - (15 - this.offset);
            }
            else if (l > this.startTime) {
                // Falling: move down in proportion to the elapsed part of the duration
                float f2 = CachedImage.fractionSince(this.startTime, (int)(this.duration / 1000000L));
                HeartyShower.this.cacheImage(this.sprite.getDisplayImage());
                d += f2 * (float)(n4 - (15 - this.offset));
            }
            else {
                // Not started yet: nothing is drawn.
                return;
            }
            int n5 = (int)d;
            // Scale sets only the x position as a fraction of n3; the sprite keeps its natural
            // size.
            this.sprite.drawScaled(graphics, (int)(n3 * this.scale), n5, this.sprite.getWidth(imageObserver), this.sprite.getHeight(imageObserver), imageObserver);
        }

        public static double getScale(Heart heart) {
            return heart.scale;
        }
    }
}
