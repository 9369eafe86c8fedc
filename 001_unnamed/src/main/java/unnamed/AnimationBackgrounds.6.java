package unnamed;
import java.util.Random;

import org.apache.logging.log4j.Logger;

public class AnimationBackgrounds {

    private static final Logger logger;

    private static final int FALL_LEAF_COUNT = 10;
    private static final int FALL_LEAF_SIZE = 70;
    private static final String AUTUMN_LEAF_PREFIX =
            "pics/features/w2_herbst-2013/leaf";

    private static final String PNG_EXT = ".png";
    private static final String flakePath =
            "pics/features/w2_winter-2013/flake_0";
    private static final int MAX_FLAKES = 50;
    private static final String SUMMER = "summer2014";
    private static final String SUMMER_BG =
            "pics/features/w2_sommer-2014/w2_sommer-2014_bg-ani.gif";

    private static final String UNDERWATER = "underwater";

    private static final int DEFAULT_DELAY = 1000;

    private final SpriteCanvas scene;
    private HoverImage overlay;

    private static void spawnFallingLeaves(SpriteCanvas canvas, Random random,
            HoverImage hover, String text, boolean local) {
        // The bound is canvas width minus 25, so x spans 0 to width-26; a width of 25 or less
        // makes the bound non-positive and nextInt throws IllegalArgumentException.
        int fontSize = random.nextInt(25 + (canvas.getWidth() - 50));
        hover.addKeyframe(new Keyframe(fontSize, -31));
        // The second keyframe holds the sprite at its start point: when local is true the wait is
        // up to 30 seconds, otherwise under DEFAULT_DELAY, which staggers when each leaf begins to
        // fall.
        hover.addKeyframe(new Keyframe(local ? random.nextInt(30000) : random.nextInt(DEFAULT_DELAY), fontSize,
                -31));
        // The fall takes 15 to 38 seconds and ends 31 pixels below the bottom edge, mirroring the
        // -31 start above the top, so the sprite enters and leaves fully off screen.
        Keyframe frame = new Keyframe(15000 + random.nextInt(23000), fontSize, canvas.getHeight() +
                31);
        hover.addKeyframe(frame);
        // The spawner is attached to the last keyframe only, and only if none is set, so an
        // existing sprite is never replaced.
        if (frame.getSprite() == null)
            frame.setSprite(new ImageSpawner(canvas, hover, random, text));
    }

    private static void spawnRandomDrops(SpriteCanvas canvas, Random random, HoverImage hover,
            String text, int local, int spread) {
        // The bound is width minus 19; a canvas 19 pixels wide or narrower makes nextInt throw.
        int fontSize = random.nextInt(19 + (canvas.getWidth() - 38));
        hover.addKeyframe(new Keyframe(fontSize, -38));
        hover.addKeyframe(new Keyframe(random.nextInt(2000), fontSize, -38));
        // local is a base duration and spread its random range; spread must be positive or nextInt
        // throws.
        Keyframe frame = new Keyframe(local + random.nextInt(spread), fontSize, canvas.getHeight() +
                38);
        hover.addKeyframe(frame);
        if (frame.getSprite() == null)
            frame.setSprite(new ImageSpawner(canvas, hover, random, text));
    }

    private static void spawnSummerRow(SpriteCanvas canvas, Random random,
            HoverImage hover, String summerPath) {
        int x = random.nextInt(19 + (canvas.getWidth() - 38));
        hover.addKeyframe(new Keyframe(x, -38));
        hover.addKeyframe(new Keyframe(random.nextInt(20000), x, -38));
        Keyframe frame = new Keyframe(15000 + random.nextInt(23000), x,
                canvas.getHeight() + 38);
        hover.addKeyframe(frame);
        if (frame.getSprite() == null)
            frame.setSprite(new ImageSpawner(canvas, hover, random, summerPath));
    }

