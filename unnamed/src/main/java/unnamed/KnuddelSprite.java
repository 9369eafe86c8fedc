/*
 * Draws one animated overlay sprite whose behaviour is fixed by its numeric "type" parameter: a
 * flier that wanders across the area and then lands beside a nickname in a HyperList, a name
 * bubble, a line of glyph images revealed behind a moving image, a chain of images spun along a
 * curve, a ladder animation between two list rows, or a set of pictures that fade in and out. The
 * constructor reads the timing parameters and loadSprites loads only the images its type needs.
 * After that, paintRegion is called again and again: it dispatches through drawByType and reports
 * the sprite finished once now passes hideTime on a list canvas or endTime on any other canvas.
 * The motion code keeps position and lastUpdateTime from frame to frame, and interpolate uses them
 * to cap each step by a speed. The draw methods end the sprite early by pulling endTime or
 * hideTime back, down to -1 for an immediate end.
 */
package unnamed;

import base.HyperList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The type is read once in the constructor and never changes, so each instance only ever uses the
 * field group for its own type; the fields of the other groups stay null or zero.
 */
public class KnuddelSprite extends CachedImage {

    // random wave parameters (phase, period, amplitude) of the flight path
    private final double flyPhaseX = 1 + Math.random();
    private final double flyPeriodX = -1 - 2 * Math.random();
    private final double flyAmplitudeX = 1.5 + 2 * Math.random();
    private final double flyPhaseY = 2 + Math.random();
    private final double flyPeriodY = 2.5 + 2 * Math.random();
    private final double flyAmplitudeY = -0.9 - Math.random();
    // random wave parameters (phase, period, amplitude) of the name bubble path
    private final double bubblePhaseX = 1.5 + Math.random();
    private final double bubblePeriodX = -2 - 2 * Math.random();
    private final double bubbleAmplitudeX = 0.7 + Math.random();
    private final double bubblePhaseY = -1 - 2 * Math.random();
    private final double bubblePeriodY = 1.5 + Math.random();
    private final double bubbleAmplitudeY = 3 + 2 * Math.random();

    /**
     * SPRITE_TYPE_SHADOW selects drawRising and SPRITE_TYPE_REST selects drawRotatingParts.
     * SPRITE_TYPE_PICS draws in paintImage rather than paintRegion.
     */
    public static final byte SPRITE_TYPE_FLY = 0;
    public static final byte SPRITE_TYPE_TEXT = 1;
    public static final byte SPRITE_TYPE_SHADOW = 2;
    public static final byte SPRITE_TYPE_REST = 3;
    public static final byte SPRITE_TYPE_NICK = 4;
    public static final byte SPRITE_TYPE_PICS = 5;

    // phases of the ladder animation
    private static final byte PHASE_LADDER_OUT = 0, PHASE_GET_ON = 1, PHASE_CLIMB = 2, PHASE_GET_OFF = 3, PHASE_LADDER_IN = 4;

    private static final double DEFAULT_SCALE = 40;
    /**
     * In seconds; multiplied by 1000 it gives the default of 60000 ms for timeToList.
     */
    private static final int DEFAULT_TIME = 60;

    /**
     * Pixels per second; interpolate allows a step of at most speed * elapsedMs / 1000, so 60 with
     * 50 ms between frames allows 3 px.
     */
    private double speed;
    /**
     * Milliseconds after pauseEnd that the flight needs to push its target past the right edge,
     * which is what triggers the landing in the list.
     */
    private int timeToList = DEFAULT_TIME * 1000;
    private int width = 30;

    private int height = 30;
    /**
     * X target used once the flier is in the list; drawFlying overwrites it from the nickname's x
     * position when landBehindNick is set.
     */
    private int listXOffset = 50;
    private int listOffset = 1;

    private final HyperList list;

    /**
     * pauseEnd is the end of the start pause, during which the moving types stay at the widget
     * centre.
     */
    private final long startTime;
    private final long pauseEnd;
    /**
     * A deadline in epoch milliseconds, except for the flier before it lands, where it holds a
     * duration that drawFlying turns into a deadline by adding the landing time.
     */
    private long hideTime;
    /**
     * paintRegion reports the sprite finished once now passes this on a non-list canvas; setting
     * it to 0 or -1 ends the sprite on the next call.
     */
    private long endTime;

    private final int type;

    /**
     * Becomes true once the start pause is over or a drawing phase has started; isEnabled returns
     * it, and drawFlying uses that to switch from the resting frames to the flight frames.
     */
    private boolean visible3;
    /**
     * Set once, when the flier crosses the right edge and is handed to the list; from then on
     * computeFlightPosition steers towards the nickname row.
     */
    private boolean inList;
    /**
     * Time of the previous interpolate call; the gap to now bounds the step length, so it must be
     * updated on every frame that moves the sprite.
     */
    private long lastUpdateTime;

    /**
     * The last computed absolute position; null until the first paintRegion call creates it.
     */
    private Position position;

    //Knuddel
    private AnimatedImage shadowImage;
    private AnimatedImage flyImage;
    private AnimatedImage flyShadowImage;
    private AnimatedImage restImage;
    private AnimatedImage restInListImage;
    private AnimatedImage shadowInListImage;

    private boolean landBehindNick;

    // NameBubble
    private AnimatedImage imageSprite;
    private String nickname;

    // text
    private AnimatedImage loader;
    private AnimatedImage[] characters;
    private int[] charWidths;
    private int totalWidth;
    private int charVelocity;
    private int fadeOutTime;

    /**
     * Latches the first time the landed flier is past x 30, so it stops heading to x 40 and starts
     * heading for its list slot.
     */
    private boolean reachedTarget;
    private boolean facingRight = true;
    /**
     * True once the landed flier is within 3 px of its target row; drawFlying then shows the rest
     * images instead of the flight images.
     */
    private boolean flipped;

    // rotatingFly
    private int velocity;
    private AnimatedImage[] flyParts;
    private int distance;
    private int flyOutDist;

    // nickTrail
    private String nickFrom;
    private String nickTo;
    /**
     * Start time of the current ladder phase; 0 means not started yet, and drawNickTrail fills it
     * in on the first frame.
     */
    private long phaseStart;
    private byte phase;
    /**
     * A positive value makes a phase time-based, lasting fadeTime ms; a value of 0 or below makes
     * its progress depend on the distance covered.
     */
    private int fadeTime;
    /**
     * Multiplies velocity while the ladder moves: 3 while it extends, 1 while climbing, 8 while it
     * retracts.
     */
    private int speedFactor;

