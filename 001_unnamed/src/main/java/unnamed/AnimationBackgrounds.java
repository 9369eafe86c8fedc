package unnamed;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

public class AnimationBackgrounds {

    private static final Logger logger = LogHelper.getLogger();
    private static final String GROUP_NAME = "W2BackgroundAnimationGroup";
    private final SpriteCanvas scene;
    private final String featureName;
    private static final String FALL = "fall";
    private static final String FALLBACK_IMAGES_GROUP = "fallimgs";
    private static final int UNSET_INDEX = -1;
    private static final int FALL_LEAF_COUNT = 10;
    private static final int FALL_LEAF_SIZE = 70;
    private static final String AUTUMN_LEAF_PREFIX = "pics/features/w2_herbst-2013/leaf";
    private static final String GIF_EXT = ".gif";
    private static final String WINTER = "winter";
    private static final String WINTER_IMAGES_DIR = "winterimgs";
    private static final int SNOW_SIZE = 38;
    /**
     * This is the path of the winter overlay image.
     */
    private static final String WINTER_OVERALY_FILE = "pics/features/w2_winter-2013/w2_winter_overlay.png";
    /** path to one flake images */
    private static final String flakePath = "pics/features/w2_winter-2013/flake_0";
    private static final String PNG_EXT = ".png";
    private static final int WINTER_FLAKE_COUNT = 31;
    private static final int WINTER_FLAKE_SIZE = 50;
    private static final String SPRING = "spring";
    private static final String SPRING_IMAGES_DIR = "springimgs";
    /** Path prefix of the bloom images. */
    private static final String BLOOM_IMAGE_PREFIX = "pics/features/w2_spring_2014/bloom_0";
    private static final String SUMMER = "summer2014";
    private static final String SUMMER_IMAGES_DIR = "summer2014imgs";
    /** path to summer background animation. */
    private static final String SUMMER_BG = "pics/features/w2_sommer-2014/w2_sommer-2014_bg-ani.gif";
    private static final String UNDERWATER = "underwater";
    private static final String UNDERWATER_BUBBLE_IMAGE = "pics/features/w2_unterwasser/bubble1.png";
    private static final String BUBBLES_IMGS_DIR = "bubblesimgs";
    private static final int BUBBLE_COUNT = 60;
    private static final int BUBBLE_DELAY = 1000;
    private static final String SPACE = "space";
    /**
     * This holds the same directory name as SUMMER_IMAGES_DIR.
     */
    private static final String SPACE_IMAGES_DIR = "summer2014imgs";
    private static final String STAR_IMAGE = "pics/features/w2_weltall/star-ani.png";
    /** Deluxe background image */
    private static final String DELUXE = "deluxe";
    /**
     * The group constants are built as the feature name plus "Group", for example
     * "deluxe2017Group".
     */
    private static final String DELUXE_GROUP = DELUXE + "Group";
    /** 2017 Calendar background image */
    private static final String DELUXE_2017 = DELUXE + "2017";
    private static final String DELUXE_2017_GROUP = DELUXE_2017 + "Group";
    /** 2018 Calendar background image */
    private static final String DELUXE_2018 = DELUXE + "2018";
    private static final String DELUXE_2018_GROUP = DELUXE_2018 + "Group";
    private static final String CALENDER_IMAGE = "pics/calendar_2018/cal_2018_whois_deluxe-ani.gif";
    /** 2019 Calendar background image */
    private static final String DELUXE_2019 = DELUXE + "2019";
    private static final String DELUXE_2019_GROUP = DELUXE_2019 + "Group";
    private static final String DELUXE_2019_IMAGE = "pics/calendar_2019/cal_2019_whois_deluxe-ani.gif";
    /** 2020 Calendar background image */
    private static final String DELUXE_2020 = DELUXE + "2020";
    private static final String DELUXE_2020_GROUP = DELUXE_2020 + "Group";
    private static final String DELUXE_2020_IMAGE = "pics/calendar_2020/cal_2020_whois_deluxe-ani.gif";
    /** 2021 Calendar background image */
    private static final String DELUXE_2021 = DELUXE + "2021";
    private static final String DELUXE_2021_GROUP = DELUXE_2021 + "Group";
    private static final String CALENDAR_IMAGE = "pics/calendar_2021/cal_2021_whois_deluxe-ani.gif";
    private static final String LC = "lc";
    private static final String FIREPLACE = "fireplace";
    private static final String FIREPLACE_IMAGE = "pics/features/w2_fireplace/w2_kaminfeuer_ani.gif";
    /** The Summer Pool feature. */
    private static final String SUMMER_POOL = "summerpool";
    /** The directory containing the Summer Pool images. */
    private static final String SUMMER_POOL_DIR = "pics/features/w2_summerpool/";
    private static final String SWIMMING_FRAME_1 = "swimming_010...mx_20.my_131.png";
    private static final String RIPPLES_FRAME_1 = "ripples_ani...mx_200.my_121.gif";
    private static final String SWIMMING_FRAME_2 = "swimming_020...my_111.png";
    private static final String RIPPLES_FRAME_2 = "ripples_ani...mx_180.my_101.gif";
    /** palm cookies */
    private static final String[] PALM_COOKIE_FILES = {"palmcookie.png",};
    /** four vignettes */
    private static final String[] VIGNETTE_FILES = {"vignette_small_tlquarter.png",};
    private static final String[] VIGNETTE_MIRROR_FILES = {
            "vignette_small_tlquarter...mirror.png",};
    private static final String[] VIGNETTE_MIRRORH_FILES = {
            "vignette_small_tlquarter...mirrorh.png",};
    private static final String[] VIGNETTE_MIRROR_BOTH_FILES = {
            "vignette_small_tlquarter...mirror.mirrorh.png",};
    private static final int ADVENT_SIZE = 130;
    private static final String ADVENT_CANDLES = "adventcandles";
    private static final String ADVENT_DIR = "features/advent_2018/";
    private static final String ADVENT_FRAME = "w2_advent-2018_0";
    private static final String ADVENT_FIRE_STRIPE = "w2_advent-2018_fire-stripe...imgstripe_";
    /** Two minutes in milliseconds. */
    public static final int TWO_MINUTES_MS = (int) TimeUnit.MINUTES.toMillis(2);
    /** bloody profile */
    private static final String BLOODY_PROFILE = "bloodyprofile";
    private static final String BLOODY_PROFILE_SPECIAL = "bloodyprofilespecial";
    private String[] files;
    private Random random;
    private final String groupId;
    private Bounds group;
    /** Rose Vase. */
    private static final String ROSE_VASE = "rosevase";
    private static final String ROSE_VASE_GROUP = ROSE_VASE + "Group";
    private static final String ROSE_VASE_IMAGE = "pics/features/rosenvase/rosenvase_vase.png";
    private static final String ROSE_VASE_STRAUSS_IMAGE = "pics/features/rosenvase/rosenvase_vase_strauss.png";
    private static final String ROSE_VASE_OVERLAY_IMAGE = "pics/features/rosenvase/rosenvase_bg-overlay.png";
    /** Overlay image of the 'Freeze Solid' feature. */
    private HoverImage overlay;
    /**
     * These rectangles are keyed by frame number as a string. The map is static and mutable, so
     * every instance shares it.
     */
    private static HashMap<String, Rectangle> FRAME_BOUNDS = new HashMap<>();

