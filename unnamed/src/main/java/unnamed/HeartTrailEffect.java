/*
 * Draws a label prefix with a three-layer pink outline and a red fill, and in the foreground pass
 * animates a trail of heart sprites around it. Particles are kept in a map keyed by context.key,
 * so each label has its own list, which is fetched, updated and stored back on every
 * paintForeground call. One frame counter is shared by all keys and advances once per call, so
 * several labels painted in one frame advance it several times.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HeartTrailEffect implements Renderer {
    private final AppContext2 assets;
    private final AnimatedImage heartImage;
    private final HyperList hyperList;
    private long time = 0;
    /**
     * Lists are created on first use per key and never removed from the map.
     */
    private HashMap<String, List<Particle>> particles;

    private static final String FONT_PATH = "fonts/Carten.otf";
    private static final String HEART_IMAGE_PATH = "pics/features/so_much_in_love/smil_heart_stripe.png";
    private static final String HEART_SUFFIX = ",0,41,34";
    private static final int PARTICLE_RANGE = 140;
    private static final int MIN_OFFSET_X = -20;

    private static final int MIN_OFFSET_Y = -20;
    private static final int OFFSET_Y_BASE = -35;

    public HeartTrailEffect(AppContext2 assets, HyperList hyperList) {
        this.assets = assets;
        this.hyperList = hyperList;
        this.heartImage = assets.loadImage(HEART_IMAGE_PATH, hyperList);
        this.particles = new HashMap<>();
    }

    @Override
    public void configure(Map<String, String> variables) {

    }

    @Override
    public boolean paint(Graphics graphics, RenderContext context) {
        // Only the first key.length() characters are drawn; substring throws if the key is longer
        // than the text.
        String text = context.text.substring(0, context.key.length());
        Font carten = assets.loadFont(FONT_PATH, false, false, 30);
        graphics.setFont(carten);
        context.yShift = 4;
        context.bounds.height = 25;
        int textWidth = graphics.getFontMetrics().stringWidth(text);
        context.bounds.width = (textWidth + 6);// 6 is padding
        context.bounds.y = context.bounds.y - 5;

        // One pink at alpha 255, 50 and 30; the red fill is drawn after TextOutline at the same
        // baseline, so it is painted over whatever that call drew.
        Color outline = new Color(255, 179, 193, 255);
        Color outline2 = new Color(255, 179, 193, 50);
        Color outline3 = new Color(255, 179, 193, 30);
        Color[] colors = {outline, outline2, outline3};
        TextOutline.drawOutline(graphics, context.x, context.y + context.yShift, text, 4, colors);

        graphics.setColor(new Color(227, 0, 64));
        graphics.drawString(text, context.x, context.y + context.yShift);
        return true;
    }

    private final Particle createParticle() {
        Random ran = new Random();
        // nextInt(161) gives 0..160, so offsetX spans -20..140; offsetY spans -35..-20, placing
        // hearts above the anchor and mostly to its right.
        int offsetX = ran.nextInt(161) + MIN_OFFSET_X;
        int offsetY = ran.nextInt(16) - 35;
        Particle particle = new Particle();
        Particle.setOffsetX(particle, offsetX);
        Particle.setOffsetY(particle, offsetY);
        Particle.setAge(particle, 0);
        return particle;
    }

    // Always spawns on every 23rd frame; the two frames after get a random chance.
    private final boolean shouldSpawn() {
        int fifty = 25;
        int fifth = 5;
        Random ran = new Random();
        // spawn1 below 25 passes for 24 of its 100 values and spawn2 below 5 for 4. Because time
        // wraps from 1000 to 0 and 989 is the last multiple of 23 before the wrap, the spawns at
        // 989 and at 0 are only 12 frames apart.
        int spawn1 = ran.nextInt(100) + 1;
        int spawn2 = ran.nextInt(100) + 1;
        return time % 23 == 0 || (time % 23 == 1 && spawn1 < fifty) || (time % 23 == 2 && spawn2 < fifth);
    }

    @Override
    public boolean paintForeground(Graphics graphics, RenderContext context) {
        time += 1;
        if (time > 1000) {
            time = 0;
        }
        // Expired particles are removed only after both loops, since removing from particleList
        // inside forEach would throw ConcurrentModificationException.
        List<Particle> acc = new ArrayList<>();
        List<Particle> particleList = particles.get(context.key);
        if (particleList == null) {
            particleList = new ArrayList<>();
        }
        if (shouldSpawn()) {
            particleList.add(createParticle());
        }

        // A new particle starts at age 0 and is incremented before drawing, so it is drawn at ages
        // 1 through 15; at 15 it is drawn once more and then removed.
        particleList.forEach(p -> {
            Particle.incrementAge(p);
            if (Particle.getAge(p) > 14) {
                acc.add(p);
            }
        });

        particleList.forEach(p -> {
            // heartImage is shared by all particles and labels, so its "imgstripe" value must be
            // set right before each drawAt.
            heartImage.putString("imgstripe", (Particle.getAge(p) + HEART_SUFFIX));
            heartImage.drawAt(graphics, context.x + Particle.getOffsetX(p), context.y + Particle.getOffsetY(p), hyperList);
        });

        for (Particle a : acc) {
            particleList.remove(a);
        }
        particles.put(context.key, particleList);
        return true;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics graphics, RenderContext context) {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics graphics, RenderContext context) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics graphics, RenderContext context) {
        return false;
    }

    private class Particle {
        private int offsetX;
        private int offsetY;
        private int age;

        public static int setOffsetX(Particle p, int x) {
            try {
                p.offsetX = x;
                return x;
            } catch(EffectException e) {
                return 0;
            }
        }

        public static int setOffsetY(Particle p, int y) {
            try {
                p.offsetY = y;
                return y;
            } catch(EffectException e) {
                return 0;
            }
        }

        public static int setAge(Particle p, int age) {
            try {
                p.age = age;
                return age;
            } catch(EffectException e) {
                return 0;
            }
        }

        public static int getAge(Particle p) {
            return p.age;
        }

        public static int getOffsetX(Particle p) {
            return p.offsetX;
        }

        public static int getOffsetY(Particle p) {
            return p.offsetY;
        }

        public static int incrementAge(Particle p) {

            try {

                // Post-increment: returns the age before raising it; callers ignore the result.
                return p.age++;
            } catch(EffectException e) {
                return 0;
            }
        }
    }
}