    private static void spawnSwayingRow(SpriteCanvas canvas, Random random,
            HoverImage hover, String text, boolean local) {
        int x = random.nextInt(19 + (canvas.getWidth() - 38));
        hover.addKeyframe(new Keyframe(x, -38));
        if (local)
            hover.addKeyframe(new Keyframe(random.nextInt(52500), x, -38));
        // Every segment of the row uses this one duration, so a row takes five times 2 to 7
        // seconds in total.
        int duration = 2000 + random.nextInt(5000);
        // one wave shared by every keyframe of the row
        SineWave wave = new SineWave(5.0f, 0.01f);
        Keyframe frame = new Keyframe(duration, x, canvas.getHeight() + 38);
        // Five segments run from i = 4 to 0, climbing the target y from one fifth of the height
        // plus 38 down to the full height plus 38, so the sprite descends in equal steps.
        for (int i = 4; i >= 0; i--) {
            // Each segment drifts sideways by up to 119 pixels, left or right with equal chance.
            int offset = random.nextInt(120);
            if (random.nextInt(2) < 1)
                offset = -offset;
            frame = new Keyframe(duration, x + offset, canvas.getHeight() -
                    (i * canvas.getHeight()) / 5 + 38);
            frame.setInterpolator(wave);
            hover.addKeyframe(frame);
        }
        // frame is the last segment built, so the spawner is attached to the bottom-most keyframe.
        if (frame.getSprite() == null)
            frame.setSprite(new ImageSpawner(canvas, hover, random, text));
    }

    private static void spawnUnderwaterRow(SpriteCanvas canvas, Random random, HoverImage waveView, String underwaterImag) {
        // FALL_LEAF_SIZE serves as both the margin and the off-screen offset here; the bound is
        // width minus 35.
        int i = random.nextInt(35 + (canvas.getWidth() - FALL_LEAF_SIZE));
        waveView.addKeyframe(new Keyframe(i, -FALL_LEAF_SIZE));
        waveView.addKeyframe(new Keyframe(random.nextInt(20000), i, -FALL_LEAF_SIZE));
        Keyframe keyframe = new Keyframe(8000 + random.nextInt(20000), i,
                (canvas.getHeight() + FALL_LEAF_SIZE));
        waveView.addKeyframe(keyframe);
        if (keyframe.getSprite() == null)
            keyframe.setSprite(new ImageSpawner(canvas, waveView, random, underwaterImag));
    }

    private static final String WINTER_OVERLAY =
            "pics/features/w2_winter-2013/w2_winter_overlay.png";

    /**
     * The overlay is stopped before it is removed from the scene, so no further frames are drawn
     * for it after removal.
     */
    public void loadImageGroups() {
        if (overlay != null) {
            overlay.setAnimating(false);
            scene.remove2(overlay);
            overlay = null;
        }
        scene.removeNamed("fallimgs");
        scene.removeNamed("winterimgs");
        scene.removeNamed("springimgs");
        scene.removeNamed("summer2014imgs");
        scene.removeNamed("bubblesimgs");
        scene.removeNamed(SUMMER_IMAGES_DIR);
        scene.removeNamed("deluxeGroup");
        scene.removeNamed("deluxe2017Group");
        scene.removeNamed("deluxe2018Group");
        scene.removeNamed("deluxe2019Group");
        scene.removeNamed("deluxe2020Group");
        scene.removeNamed("deluxe2021Group");

        scene.removeNamed("fireplace");
        scene.removeNamed("summerpool");
        scene.removeNamed("adventcandles");

        // The track is detached from its profile and cleared so a later load starts without it.
        if (group != null) {
            group.remove("bloodyprofile");
            group = null;
        }
        scene.removeNamed("rosevaseGroup");
        scene.removeNamed("freezesolidGroupID");
        scene.removeNamed("penguinimgs");
        scene.removeNamed("hedgehog");
        scene.removeNamed("meltingSnowman");
        scene.removeNamed("seaofflowersGroupID");
        scene.removeNamed("seaofrosesGroupID");
        scene.removeNamed("millefleursGroupID");
        scene.removeNamed("mermaid");

        // getFiles returns null after this until the files are set again.
        files = null;
        return;
    }

    // IMAGES
    private static final String GIF_EXT = ".gif";

    private static final int BLOOM_SIZE = 31;

    private static final String GROUP_NAME = "W2BackgroundAnimationGroup";

    private static final String SPRING = "spring";
    private static final String SPRING_IMAGES_DIR = "springimgs";
    private static final String SUMMER_IMAGES_DIR = "summer2014imgs";

    private AnimationTrack group;

    public String getGroupId() {
        return groupId;
    }

    private final String groupId;

    private String[] files;

    private final AnimatedImage lookupImage(String id) {
        try {
            // A lookup that throws SyncException2 is reported as null, so callers must handle a
            // missing image.
            return (scene.getEventSink().lookup(id, scene));
        } catch (SyncException2 e) {
            return null;
        }
    }