    static {
        FRAME_BOUNDS.put("2", new Rectangle(67, 64, 35, 37));
        FRAME_BOUNDS.put("3", new Rectangle(63, 54, 37, 39));
        FRAME_BOUNDS.put("4", new Rectangle(50, 43, 43, 41));
        FRAME_BOUNDS.put("5", new Rectangle(50, 36, 43, 43));
        FRAME_BOUNDS.put("6", new Rectangle(50, 23, 41, 46));
        FRAME_BOUNDS.put("7", new Rectangle(40, 25, 46, 45));
        FRAME_BOUNDS.put("8", new Rectangle(48, 24, 42, 45));
        FRAME_BOUNDS.put("9", new Rectangle(42, 15, 47, 47));
        FRAME_BOUNDS.put("10", new Rectangle(32, 13, 50, 47));
        FRAME_BOUNDS.put("11", new Rectangle(32, 13, 50, 47));
        FRAME_BOUNDS.put("20", new Rectangle(17, 13, 56, 47));
        FRAME_BOUNDS.put("144", new Rectangle(0, 0, 62, 50));
    }

    /**
     * Create the animation background.
     *
     * @param scene       scene
     * @param featureName feature name
     * @param groupId     group id
     * @param files       files
     */
    public AnimationBackgrounds(SpriteCanvas scene, String featureName, String groupId, String[] files) {
        this.scene = scene;
        this.featureName = featureName;
        this.groupId = groupId;
        this.files = files;
        // The shared group must exist before any build method runs, because every feature group is
        // added under GROUP_NAME as its parent.
        this.scene.addNamedItem(GROUP_NAME, "ALL");
        // The group gets a keyframe at the origin so that its children are placed relative to (0,
        // 0).
        this.scene.getSprite(GROUP_NAME).addStep(new Keyframe(0, 0));
        this.random = new Random();
        // This runs inside the constructor, so random and every field it reads must already be
        // assigned above it.
        buildBackground();
    }

