package unnamed;

import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Renders a witch flying across the screen with wavering attributes.
 */
public class WitchFlight extends CachedImage {
    /**
     * Nanosecond-to-millisecond divisor; every timestamp here comes from now() in nanoseconds.
     */
    private static final long nanosPerMilli = 1_000_000L;
    private static final long nanosPerSecond = 1_000_000_000L;
    private static final String witchImagePath = "features/hexenflug/witch_ani1.gif";
    private static final String letterImagePrefix = "features/hexenflug/letter_";
    private static final String gifSuffix = ".gif";
    private static final String windSoundPath = "pics/features/hexenflug/windloop...loop_33.mp";
    private static final String laughSoundPrefix = "pics/features/hexenflug/laugh_";
    private static final String mpSuffix = ".mp";
    /**
     * Forty seconds in nanoseconds: 1_000_000_000 * 10 * 4 = 40_000_000_000.
     */
    private static final long flightDuration = (nanosPerSecond * 10) * 4;
    /**
     * The laugh waits ten seconds after the start time.
     */
    private static final long laughDelay = nanosPerSecond * 10;

    private ChatFrame gameState;
    private String stateId;
    private TextLabel2 imageSource;
    private String message;
    private long startTime22;
    private long endTime;
    private AnimatedImage[] letters;
    private AnimatedImage witchSprite;
    private AudioClip windSound;
    private AudioClip laughSound;
    private boolean laughPlayed = false;

    /**
     * Constructor.
     *
     * @param context      The call context
     * @param argProps     Argument properties from the message
     * @param imageSource  The image source
     * @param gameState    The controlling game state
     */
    public WitchFlight(ClientContext context, Hashtable argProps, TextLabel2 imageSource, ChatFrame gameState) {
        // The third argument is passed to the superclass unchanged; its meaning is defined there.
        super(context, argProps, 6_000);

        // Store basics
        this.gameState = gameState;
        // The id is captured once so paintRegion can detect a later state change and stop.
        this.stateId = gameState.getStateId();
        this.imageSource = imageSource;

        // Store message
        message = getStringOr("msg", "");
        // Turns an escaped "\<" in the message back into a plain "<".
        message = message.replace("\\<", "<");

        // Ensure at least four characters
        if (message.length() < 4) {
            // Pads short messages, so letters always has at least four entries; "ab" becomes "ab"
            // plus three spaces, five characters.
            String tmp = message + " ";
            for (int i = message.length(); i < 4; i++) {
                tmp += " ";
            }
            message = tmp;
        }

        // Remember start time
        startTime22 = now();

        // Load images
        witchSprite = loadPicFor(witchImagePath, imageSource);

        // Load sound
        windSound = context.loadSound(windSoundPath);
        // Math.random() is below 1, so laughId is always 1, 2 or 3.
        int laughId = (int) (Math.random() * 3) + 1;
        laughSound = context.loadSound(laughSoundPrefix + laughId + mpSuffix);

        // Load letter images
        letters = new AnimatedImage[message.length()];
        for (int i = 0; i < message.length(); i++) {
            // Each letter image is chosen by the character's numeric code, so 'A' loads
            // letter_65.gif.
            int imageId = (int) message.charAt(i);
            letters[i] = loadPic(letterImagePrefix + imageId + gifSuffix);
        }

        // Set end time
        endTime = startTime22 + flightDuration;

        // Sets the title to the wind sound path; windSound itself is never played in this class.
        context.setTitle(windSoundPath);
    }


    /**
     * Paints the effect: the witch sprite followed by the letters of the
     * message, each moved along a time-shifted sine wave.
     *
     * @param g         The graphics in which to paint the text
     * @param offsetX22 The left edge in px
     * @param offsetY22 The top edge in px
     * @param cutOffX   The right edge in px to be used
     * @param cutOffY   The bottom edge in px to be used
     * @param observer  The image observer
     * @return Whether we are done with everything and may be removed
     */
    @Override
    public boolean paintRegion(Graphics g, int offsetX22, int offsetY22,
            int cutOffX, int cutOffY, ImageObserver observer) {
        // If the game state has changed, do nothing and finish
        if (gameState == null || !gameState.getStateId().equals(stateId)) {
            // Returning true marks the effect as finished so it can be removed.
            return true;
        }

        // Play the laugh once after the delay
        if (!laughPlayed && now() > startTime22 + laughDelay) {
            // The flag is set before play so the laugh fires at most once per instance.
            laughPlayed = true;
            laughSound.play();
        }

        // Get total extent
        int totalWidth = 0;
        for (int i = 0; i < letters.length; i++) {
            // Summed over every letter, visible or not, so the flight distance covers the whole
            // text.
            totalWidth += letters[i].getWidth(observer);
        }

        // Get progress
        double progress = 1.0;
        // With at least four letters this is at least 1 + 3 / 0.30 = 11, so the per-letter delay
        // is at most 40 s / 11, about 3.6 s, before the cap.
        progress += (letters.length - 1) / 0.30;
        long partialFlightDuration = (long)(flightDuration / progress);

        // Cap the delay between letters
        if (partialFlightDuration > 1_700_000_000) {
            // Caps the per-letter delay at 1.7 seconds.
            partialFlightDuration = 1_700_000_000;
        }

        // Get current timestamp
        long nowNs = now();

        // Compute position of witch sprite
        Point witchPt = computePosition(cutOffX, cutOffY, nowNs, observer, false, partialFlightDuration, totalWidth, 0);

        // Paint the witch sprite
        if (witchPt.x <= cutOffX || witchPt.x >= 0) {
            // The image is cached before drawing on each frame.
            cacheImage(witchSprite.getDisplayImage());
            witchSprite.drawAt(g, witchPt.x, witchPt.y, observer);
        }

        // Paint letters (only those that are visible on canvas)
        int currentX = 170;
        for (int i = 0; i < letters.length; i++) {
            // Get the letter's time, shifted back further for each letter
            long startTimeForLetter = (long)((double) nowNs - 200_000_000 - (i * partialFlightDuration));

            // Get wave offset and shift position with it
            int offsetY = computeWaveOffset(cutOffY, startTimeForLetter, true);
            // Letters start 170 px right of the witch, matching the useWave shift in
            // computePosition.
            int x = witchPt.x + currentX;
            int y = offsetY;

            // Stop at the first letter outside the visible area
            if (x > cutOffX) {
                // Letters are laid out left to right, so once one passes the right edge the rest
                // would too.
                break;
            }
            if (y < 0) {
                break;
            }

            // Move current X by letter width
            currentX += letters[i].getWidth(observer);

            // Paint letter
            cacheImage(letters[i].getDisplayImage());
            letters[i].drawAt(g, x, y, observer);
        }

        // Check for expiry of the animation
        return now() > endTime;
    }


