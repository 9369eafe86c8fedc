package unnamed;
import java.util.Random;

import org.apache.logging.log4j.Logger;

public class AnimationBackgrounds {
    private static final Logger logger;
    private static final String flakePath = "pics/features/w2_winter-2013/flake_0";
    private static final int BLOOM_SIZE = 31;
    private static final String RIPPLES_FRAME_1 = "ripples_ani...mx_200.my_121.gif";
    private static final String[] PALM_COOKIE_FILES;
    private static final String[] VIGNETTE_FILES;
    private static final String[] VIGNETTE_MIRROR_FILES;
    private static final String[] VIGNETTE_MIRRORH_FILES;
    private static final String[] VIGNETTE_MIRROR_BOTH_FILES;
    private static final String ADVENT_CANDLES = "adventcandles";
    private static final String ADVENT_DIR = "features/advent_2018/";
    private AnimationTrack group;
    private static final String MERMAID = "mermaid";
    private final SpriteCanvas scene;
    private final String featureName;
    private Random random;
    private HoverImage overlay;

    private final void addSummerPool() {
        Sprite animationBackground = (this.scene.addNamedItem("summerpool", "W2BackgroundAnimationGroup"));
        animationBackground.addStep(new Keyframe(0, 0));
        // The second dog is only built when the picture source contains "featureMoreThanOnce";
        // otherwise dog2FirstTime stays null.
        boolean moreThanOnce = this.scene.getPicture().getSource().contains("featureMoreThanOnce");
        FadingImageView water = new FadingImageView(-1, "water", "pics/features/w2_summerpool/", new String[0], null, this.scene.getEventSink());
        scheduleWaterFreezeAnimation(this.scene, this.random, water, this.featureName);
        water.setGroupName("summerpool");
        this.scene.queueSprite(water);

        String[] dog = new String[2];
        dog[0] = RIPPLES_FRAME_1;
        dog[1] = "swimming_010...mx_20.my_131.png";
        FadingImageView dog1FirstTime = null;
        FadingImageView dog2FirstTime = null;
        // Both dogs share this keyframe, which starts them at -666,-666 so they stay out of view
        // until their sequence is scheduled.
        Keyframe off = new Keyframe(0, -666, -666, 0);
        dog1FirstTime = new FadingImageView(-1, "dog1FirstTime", "pics/features/w2_summerpool/", dog, null, this.scene.getEventSink());
        dog1FirstTime.addStep(off);
        dog1FirstTime.setGroupName("summerpool");
        dog1FirstTime.loadSprites(false);
        if (moreThanOnce) {
            String[] dog2 = new String[2];
            dog2[0] = "ripples_ani...mx_180.my_101.gif";
            dog2[1] = "swimming_020...my_111.png";
            dog2FirstTime = new FadingImageView(-1, "dog2FirstTime", "pics/features/w2_summerpool/", dog2, null, this.scene.getEventSink());
            dog2FirstTime.addStep(off);
            dog2FirstTime.setGroupName("summerpool");
            dog2FirstTime.loadSprites(false);
        }
        // The second dog may be null here, so the scheduler must accept a single dog.
        scheduleDogSequence(scene, random, dog1FirstTime, dog2FirstTime, featureName);

        this.scene.queueSprite(dog1FirstTime);
        // Queues the second dog only if it was built above.
        if (dog2FirstTime != null) {
            this.scene.queueSprite(dog2FirstTime);
        }

        //left
        FadingImageView vignetteTL = new FadingImageView(-1, "vignetteTL", "pics/features/w2_summerpool/", VIGNETTE_FILES, null, this.scene.getEventSink());
        // Falls back to 195x143 when the image reports no positive width, so the padding below
        // never works from a zero size.
        int widthTL = vignetteTL.getImageWidth() > 0 ? vignetteTL.getImageWidth() : 195;
        int heightTL = vignetteTL.getImageHeight() > 0 ? vignetteTL.getImageHeight() : 143;
        float scale = 2.1f;
        // half the scaled vignette size, one pixel more horizontally
        int padX = (int) (widthTL * scale / 2.0f) + 1;
        int padY = (int) (heightTL * scale / 2.0f);
        vignetteTL.setGroupName("summerpool");
        Keyframe tl = new Keyframe(0, padX, padY, scale, 0, 255, false);
        vignetteTL.addStep(tl);
        this.scene.queueSprite(vignetteTL);


        //right
        FadingImageView vignetteTR = new FadingImageView(-1, "vignetteTR", "pics/features/w2_summerpool/", VIGNETTE_MIRROR_FILES, null, this.scene.getEventSink());
        vignetteTR.setGroupName("summerpool");

        // Three times the padding puts this vignette one full scaled width to the right of the
        // left one, so the two share an edge.
        Keyframe tr = new Keyframe(0, 3 * padX, padY, scale, 0, 255, false);
        vignetteTR.addStep(tr);
        this.scene.queueSprite(vignetteTR);

        //right, bottom
        FadingImageView vignetteBR = new FadingImageView(-1, "vignetteBR", "pics/features/w2_summerpool/", VIGNETTE_MIRROR_BOTH_FILES, null, this.scene.getEventSink());
        vignetteBR.setGroupName("summerpool");
        // Three times both paddings places this corner one scaled width right and one scaled
        // height below the top-left vignette.
        Keyframe br = new Keyframe(0, 3 * padX, 3 * padY, scale, 0, 255, false);
        vignetteBR.addStep(br);
        this.scene.queueSprite(vignetteBR);

        //left, bottom
        FadingImageView vignetteBL = new FadingImageView(-1, "vignetteBL", "pics/features/w2_summerpool/", VIGNETTE_MIRRORH_FILES, null, this.scene.getEventSink());
        vignetteBL.setGroupName("summerpool");
        Keyframe bl = new Keyframe(0, padX, 3 * padY, scale, 0, 255, false);
        vignetteBL.addStep(bl);
        this.scene.queueSprite(vignetteBL);

        // palms, scaled to cover the whole canvas
        FadingImageView palms = new FadingImageView(-1, "palms", "pics/features/w2_summerpool/", PALM_COOKIE_FILES, null, this.scene.getEventSink());
        // Uses a 394x283 fallback when the palm image reports no positive size, which also keeps
        // the divisions below off zero.
        int widthP = palms.getImageWidth() > 0 ? palms.getImageWidth() : 394;
        int heightP = palms.getImageHeight() > 0 ? palms.getImageHeight() : 283;
        float scaleXPalm = ((float) this.scene.getWidth()) / widthP;
        float heightYPalm = ((float) this.scene.getHeight()) / heightP;
        // The larger of the two ratios is used so the palms cover both dimensions; the other axis
        // overflows the canvas instead of leaving a gap.
        float scaleFin = Math.max(scaleXPalm, heightYPalm);
        // Positions the palms at the canvas centre, so any overflow from the larger scale is split
        // between both sides.
        Bounds bounds = new Bounds(0, this.scene.getWidth() / 2, this.scene.getHeight() / 2, scaleFin, 0, 255, false);
        palms.addStep(bounds);
        palms.setGroupName("summerpool");
        this.scene.queueSprite(palms);

        // Sprites queued earlier in this method are only handed to the scene by this flush, so it
        // must stay last.
        this.scene.flushQueue();
    }

    private final void addAdventCandles() {
        Sprite animationBackground = (this.scene.addNamedItem(ADVENT_CANDLES, "W2BackgroundAnimationGroup"));
        animationBackground.addStep(new Keyframe(0, 0));
        spawnSwaySafe(this.scene, this.overlay, this.random, this.featureName, true);
    }

    private final void setupBloodyProfile(boolean permanent) {
        group = new AnimationTrack(scene, "bloodyprofile", "W2BackgroundAnimationGroup", 10);
        // A permanent profile starts after 3000 to 4999 ms, since nextInt(2000) returns 0 to 1999.
        if (permanent) group.setStartDelay(3000 + random.nextInt(2000));
    }
}