    public String getName() {
        return featureName;
    }

    /** Builds the animation that belongs to the feature name. */
    private final void buildBackground() {
        // The switch matches featureName exactly. A null name throws a NullPointerException, and
        // an unlisted name only logs an error, which leaves just the empty shared group.
        switch (featureName) {
            case FALL:
                buildFall();
                break;
            case WINTER:
                buildWinterScene();
                break;
            case SPRING:
                buildSpringScene();
                break;
            case SUMMER:
                buildSummerScene();
                break;
            case UNDERWATER:
                buildUnderwaterScene();
                break;
            case SPACE:
                buildStarField();
                break;
            case LC:
                buildWhiteOverlay();
                break;
            case DELUXE:
                addDeluxeCalendar();
                break;
            case DELUXE_2017:
                buildDeluxe2017Page();
                break;
            case FIREPLACE:
                // The last two arguments of addImageLayer are per-feature offsets. Fireplace
                // passes 0 and -1, the melting snowman 0 and -2, and the birds 371 and 51.
                addImageLayer(FIREPLACE, FIREPLACE_IMAGE, 0, -1);
                break;
            case SUMMER_POOL:
                addSummerPool();
                break;
            case BLOODY_PROFILE:
                setupBloodyProfile(false);
                break;
            case BLOODY_PROFILE_SPECIAL:
                setupBloodyProfile(true);
                break;
            case ROSE_VASE:
                addRoseVase();
                break;
            case DELUXE_2018:
                buildDeluxe2018Page();
                break;
            case ADVENT_CANDLES:
                addAdventCandles();
                break;
            case FREEZE_SOLID:
                buildFreezeSolid();
                break;
            case HEDGEHOG:
                buildHedgehog();
                break;
            case PENGUIN:
                buildPenguin();
                break;
            case DELUXE_2019:
                buildDeluxe2019Page();
                break;
            case MELTING_SNOWMAN:
                addImageLayer(MELTING_SNOWMAN, MELTING_DROP_GIF, 0, -2);
                break;
            case SEA_OF_FLOWERS:
                // The three flower scenes pass their feature name and a null second argument to
                // GroupSpec. They use the name, not the matching *_GROUP_ID constant.
                addGroupScene(new GroupSpec(SEA_OF_FLOWERS, null));
                break;
            case SEA_OF_ROSES:
                addGroupScene(new GroupSpec(SEA_OF_ROSES, null));
                break;
            case MILLE_FLEURS:
                addGroupScene(new GroupSpec(MILLE_FLEURS, null));
                break;
            case DELUXE_2020:
                buildDeluxe2020Page();
                break;
            case FOX:
                addImageLayer(FOX, FOX_IMAGE, 0, 0);
                break;
            case BIRDS:
                addImageLayer(BIRDS, BIRDS_IMAGE, 371, 51);
                break;
            case DELUXE_2021:
                buildDeluxe2021Page();
                break;
            case MERMAID:
                buildMermaid();
                break;
            default:
                logger.error("Unknown w2 Background Animation " + featureName);
        }
    }

