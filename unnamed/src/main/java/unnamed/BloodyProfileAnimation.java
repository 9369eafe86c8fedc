/*
 * Builds a layered, looping profile animation on a SpriteCanvas and drives it as a chain of
 * keyframe callbacks. The constructor registers the named items and sprites: a cleaver hover
 * image, four mirrored dimmer tiles, a freeze frame and an end frame. animateFrame then queues
 * alpha steps whose last keyframe calls flashKiller, which schedules showDimmer, then playBlood,
 * then playEnd, and playEnd calls animateFrame again after a random wait. Each stage checks the
 * shared stopped flag first, so once stop succeeds, any pending callback returns without queuing
 * the next stage. Every stage duration is multiplied by the scale field.
 */
package unnamed;

import java.awt.image.ImageObserver;
import java.util.Random;

public class BloodyProfileAnimation
{
    /**
     * WIDTH and HEIGHT are the point passed to containsPoint for the freeze, end and dimmer
     * sprites, and DEFAULT_SIZE is the size given to their HoverImage.
     */
    private static final int WIDTH = 397;
    private static final int HEIGHT = 333;
    private static final int DEFAULT_SIZE = 101;

    // Canvas/context of the animation image.
    private final SpriteCanvas scene;
    /**
     * Passed as the second argument to addNamedItem for the background, killer and animation
     * items, and used as the lookup name of the cleaver and animation sprites.
     */
    private final String profileName;

    /**
     * These names serve twice: as named items on the canvas and as lookup names that attach child
     * sprites to those items.
     */
    private static final String KILLER_NAME = "bloodyProfileAnimationKiller";
    private static final String BACKGROUND_NAME = "bloodyProfileAnimationBackground";
    private static final String ANIMATION_NAME = "bloodyProfileAnimation";

    // Cleaver image.
    private static final String CLEAVER_IMAGE = "pics/features/w2_bloody/bloody_cleaver.png";

    // Animation images.
    private final AnimatedImage alwaysCopyImage;
    private static final String FREEZE_GIF = "pics/features/w2_bloody/bloody_animation_01...freeze_0.gif";
    private static final String ALWAYS_COPY_GIF = "pics/features/w2_bloody/bloody_animation_01...alwayscopy.gif";
    private static final String END_IMAGE = "pics/features/w2_bloody/bloody_animation-end_01.png";

    /**
     * Appends suffixes in a fixed order; for example (true, true) gives
     * "...w_389.h_285.mirror.mirrorh.png" and (false, false) gives "...w_389.h_285.png".
     */
    private static String dimmerImagePath(boolean mirror, final boolean mirrorH)
    {
        return "pics/features/w2_bloody/bloody_dimmer...w_389.h_285" +
            ((mirror) ? ".mirror" : "") +
            ((mirrorH) ? ".mirrorh" : "") +
            ".png";
    }

    /**
     * Multiplies every stage duration; it starts at 1 and nothing shown changes it, so the literal
     * durations apply as written.
     */
    private int scale = 1;

    /**
     * Carries most of the timeline steps, and the handlers on its keyframes advance the animation
     * chain.
     */
    private final Sprite animation;

    /**
     * The named item that the four dimmer tiles look up through BACKGROUND_NAME; the tile loop's
     * local variable of the same name shadows this field.
     */
    private Sprite background;

    private Sprite killer;
    private Sprite freezeFrame;
    /**
     * Recreated in each showDimmer and removed and set to null in playEnd, so it is null between
     * cycles.
     */
    private Sprite dimmer;
    private Sprite endFrame;

    /**
     * Set only in stop, after removeNamedItems returns without throwing; each stage reads it on
     * entry.
     */
    private boolean stopped = false;

    public BloodyProfileAnimation(final SpriteCanvas scene, final String profileName, final String name, final int size)
    {
        this.profileName = profileName;

        // This item takes its arguments as (profileName, name), whereas the other named items here
        // pass a fixed name first and profileName second.
        final Sprite item = scene.addNamedItem(profileName, name);
        item.setSelected(true);

        // Add the cleaver sprite.
        final AnimatedImage cleaverImage = scene.getEventSink().loadImage(CLEAVER_IMAGE,
                                                                          scene);
        final Sprite hover = new HoverImage(size,
                                            cleaverImage);
        hover.containsPoint(167,
                            138);
        hover.setLookupName(profileName);
        scene.addSprite(hover);

        this.scene = scene;
        // Loaded once here; each showDimmer builds its dimmer sprite from a copy of this image.
        this.alwaysCopyImage = scene.getEventSink().loadImage(ALWAYS_COPY_GIF,
                                                              scene);

        animation = scene.addNamedItem(ANIMATION_NAME,
                                       profileName);
        animation.setLookupName(profileName);

        // The background tiles are added to the scene before the freeze and end frames.
        createBackgrounds();
        createKillerLayers();
    }

