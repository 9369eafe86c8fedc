/*
 * Builds a repeating headline animation on a SpriteCanvas. The constructor creates the named group
 * under ALL with a keyframe at 0,0, then picks fire, fairydust or rainbow by a case-insensitive
 * match on the effect name; any other name leaves the group empty. addSpriteStrip loads a sheet
 * through the canvas's event sink and attaches the frame configuration to it. It then queues
 * enough HoverImage copies side by side to span the canvas width and flushes the queue once.
 * removeImages deletes all three image items whichever effect was built.
 */
package unnamed;

import java.util.Random;

public class SpecialEffectsAnimator {

    private static final String HEADLINE_GROUP = "W2BgHeadlineAnimationGroup";
    private final SpriteCanvas stage;
    private final String effectName, effectId;
    private final Random random;

    /**
     * Each effect defines a lookup name, the item holding its copies, the width of one copy in
     * pixels, a sheet path and a frame configuration stored under imgstripev.
     */
    private static final String FIRE_NAME = "fire";
    private static final String FIRE_IMAGES = "fireimgs";
    private static final int FIRE_WIDTH = 214;
    private static final String FIRE_SHEET = "pics/features/firewhois/fireani_spritesheet...w_214.h_68.png";
    private static final String FIRE_FRAMES = "0,0,214,68,12,0,100,100,100,100,100,100,100,100,100,100,100,100";

    private static final String FAIRY_NAME = "fairydust";
    private static final String FAIRY_IMAGES = "fairydustimgs";
    private static final int FAIRY_WIDTH = 214;
    private static final String FAIRY_SHEET = "pics/features/fairydustwhois/glitterani_spritesheet...w_214.h_68.png";
    private static final String FAIRY_FRAMES = "0,0,214,68,19,0,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100";

    private static final String RAINBOW_NAME = "rainbow";
    private static final String RAINBOW_IMAGES = "rainbowimgs";
    private static final int RAINBOW_WIDTH = 790;
    private static final String RAINBOW_SHEET = "pics/features/rainbowwhois/rainbowani_spritesheet...w_790.h_80.png";
    private static final String RAINBOW_FRAMES = "0,0,790,80,16,0,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100";

    public SpecialEffectsAnimator(SpriteCanvas stage, String effectName, String effectId) {
        this.stage = stage;
        this.effectName = effectName;
        this.effectId = effectId;

        // The group must exist before configureEffect, because every strip item is added beneath
        // HEADLINE_GROUP.
        stage.addNamedItem(HEADLINE_GROUP, "ALL");
        Sprite group = stage.getSprite(HEADLINE_GROUP);
        group.addStep(new Keyframe(0, 0));

        this.random = new Random();
        configureEffect();
    }

    public String getEffectName() {
        return effectName;
    }

    private final void configureEffect() {
        if (FIRE_NAME.equalsIgnoreCase(effectName)) {
            addSpriteStrip(FIRE_IMAGES, FIRE_SHEET, FIRE_FRAMES, FIRE_WIDTH, FIRE_NAME);
        } else if (FAIRY_NAME.equalsIgnoreCase(effectName)) {
            addSpriteStrip(FAIRY_IMAGES, FAIRY_SHEET, FAIRY_FRAMES, FAIRY_WIDTH, FAIRY_NAME);
        } else if (RAINBOW_NAME.equalsIgnoreCase(effectName)) {
            addSpriteStrip(RAINBOW_IMAGES, RAINBOW_SHEET, RAINBOW_FRAMES, RAINBOW_WIDTH, RAINBOW_NAME);
        }
    }

    /**
     * All copies made here share the one loaded image object i.
     */
    public void addSpriteStrip(String imagesName, String sheetPath, String framesConfig, int imageWidth, String lookupName) {
        Sprite imgtex = stage.addNamedItem(imagesName, HEADLINE_GROUP);
        Sprite grp = imgtex;
        grp.addStep(new Keyframe(0, 0));
        // enough copies side by side to cover the whole canvas width
        int framesPer = (int) Math.ceil(stage.getWidth() / imageWidth);
        // The extra copy covers the partial remainder: with an integer width of 800 and 214-pixel
        // copies, 800/214 truncates to 3, ceil keeps 3, and the increment gives 4 copies ending at
        // 856.
        framesPer++;
        AnimatedImage i = loadTexture(sheetPath);
        // Set on the shared image before any copy exists, so every copy uses the same frame
        // configuration.
        i.putString("imgstripev", framesConfig);

        for (int x = 0; x < framesPer; x++) {
            // Names are unique per copy, such as firehlrepeat0 and firehlrepeat1, while every copy
            // gets imagesName as its lookup name.
            HoverImage nw = new HoverImage(0, lookupName + "hlrepeat" + x, i);
            HoverImage sprt = nw;
            sprt.setScaleToFit(true);
            sprt.setLookupName(imagesName);
            sprt.setAnchor(Anchor2.TOP_LEFT);
            // x offsets of 0, imageWidth, 2 × imageWidth and so on place the copies edge to edge.
            Keyframe kf = new Keyframe(x * imageWidth, -2);
            sprt.addStep(kf);
            stage.queueSprite(sprt);
        }

        // One flush after the loop adds all queued copies together.
        stage.flushQueue();
    }

    public void removeImages() {
        stage.removeNamed(FIRE_IMAGES);
        stage.removeNamed(FAIRY_IMAGES);
        stage.removeNamed(RAINBOW_IMAGES);
    }

    public String getId() {
        return effectId;
    }

    /**
     * Loads through the canvas's ClientContext, passing the canvas along; a GameFaultD gives null.
     */
    private final AnimatedImage loadTexture(String p) {
        try {
            ClientContext s = stage.getEventSink();
            return s.loadImage(p, stage);
        } catch (GameFaultD ex) {
            return null;
        }
    }

    /**
     * Handler whose handle is empty; its three constructors store one HoverImage, one CandleEditor
     * or two, leaving the other sprite fields null.
     */
    private static final class EffectHandle implements Handler {
        private final SpriteCanvas stage;
        private HoverImage hoverSprite;
        private HoverImage normalSprite;
        private CandleEditor first, second;
        private final Random random;
        private final String effectName;
        public Object userData = null;

        private EffectHandle(SpriteCanvas stage, HoverImage hoverSprite, Random random, String effectName) {
            this.stage = stage;
            this.hoverSprite = hoverSprite;
            this.random = random;
            this.effectName = effectName;
        }

        private EffectHandle(SpriteCanvas stage, CandleEditor first, CandleEditor second, Random random, String effectName) {
            this.stage = stage;
            this.first = first;
            this.second = second;
            this.random = random;
            this.effectName = effectName;
        }

        private EffectHandle(SpriteCanvas stage, CandleEditor first, Random random, String effectName) {
            this.stage = stage;
            this.first = first;
            this.random = random;
            this.effectName = effectName;
        }

        @Override
        public void handle(Sprite s) {
        }

        private final void setUserData(Object data) {
            try {
                this.userData = data;
            } catch (GameFaultD ex) {
            }
        }
    }
}