    /**
     * These constants are declared after the switch that uses them. That is allowed because static
     * final fields can be referenced anywhere in the class body.
     */
    private static final String MERMAID = "mermaid";
    private static final String MERMAID_IMAGE = "pics/features/mermaid_profilhintergrund/mermaid.png";
    private static final String MERMAID_SEAWEED_FRAME_1 = "pics/features/mermaid_profilhintergrund/seaweed...imgstripe_0,0,60,274,7,1,100.alwayscopy.png";
    private static final String MERMAID_SEAWEED_FRAME_2 = "pics/features/mermaid_profilhintergrund/seaweed...imgstripe_0,0,60,274,7,4,120.alwayscopy.png";
    private static final String MERMAID_BUBBLE_PREFIX = "pics/features/mermaid_profilhintergrund/bubble";
    private static final String BUBBLE_SUFFIX = ".png";

    private final void buildMermaid() {
        // Mermaid parts are tagged with the MERMAID lookup name, and their group is a child of the
        // shared group.
        Sprite mermaidGroup = scene.addNamedItem(MERMAID, GROUP_NAME);
        mermaidGroup.addStep(new Keyframe(0, 0));
        // Sprites are added in draw order. Two seaweed layers go in before the mermaid and two
        // after, so one pair sits behind her and the other in front.
        addSeaweed("mermaid_seaweed2", MERMAID_SEAWEED_FRAME_2, 445, 455);
        addSeaweed("mermaid_seaweed3", MERMAID_SEAWEED_FRAME_2, 100, 495);
        final HoverImage mermaid = new HoverImage(UNSET_INDEX, MERMAID + "_girl", lookupImage(MERMAID_IMAGE));
        // This start position (398, 330) matches MERMAID_X and MERMAID_Y, which addSpawnerSafe
        // uses for its bobbing steps.
        mermaid.addStep(new Keyframe(398, 330));
        mermaid.setLookupName(MERMAID);

        scene.addSprite(mermaid);
        addSpawnerSafe(scene, this.random, mermaid, "MERMAID_GIRL_PIC");

        addSeaweed("mermaid_seaweed", MERMAID_SEAWEED_FRAME_1, 245, 435);
        addSeaweed("mermaid_seaweed4", MERMAID_SEAWEED_FRAME_1, 630, 475);

        buildMermaidBubbles();
    }

    /**
     * These values are used by addSpawnerSafe. MERMAID_Y_TOP is 20 pixels below MERMAID_Y, so the
     * bob spans 20 pixels.
     */
    private static final int MERMAID_X = 398;
    private static final int MERMAID_Y_TOP = 350;
    private static final int MERMAID_Y = 330;
    private static final int DEFAULT_DELAY = 1000;