    /**
     * Computes the witch's position based on elapsed time.
     *
     * @param offsetX22     Width of the paint region
     * @param offsetY22     Height of the paint region
     * @param now           The time for which to compute the position
     * @param observer      Observer
     * @param useWave       Apply wave offset
     * @param offset        The time offset per letter
     * @param totalWidth    Total text width
     * @param direction     Unused
     * @return The position
     */
    private final Point computePosition(int offsetX22, int offsetY22, long now, ImageObserver observer,
            boolean useWave, long offset, int totalWidth, int direction) {
        // Compute y coordinate using wave offset,
        // calculating it separately allows us to save calculations
        int offsetY = computeWaveOffset(offsetY22, now, useWave);

        // Compute the flight time in ms, shortened by the letter offsets
        long timeSpanPanel = offset * letters.length;
        // The flight time shrinks by one delay per letter, so the text finishes its pass within
        // flightDuration.
        long startTime = startTime22;
        // In milliseconds because progress compares it with elapsedMillis.
        int x22 = (int)((flightDuration - timeSpanPanel) / nanosPerMilli);

        // Compute progress of the flight
        float progress = progress(startTime, x22, now);

        // Compute start X and distance travelled
        float maxX22 = offsetX22 + totalWidth;
        // At progress 0 the text starts at the right edge; at 1 it has moved fully off the left
        // edge.
        float x22OfClip22 = maxX22 * progress;

        // Compute current X
        int currentX22 = (int)(maxX22 - x22OfClip22 - totalWidth);
        if (useWave) {
            currentX22 += 10 * 17;
        }

        return new Point(currentX22, offsetY);
    }


    /**
     * Computes the wave offset at a specific time offset.
     *
     * @param offsetY22     Height of the paint region
     * @param now           The time for which to compute the offset
     * @param useWave       Whether to use wave offsets
     * @return The offset
     */
    private final int computeWaveOffset(int offsetY22, long now, boolean useWave) {
        // Wave mode lowers the baseline by 90 px.
        int diffWave = useWave ? 9 * 10 : 0;
        // Baseline is 5% of the region height; a 400 px region gives 20.
        double decYFactor = offsetY22 * 0.05;
        int p1 = (int)(decYFactor) + diffWave;
        int modAmp = (2 * 10);
        double freq = 0.002;
        // Despite the name this is milliseconds, so 0.002 rad/ms gives one full wave about every
        // 3.14 s.
        double timeInSeconds = (now / nanosPerMilli);
        double radians = freq * timeInSeconds;
        // Amplitude 20 px around the baseline.
        return p1 + (int)(modAmp * Math.sin(radians));
    }


    /**
     * Computes the elapsed time in ms between two points in time.
     *
     * @param start     The start time in ns
     * @param end       The end time in ns
     * @return The elapsed time
     */
    public static int elapsedMillis(long start, long end) {
        try {
            // Integer division truncates toward zero; a negative span gives negative millis.
            return (int)((end - start) / nanosPerMilli);
        } catch (ListException re) {
            return 0;
        }
    }


    /**
     * Computes the progress between a starting time stamp, a timeframe
     * and a current time value.
     *
     * @param start     The time stamp in ns where the frame is starting
     * @param time      The milliseconds in which the frame is rendered
     * @param now       The current time in ns
     * @return The progress
     */
    public static float progress(long start, double time, long now) {
        try {
            // A non-positive time span counts as already complete, avoiding division by zero.
            return time <= 0 ? 1 : (float)(elapsedMillis(start, now)) / (float)time;
        } catch (ListException re) {
            return 0;
        }
    }


    /**
     * Ends the animation by moving its end time to now.
     */
    @Override
    public void dispose() {
        try {
            // Moving the end time to now makes the next paintRegion report completion.
            endTime = now();
        } catch (ListException re) {

        }
    }

    /**
     * Gets the name of this animation.
     *
     * @return The name
     */
    @Override
    public String getWidgetName() {
        return "WitchFlight";
    }


    /**
     * Does nothing; the effect is painted by paintRegion.
     *
     * @param g         The graphics in which to paint
     * @param offsetX22 The left edge in px
     * @param offsetY22 The top edge in px
     * @param observer  The image observer
     */
    @Override
    public void paintImage(Graphics g, int offsetX22, int offsetY22, ImageObserver observer) {}


    /**
     * Gets the original image width.
     *
     * @return The width
     */
    @Override
    public int getWidgetWidth() { return 0; }


    /**
     * Gets the original image height.
     *
     * @return The height
     */
    @Override
    public int getWidgetHeight() { return 0; }


    /**
     * @return Always true
     */
    @Override
    public boolean isEnabled() { return true; }

}