    private AnimatedImage ladderTopImage;
    private AnimatedImage ladderBottomImage;
    private AnimatedImage ladderPart;
    /**
     * The idle image that drawFadeImage fades in and out; its height also centres the get-on and
     * get-off images in drawIconAt.
     */
    private AnimatedImage ladderPartImage;
    private AnimatedImage knuddelClimbingImage;
    private AnimatedImage getOnImage;
    private AnimatedImage getOffImage;

    private int paddingX;
    private int paddingY;
    private int fadeTimeMs;

    private AnimatedImage pics[];


    private static final int DEFAULT_SIZE = 40;

    /**
     * With the default parameters, pauseEnd = start + 5000 and endTime = start + 45000.
     * loadSprites runs last because it relies on type and can extend or replace endTime and
     * hideTime.
     */
    public KnuddelSprite(final AppContext2 context, final HyperList list, final Hashtable params) {
        super(context, params, 0);
        this.list = list;

        this.type = getIntOr("type", -1);
        startTime = System.currentTimeMillis();

        pauseEnd = startTime + getIntOr("startpause", 5000);
        endTime = pauseEnd + getIntOr("flytime", 40000);

        lastUpdateTime = startTime;

        loadSprites();
    }

    /**
     * An unknown type throws a RuntimeException, so the constructor fails and no sprite exists for
     * it.
     */
    private final void loadSprites() {
        switch (type) {
            case SPRITE_TYPE_FLY:
                shadowImage = host.loadImage(getStringOr("imgfly", null), null);
                flyShadowImage = host.loadImage(getStringOr("imgshadow", null), null);
                restImage = host.loadImage(getStringOr("imgrest", null), null);
                // Each list-canvas image falls back to its plain counterpart when its own key is
                // missing.
                restInListImage = host.loadImage(getStringOr("imgrestinlist", getStringOr("imgrest", null)), null);
                flyImage = host.loadImage(getStringOr("imgflylist", getStringOr("imgfly", null)), null);
                shadowInListImage = host.loadImage(getStringOr("imgshadowinlist", getStringOr("imgshadow", null)), null);
                // Only the presence of the parameter matters, not its value.
                landBehindNick = getStringOr("landBehindNick", null) != null;
                nickname = getStringOr("nickname", null);
                hideTime = getIntOr("restinlist", 20000);
                speed = getIntOr("maxspeed", 60);
                timeToList = getIntOr("timetolist", timeToList);
                listXOffset = getIntOr("listxoffs", listXOffset);
                height = getIntOr("w", height);
                width = getIntOr("h", width);
                // Extra time so the flier is not cut off before it reaches the list; once it
                // lands, drawFlying sets endTime to 0.
                endTime += 240000;
                break;
            case SPRITE_TYPE_TEXT:
                imageSprite = host.loadImage(getStringOr("img", null), null);
                nickname = getStringOr("nickname", null);
                break;
            case SPRITE_TYPE_SHADOW:
                loader = loadImage("abo/sm_plane_feature.gif");
                characters = loadTextSprites(getStringOr("text", null));
                charWidths = new int[characters.length];
                fadeOutTime = getIntOr("fadeouttime", 20000);
                charVelocity = getIntOr("velocity", 45);
                endTime += 240000;
                break;
            case SPRITE_TYPE_REST:
                // A comma-separated list of image names; each one becomes one flying part in
                // drawRotatingParts.
                final String[] parts = TextUtils.splitString(getStringOr("imgs", "rose.gif"), ',');
                flyParts = new AnimatedImage[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    flyParts[i] = loadImage(parts[i]);
                }
                velocity = getIntOr("velocity", 45);
                distance = getIntOr("dist", 20);
                flyOutDist = getIntOr("flyoutdist", 300);
                endTime = endTime + 240000;
                break;
            case SPRITE_TYPE_NICK:
                nickFrom = getStringOr("nickFrom", "");
                nickTo = getStringOr("nickTo", "");
                velocity = getIntOr("velocity", 20);
                // Replaces the parameter-based window: both deadlines are two minutes from now, so
                // list and non-list canvases give up at the same time if the phases never finish.
                endTime = System.currentTimeMillis() + 2 * 60 * 1000;
                hideTime = endTime;
                speedFactor = 3;
                loadLadderImages();
                break;
            case SPRITE_TYPE_PICS:
                paddingX = getIntOr("paddingx", 0);
                paddingY = getIntOr("paddingy", 0);
                fadeTimeMs = getIntOr("fadetime", 0);
                String pictures = getStringOr("pics", "");
                // Pictures are separated by "~" and are all drawn on top of each other in
                // paintImage.
                String[] picturesA = pictures.split("~");
                pics = new AnimatedImage[picturesA.length];
                for (int i = 0; i < picturesA.length; i++) {
                    pics[i] = loadImage(picturesA[i]);
                }
                break;
            default:
                throw new RuntimeException("unknown sprite type: " + type);
        }
    }

    /**
     * All the ladder images come from one folder; drawNickTrail and its helpers use them without
     * null checks.
     */
    private final void loadLadderImages() {
        String knuddelPath = "features/wanderingknuddel/";
        ladderTopImage = loadImage(knuddelPath + "ladder_top.png");
        ladderBottomImage = loadImage(knuddelPath + "ladder_bottom.png");
        ladderPart = loadImage(knuddelPath + "ladder_part.png");
        ladderPartImage = loadImage(knuddelPath + "knuddel_idle.gif");
        knuddelClimbingImage = loadImage(knuddelPath + "knuddel_climbing.gif");
        getOnImage = loadImage(knuddelPath + "knuddel_geton...alwayscopy.gif");
        getOffImage = loadImage(knuddelPath + "knuddel_getoff...alwayscopy.gif");
    }

    /**
     * Builds one array slot for each glyph in order and leaves a slot null when no image name or
     * image exists, so the slot indexes stay in step with charWidths. The text is upper-cased
     * first; a letter then maps to its lowercase form, so "AB<3" gives cloudchar_a, cloudchar_b
     * and cloudchar_!-heart, the "<3" pair taking one slot. A SpriteException4 makes the whole
     * result null.
     */
    private final AnimatedImage[] loadTextSprites(final String text) {
        try {
            final Vector vector = new Vector();
            final String upper = text.toUpperCase();
            for (int i = 0; i < upper.length(); ++i) {
                final char ch = upper.charAt(i);
                String charName;
                if (ch >= 'A' && ch <= 'Z') {
                    charName = String.valueOf((char) (ch - 'A' + 97));
                } else if (ch >= '0' && ch <= '9') {
                    charName = String.valueOf(ch);
                } else if (upper.regionMatches(i, "<3", 0, 2)) {
                    charName = "!-heart";
                    // Skips the '3' of the "<3" pair, which the heart image already covers.
                    ++i;
                } else {
                    final String charToName = charToName(ch);
                    charName = ((charToName == null) ? null : ("!-" + charToName));
                }
                final AnimatedImage image = (charName == null) ? null : host.loadImage("pics/abo/cloudchar_" + charName + ".gif", null);
                // Stores image.copy() rather than the loaded image.
                vector.addElement((image == null) ? null : image.copy());
            }
            final AnimatedImage[] array = new AnimatedImage[vector.size()];
            for (int j = 0; j < array.length; ++j) {
                array[j] = (AnimatedImage) vector.elementAt(j);
            }
            return array;
        } catch (final SpriteException4 ex) {
            return null;
        }
    }