    private final void createBackgrounds()
    {
        // Four dimmer tiles, mirrored horizontally and/or vertically.
        background = scene.addNamedItem(BACKGROUND_NAME,
                                        profileName);
        background.setSelected(true);
        background.setLookupName(ANIMATION_NAME);

        // The loop index picks the mirroring: i=0 none, i=1 mirror, i=2 mirrorH, i=3 both, giving
        // one tile per quadrant.
        for ( int i = 0;
              i < 4;
              i++ )
        {
            final boolean mirror = (i % 2 == 1);
            final boolean mirrorH = (i > 1);

            // The same dimmer path fills both string arrays; this local variable shadows the
            // background field inside the loop.
            final CandleEditor background = new CandleEditor(100,
                                                                   "bloodyBackground" + i,
                                                                   "",
                                                                   new String[]
                                                                       {
                                                                           dimmerImagePath(mirror,
                                                                                           mirrorH)
                                                                       },
                                                                   new String[]
                                                                       {
                                                                           dimmerImagePath(mirror,
                                                                                           mirrorH)
                                                                       },
                                                                   scene.getEventSink());
            background.setLookupName(BACKGROUND_NAME);

            // Traced positions: i=0 (195,143), i=1 (596,143), i=2 (195,430), i=3 (596,430); the
            // offsets 401 and 287 sit next to the tile size of 398 by 287.
            final int x = 195 +
                          ((mirror) ? 401 : 0);
            final int y = 143 +
                          ((mirrorH) ? 287 : 0);

            background.containsPoint(x,
                                     y);
            background.setWidth(398);
            background.setHeight(287);

            // A single zero-duration keyframe that places the tile at x, y and applies the fixed
            // float values.
            background.addStep(new Keyframe(0,
                                            x,
                                            y,
                                            1.03f,
                                            1.005f,
                                            0.0f,
                                            255,
                                            false,
                                            null));

            scene.addSprite(background);
        }
    }

    private final void createKillerLayers()
    {
        // Create the killer sprite.
        killer = scene.addNamedItem(KILLER_NAME,
                                    profileName);
        killer.setSelected(true);
        killer.setLookupName(ANIMATION_NAME);

        final AnimatedImage freezeImage = scene.getEventSink().loadImage(FREEZE_GIF,
                                                                         scene);
        freezeFrame = new HoverImage(DEFAULT_SIZE,
                                     freezeImage);

        freezeFrame.containsPoint(WIDTH,
                                  HEIGHT);
        freezeFrame.setLookupName(KILLER_NAME);
        scene.addSprite(freezeFrame);

        // Create the ending frame.
        final AnimatedImage endImage = scene.getEventSink().loadImage(END_IMAGE,
                                                                      scene);
        endFrame = new HoverImage(DEFAULT_SIZE,
                                  endImage);
        endFrame.containsPoint(WIDTH,
                               HEIGHT);
        endFrame.setLookupName(KILLER_NAME);
        scene.addSprite(endFrame);
    }

    /**
     * Starts a run of the animation.
     * 
     * @param delay
     *            The delay before the animation starts.
     */
    public final void animateFrame(final int delay)
    {
        // After stop, a scheduled restart from playEnd ends here.
        if ( stopped )
        {
            return;
        }

        // Reset everything.
        animation.setSelected(false);
        // A zero-duration step that sets the background container to alpha 127 at the start of
        // each run.
        background.addStep(new Keyframe(0,
                                        0,
                                        0,
                                        127));
        freezeFrame.setSelected(true);
        endFrame.setSelected(false);

        // The first step holds at alpha 0 for the given delay, so the fades below start only after
        // it.
        animation.addStep(new Keyframe(delay,
                                       0,
                                       0,
                                       0));

        final int dimDuration = 60;

        // With scale 1, these three calls give alpha 255 for 60, then 0 for 60, then 255 for 60,
        // for a total of 180 after the delay.
        addAlphaSteps(animation,
                      255,
                      scale * dimDuration);
        addAlphaSteps(animation,
                      0,
                      scale * dimDuration);
        addAlphaSteps(animation,
                      255,
                      scale * dimDuration);

        // Snaps alpha back to 0 before the final wait.
        animation.addStep(new Keyframe(0,
                                       0,
                                       0,
                                       0));
        // This fires after another 60 units, so flashKiller runs at delay + 240 when scale is 1; a
        // ConnectionException4 thrown there is dropped, and no later stage is queued.
        final Keyframe keyframe = new Keyframe(scale * dimDuration,
                                               0,
                                               0,
                                               0);
        keyframe.setSprite(new Handler()
        {
            @Override
            public void handle(final Sprite sprite)
            {
                try
                {
                    flashKiller();
                }
                catch ( final ConnectionException4 e)
                {
                }
            }
        });
        animation.addStep(keyframe);
    }

    /**
     * Removes every item named name; if that throws ConnectionException4, stopped stays false and
     * the chain keeps running.
     */
    public final void stop(final String name)
    {
        try
        {
            scene.removeNamedItems(name);
            stopped = true;
        }
        catch ( final ConnectionException4 e)
        {
        }
    }

