/*
 * Renders a map badge as a star whose look depends on its state, and builds cached text for its
 * description, property table and category. On each frame, draw picks one animation. While the
 * inherited enabled flag is set, the star rises for 20 s with two counter-rotating burst images
 * and 50 sparkles. A 3 s burst fade-out follows, then a 4 s fade of the final star if destroyed,
 * and otherwise an idle pulse. The sparkle phase hands over by clearing enabled and setting
 * bursting, and the burst clears bursting when it ends, so these phases run in order on successive
 * frames; each phase records its start time on its first frame, with zero meaning not started.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;

public class StarlightBadge extends MapObject {
    /**
     * These are anchors per index, read through getPosition. posX is scaled by the frame's base x,
     * while posY is used as an absolute y. Only indexes 0 to 4 exist, so a larger index makes
     * getPosition throw ArrayIndexOutOfBoundsException.
     */
    public static final Position[] POSES = {
        new Position(0.5, 39.0),
        new Position(0.7, 69.0),
        new Position(0.2, 54.0),
        new Position(0.9, 24.0),
        new Position(0.05, 40.0)
    };

    private final static String starImagePath = "features/starlight/star...alwayscopy.gif";
    private final static String burstRotator1Path = "features/starlight/burst-rotator1.png";
    private final static String burstRotator2Path = "features/starlight/burst-rotator2.png";
    private final static String sparkleLargePath = "features/starlight/sparkle_large.png";
    private final static String sparkleMediumPath = "features/starlight/sparkle_medium.png";
    private final static String sparkleSmallPath = "features/starlight/sparkle_small.png";
    private final static String starFinalPath = "features/starlight/star_final.png";
    
    /**
     * Durations are in nanoseconds, the same unit as currentTime(). The draw methods divide them
     * by 1,000,000 before passing them to fractionSince, so 20 s becomes 20000 and 3 s becomes
     * 3000.
     */
    private final static long sparkleLifetimeNanos = 20L*1000*1000*1000;
    private final static long fadeInNanos = 4L*1000*1000*1000;
    private final static long fadeOutNanos = 4L*1000*1000*1000;
    private final static long burstTimeoutNanos = 3L*1000*1000*1000;
    private final static int PHASE_RANGE = 90;
    /**
     * This is 90 s, the minimum wait before an idle pulse; the idle phase adds 0 to 89 more
     * seconds.
     */
    private final static long idleCycleNanos = PHASE_RANGE * 1000L * 1000 * 1000;
    private final static long halfSecondNanos = 500*1000*1000;
    
    private final static String urlSuffix = ".w_128.h_128.location_1.content_";
    private final static String urlPrefix = "/openpulldown id_+ ";
    private final static int imageWidth = 128;
    private final static int imageHeight = 128;
    private final static int locationIndex = 1;
    private final static int overlayOffsetY = -2;
    
    private final static String contentKey = "content";
    private final static String widthKey = "w";
    private final static String heightKey = "h";
    private final static String locationKey = "location";
    private final static String offsetYKey = "my";
    
    private final static String headerMarkup = "<°#°+9565°für#°15°"; 
    private final static String tailMarkup = "|/w ";
    private final static String htmlOverlay = "°W>{linkhovercolor}<W°°>"+
            "features/starlight/photo_overlay...w_0.mx_-4.my_"+overlayOffsetY+".png"+
            "<°°>features/starlight/photo_border...mx_-4.my_"+overlayOffsetY+".png"+
            "|features/starlight/photo_border_hover...mx_-4.my_"+overlayOffsetY+".png"+
            "<>--<>_h"+
            "|/ww ";
    private final static String centerTag = "<°#°>CENTER<11+9124>_hvon ";
    
    /**
     * These fonts are only used to measure text when getDescription truncates the name and type.
     */
    private final static Font smallFont = new Font("Arial", Font.PLAIN, 11);
    private final static Font largeFont = new Font("Arial", Font.PLAIN, 15);
    
    private AnimatedImage starImage = null;
    
    private AnimatedImage sparkleLarge, sparkleMedium, sparkleSmall;
    /**
     * Each sparkle is one small sprite that drifts down below the star and fades in and out. It
     * keeps its own start time and phase, and draw resets both whenever the drift wraps.
     */
    private static class Sparkle {
        
        private AnimatedImage sprite;
        private int xOffset;
        private int phase;
        private long startTime;
        /**
         * PULSE_NANOS is used as a pixel distance and as a phase range, not as a duration. The
         * random starting phase lies in 0 to 99.
         */
        private final static long PULSE_NANOS_UNIT = 1000*1000*1000;
        private final static int PULSE_NANOS = 100;
        
        private final static long FADE_NANOS = 1000*1000*1000;
        
        /**
         * The period is in nanoseconds: one second plus speedup milliseconds. For example, speedup
         * 2500 gives 1e9 + 2.5e9 = 3.5e9 ns.
         */
        public long period;
        
        /**
         * Picks the sprite, speed and x offset at random and starts the clock now. The random
         * phase starts each sparkle partway down, so sparkles do not move in step.
         */
        public Sparkle(AnimatedImage large, AnimatedImage medium, AnimatedImage small) {
            Object[] choice = chooseSprite(large, medium, small);
            sprite = (AnimatedImage) choice[0];
            int speedup = ((Integer)choice[1]).intValue();
            xOffset = ((Integer)choice[2]).intValue();
            startTime = MapObject.currentTime();
            phase = getRandom().nextInt(PULSE_NANOS);
            period = (PULSE_NANOS_UNIT) + speedup*1000L*1000;
        }
        
        /**
         * Returns an Object array of {sprite, speedup in ms, x offset in pixels}. Speedup is the
         * branch base (3000 large, 1000 medium, 0 small) plus 0 to 1999 ms, and the x offset is 0
         * to 39.
         */
        public Object[] chooseSprite(AnimatedImage large, AnimatedImage medium, AnimatedImage small) {
            Object[] choice = new Object[3];
            int choiceNum = getRandom().nextInt(2);
            if (choiceNum == 2) {
                choice[0] = large; choice[1] = 3000;
            } else if (choiceNum == 1) {
                choice[0] = medium; choice[1] = 1000;
            } else {
                choice[0] = small; choice[1] = 0;
            }
            choice[1] = ((Integer) choice[1]).intValue() + getRandom().nextInt(2000);
            choice[2] = getRandom().nextInt(40);
            return choice;
        }
        
        /**
         * Draws the sprite at baseX + 15 + xOffset and baseY + 15 + offsetY. It restores the alpha
         * read at entry, so the caller's own fade is kept.
         */
        public void draw(Graphics graphics, int baseX, int baseY, ImageObserver observer, ChannelStarPanel panel, boolean enabled) {
            Graphics2D g2d = (Graphics2D)graphics;

            float alpha = GraphicsUtil.getScale(graphics);
            
            long timeToUse = period;
            
            if (phase != 0) {
                timeToUse = period - (phase/PULSE_NANOS) * period;
            }
            
            // the sparkle drifts down by up to PULSE_NANOS pixels per period, then restarts
            float fraction = ChannelStarPanel.fractionSince(startTime, (int) (timeToUse / 1000000));
            float fraction2 = phase;
            // Example: phase 40 and fraction 0.7 give offsetY 40 + 70 = 110. That passes
            // PULSE_NANOS, so the start time and phase reset; this frame still draws at 110, and
            // later frames start again from offset 0.
            int offsetY = (int) ( fraction2 + (PULSE_NANOS * fraction));
            long now = MapObject.currentTime();
            
            if (offsetY > PULSE_NANOS) {
                startTime = now;
                phase = 0;
            }
            // In the first second after a (re)start, the sprite fades in over 1000 ms and is never
            // brighter than the caller's alpha. When the caller is already translucent, the sprite
            // is dimmed a further 0.3, with a floor of 0.
            if (now < startTime + FADE_NANOS) {
                float fade = ChannelStarPanel.fractionSince(startTime, 1000.0);
                float newAlpha = (float) Math.min(alpha, fade);
                if (alpha < 1f) newAlpha = (float) Math.max(0.f, newAlpha - 0.3);
                GraphicsUtil.setAlpha(g2d, newAlpha);
                
            } else if (now > startTime + (period - FADE_NANOS)) {
                float fade = 1f - (float) ChannelStarPanel.fractionSince(startTime + (period - FADE_NANOS), 1000.0);
                float newAlpha = Math.min(alpha, fade);
                if (alpha < 1f) newAlpha = (float) Math.max(0.f, newAlpha - 0.3);
                GraphicsUtil.setAlpha(g2d, newAlpha);
                
            } else if (alpha < 1f) {
                GraphicsUtil.setAlpha(g2d, (float) (alpha - 0.3));
            }
            
            // Throughout this class, panel.setImage is called with each image just before its
            // drawAt.
            panel.setImage(sprite.getDisplayImage());
            sprite.drawAt(graphics, baseX + 15 + xOffset, baseY + 15 + offsetY, observer);
            
            GraphicsUtil.setAlpha(g2d, alpha);
            
        }
        
    }

    private final String pulldownId;
    
    /**
     * label, properties and url are caches filled on first use and then returned unchanged, so
     * they keep the name, type and index seen on that first call.
     */
    public String label = null;
    public Hashtable properties = null;
    public String url = null;

    /**
     * These are phase start times in currentTime() units. Zero means the phase has not started,
     * and the matching draw method sets the time on its first frame.
     */
    public long sparkleStart = 0;
    public long flashStart = 0;
    public long burstStart = 0;

    /**
     * idleStart and idlePhase are reset together each time an idle pulse finishes.
     */
    public long idleStart = 0;
    public int idlePhase = 0;
    
    /**
     * drawSparkles creates this set on its first frame and reuses it afterwards. drawBurst
     * iterates and then empties it, so it relies on the sparkle phase having run first.
     */
    private HashSet<Sparkle> sparkles;
    private boolean bursting = false;
    private final static int SPARKLE_COUNT = 50;
    
    private AnimatedImage burstRotator1, burstRotator2;
    private AnimatedImage starFinal;
    
    /**
     * A single generator shared by every badge and every sparkle.
     */
    private static Random random = new Random();
    
    /**
     * Sets the inherited size and offsets, then loads every image up front. The star image comes
     * from ChannelStarPanel.loadPicture and the others from panel.loadPic.
     */
    public StarlightBadge(String pulldownId, String name, String type, int index, boolean persistent, ChannelStarPanel panel) {
        super(name, type, index, persistent);
        
        this.pulldownId = pulldownId;
        this.width = 22;
        this.height = 22;
        this.offsetX = 26;
        this.offsetY = 25;
        
        starImage = ChannelStarPanel.loadPicture(starImagePath, panel);
        
        starFinal = panel.loadPic(starFinalPath);
        burstRotator1 = panel.loadPic(burstRotator1Path);
        burstRotator2 = panel.loadPic(burstRotator2Path);
        
        sparkleLarge = panel.loadPic(sparkleLargePath);
        sparkleMedium = panel.loadPic(sparkleMediumPath);
        sparkleSmall = panel.loadPic(sparkleSmallPath);
    }
    
    @Override
    public Position getPosition() {
        return POSES[index];
    }
    
    /**
     * Tests the state in priority order: enabled, then bursting, then destroyed, then idle. The
     * context must be a ChannelStarPanel, or the cast throws ClassCastException.
     */
    @Override
    public void draw(Graphics graphics, int x, int y, ImageObserver observer, RenderContext context) {
        ChannelStarPanel panel = (ChannelStarPanel) context;
        if (enabled) {
            drawSparkles(graphics, x, y, observer, panel);
        } else if (bursting) {
            drawBurst(graphics, x, y, observer, panel);
        } else if (destroyed) {
            drawFlash(graphics, x, y, observer, panel);
        } else {
            drawIdle(graphics, x, y, observer, panel);
        }
    }
    
    /**
     * Over 3000 ms, fades the rotators, star and sparkles from full to zero alpha while fading
     * starFinal in to half alpha.
     */
    private final void drawBurst(Graphics graphics, int baseX, int baseY, ImageObserver observer, ChannelStarPanel panel) {
        if (burstStart == 0) {
            burstStart = currentTime();
        }
        
        float alpha = GraphicsUtil.getScale(graphics);
    
        // This is the resting point the sparkle phase reaches at its end, so the burst starts
        // where the rising star stopped. baseY is not used here.
        double offsetX = baseX * getPosition().posX;
        double offsetY = getPosition().posY;
        
        float fraction = ChannelStarPanel.fractionSince(burstStart, (int) (burstTimeoutNanos / 1000000));

        GraphicsUtil.setAlpha(graphics, (float) (1f - fraction));
        
        Graphics2D g2d = (Graphics2D)graphics;
        AffineTransform oldTransform = g2d.getTransform();
        g2d.translate(offsetX, offsetY);
        
        // The first rotation turns burstRotator1 a quarter turn over the burst. The second
        // composes with it, adding -π·fraction, so burstRotator2 ends a quarter turn the other
        // way. Both rotations pivot at half of burstRotator1's width on each axis.
        g2d.rotate(fraction * 0.5*Math.PI, burstRotator1.getWidth(observer)/2, burstRotator1.getWidth(observer)/2);
        panel.setImage(burstRotator1.getDisplayImage());
        burstRotator1.drawAt(graphics, 0, 0, observer);
        
        g2d.rotate(fraction*-2*0.5*Math.PI, burstRotator1.getWidth(observer)/2, burstRotator1.getWidth(observer)/2);
        panel.setImage(burstRotator2.getDisplayImage());
        burstRotator2.drawAt(graphics, 0, 0, observer);
        
        // Restoring the transform before drawing the star keeps the star and the sparkles
        // unrotated.
        g2d.setTransform(oldTransform);
        
        panel.setImage(starImage.getDisplayImage());
        starImage.drawAt(graphics, (int) offsetX, (int) offsetY, observer);
        
        for (Sparkle sparkle : sparkles) {
            sparkle.draw(graphics, (int) offsetX, (int) offsetY, observer, panel, enabled);
        }
        
        // starFinal reaches alpha 0.5 when the burst ends; for example, it is 0.25 at 1.5 s.
        GraphicsUtil.setAlpha(graphics, (float) (0.5 * fraction));
        
        panel.setImage(starFinal.getDisplayImage());
        starFinal.drawAt(graphics, (int) (baseX * getPosition().posX), (int) getPosition().posY, observer);
        
        GraphicsUtil.setAlpha(graphics, alpha);
        
        // Ending the burst empties the sparkle set and clears bursting, so the next draw falls
        // through to the flash or idle branch.
        if (currentTime() > burstStart + burstTimeoutNanos) {
            bursting = false;
            sparkles.clear();
        }
        
    }
    
    /**
     * Fades starFinal from full to zero alpha over 4000 ms at the resting position. After that it
     * draws nothing and sets the inherited hovered flag on every call.
     */
    private final void drawFlash(Graphics graphics, int baseX, int baseY, ImageObserver observer, ChannelStarPanel panel) {
        if (flashStart == 0) {
            flashStart = currentTime();
        }
        
        if (currentTime() > flashStart + fadeOutNanos) {
            hovered = true;
            return;
        }
        
        float fraction = ChannelStarPanel.fractionSince(flashStart, (int) (fadeOutNanos / 1000000));
        
        float alpha = GraphicsUtil.getScale(graphics);
        
        GraphicsUtil.setAlpha(graphics, (float) (1 - fraction));
        
        panel.setImage(starFinal.getDisplayImage());
        starFinal.drawAt(graphics, (int) (baseX * getPosition().posX), (int) getPosition().posY, observer);
        
        GraphicsUtil.setAlpha(graphics, alpha);
    }
    
    /**
     * Shows starFinal at half alpha and, after a random wait, pulses it twice.
     */
    private final void drawIdle(Graphics graphics, int baseX, int baseY, ImageObserver observer, ChannelStarPanel panel) {
        
        if (idleStart == 0) {
            idleStart = currentTime();
            idlePhase = random.nextInt(PHASE_RANGE);
        }
        
        float alpha = GraphicsUtil.getScale(graphics);
        
        // Example: idlePhase 30 puts the pulse 90 + 30 = 120 s after idleStart.
        long cycleStart = idleStart + (idleCycleNanos) + idlePhase * (1000L*1000*1000);

        // Hovering shows the star at full alpha and neither advances nor restarts the cycle.
        if (isHovered()) {
            GraphicsUtil.setAlpha(graphics, 1f);
            
        } else if (currentTime() > cycleStart) {
            
            // The timeline after cycleStart is: 0 to 0.5 s rises from 0.5 to 1, 0.5 to 1 s falls
            // back to 0.5, 1 to 1.5 s rises, and 1.5 to 2 s falls. After 2 s, the cycle restarts
            // with a new idleStart and phase. The branches test the latest window first.
            if (currentTime() > cycleStart + (2 * 1000*1000*1000)) {
                idleStart = currentTime();
                idlePhase = random.nextInt(PHASE_RANGE);
                GraphicsUtil.setAlpha(graphics, 0.5f);
                
            } else if (currentTime() > cycleStart + (1500*1000*1000)) {
                float progress = ChannelStarPanel.fractionSince(cycleStart + (1500*1000*1000), (int) (halfSecondNanos / 1000000));
                GraphicsUtil.setAlpha(graphics, (float) (1 - 0.5*progress));
                
            } else if (currentTime() < cycleStart + (1500*1000*1000) && currentTime() > cycleStart + (1000*1000*1000)) {
                float progress = ChannelStarPanel.fractionSince(cycleStart + (1000*1000*1000), (int) (halfSecondNanos / 1000000));
                GraphicsUtil.setAlpha(graphics, (float) (0.5 + 0.5*progress));
                
            } else if (currentTime() > cycleStart + (500*1000*1000)) {
                float progress = ChannelStarPanel.fractionSince(cycleStart + (500*1000*1000), (int) (halfSecondNanos / 1000000));
                GraphicsUtil.setAlpha(graphics, (float) (1 - 0.5*progress));
                
            } else if (currentTime() < cycleStart + (500*1000*1000)) {
                float progress = ChannelStarPanel.fractionSince(cycleStart, (int) (halfSecondNanos / 1000000));
                GraphicsUtil.setAlpha(graphics, (float) (0.5 + 0.5*progress));
                
            } else {
                GraphicsUtil.setAlpha(graphics, 1f);
            }
            
        } else {
            // Before cycleStart, the star waits at half alpha.
            GraphicsUtil.setAlpha(graphics, 0.5f);
        }
        
        panel.setImage(starFinal.getDisplayImage());
        starFinal.drawAt(graphics, (int) (baseX * getPosition().posX), (int) getPosition().posY, observer);
        
        GraphicsUtil.setAlpha(graphics, alpha);
    }
    
    /**
     * On its first frame, creates 50 sparkles. Over the next 20000 ms, the star travels while both
     * rotators spin, and the method then hands over to the burst.
     */
    private final void drawSparkles(Graphics graphics, int baseX, int baseY, ImageObserver observer, ChannelStarPanel panel) {
        
        if (sparkleStart == 0) {
            sparkleStart = currentTime();
            
            sparkles = new HashSet<Sparkle>();
            for (int i = 0; i < SPARKLE_COUNT; i++) {
                Sparkle sparkle = new Sparkle(sparkleLarge, sparkleMedium, sparkleSmall);
                sparkles.add(sparkle);
            }
        }
        
        float fraction = ChannelStarPanel.fractionSince(sparkleStart, (int) (sparkleLifetimeNanos / 1000000));
        
        double offsetX = baseX;
        offsetX *= getPosition().posX;
        // the star moves from near baseY towards its resting position as the animation runs
        double offsetY = getPosition().posY;
        // Example: baseY 200 and posY 39 give travel 200 − 39 − 20 = 141, so offsetY runs from 180
        // at the start to 39 at the end. With baseX 300 and posX 0.5, offsetX is 150.
        double travel = baseY;
        travel -= offsetY;
        travel -= baseY * 0.1;
        
        // Here alpha is the remaining fraction of the lifetime, used to scale travel, not an
        // opacity.
        float alpha = 1f - fraction;
        offsetY += travel * alpha;
        Graphics2D g2d = (Graphics2D)graphics;
        AffineTransform oldTransform = g2d.getTransform();
        
        float oldAlpha = GraphicsUtil.getScale(graphics);
        // The star stays hidden for 2 s and then fades in over 4000 ms. During the first 2 s both
        // tests hold, and the value set by the second call is the one in effect.
        if (currentTime() < sparkleStart + (2*1000*1000*1000)) {
            GraphicsUtil.setAlpha(graphics, 0f);
        }
        
        if (currentTime() < sparkleStart + (2*1000*1000*1000) + (4L*1000*1000*1000)) {
            float fadeInFraction = ChannelStarPanel.fractionSince(sparkleStart + (2*1000*1000*1000), (int) (fadeInNanos / 1000000));
            GraphicsUtil.setAlpha(graphics, fadeInFraction);
        }
        
        g2d.translate(offsetX, offsetY);

        // Rotator 1 turns 1.5 turns over the 20 s. The second rotation composes with the first, so
        // rotator 2 turns a net 1.5 turns the other way.
        g2d.rotate(fraction * 3 * Math.PI, burstRotator1.getWidth(observer)/2, burstRotator1.getWidth(observer)/2);
        panel.setImage(burstRotator1.getDisplayImage());
        burstRotator1.drawAt(graphics, 0, 0, observer);
        
        g2d.rotate(fraction * -2*3 * Math.PI, burstRotator1.getWidth(observer)/2, burstRotator1.getWidth(observer)/2);
        panel.setImage(burstRotator2.getDisplayImage());
        burstRotator2.drawAt(graphics, 0, 0, observer);
        
        g2d.setTransform(oldTransform);
        
        panel.setImage(starImage.getDisplayImage());
        starImage.drawAt(graphics, (int) offsetX, (int) offsetY, observer);
        
        for (Sparkle sparkle : sparkles) {
            sparkle.draw(graphics, (int) offsetX, (int) offsetY, observer, panel, enabled);
        }

        // Restores the caller's alpha once the star and all sparkles are drawn.
        GraphicsUtil.setAlpha(graphics, oldAlpha);
        
        // After 20 s, clears enabled and sets bursting, so the next draw takes the burst branch.
        if (currentTime() > sparkleStart + sparkleLifetimeNanos) {
            enabled = false;
            bursting = true;
        }
    }
    
    /**
     * Builds the label once from pulldownId, fixed markup, and the escaped name and type. The name
     * is truncated to 95 and the type to 110 with "..." using the two fonts, and each also appears
     * in full.
     */
    @Override
    public String getDescription() {
        if (label == null) {
            label =
                    pulldownId+
                    htmlOverlay+
                    TextUtils.escapeSpecialChars(type)+
                    centerTag+
                    TextUtils.escapeSpecialChars(
                        TextUtils.truncateText(name, 95, smallFont, "...")
                    )+
                    tailMarkup+
                    TextUtils.escapeSpecialChars(name)+
                    headerMarkup+
                    TextUtils.escapeSpecialChars(
                        TextUtils.truncateText(type, 110, largeFont, "...")
                    );
        }
        return label;
    }
    
    /**
     * Fills the table once with the description and fixed layout values. The literals equal
     * imageWidth, imageHeight, locationIndex and overlayOffsetY.
     */
    @Override
    public Hashtable getProperties() {
        if (properties == null) {
            properties = new Hashtable();
            properties.put(contentKey, getDescription());
            properties.put(widthKey, 128);
            properties.put(heightKey, 128);
            properties.put(locationKey, 1);
            properties.put(offsetYKey, -2);
        }
        return properties;
    }
    
    /**
     * Example: index 2 gives urlPrefix + "2" + urlSuffix + description, which is cached in url.
     */
    @Override
    public String getCategory() {
        if (this.url == null) {
            this.url = urlPrefix+index+urlSuffix+getDescription();
        }
        return url;
    }
    
    @Override
    public String toString() {
        return "STAR: "+name+" "+type+" "+index;
    }
    
    /**
     * Exposes the shared generator so that Sparkle draws from the same sequence as the badges.
     */
    public static Random getRandom() { return random; }
}