    /**
     * Maps a fixed set of character codes to the name suffixes of their glyph images; any other
     * character returns null, which leaves an empty 30 px gap in the text.
     */
    private final String charToName(final char c) {
        try {
            switch (c) {
                case 196: {
                    return "ae";
                }
                case 214: {
                    return "oe";
                }
                case 220: {
                    return "ue";
                }
                case 223: {
                    return "sz";
                }
                case 33: {
                    return "xm";
                }
                case 34: {
                    return "quot";
                }
                case 36: {
                    return "dollar";
                }
                case 37: {
                    return "percent";
                }
                case 38: {
                    return "amp";
                }
                case 39: {
                    return "apostrophe";
                }
                case 40: {
                    return "bracketopen";
                }
                case 41: {
                    return "bracketclose";
                }
                case 43: {
                    return "plus";
                }
                case 45: {
                    return "minus";
                }
                case 46: {
                    return "period";
                }
                case 47: {
                    return "slash";
                }
                case 60: {
                    return "lt";
                }
                case 61: {
                    return "equals";
                }
                case 62: {
                    return "gt";
                }
                case 58: {
                    return "colon";
                }
                case 59: {
                    return "semicolon";
                }
                case 63: {
                    return "qm";
                }
                case 64: {
                    return "at";
                }
            }
        } catch (final SpriteException4 ex) {
        }
        return null;
    }

    /**
     * The first call places the sprite at (-50, half the area height) with scale 0.1. The return
     * value says whether the sprite is finished, and each kind of canvas is judged by its own
     * deadline: hideTime for a list canvas, endTime for any other.
     */
    @Override
    public boolean paintRegion(final Graphics graphics, final int x, final int y, final int areaWidth, final int areaHeight, final ImageObserver imageObserver) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (position == null) {
            position = new Position(-50, areaHeight / 2, 0.1);
        }