    /**
     * Swaps the freeze frame out, shows the background and animation, and after 50 units at alpha
     * 255 calls showDimmer.
     */
    private final void flashKiller()
    {
        if ( stopped )
        {
            return;
        }

        freezeFrame.setSelected(false);
        background.setSelected(true);
        animation.setSelected(true);

        final int durationFactor = scale;

        final int duration = 50;
        final Keyframe keyframe = new Keyframe(duration * durationFactor,
                                               0,
                                               0,
                                               255);
        keyframe.setSprite(new Handler()
        {
            @Override
            public void handle(final Sprite sprite)
            {
                try
                {
                    showDimmer();
                }
                catch ( final ConnectionException4 e)
                {
                }
            }
        });
        animation.addStep(keyframe);
    }

    private final void showDimmer()
    {
        if ( stopped )
        {
            return;
        }

        // A fresh HoverImage per cycle, built from copyIfAlwaysCopy on the shared image with the
        // scene as its observer.
        dimmer = new HoverImage(DEFAULT_SIZE,
                                alwaysCopyImage.copyIfAlwaysCopy(new ImageObserver[]
                                    {
                                        scene
                                    }));
        dimmer.setSelected(true);
        dimmer.containsPoint(WIDTH,
                             HEIGHT);
        dimmer.setLookupName(KILLER_NAME);
        scene.addSprite(dimmer);

        final int durationFactor = scale;

        final int duration = 420;
        final Keyframe keyframe = new Keyframe(duration * durationFactor,
                                               0,
                                               0,
                                               255);
        keyframe.setSprite(new Handler()
        {
            @Override
            public void handle(final Sprite sprite)
            {
                try
                {
                    playBlood();
                }
                catch ( final ConnectionException4 e)
                {
                }
            }
        });
        // This wait is queued on killer rather than animation, so the 420-unit delay before
        // playBlood runs on the killer item's steps.
        killer.addStep(keyframe);
    }

    /**
     * Hides the background, then queues alpha 255 for 60 units, a snap to 0 and a 100-unit wait
     * before playEnd.
     */
    private final void playBlood()
    {
        if ( stopped )
        {
            return;
        }

        background.setSelected(false);

        addAlphaSteps(animation,
                      255,
                      scale * 60);

        animation.addStep(new Keyframe(0,
                                       0,
                                       0,
                                       0));

        final int duration = 100;

        final int factor = scale;

        final Keyframe keyframe = new Keyframe(factor * duration,
                                               0,
                                               0,
                                               0);

        keyframe.setSprite(new Handler()
        {
            @Override
            public void handle(final Sprite sprite)
            {
                try
                {
                    playEnd();
                }
                catch ( final ConnectionException4 e)
                {
                }
            }
        });
        animation.addStep(keyframe);
    }

    private final void playEnd()
    {
        if ( stopped )
        {
            return;
        }

        // showDimmer always runs before playEnd in the chain, so dimmer is set here; clearing it
        // releases this cycle's sprite.
        scene.removeSprite(dimmer);
        dimmer = null;

        // Shows the end frame while the shake below plays.
        endFrame.setSelected(true);

        final int duration = 50;

        final int factor = scale;

        // The shake steps run x = -5, 5, -5, 5, 0 with alpha 0, 220, 0, 230, 0, each for 50 units,
        // so 250 in total when scale is 1.
        int x = -5;
        int y = 0;
        animation.addStep(new Keyframe(factor * duration,
                                       x,
                                       y,
                                       0));

        x = 5;
        y = 0;
        animation.addStep(new Keyframe(factor * duration,
                                       x,
                                       y,
                                       220));

        x = -5;
        y = 0;
        animation.addStep(new Keyframe(factor * duration,
                                       x,
                                       y,
                                       0));

        x = 5;
        y = 0;
        animation.addStep(new Keyframe(factor * duration,
                                       x,
                                       y,
                                       230));

        x = 0;
        y = 0;
        animation.addStep(new Keyframe(factor * duration,
                                       x,
                                       y,
                                       0));
        // A zero-duration step whose handler restarts the cycle; nextInt(30000) gives 0 to 29999,
        // so the next delay falls between 30000 and 59999.
        final Keyframe keyframe = new Keyframe(0,
                                               0,
                                               0,
                                               0);
        keyframe.setSprite(new Handler()
        {
            @Override
            public void handle(final Sprite sprite)
            {
                // Restart after a random delay.
                animateFrame(30000 + new Random().nextInt(30000));
            }
        });
        animation.addStep(keyframe);
    }

    /**
     * The zero-duration step jumps straight to alpha, and the second step holds it for duration; a
     * ConnectionException4 from either addStep is dropped, so the caller goes on queuing its
     * remaining steps.
     */
    private static void addAlphaSteps(final Sprite sprite,
                                      final int alpha,
                                      final int duration)
    {
        try
        {
            sprite.addStep(new Keyframe(0,
                                        0,
                                        0,
                                        alpha));
            sprite.addStep(new Keyframe(duration,
                                        0,
                                        0,
                                        alpha));
        }
        catch ( final ConnectionException4 e)
        {
        }
    }
}