    /** Lets the image bob up and down and attaches a spawner to the last step. */
    private static void addSpawnerSafe(SpriteCanvas scene, Random random, HoverImage image, String lookupName) {
        // The image moves between the y values 350 and 330 at x 398, and each step takes
        // DEFAULT_DELAY. Every image passed in is therefore moved to the mermaid's position,
        // whatever its own first keyframe was.
        image.addStep(new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y_TOP));
        image.addStep(new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y));
        image.addStep(new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y_TOP));
        ShapeRule bubbleRule = new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y);
        // The spawner is only set when the rule has none yet, so an existing spawner on a fresh
        // rule is never replaced.
        if (bubbleRule.getSpawner() == null) {
            bubbleRule.setSpawner(new ImageSpawner(scene, image, random, lookupName));
        }
        // The step with the spawner is added last, so the spawner belongs to the final step of the
        // cycle.
        image.addStep(bubbleRule);
    }

    private final void addSeaweed(String layerName, String imagePath, int xleft, int yTop) {
        final HoverImage seaweed = new HoverImage(UNSET_INDEX, layerName, lookupImage(imagePath));
        seaweed.addStep(new Keyframe(xleft, yTop));
        seaweed.setLookupName(MERMAID);
        // 60 by 274 matches the frame width and height written into the seaweed image-stripe file
        // names, and setScaleToFit makes the image fit that box.
        seaweed.setWidth(60);
        seaweed.setHeight(274);
        seaweed.setScaleToFit(true);
        scene.addSprite(seaweed);
    }

    private static final String FREEZE_SOLID = "freezesolid";
    private static final String FREEZE_SOLID_GROUP_ID = FREEZE_SOLID + "GroupID";
    private static final String FREEZE_BG_IMAGE = "pics/features/einfrieren/einfrieren_bg_oben.png";

    /**
     * Adds the overlay image of the feature 'Freeze Solid'.
     */
    private final void buildFreezeSolid() {
        // The group id gets the suffix "GroupID" and is also used as the overlay's lookup name,
        // which ties the overlay to this group.
        Sprite starGroup = scene.addNamedItem(FREEZE_SOLID_GROUP_ID, GROUP_NAME);
        starGroup.addStep(new Keyframe(0, 0));
        // This HoverImage is stored in a field, unlike the other sprites, so the 'Freeze Solid'
        // overlay can still be reached after building.
        overlay = new HoverImage(10, lookupImage(FREEZE_BG_IMAGE));
        overlay.addStep(new Keyframe(395, 281));
        overlay.setLookupName(FREEZE_SOLID_GROUP_ID);
        scene.addSprite(overlay);
    }


    private final void buildFall() {
        String path;
        HoverImage image;

        Sprite fallGroup = this.scene.addNamedItem(FALLBACK_IMAGES_GROUP, GROUP_NAME);
        fallGroup.addStep(new Keyframe(0, 0));
        int leafCount = FALL_LEAF_COUNT;
        // The loop runs from 1 to leafCount + 1, so with FALL_LEAF_COUNT = 10 it loads eleven leaf
        // images, leaf1.gif through leaf11.gif.
        for (int i = 1; i < leafCount + 2; i++) {
            path = AUTUMN_LEAF_PREFIX + i + GIF_EXT;
            // Leaves whose index is above leafCount - 3 are created with index 10 and all others
            // with UNSET_INDEX. With a count of 10 that means leaves 8 to 11 get index 10.
            image = new HoverImage((i > leafCount - 3) ? 10 : UNSET_INDEX, "leaf" + i, lookupImage(path));
            placeLeaf(this.scene, random, image, featureName);
            image.setLookupName(FALLBACK_IMAGES_GROUP);
            // Leaves are queued rather than added one at a time. They only reach the scene at the
            // flushQueue call after the loop, so that call must stay.
            this.scene.queueSprite(image);
        }
        this.scene.flushQueue();
    }

    private static final String HEDGEHOG = "hedgehog";
    private static final String HEDGEHOG_DROP_PREFIX = "pics/features/w2_hedgehog/tropfen";
    private static final String HEDGEHOG_DROP_GIF = "pics/features/w2_hedgehog/tropfen.gif";
    private static final int HEDGEHOG_SIZE = 38;
    private static final int PANEL_WIDTH = 800;
    private static final int FULL_SIZE = 1000;

    private static final String PENGUIN = "penguin";
    private static final String PENGUIN_IMAGES_DIR = "penguinimgs";
    private static final int PENGUIN_FLAKE_SIZE = 38;
    private static final String PENGUIN_SNOWFLAKE_PREFIX = "pics/features/penguin-hintergrund/whois_snowflake_0";

    private static final String MELTING_SNOWMAN = "meltingSnowman";
    private static final String MELTING_DROP_GIF = "pics/features/schneeman/drop.gif";

    private static final String SEA_OF_FLOWERS = "seaofflowers";
    private static final String SEA_OF_FLOWERS_GROUP_ID = "seaofflowersGroupID";
    private static final String SEA_OF_ROSES = "seaofroses";
    private static final String SEA_OF_ROSES_GROUP_ID = "seaofrosesGroupID";
    private static final String MILLE_FLEURS = "millefleurs";
    private static final String MILLE_FLEURS_GROUP_ID = "millefleursGroupID";

    private static final String FOX = "fox";
    private static final String FOX_IMAGE = "pics/features/fox_hintergrund/profil_bg_fuchs-ani.gif";
    private static final String BIRDS = "birds";
    private static final String BIRDS_IMAGE = "pics/features/lovebirds_hintergrund/pb_lovebirds-ani.gif";
}
