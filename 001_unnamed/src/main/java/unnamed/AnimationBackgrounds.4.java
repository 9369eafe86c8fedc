package unnamed;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * Erzeugt animierte Sprites für die Hintergrundbilder
 */
public class AnimationBackgrounds {

    /**
     * Logger für Hintergrundanimationen
     */
    private static final Logger logger;
    /**
     * Hintergrundgruppe für Hintergrundanimationen
     */
    private static final String GROUP_NAME = "W2BackgroundAnimationGroup";
    /**
     * Fallback bilder
     */
    private static final String FALLBACK_IMAGES_GROUP = "fallimgs";

    private static final int BLOOM_SIZE = 31;
    private static final int MAX_FLAKES = 50;
    private static final String SPRING = "spring";
    private static final String ADVENT_DIR = "features/advent_2018/";
    private static final String MERMAID_IMAGE = "pics/features/mermaid_profilhintergrund/mermaid.png";

    private final SpriteCanvas scene;
    private final String featureName;
    private Random random;
    private HoverImage overlay;
    private String[] files;

    /**
     * Hintergrundanimation für das Hedgehog-Theme: Tropfen-Overlay und fallender Regen
     */
    private final void buildHedgehog() {
        Widget w = scene.addNamedItem("hedgehog", GROUP_NAME);
        w.addStep(new Keyframe(0, 0));

        final int AVERAGE_HUGE_TROPFEN;
        final int AVERAGE_SMALL_TROPFEN;

        final int TROPFEN_COUNT = 20;
        AVERAGE_SMALL_TROPFEN = AVERAGE_HUGE_TROPFEN = 10;


        // Both sizes use a divisor of 10, one taken from the width and one from the height;
        // neither value is read again in this method.
        int tropfenHugeSize = (scene.getWidth() / AVERAGE_HUGE_TROPFEN);
        int tropfenSmallSize = (scene.getHeight() / AVERAGE_SMALL_TROPFEN);

        overlay = new HoverImage(-1, lookupImage("pics/features/w2_hedgehog/tropfen.gif"));
        overlay.setAnchor(Anchor.TOP_LEFT);
        overlay.addStep(new Keyframe(0, -1));
        overlay.setLookupName("hedgehog");
        scene.addSprite(overlay);

        for (int i = 0; i < TROPFEN_COUNT; i++) {
            String img = "pics/features/w2_hedgehog/tropfen" + (1 + random.nextInt(3));
            img += ".png";

            HoverImage image = new HoverImage(-1, "rain" + i, lookupImage(img));
            // Each drop is spawned with the fixed arguments 1000 and 800.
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

        final int SNOWFLAKE_COUNT = 200;
        for (int i = 0; i < SNOWFLAKE_COUNT; i++) {
            String img = "pics/features/penguin-hintergrund/whois_snowflake_0" + (1 + random.nextInt(3));
            img += ".png";

            HoverImage image = new HoverImage(-1, "snow" + i, lookupImage(img));
            spawnSwayingRow(scene, random, image, featureName, true);
            image.setLookupName("penguinimgs");
            scene.queueSprite(image);
        }
        scene.flushQueue();
    }

    /**
     * Fügt ein einzelnes, verschobenes Overlay-Bild als eigene Gruppe hinzu
     */
    private final void addSeaweed(String group, String imageUrl, int x, int y) {
        Widget w = scene.addNamedItem(group, GROUP_NAME);
        w.addStep(new Keyframe(0, 0));

        overlay = new HoverImage(-1, lookupImage(imageUrl));
        overlay.setAnchor(Anchor.TOP_LEFT);
        overlay.addStep(new Keyframe(x, y));
        overlay.setLookupName(group);
        scene.addSprite(overlay);
    }

    /**
     * Setzt die Blumen-Hintergrundanimation für eine Gruppe
     */
    private final void buildFlowers(final GroupSpec themeFlowers) {
        try {
            Widget w = scene.addNamedItem(GroupSpec.getGroupId(themeFlowers), GROUP_NAME);
            w.addStep(new Keyframe(0, 0));

            // Gives between 3 and 7 flowers.
            final int FLOWER_COUNT = 3 + (int) (5 * Math.random());

            for (int i = 0; i < FLOWER_COUNT; i++) {
                HoverImage image = new HoverImage(-1, "FlowerStartStatic" + i, lookupImage(GroupSpec.resolvePath(themeFlowers, GroupSpec.getImagePath(themeFlowers), random)));
                image.setLookupName(GroupSpec.getGroupId(themeFlowers));

                placeLeaf(image, random, scene, themeFlowers);

                // Only the first flower starts the plant group, so it is spawned once for each
                // call.
                if (i == 0)
                    spawnPlantGroup(scene, random, image, themeFlowers);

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
            // NEED_TIME is either 5 ms in quick-test mode or 12 hours in ms (43,200,000); the int
            // cast cannot overflow for either value.
            final int NEED_TIME = (int) (quickTest ? TimeUnit.MILLISECONDS.toMillis(5) : TimeUnit.HOURS.toMillis(12));

            //Get which won number we are (used to see which flames we need to hold)
            int won = 0;
            Image2 i = canvas.getPicture();
            String source = i.getSource().replace(".jpg","");
            // The index scans 0 through NEED_COUNT+1 (0..5) and the first digit the source ends
            // with wins, so a name ending in "5" gives won = 5, while no match leaves won = 0.
            for(int j = 0 ; j <= NEED_COUNT+1 ; j++) {
                if(source.endsWith("" + j)) {
                    won = j;
                    break;
                }
            }

            // The modulo wraps won into 0..NEED_COUNT, e.g. won = 5 gives holding = 0, so no
            // candle is drawn.
            int holding = won % (NEED_COUNT + 1);

            // The image path is built from the unwrapped won value, not from holding, so won = 5
            // loads "w2_advent-2018_05.jpg".
            String imgId = ADVENT_DIR + "w2_advent-2018_0" + won + ".jpg";
            Image2 img = ImageLoader.defaultInstance.load("pics/" + imgId,canvas);
            img.prepareImages(canvas);
            canvas.loadPicture(imgId);

            //Remove current candle hovers by name (prevent duplication);
            for(int j = 0 ; j <= NEED_COUNT-1 ; j++) {
                canvas.takeByName("candle" + j);
            }

            //Add each candle
            for(int j = 0 ; j < holding ; j++) {

                Image2 candles = loadAdventStripe(j,canvas);
                HoverImage candle = new HoverImage(-1, "candle" + j, candles);
                // After the loop the parameter refers to the last candle added, or keeps the value
                // passed in when holding is 0; it is then handed to the ImageSpawner.
                candleStripes = candle;

                candle.setWidth(60);
                candle.setHeight(85);
                candle.setScaleToFit(true);
                // Each candle is shifted 98.5 px to the right per index and sits 30 px lower per
                // remaining count, e.g. j = 0 with holding = 3 gives (234, 206) and j = 2 gives
                // (431, 146).
                candle.addStep(new Keyframe( (int) (  234 + (98.5 * j) ),   116  + (30*(holding - j)) ));
                candle.setLookupName("adventcandles");
                canvas.addSprite(candle);

            }

            //The combination of candles that you need
            HoverImage candlesNeeded = new HoverImage(-1,loadAdventStripe(0,canvas));
            candlesNeeded.setLookupName("adventcandles");
            candlesNeeded.setSelected(true);
            candlesNeeded.addStep(new Keyframe(-666,-666));
            // The second keyframe fires after NEED_TIME at the same off-screen point (-666, -666)
            // as the first.
            Keyframe keyframe = new Keyframe(NEED_TIME,-666,-666);


            candlesNeeded.addStep(keyframe);
            canvas.addSprite(candlesNeeded);

            // The spawner is attached only when the keyframe has no sprite yet.
            if(keyframe.getSprite() == null)
                keyframe.setSprite(new ImageSpawner(canvas,candleStripes,rand,group));
        } catch (LoadException e) {
            // Fehler beim Laden werden ignoriert
        }
    }
}
