package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashMap;

/**
 *  A set of animation backgrounds.
 */
public class AnimationBackgrounds {

    private static final String FALLBACK_IMAGES_GROUP = "fallimgs";

    private static final String flakePath = "pics/features/w2_winter-2013/flake_0";

    private static final int BLOOM_SIZE = 31;


    private static final String SUMMER = "summer2014";
    private static final String SUMMER_IMAGES_DIR = "summer2014imgs";

    private static final String ADVENT_DIR = "features/advent_2018/";

    private static HashMap<String, Rectangle> FRAME_BOUNDS;

    private final SpriteCanvas scene;

    private HoverImage overlay;
    private String[] files;

    /**
    * Adds the rose vase background with its frames, the vase and the overlay
    */

    private final void addRosevaseBackground() {
        Widget roseVaseParent = scene.addNamedItem("rosevaseGroup", "W2BackgroundAnimationGroup");
        roseVaseParent.addStep(new Keyframe(0, 0));

        String vasePath = "pics/features/rosenvase/rosenvase_vase.png";
        if(files != null) {
            // frame 21 is present both as gif and as png
            boolean doubleFrame = Arrays.asList(files).stream()
                .filter(file -> file.contains("021.gif") || file.contains("021.png"))
                .count() == 2L;

            float frameDrift = 0.25F;
            float frameSpeed = 2.5F;
            // A doubled frame 21 shifts the frames 16 px right and 15 px up; the default start is
            // x=415, y=202, so doubled gives 431, 187.
            int x = 415 + (doubleFrame ? 16 : 0);
            int y = 202 - (doubleFrame ? 15 : 0);
            Rectangle bounds = new Rectangle(x, y, 80, 50);

            // A single file switches to a lookup of the frame bounds, fixed frames with no drift,
            // and the bouquet vase image.
            if(files.length == 1) {
                String name = files[0];
                // the two characters in front of the file extension
                String frameNumber = name.substring(name.length() - 6, name.length() - 4);
                // A leading zero is dropped before the lookup, so "05" is looked up as "5".
                if(frameNumber.startsWith("0")) {
                    bounds = FRAME_BOUNDS.get(frameNumber.substring(1));
                } else if(!frameNumber.startsWith("2") && !frameNumber.startsWith("1")) {
                    // Any number not starting with 0, 1 or 2 falls back to the bounds stored under
                    // "144".
                    bounds = FRAME_BOUNDS.get("144");
                } else {
                    bounds = FRAME_BOUNDS.get(frameNumber);
                }
                frameDrift = 0.0F;
                frameSpeed = 5.0F;
                // Frame bounds are relative to a 214, 219 origin; a null bounds from a key not in
                // FRAME_BOUNDS makes this throw.
                x = (int)(214.0 + bounds.getX());
                y = (int)(219.0 + bounds.getY());
                vasePath = "pics/features/rosenvase/rosenvase_vase_strauss.png";
            }

            for(String file : files) {
                HoverImage frame = new HoverImage(-1, lookupImage("pics/" + file));
                frame.setLookupName("rosevaseGroup");
                frame.setParentAnchor(Anchor2.TOP_LEFT);
                frame.setAnchor(Anchor2.TOP_LEFT);
                // Every frame uses the hit area of the chosen bounds, 80x50 when there is more
                // than one file.
                frame.hitTestBorder((int)bounds.getWidth(), (int)bounds.getHeight());
                frame.addStep(new Keyframe(0, x, y, frameSpeed, frameDrift, 255, false));
                // The 13-pixel crop applies only when frame 21 is not doubled.
                if(!doubleFrame) {
                    // cut off the bottom 13 pixels
                    frame.addStep(new ShapeRule(new Rectangle(0, 0, frame.getImageWidth(), frame.getImageHeight() - 13)));
                }
                scene.queueSprite(frame);
            }
        }

        HoverImage vase = new HoverImage(-1, lookupImage(vasePath));
        vase.setLookupName("rosevaseGroup");
        vase.setAnchor(Anchor2.TOP_LEFT);
        vase.hitTestBorder(99, 147);
        vase.addStep(new Keyframe(320, 400));
        scene.queueSprite(vase);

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

        // Scale factors map the 598x398 artwork to the canvas; a 1196x796 canvas gives 2.0 on both
        // axes.
        float scaleX = scene.getWidth() / 598.0F;
        float scaleY = scene.getHeight() / 398.0F;

        addScaledImage("calendar_2016/cal_2016_deluxe.jpg", 0, 0, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/animation_glitter.gif", 0, 0, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_1.gif", 137, 226, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_2.gif", 277, 11, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_3.gif", 124, 96, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_4.gif", 79, 143, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_1.gif", 405, 180, "deluxeGroup", scaleX, scaleY, -1);
        addScaledImage("calendar_2016/sparkle_solo_2.gif", 507, 291, "deluxeGroup", scaleX, scaleY, -1);
        // Sparkle images 1 and 2 are each placed twice at different positions.
        addScaledImage("calendar_2016/animation_clock.gif", 90, 114, "deluxeGroup", scaleX, scaleY, -1);

        ColorWidget deluxeOverlay = new ColorWidget(-1, "deluxeOverlay", Color.WHITE);
        deluxeOverlay.setAnchor(Anchor2.TOP_LEFT);
        deluxeOverlay.setLookupName("deluxeGroup");
        deluxeOverlay.hitTestBorder(804, 584);
        deluxeOverlay.addStep(new Keyframe(0, 0, 0, 211, false));
        scene.queueColorWidget(deluxeOverlay);

        // Flushing last hands all queued images and the overlay to the scene together.
        scene.flushQueue();
    }

}