    public String[] getFiles() {
        return files;
    }

    public static void addFlowerKeyframe(SpriteCanvas canvas, Random random, HoverImage hover, Object data) {
        GroupSpec spec = (GroupSpec) data;
        Keyframe frame = new Keyframe(GroupSpec.getLimit(spec)) {
        };
        ImageSpawner spawner = new ImageSpawner(canvas, hover, random, "seaofflowers");
        ImageSpawner.setResultOf(spawner, spec);
        frame.setSprite(spawner);
        hover.addKeyframe(frame);
    }

    public static void placeLeaf(HoverImage hover, Random random, SpriteCanvas canvas, GroupSpec spec) {
        // The width bound subtracts only a quarter of the item width; if the item is four times
        // the canvas width or larger the bound is non-positive and nextInt throws.
        int x = 10 + random.nextInt(canvas.getWidth() - GroupSpec.getItemWidth(spec) / 4);
        int y = 10 + random.nextInt(canvas.getHeight() - GroupSpec.getItemHeight(spec) / 4);
        // scale lies between half and the full scale of the group
        double minScale = GroupSpec.getScale(spec) / 2.0;
        double scaleRange = GroupSpec.getScale(spec);
        scaleRange /= 2.0;
        // Example: with a group scale of 1.0 and factor 0.5 the keyframe scale is 0.5 + 0.5 * 0.5
        // = 0.75.
        float factor = random.nextFloat();
        // Rotation is random only for animated groups, otherwise 0; alpha starts fully opaque at
        // 255.
        hover.addKeyframe(new Keyframe(0, x, y, (float) (minScale + scaleRange * factor),
                GroupSpec.isAnimated(spec) ? random.nextFloat() : 0.0F, 255, false));
    }

    public static void spawnUnderwaterSafe(SpriteCanvas act, Random random, HoverImage waveView, String underwaterImag) {
        // These wrappers swallow SyncException2, so a failed spawn simply leaves that row without
        // keyframes from this call.
        try {
            spawnUnderwaterRow(act, random, waveView, underwaterImag);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnSummerSafe(SpriteCanvas canvas, Random rand, HoverImage hover, String summerPath) {
        try {
            spawnSummerRow(canvas, rand, hover, summerPath);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnFallingLeavesSafe(SpriteCanvas canvas, Random random, HoverImage imageGroup, String leafPrefix, boolean actual) {
        try {
            spawnFallingLeaves(canvas, random, imageGroup, leafPrefix, actual);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnCrystalSafe(SpriteCanvas act, Random random, HoverImage background, String crystalImg, boolean isPaused) {
        try {
            addBubbleStream(act, random, background, crystalImg, isPaused);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnKelpSafe(SpriteCanvas canvas, Random random, HoverImage loader, boolean average) {
        try {
            addSpaceLayer(canvas, random, loader, average);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnPairSafe(SpriteCanvas context, Random random, FadingImageView sprite, FadingImageView outline, String duck) {
        try {
            scheduleDogSequence(context, random, sprite, outline, duck);
        } catch (SyncException2 e) {
        }
    }


    public static void spawnSingleSafe(SpriteCanvas ctx, Random random, FadingImageView mirror, String dog) {
        try {
            scheduleWaterFreezeAnimation(ctx, random, mirror, dog);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnTrailSafe(SpriteCanvas scene, HoverImage mirrorView, Random rand, String text, boolean step2) {
        try {
            spawnTrail(scene, mirrorView, rand, text, step2);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnDropSafe(SpriteCanvas canvas, Random rand, HoverImage root, String rainyImg, int mask, int width) {
        {
            try {
                spawnRandomDrops(canvas, rand, root, rainyImg, mask, width);
            } catch (SyncException2 e) {
            }
        }
    }

    public static void spawnSwaySafe(SpriteCanvas context, Random random, HoverImage gristlePath, String gristleChild, boolean average) {
        try {
            spawnSwayingRow(context, random, gristlePath, gristleChild, average);
        } catch (SyncException2 e) {
        }
    }

    public static void spawnRowSafe(SpriteCanvas area, Random rand, HoverImage group, String bubbleImg) {
        try {
            attachLoader(area, rand, group, bubbleImg);
        } catch (SyncException2 e) {
        }
    }
}