        // The graphics origin is turned into a Position so the path code can switch between
        // coordinates relative to the widget and absolute ones.
        final Position origin = new Position(GraphicsUtil.getOrigin(graphics));
        drawByType(graphics, x, y, areaWidth, areaHeight, imageObserver, getObservers(), currentTimeMillis, origin);
        return isListObserver(imageObserver) ? (currentTimeMillis > hideTime) : (currentTimeMillis > endTime);
    }

    private final boolean isListObserver(final ImageObserver obs) {
        return obs instanceof HyperList.ListCanvas;
    }

    private final void drawByType(final Graphics graphics, final int x, final int y, final int areaWidth, final int areaHeight, final ImageObserver imageObserver, final Hashtable hashtable, final long now, final Position origin) {
        try {

            switch (type) {
                case SPRITE_TYPE_FLY: {
                    drawFlying(graphics, x, y, areaWidth, areaHeight, imageObserver, hashtable, now, origin);
                    break;
                }
                case SPRITE_TYPE_TEXT: {
                    drawNameBubble(graphics, x, y, areaWidth, areaHeight, imageObserver, hashtable, now, origin);
                    break;
                }
                case SPRITE_TYPE_SHADOW: {
                    drawRising(graphics, x, y, areaWidth, areaHeight, imageObserver, hashtable, now, origin);
                    break;
                }
                case SPRITE_TYPE_REST: {
                    drawRotatingParts(graphics, x, y, areaWidth, areaHeight, imageObserver, hashtable, now, origin);
                    break;
                }
                case SPRITE_TYPE_PICS: {
                    // Pictures are painted by paintImage, so nothing happens here.
                    return;
                }
                case SPRITE_TYPE_NICK: {
                    drawNickTrail(graphics, x, y, areaWidth, areaHeight, imageObserver, hashtable, now, origin);
                    break;
                }
                // Setting both deadlines to -1 makes paintRegion report the sprite finished on
                // this same call.
                default: {
                    endTime = -1L;
                    hideTime = -1L;
                }
            }
        } catch (final SpriteException4 ex) {
        }
    }

    /**
     * Drives the ladder phases between the rows of nickFrom and nickTo. If either row cannot be
     * placed (Integer.MIN_VALUE), the sprite ends at once. A phase is time-based when fadeTime >
     * 0; otherwise it is measured by pixels: with velocity 20 and speedFactor 3, 1000 ms gives 60
     * px, and if the rows are 120 px apart progress is 0.5. Reaching a progress of about 1 calls
     * advancePhase.
     */
    private final void drawNickTrail(final Graphics graphics, final int x, final int y, final int areaWidth, final int areaHeight, final ImageObserver imageObserver, final Hashtable hashtable, final long now, final Position origin) {
        final int fromY = list.getYPosOnScreen(nickFrom);
        final int toY = list.getYPosOnScreen(nickTo);
        if (phaseStart == 0) {
            phaseStart = now;
        }
        final long elapsed = now - phaseStart;
        if (fromY != Integer.MIN_VALUE && toY != Integer.MIN_VALUE) {
            int covered = -1;
            final int fullLength = Math.abs(fromY - toY);
            float progress;
            // In the time-based phases covered stays -1; those phases draw the full ladder and
            // never use covered as a length.
            if (fadeTime > 0) {
                progress = Math.min(1.0f, elapsed / (float) fadeTime);
            } else {
                // The product is computed in long before dividing by 1000, so large elapsed times
                // stay exact.
                long climbed = elapsed * velocity;
                climbed = climbed * speedFactor / 1000;
                covered = Math.min((int) climbed, fullLength);
                progress = covered / (float) fullLength;
            }
            if (phase == PHASE_LADDER_OUT) {
                drawLadder(graphics, fromY, toY, covered, imageObserver);
            } else if (phase == PHASE_GET_ON) {
                drawLadder(graphics, fromY, toY, fullLength, imageObserver);
                // Fades in over the first third: progress 0.2 gives an alpha of 0.6, and with
                // fadeTime 3000 the fade lasts 1 s before the get-on image takes over.
                if (progress < 0.33333334f) {
                    drawFadeImage(graphics, fromY, progress * 3.0f, imageObserver);
                } else {
                    drawIconAt(graphics, true, fromY, imageObserver);
                }
            } else if (phase == PHASE_CLIMB) {
                drawLadder(graphics, fromY, toY, fullLength, imageObserver);
                drawSideImage(graphics, fromY, toY, covered, 1.0f, imageObserver);
            } else if (phase == PHASE_GET_OFF) {
                drawLadder(graphics, fromY, toY, fullLength, imageObserver);
                // Shows the get-off image for two thirds of the phase, then fades out: progress
                // 0.8 gives an alpha of 1 - (2.4 - 2) = 0.6.
                if (progress < 0.6666666f) {
                    drawIconAt(graphics, false, toY, imageObserver);
                } else {
                    drawFadeImage(graphics, toY, 1.0f - (progress * 3.0f - 2.0f), imageObserver);
                }
            } else if (phase == PHASE_LADDER_IN) {
                // The ladder shrinks as covered grows and is gone when covered reaches fullLength.
                drawLadder(graphics, fromY, toY, fullLength - covered, imageObserver);
            }
            if (progress >= 0.99999f) {
                advancePhase();
            }
        } else {
            endTime = -1L;
            hideTime = -1L;
        }
    }

    /**
     * Centres the image on the row: offset = 7 - height / 2, so a 30 px image is drawn 8 px above
     * the row's y. The fade is multiplied by the current alpha, and the finally block puts that
     * alpha back.
     */
    private final void drawFadeImage(final Graphics graphics, final int top, final float fade, final ImageObserver imageObserver) {
        final int offset = 7 - ladderPartImage.getHeight(imageObserver) / 2;
        final int drawY = top + offset;
        float alpha = GraphicsUtil.getScale(graphics);
        GraphicsUtil.setAlpha(graphics, fade * alpha);
        try {
            final Image displayImage = ladderPartImage.getDisplayImage();
            cacheImage(displayImage);
            graphics.drawImage(displayImage, 40, drawY, imageObserver);
        } finally {
            GraphicsUtil.setAlpha(graphics, alpha);
        }
    }

    private final void drawIconAt(final Graphics graphics, final boolean getOn, final int top, final ImageObserver imageObserver) {
        final int offset = 7 - ladderPartImage.getHeight(imageObserver) / 2;
        final int drawY = top + offset;
        // Chooses between the get-on and get-off images; centring still uses the idle image's
        // height.
        final Image displayImage = (getOn ? getOnImage : getOffImage).getDisplayImage();
        cacheImage(displayImage);
        graphics.drawImage(displayImage, 40, drawY, imageObserver);
    }

    /**
     * Moves the climbing image covered pixels from the start row towards the target row, downwards
     * or upwards depending on which row is lower.
     */
    private final void drawSideImage(final Graphics graphics, final int from, final int to, final int covered, final float unused, final ImageObserver imageObserver) {
        final int offset = 7 - knuddelClimbingImage.getHeight(imageObserver) / 2;
        final int fromTop = from + offset;
        final int toTop = to + offset;
        final Image displayImage = knuddelClimbingImage.getDisplayImage();
        cacheImage(displayImage);
        final int drawY = fromTop + ((fromTop < toTop) ? covered : (-covered));
        graphics.drawImage(displayImage, 40, drawY, imageObserver);
    }

    /**
     * Stacks ladder pieces from 13 px below the start row towards the target for length pixels and
     * clips the last piece. With pieces 10 px high and a length of 25 downwards, two whole pieces
     * and the top 5 px of a third are drawn. A zero-height piece draws nothing, and a length of 0
     * leaves only the top and bottom caps, both at the start point.
     */
    private final void drawLadder(final Graphics graphics, final int from, final int to, final int length, final ImageObserver imageObserver) {
        int start = from + 13;
        int target = to + 13;
        final int end = (start < target) ? (start + length) : (start - length);
        int partHeight = ladderPart.getHeight(imageObserver);
        int partWidth = ladderPart.getWidth(imageObserver);
        if (start < end) {
            for (int top = start; top < end && partHeight > 0; top += partHeight) {
                int visible = Math.min(end - top, partHeight);
                graphics.drawImage(ladderPart.getDisplayImage(), 40, top, 40 + partWidth, top + visible, 0, 0, partWidth, visible, imageObserver);
            }
        } else {
            for (int bottom = start; bottom > end && partHeight > 0; bottom -= partHeight) {
                // only the lower part of a piece is drawn when it is cut off at the end
                int skipped = partHeight - Math.min(bottom - end, partHeight);
                graphics.drawImage(ladderPart.getDisplayImage(), 40, bottom - partHeight + skipped, 40 + partWidth, bottom, 0, skipped, partWidth, partHeight, imageObserver);
            }
        }

        // The caps go at whichever end is higher and whichever is lower, whatever the direction;
        // the top cap is raised 5 px.
        int upper = (start < end ? start : end);
        int lower = (start < end ? end : start);
        graphics.drawImage(ladderTopImage.getDisplayImage(), 40 + 1, upper - 5, imageObserver);
        graphics.drawImage(ladderBottomImage.getDisplayImage(), 40 + 1, lower, imageObserver);
    }

    /**
     * The order is ladder out, get on (3 s fade), climb by distance at factor 1, get off (3 s
     * fade), ladder in at factor 8. After ladder in, phase becomes -1, both deadlines become -1
     * and dispose sends the optional feedback.
     */
    private final void advancePhase() {
        try {
            byte nextPhase;
            switch (phase) {
                case PHASE_LADDER_OUT: {
                    nextPhase = PHASE_GET_ON;
                    fadeTime = 3000;
                    break;
                }
                case PHASE_GET_ON: {
                    nextPhase = PHASE_CLIMB;
                    fadeTime = -1;
                    speedFactor = 1;
                    break;
                }
                case PHASE_CLIMB: {
                    nextPhase = PHASE_GET_OFF;
                    fadeTime = 3000;
                    break;
                }
                case PHASE_GET_OFF: {
                    nextPhase = PHASE_LADDER_IN;
                    fadeTime = -1;
                    speedFactor = 8;
                    break;
                }
                default: {
                    nextPhase = -1;
                    endTime = nextPhase;
                    hideTime = nextPhase;
                    dispose();
                    break;
                }
            }
            phase = nextPhase;
            // Restarts the phase clock so the next phase's progress starts at 0.
            phaseStart = System.currentTimeMillis();
        } catch (final SpriteException4 ex) {
        }
    }

    @Override
    public void dispose() {
        // Feedback is only sent when sendFeedback is positive; "-" is the channel name used when
        // none is given.
        if (getIntOr("sendFeedback", 0) > 0) {
            sendChannelMessage(getStringOr("channel", "-"));
        }
    }

    /**
     * Builds a WANDERING_KNUDDEL_DONE node from the current screen, carrying the channel name, and
     * shows it.
     */
    public void sendChannelMessage(final String channelName) {
        final ConfigNode node = host.getCurrentScreen().createNode("WANDERING_KNUDDEL_DONE");
        node.setParam("CHANNEL_NAME", channelName);
        host.showScreen(node);
    }

    /**
     * Takes the centre point from computeFlightPosition and draws the shadow first, then the
     * sprite frame, each centred by half of width and height. Before the flight is enabled it only
     * shows the shadow and rest frames. The first time the drawn x passes areaWidth, the sprite
     * hands itself to the list: endTime 0 ends it on this canvas, its position restarts at x =
     * -height on the list side, and hideTime turns from a duration into a deadline.
     */
    private final void drawFlying(final Graphics g, final int x, final int y, final int areaWidth, final int areaHeight, final ImageObserver imageObserver, final Hashtable hashtable, final long now, final Position origin) {
        final Position flightPosition = computeFlightPosition(now, origin, x, y, areaWidth, areaHeight, landBehindNick);
        if (flightPosition != null) {
            final Position topLeft = new Position(flightPosition.posX - (width / 2), flightPosition.posY - (height / 2), flightPosition.scale);

            final Image shadowFrame;
            if (isListObserver(imageObserver)) {
                shadowFrame = shadowInListImage.getDisplayImage();
            } else {
                shadowFrame = flyShadowImage.getDisplayImage();
            }
            if (isEnabled()) {
                g.drawImage(shadowFrame, (int) (topLeft.posX), (int) (topLeft.posY), imageObserver);
                final Image spriteFrame;
                // A landed flier shows the rest images; the list canvas has its own variant of
                // each image.
                if (flipped) {
                    if (isListObserver(imageObserver)) {
                        spriteFrame = restInListImage.getDisplayImage();
                    } else {
                        spriteFrame = restImage.getDisplayImage();
                    }
                } else {
                    if (isListObserver(imageObserver)) {
                        spriteFrame = flyImage.getDisplayImage();
                    } else {
                        spriteFrame = shadowImage.getDisplayImage();
                    }
                }
                g.drawImage(spriteFrame, (int) topLeft.posX, (int) topLeft.posY, imageObserver);
                cacheImage(spriteFrame);
                cacheImage(shadowFrame);
                if (topLeft.posX > areaWidth && !inList) {
                    if (landBehindNick) {
                        // Takes the nickname's x in the list, adds half the sprite height plus
                        // listOffset, and makes that the landing x.
                        final int nickX = list.getRelativeXPos(nickname) + height / 2;
                        listXOffset = nickX + listOffset;
                    }
                    endTime = 0;
                    inList = true;

                    if (list != null) {
                        list.addSprite(nickname, this);
                        this.position = new Position(-height, topLeft.posY, 1.0);
                        hideTime = hideTime + now;
                    }
                }
            } else {
                g.drawImage(shadowFrame, (int) topLeft.posX, (int) topLeft.posY, imageObserver);
                // now and then draws the fly image almost invisibly at 1x1 pixel
                if (Math.random() < 0.1){
                    GraphicsUtil.setAlpha(g, 0.005f);
                    g.drawImage(shadowImage.getDisplayImage(), (int) topLeft.posX, (int) topLeft.posY, 1, 1, imageObserver);
                    GraphicsUtil.setAlpha(g, 1f);
                }
                final Image restFrame = restImage.getDisplayImage();
                g.drawImage(restFrame, (int)topLeft.posX, (int)topLeft.posY, imageObserver);
                cacheImage(restFrame);
                cacheImage(shadowFrame);
            }
        }
    }


    private final Position computeFlightPosition(final long now, final Position origin, final int x, final int y, final int areaWidth, final int areaHeight, final boolean behindNick) {
        // Reset on every call, so only a landed sprite that is close to its row ever reports
        // false.
        facingRight = true;
        if (inList) {
            // sprite already in list: fly to its place at the nick
            final int nickY = list.getRelativeYPos(nickname);
            // A nickY below -100000 means the nickname is no longer in the list; the sprite then
            // heads for x 1000 and sets hideTime to -1 once it is past x 600.
            final int targetListX = listXOffset;
            final double scale = 1.0;
            boolean approaching = false;
            double targetX;
            double targetY;

            if (nickY < -100000) {
                // nick not in the list any more: fly out to the right
                if (position.posX > 600.0) {
                    hideTime = -1;
                }
                targetX = 1000;
                targetY = position.posY;
            } else if (!reachedTarget && position.posX < 30) {
                targetX = 40;
                targetY = position.posY;
            } else {
                reachedTarget = true;
                targetX = targetListX;
                // The target row is 5 px below the nick when landing behind it, and 8 px below
                // otherwise.
                targetY = behindNick ? (double) (nickY + 5) : nickY + 8;
                approaching = true;
            }

            final Position nextPosition = interpolate(targetX, targetY, scale, position, 0.1f, speed, now, lastUpdateTime);
            lastUpdateTime = now;
            this.position = nextPosition;
            // Within 3 px of the target row the sprite counts as landed, which switches drawFlying
            // to the rest images.
            if (approaching && Math.abs(nextPosition.posY - targetY) < 3.0) {
                flipped = true;
                facingRight = false;
            }
            return nextPosition;
        }
        // start pause: the sprite stays at its origin
        if (now < pauseEnd) {
            if (y < -1000 && y < -1000) {
                return null;
            }
            // During the pause the sprite sits at the centre of its widget: the relative point is
            // returned for drawing, while the absolute one is stored as the start of the later
            // path.
            final Position center = new Position(x + getWidgetWidth() / 2, y + getWidgetHeight() / 2, 0.1);
            final Position absolute = new Position(origin.posX + center.posX, origin.posY + center.posY, 0.1);
            this.position = absolute;
            lastUpdateTime = now;
            return center;
        }
        // From here on the wave is evaluated with endTime - now, so the path runs backwards in
        // time.
        visible3 = true;
        final double waveX = wave(flyPhaseX, flyPeriodX, flyAmplitudeX, endTime - now);
        final double waveY = wave(flyPhaseY, flyPeriodY, flyAmplitudeY, endTime - now);
        // Grows from 0 at pauseEnd to 1 after timeToList ms, and keeps growing past 1.
        final double flightProgress = (now - pauseEnd) / (double) timeToList;
        // the wave area moves towards the right edge as the time to the list runs out
        double offsetX = areaWidth - (waveX + 1.0) / 2.0 * ((areaWidth << 2) / 5);
        // With areaWidth 500 and waveX 0, offsetX = 500 - 0.5 * 400 = 300, and at progress 0.5 it
        // drops to 150, giving targetX = 390. At progress 1 the target is areaWidth + 40, which is
        // past the right edge, so the landing starts.
        offsetX *= 1.0 - flightProgress;
        final double targetX = areaWidth - offsetX + 40.0;
        // Maps a wave in [-1, 1] onto the full area height.
        final double targetY = (waveY + 1.0) / 2.0 * areaHeight;
        final Position nextPosition = interpolate(targetX, targetY, 1.0, this.position, 0.1f, speed, now, lastUpdateTime);
        lastUpdateTime = now;
        return this.position = nextPosition;
    }

    /**
     * Returns facingRight.
     */
    public boolean isAlive() {
        return facingRight;
    }

    /**
     * Scales the bubble image by the path scale (at least 1 px each way) and centres it on the
     * path point. The nickname text appears 50 px above it once the scale reaches full size. In
     * the last 5 % of its life, alpha = 20 * (1 - p), so p = 0.975 gives 0.5. The finally block
     * sets the alpha back to 1.
     */
    private final void drawNameBubble(final Graphics graphics, final int x, final int y, final int areaWidth, final int areaHeight, final ImageObserver observer, final Hashtable hashtable, final long now, final Position origin) {
        float lifeProgress = (float) (now - pauseEnd) / (float) (endTime - pauseEnd);
        final Position bubble = phaseAdvance(now, origin, x, y, areaWidth, areaHeight);
        try {
            if (bubble != null && imageSprite != null) {
                if (lifeProgress > 0.95) {
                    GraphicsUtil.setAlpha(graphics, 20 * (1 - lifeProgress));
                }
                int drawWidth = (int) (imageSprite.getWidth(null) * bubble.scale);
                int drawHeight = (int) (imageSprite.getHeight(null) * bubble.scale);
                drawWidth = (drawWidth < 1) ? 1 : drawWidth;
                drawHeight = (drawHeight < 1) ? 1 : drawHeight;
                final int left = -drawWidth / 2;
                final int top = -drawHeight / 2;
                final Image displayImage = imageSprite.getDisplayImage();
                graphics.drawImage(displayImage, left + (int) bubble.posX, top + (int) bubble.posY, drawWidth, drawHeight, observer);
                cacheImage(displayImage);
                if (bubble.scale >= 0.999) {
                    // The text fades in up to p = 0.8: p = 0.75 gives an alpha of 0.5. Before 0.7
                    // that value is negative.
                    if (lifeProgress < 0.8) {
                        GraphicsUtil.setAlpha(graphics, (lifeProgress - 0.7f) * 10);
                    }
                    AppContext2.drawText(graphics, (int) bubble.posX, (int) bubble.posY - 50, 1, 1, nickname, 1, 32, 250, "arial");
                }
            }
        } finally {
            GraphicsUtil.setAlpha(graphics, 1f);
        }
    }

    /**
     * progress is the distance the leading image has travelled divided by areaWidth + 100. With a
     * velocity of 45 px/s, 2000 ms after the pause and areaWidth 800, it has travelled 90 px, so
     * progress is 0.1 and planeX = -100 + 0.1 * 900 = -10. The glyphs are revealed only up to
     * planeX. Before the pause ends progress is negative and nothing is drawn.
     */
    private final void drawRising(final Graphics g, final int x, final int y, final int areaWidth, final int areaHeight, final ImageObserver observer, final Hashtable hashtable, final long now, final Position origin) {
        final long travelled = (now - pauseEnd) * charVelocity;
        final float progress = travelled / 1000.0F / (areaWidth + 100);
        measureCharacters(observer);
        final int centerY = areaHeight / 5;
        // Text wider than the area is squeezed: totalWidth 1000 in 800 px gives shrink 1.25 and
        // starts it at x 0. Narrower text is centred at a shrink of 1.
        final float shrink = (totalWidth < areaWidth) ? 1.0F : ((float) totalWidth / areaWidth);
        final int left = (shrink > 1.0F) ? 0 : ((areaWidth - totalWidth) / 2);
        if (!(progress < 0.0F)) {
            if (progress < 1.0F) {
                visible3 = true;
                final int planeX = (int) (-100.0F + progress * (areaWidth + 100));
                drawCharacters(g, observer, hashtable, planeX, centerY, shrink, left);
                final Image displayImage = loader.getDisplayImage();
                g.drawImage(displayImage, planeX, centerY - displayImage.getHeight(observer) / 2, observer);
                cacheImage(displayImage);
            } else {
                // Once the image has crossed, the whole text stays visible for at most fadeOutTime
                // more ms; Math.min stops later frames from pushing the end further out.
                endTime = Math.min(endTime, now + fadeOutTime);
                drawCharacters(g, observer, hashtable, areaWidth + 10, centerY, shrink, left);
            }
        }
    }

    /**
     * Moves every image along the same curve, each shifted by its own offset from
     * computePartOffset. It draws from the last index to the first, so lower indices end up on
     * top. Each image is turned by a random multiple of a fifth turn around its own centre, and
     * the finally block undoes the translate and rotate for the next one. At progress 1 endTime is
     * set into the past.
     */
    private final void drawRotatingParts(final Graphics g, final int x, final int y, final int areaWidth, final int areaHeight, final ImageObserver observer, final Hashtable hashtable, final long now, final Position origin) {
        // A velocity of 45 px/s for 2000 ms is 90 px; with areaWidth 400 and flyOutDist 300 that
        // is 90 / 700 ≈ 0.13.
        float progress = (now - pauseEnd) * velocity / 1000.0F;
        progress /= (float) (areaWidth + flyOutDist);
        if (!(progress < 0.0F)) {
            if (progress < 1.0F) {
                visible3 = true;
                for (int part = flyParts.length - 1; part >= 0; --part) {
                    final float partProgress = computePartOffset(progress, part, areaWidth);
                    final int partX = computeX(areaWidth, partProgress);
                    final int partY = computeY(areaHeight, partProgress);
                    final Image displayImage = flyParts[part].getDisplayImage();
                    final Graphics2D g2d = (Graphics2D) g;
                    // random rotation in steps of a fifth turn
                    final double angle = 1.2566370614359172 * (int) (Math.random() * 5.0);
                    final int halfWidth = displayImage.getWidth(null) / 2;
                    final int halfHeight = displayImage.getHeight(null) / 2;
                    g2d.translate(partX, partY);
                    g2d.rotate(angle);
                    try {
                        g.drawImage(displayImage, -halfWidth, -halfHeight, observer);
                    } finally {
                        g2d.rotate(-angle);
                        g2d.translate(-partX, -partY);
                    }
                    cacheImage(displayImage);
                }
            } else {
                endTime = now - 1;
            }
        }
    }

    /**
     * Spreads the images around the middle index: with 3 images, a distance of 20 and areaWidth
     * 400, the slots 1, 0 and -1 give offsets of +0.05, 0 and -0.05 to progress.
     */
    private final float computePartOffset(final float progress, final int part, final int areaWidth) {
        final int slot = flyParts.length / 2 - part;
        final float spacing = slot * distance;
        return progress + spacing / areaWidth;
    }

    /**
     * Progress 0 starts flyOutDist px left of the area and 1 ends flyOutDist px past its right
     * edge.
     */
    private final int computeX(final int areaWidth, final float progress) {
        final float start = -this.flyOutDist;
        final int span = areaWidth + (this.flyOutDist << 1);
        return (int) (start + progress * span);
    }

    /**
     * A parabola whose lowest point is y 50 at progress 0.3. At progress 1 it reaches areaHeight /
     * 2 + 50; at progress 0 it sits at about 0.18 of half the height, plus 50.
     */
    private final int computeY(final int areaHeight, final float progress) {
        final float curve = square((progress - 0.3f) / 0.7f);
        final float halfHeight = areaHeight / 2;
        return (int) (curve * halfHeight) + 50;
    }

    private final float square(final float n) {
        return n * n;
    }

    /**
     * Walks the glyphs, always advancing charX by the stored width, so missing glyphs still leave
     * their gap. A glyph is drawn only while charX < visibleRight * shrink, and both its x and its
     * size are divided down. The size is reduced only when shrink is at least 1.2: shrink 1.5
     * gives a size factor of 1.25.
     */
    private final void drawCharacters(final Graphics graphics, final ImageObserver imageObserver, final Hashtable hashtable, final int visibleRight, final int centerY, final float shrink, int left) {
        try{
            float scale = (shrink < 1.2f) ? 1 : (shrink / 1.2f);
            int charX = left;
            int i = 0;
            while (i < characters.length) {
                final AnimatedImage animatedImage = characters[i];
                if (animatedImage != null && charX < visibleRight * shrink) {
                    final Image displayImage = animatedImage.getDisplayImage();
                    final int imageWidth = displayImage.getWidth(imageObserver);
                    final int imageHeight = displayImage.getHeight(imageObserver);
                    graphics.drawImage(displayImage, (int) (charX / shrink), (int) (centerY - imageHeight / 2 / scale), (int) (imageWidth / scale), (int) (imageHeight / scale), imageObserver);
                    cacheImage(displayImage);
                }
                charX += charWidths[i];
                i++;
            }
        } catch (final SpriteException4 ex) {
        }
    }

    /**
     * Must run before drawCharacters, which relies on charWidths and totalWidth; a missing glyph
     * counts as 30 px.
     */
    private final void measureCharacters(final ImageObserver imageObserver) {
        int sum = 0;
        for (int i = 0; i < characters.length; ++i) {
            final AnimatedImage animatedImage = characters[i];
            if (animatedImage == null) {
                charWidths[i] = 30;
            } else {
                charWidths[i] = animatedImage.getWidth(imageObserver);
            }
            sum += charWidths[i];
        }
        totalWidth = sum;
    }

    /**
     * The bubble path: the same start pause as the flier, then a wave drawn from the bubble
     * parameters, with a scale that swings between 0.1 and 0.5 as a sine of the seconds since the
     * pause. Between 50 % and 70 % of its life it blends into the centre at full size; for
     * example, p = 0.6 gives blend ≈ 0.5, halving the wave and setting scale = 0.5 * s + 0.5.
     * After 70 % it stays centred at scale 1. Movement is capped at 40 px/s.
     */
    private final Position phaseAdvance(long now, Position origin, int x, int y, int areaWidth, final int areaHeight) {
        try {
            if (now < pauseEnd) {
                if (y < -1000 && y < -1000) {
                    return null;
                }
                final Position center = new Position(x + getWidgetWidth() / 2, y + getWidgetHeight() / 2, 0.1);
                final Position computePosition = new Position(origin.posX + center.posX, origin.posY + center.posY, 0.1);
                this.position = computePosition;
                lastUpdateTime = now;
                return center;
            }
            visible3 = true;
            double waveX = wave(bubblePhaseX, bubblePeriodX, bubbleAmplitudeX, endTime - now);
            double waveY = wave(bubblePhaseY, bubblePeriodY, bubbleAmplitudeY, endTime - now);
            double scale = (Math.sin((now - pauseEnd) / 1000.0) + 1.0) / 2.0 * 0.4 + 0.1;

            final double lifeProgress = (now - pauseEnd) / (double) (endTime - pauseEnd);

            // later on the bubble settles in the middle at full size
            if (lifeProgress > 0.7f) {
                waveX = 0;
                waveY = 0;
                scale = 1.0;
            } else if (lifeProgress > 0.5) {
                final double blend = (0.7f - lifeProgress) * 5.0;
                waveX = waveX * blend;
                waveY = waveY * blend;
                scale = blend * scale + (1.0 - blend);
            }

            // A wave value of 0 lands at the centre of the area, and -1 or 1 at its edges.
            final double targetX = (waveX + 1.0) / 2.0 * areaWidth;
            final double targetY = (waveY + 1.0) / 2.0 * areaHeight;
            final Position nextPosition = interpolate(targetX, targetY, scale, this.position, 0.1f, 40.0, now, lastUpdateTime);
            lastUpdateTime = now;
            return this.position = nextPosition;
        } catch (final SpriteException4 ex) {
            return null;
        }
    }

    /**
     * Uses an apex height of half of y plus 100 px, and 0 when that is negative.
     */
    public static Position createPosition(final int x, final int y, final float t, final Position target) {
        return makeVector(x, y, Math.max(0, y / 2 + 100), t, target);
    }

    /**
     * A parabola in t with posY = 0 at t = 0 and -y at t = 1; at t = 0.5 it is -height, which is
     * the apex. For example, with y = 100 and height 150, the quadratic term is -400 and the
     * linear term 500, so t = 0.5 gives -(-100 + 250) = -150. posX grows linearly up to x. A null
     * target gets a new Position.
     */
    public static Position makeVector(final int x, final int y, final int height, final float t, Position target) {
        if (target == null) {
            target = new Position(0, 0);
        }
        final double quadratic = 2 * y - 4 * height;
        final double linear = 4 * height - y;
        target.posX = x * t;
        target.posY = -(quadratic * t * t + linear * t);
        return target;
    }

    public static void wavePosition(final double phase, final double period, final double amplitude, final long time, final Position target) {
        try {
            target.posX = wave(phase, period, amplitude, time);
            // The y wave uses a shifted phase, period, amplitude and time, so x and y do not move
            // in step.
            target.posY = wave(phase - 1.0, period + 0.1, amplitude + 0.1, time + 300000000L);
        } catch (final SpriteException4 ex) {
        }
    }

    /**
     * Returns a value in [-1, 1] because it takes the sine of a scaled sine. The time is reduced
     * modulo 86400000 ms and converted, so t advances by about 2 * 3.1415 / 6 per second. Period
     * and amplitude then stretch the path and bend its shape, and phase shifts it.
     */
    public static double wave(final double phase, final double period, final double amplitude, final long time) {
        float angle = time % 86400000L;
        angle = angle * 2.0f * 3.1415f;
        angle /= 1000.0f;
        final double t = angle / 6.0f;
        return Math.sin(Math.sin(-t / period + phase) * amplitude);
    }

    public static Position interpolate(final double x, final double y, final double scale, final Position from, final float fraction, final double speed, final long now, final long lastTime) {
        // Without any elapsed time it returns from itself, so the sprite does not move.
        if (now <= lastTime) {
            return from;
        }
        // First tries 10 % of the way to the target (fraction 0.1). From (0, 0) towards (100, 0)
        // that is (10, 0), but at speed 60 with 50 ms elapsed only 3 px are allowed, so it blends
        // again with 3 / 10 and ends at (3, 0).
        Position computePosition = extrapolate(x, y, scale, from, fraction);
        final double length = computePosition.distanceTo(from);
        final double maxStep = speed * (now - lastTime) / 1000.0;
        // never move faster than the given speed
        if (length > maxStep) {
            computePosition = extrapolate(computePosition.posX, computePosition.posY, computePosition.scale, from, maxStep / length);
        }
        return computePosition;
    }

    /**
     * A linear blend: fraction 0 gives position, and 1 gives (x, y, scale).
     */
    public static Position extrapolate(final double x, final double y, final double scale, final Position position, final double fraction) {
        // The fraction is not clamped, so a value above 1 would lead past the target.
        final double posX = x * fraction + position.posX * (1 - fraction);
        final double posY = y * fraction + position.posY * (1 - fraction);
        final double posScale = scale * fraction + position.scale * (1 - fraction);
        return new Position(posX, posY, posScale);
    }

    /**
     * A mutable point plus a scale; computeSpline, makeVector and wavePosition write into a
     * Position passed in, and the path code replaces rather than changes the stored position.
     */
    public static class Position {

        public double posX;
        public double posY;
        public double scale;

        public Position(double posX, double posY) {
            this(posX, posY, 1.0);
        }

        public Position(final Point point) {
            this(point.x, point.y, 1.0);
        }

        public Position(final double posX, final double posY, final double scale) {
            this.posX = posX;
            this.posY = posY;
            this.scale = scale;
        }

        /**
         * Plain Euclidean distance in x and y; scale is ignored.
         */
        public double distanceTo(final Position other) {
            final double dX = posX - other.posX;
            final double dY = posY - other.posY;
            return Math.sqrt(dX * dX + dY * dY);
        }
    }

    /**
     * False until the start pause is over or a drawing phase has begun.
     */
    @Override
    public boolean isEnabled() {
        return visible3;
    }

    /**
     * 1 for SPRITE_TYPE_SHADOW and 20 otherwise; the start pause uses half of it to centre the
     * sprite in its widget.
     */
    @Override
    public int getWidgetHeight() {
        try {
            return (type == SPRITE_TYPE_SHADOW) ? 1 : 20;
        } catch (final SpriteException4 ex) {
        }
        return 0;
    }

    @Override
    public int getWidgetWidth() {
        try {
            return (type == SPRITE_TYPE_SHADOW) ? 1 : 20;
        } catch (final SpriteException4 ex) {
        }
        return 0;
    }

    /**
     * Only SPRITE_TYPE_PICS draws here. For that type endTime stays pauseEnd + flytime, so the
     * pictures fade in during fadeTimeMs after pauseEnd, show at full alpha, and fade out over the
     * last fadeTimeMs. Before pauseEnd the alpha is left as it is.
     */
    @Override
    public void paintImage(final Graphics graphics, final int areaWidth, final int areaHeight, final ImageObserver imageObserver) {
        switch (type) {
            case SPRITE_TYPE_PICS: {
                if (pics != null) {
                    final float oldAlpha = GraphicsUtil.getScale(graphics);
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis > endTime - fadeTimeMs) {
                        float ratio = fractionSinceNow(endTime - fadeTimeMs, fadeTimeMs);
                        GraphicsUtil.setAlpha(graphics, 1 - ratio);
                    } else if (currentTimeMillis > pauseEnd + fadeTimeMs) {
                        GraphicsUtil.setAlpha(graphics, 1);
                    } else if (currentTimeMillis > pauseEnd) {
                        GraphicsUtil.setAlpha(graphics, fractionSinceNow(pauseEnd, fadeTimeMs));
                    }
                    int availableWidth = areaWidth;
                    int availableHeight = areaHeight;
                    availableWidth = availableWidth - 2 * paddingX;
                    // Padding can never leave less than 200 px each way for the pictures.
                    availableWidth = (availableWidth < 200) ? 200 : availableWidth;
                    availableHeight = availableHeight - 2 * paddingY;
                    availableHeight = (availableHeight < 200) ? 200 : availableHeight;
                    // Shifts the drawing by the padding and shifts it back afterwards, so later
                    // painting with the same Graphics is not offset.
                    graphics.translate(paddingX, paddingY);
                    for (AnimatedImage pic : pics) {
                        cacheImage(pic.getDisplayImage());
                        TextLabel2.drawAligned(graphics, pic, 13, availableWidth, availableHeight, new Rectangle(0, 0, availableWidth, availableHeight), false, imageObserver);
                    }
                    graphics.translate(-paddingX, -paddingY);

                    // Puts back the alpha that was current before the fades.
                    GraphicsUtil.setAlpha(graphics, oldAlpha);
                }

            }
            break;
            default: {
            }
        }

    }

    @Override
    public String getWidgetName() {
        try {
            return "SimpleSprite: " + nickname;
        } catch (final SpriteException4 ex) {
            return null;
        }
    }

    /**
     * A point on a Lissajous curve of unit size at the given time in milliseconds: x swings with
     * freqX turns per second shifted by phase, y with freqY turns; written into out.
     */
    public static Position computeSpline(double freqX, int freqY, double phase, long millis, Position out) {
        // Both coordinates lie in [-1, 1]; out is changed and also returned.
        double seconds = millis / 1000.0;
        out.posX = Math.sin(freqX * seconds + phase);
        out.posY = Math.sin(freqY * seconds);
        return out;
    }
}
