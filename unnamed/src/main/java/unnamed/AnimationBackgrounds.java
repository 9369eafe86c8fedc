/*
 * Builds one decorative background animation on a SpriteCanvas, chosen by the feature name given
 * to the constructor, and later tears it down again. The constructor registers a root group item,
 * then buildBackground dispatches to a builder that usually adds its own named group under that
 * root and adds or queues sprites whose keyframe steps move them over the canvas, calling
 * flushQueue after queuing. Static helpers compute randomized fall or sway paths and put an
 * ImageSpawner on a sprite's last keyframe, and the public ...Safe wrappers call such helpers
 * while swallowing SyncException2. loadImageGroups reverses a build: it stops and removes the
 * overlay field, removes the named groups and the profile track, and clears the stored file list.
 */
package unnamed;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import melderen.logging.LogHelper;
import org.apache.logging.log4j.Logger;
public class AnimationBackgrounds {

    private static final Logger logger = LogHelper.getLogger();
    /**
     * Name of the root item created in the constructor; every shown builder that adds a group item
     * passes this name as the parent.
     */
    private static final String GROUP_NAME = "W2BackgroundAnimationGroup";
    private final SpriteCanvas scene;
    private final String featureName;
    private static final String FALL = "fall";
    private static final String FALLBACK_IMAGES_GROUP = "fallimgs";
    /**
     * Passed as the first HoverImage constructor argument where no other value is chosen, as the
     * literal -1 is elsewhere.
     */
    private static final int UNSET_INDEX = -1;
    /**
     * buildFall's loop runs from 1 up to this count plus one, so it creates eleven leaves, leaf1
     * to leaf11.
     */
    private static final int FALL_LEAF_COUNT = 10;
    /**
     * Also the vertical margin of spawnUnderwaterRow: its sprites start this many pixels above the
     * top and end this many below the bottom.
     */
    private static final int FALL_LEAF_SIZE = 70;
    private static final String AUTUMN_LEAF_PREFIX = "pics/features/w2_herbst-2013/leaf";
    private static final String GIF_EXT = ".gif";
    private static final String WINTER = "winter";
    private static final String WINTER_IMAGES_DIR = "winterimgs";
    private static final int SNOW_SIZE = 38;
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
    private static final String SPACE_IMAGES_DIR = "summer2014imgs";
    private static final String STAR_IMAGE = "pics/features/w2_weltall/star-ani.png";
    /** Deluxe background image */
    private static final String DELUXE = "deluxe";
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
    /**
     * Set by the constructor, read by addRosevaseBackground to pick frames and their placement,
     * and set to null by loadImageGroups.
     */
    private String[] files;
    /**
     * Created once in the constructor and shared by every builder and helper call made for this
     * instance.
     */
    private Random random;
    private final String groupId;
    /**
     * Holds the AnimationTrack made by setupBloodyProfile; loadImageGroups calls remove on it and
     * then clears it, so a second teardown skips this step.
     */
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
     * Frame position table for addRosevaseBackground, keyed by the frame number without a leading
     * zero; the present keys are 2 to 11, 20 and 144, and a lookup of any other key returns null.
     */
    private static HashMap<String, Rectangle> FRAME_BOUNDS = new HashMap<>();
    private static final int BLOOM_SIZE = 31;
    private static final int MAX_FLAKES = 50;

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
        // The fields must be set before buildBackground runs, because the builders read scene,
        // featureName and files.
        this.scene = scene;
        this.featureName = featureName;
        this.groupId = groupId;
        this.files = files;
        // The root group is created before any builder adds child groups with GROUP_NAME as their
        // parent.
        this.scene.addNamedItem(GROUP_NAME, "ALL");
        // Places the root at the origin so children's coordinates are given relative to the canvas
        // corner.
        this.scene.getSprite(GROUP_NAME).addStep(new Keyframe(0, 0));
        // Created before buildBackground because builders such as buildFall and buildPenguin draw
        // random positions while building.
        this.random = new Random();
        buildBackground();
    }

    /**
     * Returns the feature name that chose the scene in the constructor.
     */
    public String getName() {
        return featureName;
    }

    /** Builds the animation that belongs to the feature name. */
    private final void buildBackground() {
        // String switch, so a null featureName throws NullPointerException; any other unknown name
        // is only logged and leaves just the empty root group.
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
                // The fireplace, melting snowman, fox and birds scenes are single image layers
                // placed at the given offsets, e.g. the birds layer at 371 and 51.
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
                // The three flower themes differ only in the name handed to GroupSpec; the second
                // argument is null for each.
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

    private static final String MERMAID = "mermaid";
    private static final String MERMAID_IMAGE = "pics/features/mermaid_profilhintergrund/mermaid.png";
    private static final String MERMAID_SEAWEED_FRAME_1 = "pics/features/mermaid_profilhintergrund/seaweed...imgstripe_0,0,60,274,7,1,100.alwayscopy.png";
    private static final String MERMAID_SEAWEED_FRAME_2 = "pics/features/mermaid_profilhintergrund/seaweed...imgstripe_0,0,60,274,7,4,120.alwayscopy.png";
    private static final String MERMAID_BUBBLE_PREFIX = "pics/features/mermaid_profilhintergrund/bubble";
    private static final String BUBBLE_SUFFIX = ".png";

    private final void buildMermaid() {
        // The mermaid group's name is also the lookup name of every seaweed and of the girl, and
        // loadImageGroups removes it by that name.
        Sprite mermaidGroup = scene.addNamedItem(MERMAID, GROUP_NAME);
        mermaidGroup.addStep(new Keyframe(0, 0));
        // Two seaweeds using the second stripe are added before the girl and two using the first
        // stripe after her; keep this order when adding sprites so the layering between them stays
        // as it is.
        addSeaweed("mermaid_seaweed2", MERMAID_SEAWEED_FRAME_2, 445, 455);
        addSeaweed("mermaid_seaweed3", MERMAID_SEAWEED_FRAME_2, 100, 495);
        // Starts at 398,330, the same point addSpawnerSafe uses as MERMAID_X and MERMAID_Y, so the
        // bobbing steps begin and end where the image already stands.
        final HoverImage mermaid = new HoverImage(UNSET_INDEX, MERMAID + "_girl", lookupImage(MERMAID_IMAGE));
        mermaid.addStep(new Keyframe(398, 330));
        mermaid.setLookupName(MERMAID);

        scene.addSprite(mermaid);
        // Steps are added after the sprite is on the canvas; addSpawnerSafe appends four timed
        // moves to the keyframe placed above.
        addSpawnerSafe(scene, this.random, mermaid, "MERMAID_GIRL_PIC");

        addSeaweed("mermaid_seaweed", MERMAID_SEAWEED_FRAME_1, 245, 435);
        addSeaweed("mermaid_seaweed4", MERMAID_SEAWEED_FRAME_1, 630, 475);

        buildMermaidBubbles();
    }

    private static final int MERMAID_X = 398;
    private static final int MERMAID_Y_TOP = 350;
    private static final int MERMAID_Y = 330;
    private static final int DEFAULT_DELAY = 1000;

    /** Lets the image bob up and down and attaches a spawner to the last step. */
    private static void addSpawnerSafe(SpriteCanvas scene, Random random, HoverImage image, String lookupName) {
        // The image moves between y 330 and y 350 at x 398, one second per move: 330 to 350, back
        // to 330, to 350 again and back to 330, four seconds in all, ending at its start point.
        image.addStep(new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y_TOP));
        image.addStep(new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y));
        image.addStep(new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y_TOP));
        ShapeRule bubbleRule = new ShapeRule(DEFAULT_DELAY, MERMAID_X, MERMAID_Y);
        // A new ShapeRule is checked anyway, so a spawner already present on it is never replaced.
        if (bubbleRule.getSpawner() == null) {
            bubbleRule.setSpawner(new ImageSpawner(scene, image, random, lookupName));
        }
        image.addStep(bubbleRule);
    }

    /**
     * Every seaweed gets the same 60 by 274 size with scale-to-fit, whatever the stripe image's
     * own size, and the mermaid lookup name so it belongs to that group.
     */
    private final void addSeaweed(String layerName, String imagePath, int xleft, int yTop) {
        final HoverImage seaweed = new HoverImage(UNSET_INDEX, layerName, lookupImage(imagePath));
        seaweed.addStep(new Keyframe(xleft, yTop));
        seaweed.setLookupName(MERMAID);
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
        // Group for this overlay; its name matches the freezesolidGroupID entry that
        // loadImageGroups removes.
        Sprite starGroup = scene.addNamedItem(FREEZE_SOLID_GROUP_ID, GROUP_NAME);
        starGroup.addStep(new Keyframe(0, 0));
        // Kept in the overlay field so loadImageGroups can stop and remove it directly.
        overlay = new HoverImage(10, lookupImage(FREEZE_BG_IMAGE));
        overlay.addStep(new Keyframe(395, 281));
        overlay.setLookupName(FREEZE_SOLID_GROUP_ID);
        scene.addSprite(overlay);
    }


    /**
     * Leaves are queued one by one and shown together by the single flushQueue call after the
     * loop.
     */
    private final void buildFall() {
        String path;
        HoverImage image;

        Sprite fallGroup = this.scene.addNamedItem(FALLBACK_IMAGES_GROUP, GROUP_NAME);
        fallGroup.addStep(new Keyframe(0, 0));
        int leafCount = FALL_LEAF_COUNT;
        // i runs from 1 to 11, giving the file names leaf1.gif to leaf11.gif.
        for (int i = 1; i < leafCount + 2; i++) {
            path = AUTUMN_LEAF_PREFIX + i + GIF_EXT;
            // The index argument is 10 for i above 7, so leaves 8 to 11 get 10 and leaves 1 to 7
            // get UNSET_INDEX.
            image = new HoverImage((i > leafCount - 3) ? 10 : UNSET_INDEX, "leaf" + i, lookupImage(path));
            // This overload takes the canvas first and the feature name last; it is not the
            // GroupSpec variant shown further down.
            placeLeaf(this.scene, random, image, featureName);
            image.setLookupName(FALLBACK_IMAGES_GROUP);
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



    /**
    * Adds the rose vase background with its frames, the vase and the overlay
    */

    private final void addRosevaseBackground() {
        // Parent group for the frames, vase and overlay; every sprite added here uses
        // rosevaseGroup as its lookup name.
        Widget roseVaseParent = scene.addNamedItem("rosevaseGroup", "W2BackgroundAnimationGroup");
        roseVaseParent.addStep(new Keyframe(0, 0));

        String vasePath = "pics/features/rosenvase/rosenvase_vase.png";
        // With no files only the vase and overlay are added, at their fixed places.
        if(files != null) {
            // frame 21 is present both as gif and as png
            boolean doubleFrame = Arrays.asList(files).stream()
                .filter(file -> file.contains("021.gif") || file.contains("021.png"))
                .count() == 2L;

            float frameDrift = 0.25F;
            float frameSpeed = 2.5F;
            // Default placement is 415,202; when the doubled frame 21 is present it moves 16 right
            // and 15 up, to 431,187.
            int x = 415 + (doubleFrame ? 16 : 0);
            int y = 202 - (doubleFrame ? 15 : 0);
            Rectangle bounds = new Rectangle(x, y, 80, 50);

            // A single file switches to table placement: fixed size and no drift, and the vase
            // with the bouquet.
            if(files.length == 1) {
                String name = files[0];
                // the two characters in front of the file extension
                String frameNumber = name.substring(name.length() - 6, name.length() - 4);
                // A leading zero is dropped before the lookup, so 07 maps to key 7, Rectangle(40,
                // 25, 46, 45).
                if(frameNumber.startsWith("0")) {
                    bounds = FRAME_BOUNDS.get(frameNumber.substring(1));
                } else if(!frameNumber.startsWith("2") && !frameNumber.startsWith("1")) {
                    bounds = FRAME_BOUNDS.get("144");
                } else {
                    bounds = FRAME_BOUNDS.get(frameNumber);
                }
                frameDrift = 0.0F;
                frameSpeed = 5.0F;
                // Offsets are added to a base of 214,219; for frame 07 this gives 254,244.
                x = (int)(214.0 + bounds.getX());
                y = (int)(219.0 + bounds.getY());
                vasePath = "pics/features/rosenvase/rosenvase_vase_strauss.png";
            }

            for(String file : files) {
                HoverImage frame = new HoverImage(-1, lookupImage("pics/" + file));
                frame.setLookupName("rosevaseGroup");
                frame.setParentAnchor(Anchor2.TOP_LEFT);
                frame.setAnchor(Anchor2.TOP_LEFT);
                // The hit area follows the chosen bounds: 80 by 50 by default, or the table
                // rectangle's size for a single file.
                frame.hitTestBorder((int)bounds.getWidth(), (int)bounds.getHeight());
                // Speed and drift are the values picked above: 2.5 and 0.25 normally, 5.0 and 0.0
                // for a single file.
                frame.addStep(new Keyframe(0, x, y, frameSpeed, frameDrift, 255, false));
                // With a single file doubleFrame is always false, since it needs two matching
                // names, so a single frame is always cropped.
                if(!doubleFrame) {
                    // cut off the bottom 13 pixels
                    frame.addStep(new ShapeRule(new Rectangle(0, 0, frame.getImageWidth(), frame.getImageHeight() - 13)));
                }
                scene.queueSprite(frame);
            }
        }

        // Uses the bouquet image only after the single-file branch set vasePath.
        HoverImage vase = new HoverImage(-1, lookupImage(vasePath));
        vase.setLookupName("rosevaseGroup");
        vase.setAnchor(Anchor2.TOP_LEFT);
        vase.hitTestBorder(99, 147);
        vase.addStep(new Keyframe(320, 400));
        scene.queueSprite(vase);

        // Stored in the overlay field so loadImageGroups stops and removes it before removing the
        // group.
        overlay = new HoverImage(-1, lookupImage("pics/features/rosenvase/rosenvase_bg-overlay.png"));
        overlay.setAnchor(Anchor2.TOP_LEFT);
        overlay.addStep(new Keyframe(0, 0));
        overlay.hitTestBorder(100, 100);
        overlay.setLookupName("rosevaseGroup");
        scene.queueSprite(overlay);
    }


    /**
    * Adds the deluxe calendar background, scaled to the size of the canvas
    */

    private final void addDeluxeBackground() {
        Widget deluxeParent = scene.addNamedItem("deluxeGroup", "W2BackgroundAnimationGroup");
        deluxeParent.addStep(new Keyframe(0, 0));

        // Positions below are given for a 598 by 398 layout; an 800 by 600 canvas gives factors of
        // about 1.338 and 1.508.
        float scaleX = scene.getWidth() / 598.0F;
        float scaleY = scene.getHeight() / 398.0F;

        // Images are added in order, the base picture first, then glitter, sparkles and the clock,
        // all under deluxeGroup.
        addScaledImage("calendar_2016/cal_2016_deluxe.jpg", 0, 0, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/animation_glitter.gif", 0, 0, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_1.gif", 137, 226, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_2.gif", 277, 11, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_3.gif", 124, 96, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_4.gif", 79, 143, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_1.gif", 405, 180, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_2.gif", 507, 291, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/animation_clock.gif", 90, 114, "deluxeGroup", scaleX, scaleY, -1);

        // A white color widget over the whole group area, added through the color widget queue
        // rather than as a sprite.
        ColorWidget deluxeOverlay = new ColorWidget(-1, "deluxeOverlay", Color.WHITE);
        deluxeOverlay.setAnchor(Anchor2.TOP_LEFT);
        deluxeOverlay.setLookupName("deluxeGroup");
        deluxeOverlay.hitTestBorder(804, 584);
        deluxeOverlay.addStep(new Keyframe(0, 0, 0, 211, false));
        scene.queueColorWidget(deluxeOverlay);

        // Commits the color widget together with anything the addScaledImage calls queued.
        scene.flushQueue();
    }


    private final void addSummerPool() {
        Sprite animationBackground = (this.scene.addNamedItem("summerpool", "W2BackgroundAnimationGroup"));
        animationBackground.addStep(new Keyframe(0, 0));
        // A second dog is only built when the current picture's source name contains
        // featureMoreThanOnce.
        boolean moreThanOnce = this.scene.getPicture().getSource().contains("featureMoreThanOnce");
        // The water sprite has an empty file list; its images come from the keyframe set up by
        // scheduleWaterFreezeAnimation.
        CandleEditor water = new CandleEditor(-1, "water", "pics/features/w2_summerpool/", new String[0], null, this.scene.getEventSink());
        scheduleWaterFreezeAnimation(this.scene, this.random, water, this.featureName);
        water.setGroupName("summerpool");
        this.scene.queueSprite(water);

        // Each dog is a ripple animation plus a swimming frame; the second entry equals
        // SWIMMING_FRAME_1.
        String[] dog = new String[2];
        dog[0] = RIPPLES_FRAME_1;
        dog[1] = "swimming_010...mx_20.my_131.png";
        CandleEditor dog1FirstTime = null;
        CandleEditor dog2FirstTime = null;
        // One shared keyframe at -666,-666 parks both dogs outside the canvas until their
        // scheduled steps move them in.
        Keyframe off = new Keyframe(0, -666, -666, 0);
        dog1FirstTime = new CandleEditor(-1, "dog1FirstTime", "pics/features/w2_summerpool/", dog, null, this.scene.getEventSink());
        dog1FirstTime.addStep(off);
        dog1FirstTime.setGroupName("summerpool");
        dog1FirstTime.loadSprites(false);
        if (moreThanOnce) {
            String[] dog2 = new String[2];
            dog2[0] = "ripples_ani...mx_180.my_101.gif";
            dog2[1] = "swimming_020...my_111.png";
            dog2FirstTime = new CandleEditor(-1, "dog2FirstTime", "pics/features/w2_summerpool/", dog2, null, this.scene.getEventSink());
            dog2FirstTime.addStep(off);
            dog2FirstTime.setGroupName("summerpool");
            dog2FirstTime.loadSprites(false);
        }
        // dog2FirstTime may be null here; scheduleDogSequence then builds only the first dog's
        // cycle.
        scheduleDogSequence(scene, random, dog1FirstTime, dog2FirstTime, featureName);

        this.scene.queueSprite(dog1FirstTime);
        if (dog2FirstTime != null) {
            this.scene.queueSprite(dog2FirstTime);
        }

        //left
        CandleEditor vignetteTL = new CandleEditor(-1, "vignetteTL", "pics/features/w2_summerpool/", VIGNETTE_FILES, null, this.scene.getEventSink());
        // Falls back to 195 by 143 when the image reports no size, e.g. before it is loaded.
        int widthTL = vignetteTL.getImageWidth() > 0 ? vignetteTL.getImageWidth() : 195;
        int heightTL = vignetteTL.getImageHeight() > 0 ? vignetteTL.getImageHeight() : 143;
        float scale = 2.1f;
        // half the scaled vignette size, one pixel more horizontally
        int padX = (int) (widthTL * scale / 2.0f) + 1;
        int padY = (int) (heightTL * scale / 2.0f);
        vignetteTL.setGroupName("summerpool");
        // The four vignette quarters share scale 2.1 and sit at padX or 3 * padX and padY or 3 *
        // padY, e.g. 205 or 615 and 150 or 450.
        Keyframe tl = new Keyframe(0, padX, padY, scale, 0, 255, false);
        vignetteTL.addStep(tl);
        this.scene.queueSprite(vignetteTL);


        //right
        CandleEditor vignetteTR = new CandleEditor(-1, "vignetteTR", "pics/features/w2_summerpool/", VIGNETTE_MIRROR_FILES, null, this.scene.getEventSink());
        vignetteTR.setGroupName("summerpool");

        Keyframe tr = new Keyframe(0, 3 * padX, padY, scale, 0, 255, false);
        vignetteTR.addStep(tr);
        this.scene.queueSprite(vignetteTR);

        //right, bottom
        CandleEditor vignetteBR = new CandleEditor(-1, "vignetteBR", "pics/features/w2_summerpool/", VIGNETTE_MIRROR_BOTH_FILES, null, this.scene.getEventSink());
        vignetteBR.setGroupName("summerpool");
        Keyframe br = new Keyframe(0, 3 * padX, 3 * padY, scale, 0, 255, false);
        vignetteBR.addStep(br);
        this.scene.queueSprite(vignetteBR);

        //left, bottom
        CandleEditor vignetteBL = new CandleEditor(-1, "vignetteBL", "pics/features/w2_summerpool/", VIGNETTE_MIRRORH_FILES, null, this.scene.getEventSink());
        vignetteBL.setGroupName("summerpool");
        Keyframe bl = new Keyframe(0, padX, 3 * padY, scale, 0, 255, false);
        vignetteBL.addStep(bl);
        this.scene.queueSprite(vignetteBL);

        // palms, scaled to cover the whole canvas
        CandleEditor palms = new CandleEditor(-1, "palms", "pics/features/w2_summerpool/", PALM_COOKIE_FILES, null, this.scene.getEventSink());
        int widthP = palms.getImageWidth() > 0 ? palms.getImageWidth() : 394;
        int heightP = palms.getImageHeight() > 0 ? palms.getImageHeight() : 283;
        // Taking the larger of the two ratios makes the palms cover both dimensions; an 800 by 600
        // canvas with the 394 by 283 fallback gives 2.030 and 2.120, so 2.120.
        float scaleXPalm = ((float) this.scene.getWidth()) / widthP;
        float heightYPalm = ((float) this.scene.getHeight()) / heightP;
        float scaleFin = Math.max(scaleXPalm, heightYPalm);
        // Placed at the canvas centre, 400,300 for an 800 by 600 canvas.
        Bounds bounds = new Bounds(0, this.scene.getWidth() / 2, this.scene.getHeight() / 2, scaleFin, 0, 255, false);
        palms.addStep(bounds);
        palms.setGroupName("summerpool");
        this.scene.queueSprite(palms);

        // Everything above was queued, so nothing of the pool scene is committed before this call.
        this.scene.flushQueue();
    }


    private final void addAdventCandles() {
        Sprite animationBackground = (this.scene.addNamedItem(ADVENT_CANDLES, "W2BackgroundAnimationGroup"));
        animationBackground.addStep(new Keyframe(0, 0));
        // Passes true, so the hidden marker keyframe lasts 5 ms instead of 12 hours; the overlay
        // field is passed by value and spawnCandles' reassignment does not change it.
        spawnCandles(this.scene, this.overlay, this.random, this.featureName, true);
    }


    private final void setupBloodyProfile(boolean permanent) {
        // Stored in the group field because loadImageGroups removes this track through it rather
        // than by a removeNamed call.
        group = new AnimationTrack(scene, "bloodyprofile", "W2BackgroundAnimationGroup", 10);
        // Only the special variant waits before starting, 3000 to 4999 ms.
        if (permanent) group.setStartDelay(3000 + random.nextInt(2000));
    }


    /**
     * Hintergrundanimation für das Hedgehog-Theme: Tropfen-Overlay und fallender Regen
     */
    private final void buildHedgehog() {
        // Group named hedgehog, the name removed by loadImageGroups and used as lookup name for
        // the overlay and all drops.
        Widget w = scene.addNamedItem("hedgehog", GROUP_NAME);
        w.addStep(new Keyframe(0, 0));

        final int AVERAGE_HUGE_TROPFEN;
        final int AVERAGE_SMALL_TROPFEN;

        final int TROPFEN_COUNT = 20;
        AVERAGE_SMALL_TROPFEN = AVERAGE_HUGE_TROPFEN = 10;


        // Both sizes are computed from canvas width and height divided by 10 and are not read
        // afterwards.
        int tropfenHugeSize = (scene.getWidth() / AVERAGE_HUGE_TROPFEN);
        int tropfenSmallSize = (scene.getHeight() / AVERAGE_SMALL_TROPFEN);

        // The drop overlay goes into the overlay field, replacing any earlier value, so
        // loadImageGroups can remove it directly.
        overlay = new HoverImage(-1, lookupImage("pics/features/w2_hedgehog/tropfen.gif"));
        overlay.setAnchor(Anchor2.TOP_LEFT);
        overlay.addStep(new Keyframe(0, -1));
        overlay.setLookupName("hedgehog");
        scene.addSprite(overlay);

        for (int i = 0; i < TROPFEN_COUNT; i++) {
            // Picks one of three drop images at random, tropfen1.png to tropfen3.png.
            String img = "pics/features/w2_hedgehog/tropfen" + (1 + random.nextInt(3));
            img += ".png";

            HoverImage image = new HoverImage(-1, "rain" + i, lookupImage(img));
            // A base of 1000 ms plus up to 799 gives each drop a fall time of 1000 to 1799 ms.
            spawnRandomDrops(scene, random, image, featureName, 1000, 800);
            image.setLookupName("hedgehog");
            scene.queueSprite(image);
        }


        scene.flushQueue();

    }


    /**
     * Hintergrundanimation für das Pinguin-Theme mit Schneeflocken
     */
    private final void buildPenguin() {
        Widget w = scene.addNamedItem("penguinimgs", GROUP_NAME);
        w.addStep(new Keyframe(0, 0));

        // Two hundred flakes, each drawn from three images, whois_snowflake_01.png to _03.png.
        final int SNOWFLAKE_COUNT = 200;
        for (int i = 0; i < SNOWFLAKE_COUNT; i++) {
            String img = "pics/features/penguin-hintergrund/whois_snowflake_0" + (1 + random.nextInt(3));
            img += ".png";

            HoverImage image = new HoverImage(-1, "snow" + i, lookupImage(img));
            // local is true, so each flake first waits a random 0 to 52499 ms before swaying down.
            spawnSwayingRow(scene, random, image, featureName, true);
            image.setLookupName("penguinimgs");
            scene.queueSprite(image);
        }
        scene.flushQueue();
    }


    /**
     * Setzt die Blumen-Hintergrundanimation für eine Gruppe
     */
    private final void buildFlowers(final GroupSpec themeFlowers) {
        try {
            // The group id comes from the spec, so each flower theme gets its own group;
            // loadImageGroups removes the three GroupID names.
            Widget w = scene.addNamedItem(GroupSpec.getGroupId(themeFlowers), GROUP_NAME);
            w.addStep(new Keyframe(0, 0));

            // Uses Math.random, not the shared Random, and gives 3 to 7 flowers.
            final int FLOWER_COUNT = 3 + (int) (5 * Math.random());

            for (int i = 0; i < FLOWER_COUNT; i++) {
                // Each flower's image path is resolved through the spec with the shared Random, so
                // flowers of one group can differ.
                HoverImage image = new HoverImage(-1, "FlowerStartStatic" + i, lookupImage(GroupSpec.resolvePath(themeFlowers, GroupSpec.getImagePath(themeFlowers), random)));
                image.setLookupName(GroupSpec.getGroupId(themeFlowers));

                placeLeaf(image, random, scene, themeFlowers);

                // Only the first flower gets the timed keyframe with the spawner; the others only
                // receive their static placement.
                if (i == 0)
                    addFlowerKeyframe(scene, random, image, themeFlowers);

                scene.queueSprite(image);
            }
            scene.flushQueue();
        } catch (LoadException e) {
            // Fehler beim Laden werden ignoriert
        }
    }


    /**
     * Spawnt die Kerzen für adventszeitliche Hintergrundbilder und spielt deren Animation ab
     */
    private static void spawnCandles(final SpriteCanvas canvas, HoverImage candleStripes, final Random rand, final String group, boolean quickTest){
        try {
            final int NEED_COUNT = 4;
            // 5 ms in test mode, otherwise 43,200,000 ms for twelve hours, which still fits an
            // int.
            final int NEED_TIME = (int) (quickTest ? TimeUnit.MILLISECONDS.toMillis(5) : TimeUnit.HOURS.toMillis(12));

            //Get which won number we are (used to see which flames we need to hold)
            int won = 0;
            AnimatedImage i = canvas.getPicture();
            String source = i.getSource().replace(".jpg","");
            // Checks digits 0 to 5 in order and keeps the first one the name ends with; a name
            // ending in 03 gives 3, one ending in 7 leaves won at 0.
            for(int j = 0 ; j <= NEED_COUNT+1 ; j++) {
                if(source.endsWith("" + j)) {
                    won = j;
                    break;
                }
            }

            // Candle count 0 to 4; won 5 wraps to 0 candles.
            int holding = won % (NEED_COUNT + 1);

            // The background picture number follows won, e.g. w2_advent-2018_03.jpg for won 3.
            String imgId = ADVENT_DIR + "w2_advent-2018_0" + won + ".jpg";
            // Loads and prepares the image before loadPicture switches the canvas to it.
            AnimatedImage img = ImageLoader.defaultInstance.load("pics/" + imgId,canvas);
            img.prepareImages(canvas);
            canvas.loadPicture(imgId);

            //Remove current candle hovers by name (prevent duplication);
            for(int j = 0 ; j <= NEED_COUNT-1 ; j++) {
                canvas.takeByName("candle" + j);
            }

            //Add each candle
            for(int j = 0 ; j < holding ; j++) {

                AnimatedImage candles = loadAdventStripe(j,canvas);
                HoverImage candle = new HoverImage(-1, "candle" + j, candles);
                // Only the local parameter is reassigned, so after the loop it holds the last
                // candle, which the spawner below receives.
                candleStripes = candle;

                candle.setWidth(60);
                candle.setHeight(85);
                candle.setScaleToFit(true);
                // With holding 3 the candles land at 234,206, 332,176 and 431,146: each step moves
                // 98.5 right, truncated, and 30 up.
                candle.addStep(new Keyframe( (int) (  234 + (98.5 * j) ),   116  + (30*(holding - j)) ));
                candle.setLookupName("adventcandles");
                canvas.addSprite(candle);

            }

            //The combination of candles that you need
            HoverImage candlesNeeded = new HoverImage(-1,loadAdventStripe(0,canvas));
            candlesNeeded.setLookupName("adventcandles");
            candlesNeeded.setSelected(true);
            candlesNeeded.addStep(new Keyframe(-666,-666));
            Keyframe keyframe = new Keyframe(NEED_TIME,-666,-666);


            candlesNeeded.addStep(keyframe);
            canvas.addSprite(candlesNeeded);

            // Attached after the sprite is added; a spawner already present on the keyframe is
            // kept.
            if(keyframe.getSprite() == null)
                keyframe.setSprite(new ImageSpawner(canvas,candleStripes,rand,group));
        } catch (LoadException e) {
            // Fehler beim Laden werden ignoriert
        }
    }

	
	/**
	 * The remainder by 5 picks the stripe field, e.g. 7 gives 2; a negative argument gives a
	 * negative remainder in Java.
	 */
	public static AnimatedImage loadAdventStripe(int dayOfTheMonth, SpriteCanvas canvas) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("pics/features/advent_2018/w2_advent-2018_fire-stripe...imgstripe_0,0,60,85,5,")
		.append(dayOfTheMonth % 5)
		.append(",100.alwayscopy.png");
		
		String pathName = sb.toString();
		
		return AppContext2.context.load(pathName, canvas);
	}

	
	private static void scheduleWaterFreezeAnimation(final SpriteCanvas canvas, final Random random,
			final CandleEditor view, final String TAG)
	{
		// Lasts 65 ms; the work happens in startAt, which picks a frame each time this keyframe
		// starts.
		final Keyframe first = new Keyframe(65, 0, 0, 1.0F, 0.0F, 0, false)
		{
			@Override
			public void startAt(long time)
			{
				super.startAt(time);
				
				// Treats the given time as nanoseconds.
				long timelapse = TimeUnit.NANOSECONDS.toMillis(time);
				
				// the pool animation cycles through 16 frames
				long frameIndex = (timelapse / 130L) % 16L;
				
				String fileName = new StringBuilder().append("features/")
						.append("w2_summerpool/").append("water_128x128...")
						.append("freeze_").append(frameIndex).append(".gif")
						.toString();
				
				// The load path gets the pics/ prefix; loadPicture below takes the name without
				// it, as spawnCandles does.
				AnimatedImage ai = AppContext2.context.load(
						new StringBuilder().append("pics/").append(fileName).toString(), canvas);
				ai.attachTo(canvas);
				// Switches the canvas picture only once the loaded frame is painted, so an unready
				// frame keeps the current picture.
				if(ai.isPainted())
				{
					canvas.loadPicture(fileName);
				}
			}
		};
		
		// The spawner is set before the keyframe is handed to the view.
		first.setSprite(new ImageSpawner(canvas, view, random, TAG));
		
		view.addKeyframe(first);
	}

	
	private static void scheduleDogSequence(final SpriteCanvas canvas, final Random random,
			final CandleEditor dog1View, final CandleEditor dog2View, final String TAG)
	{
		final int density = 1;
		final long descreaseSpeed = 90;
		// amplitude of the random variation applied to the speed
		final double jitter = 0.0;
		
		// 90 / 7.5 gives 12.0.
		final double tripLengthMultiplier = descreaseSpeed / (7.5);
		
		// One full cycle lasts 10125000 / 90 = 112500 ms.
		final int flakePeriod = (int)(10125000L / descreaseSpeed) / density;
		
		// 90 s times 30 % gives 27000 ms, and 45 % gives waveMin1 = 40500 ms.
		final int waveMax1 = (int)(TimeUnit.SECONDS.toMillis(descreaseSpeed) * 30l / 100) / density;
		final int waveMin1 = (int)(TimeUnit.SECONDS.toMillis(descreaseSpeed) * 45l / 100) / density;
		
		double coeff = tripLengthMultiplier * density;
		
		// With jitter 0 the random factor drops out and speed is 12 / 1000 = 0.012, yet one
		// nextDouble is still drawn from the Random.
		double speed = coeff * (1.0 + (random.nextDouble() * 2.0 - 1.0) * jitter) / 1000.0;
		
		// Twenty pixels wider than the canvas, e.g. 820 for an 800-wide canvas; this is the x
		// where the restart steps send the dogs.
		double widthR = canvas.getWidth() + 20.0;
		double canvasHeight = canvas.getHeight();
		int halfHeight = (int)(canvasHeight / 2.0);
		final int margin = -205;
		
		int flakesToPeriod = (int)widthR;
		
		// The first call renames the tag so later calls do not treat this view as new.
		boolean firstDog = dog1View.getTags().contains("dog1FirstTime");
		if(firstDog)
		{
			dog1View.setTag("dog");
		}
		
		// The returned on-screen time is subtracted from the 112500 ms period to get the wait
		// before the cycle restarts.
		int dog1TotalScreenTimeMillis = addFlakes(random, dog1View, 214.0, speed, canvasHeight,
				margin, flakesToPeriod);
		
		// time left in the period once the first dog has passed
		int dog1RemainingMillis = 0;
		// Without a second dog the remaining time stays 0, so the first dog's restart step has
		// zero duration.
		if(dog2View != null)
		{
			dog1RemainingMillis = flakePeriod - dog1TotalScreenTimeMillis;
			
			if(dog2View.getTags().contains("dog2FirstTime"))
			{
				// The bound is 40500 - 27000 = 13500, so the delay is 0 to 13499 ms and the shift
				// step lasts 27000 to 40499 ms before the second dog enters at x -205.
				int randomDelay = random.nextInt(waveMin1 - waveMax1);
				
				Keyframe shiftForward; 
	
				shiftForward =
						new Keyframe(waveMax1 + randomDelay, margin, halfHeight);
				dog2View.addKeyframe(shiftForward);
				dog2View.setTag("dog2");
			}
			
			int dog2TotalScreenTimeMillis = addFlakes(
					random, dog2View, 214.0, speed, canvasHeight, margin, flakesToPeriod);
			
			int dog2RemainingMillis = flakePeriod - dog2TotalScreenTimeMillis;
			// A screen time over the period would give a negative duration; it is printed and
			// clamped to 0.
			if(dog2RemainingMillis < 0)
			{
				System.out.println(
						"dog2TotalScreenTimeMillis longer than expected: " +
				dog2TotalScreenTimeMillis + " ms");
				dog2RemainingMillis = 0;
			}
			
			// The second dog waits out its remaining time at the right edge, then returns to the
			// left start at -205 and mid height.
			Keyframe rotating = new ShapeRule(dog2RemainingMillis, flakesToPeriod, halfHeight);
			
			dog2View.addKeyframe(rotating);
			
			Keyframe travel = new Keyframe(margin, halfHeight);
			dog2View.addKeyframe(travel);
					
		}
		
		if(dog1RemainingMillis < 0)
		{
			System.out.println("dog1TotalScreenTimeMillis longer than expected: " +
					dog1TotalScreenTimeMillis + " ms");
			dog1RemainingMillis = 0;
		}
		
		// Same shape for the first dog: wait out the rest of the period at x widthR and mid
		// height.
		Keyframe restartKeyFrame = new ShapeRule(dog1RemainingMillis,
				flakesToPeriod, halfHeight);
		
		dog1View.addKeyframe(restartKeyFrame);
		
		// attach a spawner only if the keyframe has none yet
		if(restartKeyFrame.getSprite() == null)
		{
			// This spawner gets both views; dog2View may be null when only one dog is built.
			restartKeyFrame.setSprite(new ImageSpawner(canvas, dog1View, dog2View, random, TAG));
		}
	}


    private static void spawnFallingLeaves(SpriteCanvas canvas, Random random,
            HoverImage hover, String text, boolean local) {
        // fontSize is used as the x coordinate, nextInt(width - 25), so 0 to width - 26; a canvas
        // 25 or fewer pixels wide makes nextInt throw IllegalArgumentException.
        int fontSize = random.nextInt(25 + (canvas.getWidth() - 50));
        hover.addKeyframe(new Keyframe(fontSize, -31));
        // Waits at the start point up to 29999 ms when local is true, else up to 999 ms.
        hover.addKeyframe(new Keyframe(local ? random.nextInt(30000) : random.nextInt(DEFAULT_DELAY), fontSize,
                -31));
        // Falls for 15000 to 37999 ms to 31 pixels below the bottom edge, out of sight; the
        // spawner is on this last step.
        Keyframe frame = new Keyframe(15000 + random.nextInt(23000), fontSize, canvas.getHeight() +
                31);
        hover.addKeyframe(frame);
        if (frame.getSprite() == null)
            frame.setSprite(new ImageSpawner(canvas, hover, random, text));
    }


    private static void spawnRandomDrops(SpriteCanvas canvas, Random random, HoverImage hover,
            String text, int local, int spread) {
        // x from nextInt(width - 19), 0 to width - 20; starts 38 pixels above the top.
        int fontSize = random.nextInt(19 + (canvas.getWidth() - 38));
        hover.addKeyframe(new Keyframe(fontSize, -38));
        hover.addKeyframe(new Keyframe(random.nextInt(2000), fontSize, -38));
        // Fall duration is local plus a random value below spread, e.g. 1000 + 0..799 for the
        // hedgehog drops.
        Keyframe frame = new Keyframe(local + random.nextInt(spread), fontSize, canvas.getHeight() +
                38);
        hover.addKeyframe(frame);
        if (frame.getSprite() == null)
            frame.setSprite(new ImageSpawner(canvas, hover, random, text));
    }


    private static void spawnSummerRow(SpriteCanvas canvas, Random random,
            HoverImage hover, String summerPath) {
        // Same x range as spawnRandomDrops; waits up to 19999 ms, then falls for 15000 to 37999
        // ms.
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
        // Without local the first sway step follows the start point directly.
        if (local)
            hover.addKeyframe(new Keyframe(random.nextInt(52500), x, -38));
        // One duration shared by all five sway steps, so a flake takes 5 times 2000 to 6999 ms, 10
        // to 35 s, to fall.
        int duration = 2000 + random.nextInt(5000);
        // one wave shared by every keyframe of the row
        SineWave wave = new SineWave(5.0f, 0.01f);
        Keyframe frame = new Keyframe(duration, x, canvas.getHeight() + 38);
        // Steps run from i 4 down to 0, each one fifth of the height lower; for height 600 the y
        // values are 158, 278, 398, 518 and 638.
        for (int i = 4; i >= 0; i--) {
            // Each step shifts x by up to 119 pixels, left or right with even odds, around the
            // row's x rather than the previous step.
            int offset = random.nextInt(120);
            if (random.nextInt(2) < 1)
                offset = -offset;
            frame = new Keyframe(duration, x + offset, canvas.getHeight() -
                    (i * canvas.getHeight()) / 5 + 38);
            frame.setInterpolator(wave);
            hover.addKeyframe(frame);
        }
        // frame now holds the i 0 step, the one below the bottom edge, so the spawner sits on the
        // last step.
        if (frame.getSprite() == null)
            frame.setSprite(new ImageSpawner(canvas, hover, random, text));
    }


    private static void spawnUnderwaterRow(SpriteCanvas canvas, Random random, HoverImage waveView, String underwaterImag) {
        // x from nextInt(width - 35), 0 to width - 36; the sprite starts and ends 70 pixels
        // outside the top and bottom edges.
        int i = random.nextInt(35 + (canvas.getWidth() - FALL_LEAF_SIZE));
        waveView.addKeyframe(new Keyframe(i, -FALL_LEAF_SIZE));
        waveView.addKeyframe(new Keyframe(random.nextInt(20000), i, -FALL_LEAF_SIZE));
        // After a wait of up to 19999 ms the fall lasts 8000 to 27999 ms.
        Keyframe keyframe = new Keyframe(8000 + random.nextInt(20000), i,
                (canvas.getHeight() + FALL_LEAF_SIZE));
        waveView.addKeyframe(keyframe);
        if (keyframe.getSprite() == null)
            keyframe.setSprite(new ImageSpawner(canvas, waveView, random, underwaterImag));
    }


    public void loadImageGroups() {
        // The overlay is stopped and removed first, whichever builder set it, and the field is
        // cleared so a repeat call skips it.
        if (overlay != null) {
            overlay.setAnimating(false);
            scene.removeSprite(overlay);
            overlay = null;
        }
        // Removal by name for each group the builders create; a name with nothing on the canvas is
        // passed like any other.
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

        // After teardown getFiles returns null.
        files = null;
        return;
    }


    /**
     * Returns the group id passed to the constructor; nothing here reads it.
     */
    public String getGroupId() {
        return groupId;
    }


    /**
     * Images come from the canvas event sink; a SyncException2 yields null, and callers pass the
     * result straight into HoverImage.
     */
    private final AnimatedImage lookupImage(String id) {
        try {
            return (scene.getEventSink().lookup(id, scene));
        } catch (SyncException2 e) {
            return null;
        }
    }


    /**
     * The array the constructor received, not a copy; null after loadImageGroups.
     */
    public String[] getFiles() {
        return files;
    }


    public static void addFlowerKeyframe(SpriteCanvas canvas, Random random, HoverImage hover, Object data) {
        // data must be a GroupSpec, else the cast throws ClassCastException.
        GroupSpec spec = (GroupSpec) data;
        // The keyframe lasts the spec's limit; its spawner carries the spec through setResultOf.
        Keyframe frame = new Keyframe(GroupSpec.getLimit(spec)) {
        };
        // Tagged seaofflowers for all three flower themes.
        ImageSpawner spawner = new ImageSpawner(canvas, hover, random, "seaofflowers");
        ImageSpawner.setResultOf(spawner, spec);
        frame.setSprite(spawner);
        hover.addKeyframe(frame);
    }


    public static void placeLeaf(HoverImage hover, Random random, SpriteCanvas canvas, GroupSpec spec) {
        // With width 800 and an item width of 120, nextInt(770) gives x from 10 to 779; the bound
        // must be positive or nextInt throws.
        int x = 10 + random.nextInt(canvas.getWidth() - GroupSpec.getItemWidth(spec) / 4);
        int y = 10 + random.nextInt(canvas.getHeight() - GroupSpec.getItemHeight(spec) / 4);
        // scale lies between half and the full scale of the group
        double minScale = GroupSpec.getScale(spec) / 2.0;
        double scaleRange = GroupSpec.getScale(spec);
        scaleRange /= 2.0;
        float factor = random.nextFloat();
        // The fifth argument is a random value only for animated specs, else 0.
        hover.addKeyframe(new Keyframe(0, x, y, (float) (minScale + scaleRange * factor),
                GroupSpec.isAnimated(spec) ? random.nextFloat() : 0.0F, 255, false));
    }


    /**
     * Each ...Safe wrapper makes one call and swallows only SyncException2; other runtime
     * exceptions still reach the caller.
     */
    public static void spawnUnderwaterSafe(SpriteCanvas act, Random random, HoverImage waveView, String underwaterImag) {
        try {
            spawnUnderwaterRow(act, random, waveView, underwaterImag);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Wraps spawnSummerRow: a random fall from above the top to below the bottom of the canvas.
     */
    public static void spawnSummerSafe(SpriteCanvas canvas, Random rand, HoverImage hover, String summerPath) {
        try {
            spawnSummerRow(canvas, rand, hover, summerPath);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Wraps spawnFallingLeaves, passing actual on as its local flag that picks the longer start
     * wait.
     */
    public static void spawnFallingLeavesSafe(SpriteCanvas canvas, Random random, HoverImage imageGroup, String leafPrefix, boolean actual) {
        try {
            spawnFallingLeaves(canvas, random, imageGroup, leafPrefix, actual);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Calls addBubbleStream with the same arguments, swallowing SyncException2.
     */
    public static void spawnCrystalSafe(SpriteCanvas act, Random random, HoverImage background, String crystalImg, boolean isPaused) {
        try {
            addBubbleStream(act, random, background, crystalImg, isPaused);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Calls addSpaceLayer, swallowing SyncException2.
     */
    public static void spawnKelpSafe(SpriteCanvas canvas, Random random, HoverImage loader, boolean average) {
        try {
            addSpaceLayer(canvas, random, loader, average);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Wraps scheduleDogSequence; outline may be null for a single dog.
     */
    public static void spawnPairSafe(SpriteCanvas context, Random random, CandleEditor sprite, CandleEditor outline, String duck) {
        try {
            scheduleDogSequence(context, random, sprite, outline, duck);
        } catch (SyncException2 e) {
        }
    }



    /**
     * Wraps scheduleWaterFreezeAnimation for one view.
     */
    public static void spawnSingleSafe(SpriteCanvas ctx, Random random, CandleEditor mirror, String dog) {
        try {
            scheduleWaterFreezeAnimation(ctx, random, mirror, dog);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Calls spawnTrail, swallowing SyncException2.
     */
    public static void spawnTrailSafe(SpriteCanvas scene, HoverImage mirrorView, Random rand, String text, boolean step2) {
        try {
            spawnTrail(scene, mirrorView, rand, text, step2);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Wraps spawnRandomDrops; mask and width become its base duration and spread.
     */
    public static void spawnDropSafe(SpriteCanvas canvas, Random rand, HoverImage root, String rainyImg, int mask, int width) {
        {
            try {
                spawnRandomDrops(canvas, rand, root, rainyImg, mask, width);
            } catch (SyncException2 e) {
            }
        }
    }


    /**
     * Wraps spawnSwayingRow; average is its local flag for the initial wait.
     */
    public static void spawnSwaySafe(SpriteCanvas context, Random random, HoverImage gristlePath, String gristleChild, boolean average) {
        try {
            spawnSwayingRow(context, random, gristlePath, gristleChild, average);
        } catch (SyncException2 e) {
        }
    }


    /**
     * Calls attachLoader, swallowing SyncException2.
     */
    public static void spawnRowSafe(SpriteCanvas area, Random rand, HoverImage group, String bubbleImg) {
        try {
            attachLoader(area, rand, group, bubbleImg);
        } catch (SyncException2 e) {
        }
    }
}
