/*
 * Plays a timed scene over a chat frame: a figure walks in under a spotlight, turns and hammers in
 * up to three text lines. Each line falls into place with a growing shadow while the enclosing
 * window shakes, and at the end the figure turns, walks off and the overlay fades. The constructor
 * loads every sprite and sound, builds each line's letter and shadow rows with buildLine, and
 * fixes endTime from the number of lines built. Each paintRegion call reads the clock and picks
 * one phase by comparing it against offsets from getStartTime() and from endTime, testing the
 * endTime-based phases first. During the drops, dropPhase, hammerPlayed, dropPlayed and dropStart
 * carry state between frames so each line's sounds and landing fire once, and shakeKeys keeps each
 * shake step from moving the window twice.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Hashtable;

public class CarvedInStoneScene extends CachedImage {     //governs the visual effects in the scene
   
    private static final int cellSize = 32;
    /**
     * Converts nanosecond durations to milliseconds, the unit passed to the fraction helpers
     * below; the 2 s PAUSE_NANOS becomes 2000.
     */
    private static final long NANOS_PER_MILLI = 1000000L;
    /**
     * Not final, but assigned only in the static block; the durations there and the flash timings
     * in drawLightFlash are derived from it.
     */
    private static long nanosPerSecond;
       
    /**
     * Shake steps are 50 ms apart; only the second step's threshold uses this constant, the other
     * thresholds are written out as multiples of it.
     */
    private static final long STEP_NANOS = 50000000L;
    private static final long DURATION_NANOS;
    private static final long FADE_NANOS;
    private static final long HOLD_NANOS;
    private static final long PAUSE_NANOS;
    private static final long GAP_NANOS;
    private static final double SHAKE_NANOS;
    
    private static final float LIGHT_ALPHA = 0.5F;
    private static final float DARK_ALPHA = 0.4F;
    
    /**
     * Pixels by which slot 1 of a space's shadow array is shifted right; this shift is not
     * multiplied by the row's scale.
     */
    private static final int LETTER_OFFSET = 19; 
    
    private static final String LETTER_IMAGE_PREFIX = "features/carved-in-stone/letter_";
    private static final String GIF_EXTENSION = ".gif";
    private static final String SHADOW_IMAGE_PREFIX = "features/carved-in-stone/shadow_";
    private static final String PNG_EXTENSION = ".png";
    private static final String LETTER_SPACE_IMAGE = "features/carved-in-stone/letter_space.gif"; 
    private static final String SHADOW_START_IMAGE = "features/carved-in-stone/shadow_start.png"; 
    private static final String SHADOW_END_IMAGE = "features/carved-in-stone/shadow_end.png"; 
    private static final String SMILEY_WALK_IMAGE = "features/carved-in-stone/smiley_walk.gif"; 
    private static final String SMILEY_TURN_FRONT_IMAGE = "features/carved-in-stone/smiley_turnfront.gif"; 
    private static final String SMILEY_HAMMER_DOWN_IMAGE = "features/carved-in-stone/smiley_hammerdown.gif"; 
    private static final String SMILEY_TURN_SIDE_IMAGE = "features/carved-in-stone/smiley_turnside.gif"; 
    private static final String SPOTLIGHT_IMAGE = "features/carved-in-stone/spotlight_inclshadow.png"; 
    private static final String HAMMER_SOUND = "pics/features/carved-in-stone/hammerdown_003.mp";
    private static final String STONE_DROP_SOUND = "pics/features/carved-in-stone/stonedrop_short_001.mp";

    // vertical position of each text line, by number of lines
    private static final double[][] SCALE_TABLE;
    private static final double SCALE_STEP = .003334;
    
   
    static {
	    // Assigned first because every duration here is a multiple of it: 16 s base, 5 s for
	    // walk-in and walk-out, 2 s hold, 2 s pause and fade, 3 s per line gap, and 0.8 s from a
	    // line's phase start to its blow.
	    nanosPerSecond = 1000000000L;
	    DURATION_NANOS = nanosPerSecond*16L;          
	    FADE_NANOS = nanosPerSecond*5L;              
	    HOLD_NANOS = nanosPerSecond*2L;               
	    PAUSE_NANOS = nanosPerSecond*2L;              
	    GAP_NANOS = nanosPerSecond*3L;                
	    SHAKE_NANOS = nanosPerSecond*.8;             
	    SCALE_TABLE = new double[][]{{.4,0,0},{.5,.3,0},{.5,.35,.2}};
    }
//variables known only to the CarvedInStoneScene    
    private ChatFrame scene; 
    /**
     * Id of the chat frame at construction; paintRegion ends the scene as soon as the frame
     * reports a different id.
     */
    private String sceneId; 
    private AnimatedImage walkSprite; 
    private LayeredImage turnFrontAnim; 
    private LayeredImage turnSideAnim; 
    private AnimatedImage spotlightSprite; 
    private AudioClip hammerSound; 
    private AudioClip dropSound; 
    private AnimatedImage spaceSprite; 
    private AnimatedImage shadowStartSprite; 
    private AnimatedImage shadowEndSprite; 
    private LayeredImage hammerAnim; //variable of the hammerdown sprite and the front turn sprite 
    private String[] texts = new String[3]; //text that is displayed in the stone
    /**
     * One row per text line, null for lines not given; each built row holds the line's letter
     * sprites framed by a space sprite at both ends.
     */
    private AnimatedImage[][] letterSprites = new AnimatedImage[3][]; 
    /**
     * Parallel to letterSprites; an entry is either a letter's own shadow sprite or a two-slot
     * AnimatedImage array whose slot 0 ends a shadow run and slot 1, shifted by LETTER_OFFSET,
     * starts one.
     */
    private Object[][] shadowSprites = new Object[3][]; 
    /**
     * Passed to AppContext2.getContainer to find the window that shakeFrame moves.
     */
    private TextLabel2 frameHolder; 
    /**
     * Moment the figure has finished walking off; the walk-out, side turn and spotlight hammer
     * phases are measured back from it and the fade forward from it.
     */
    private long endTime; 
    private int stoneCount; //number of text lines built
    /**
     * Index of the line drawDropSequence is currently hammering in; it advances only while further
     * built lines remain and never passes 2.
     */
    private int dropPhase = 0; 
    /**
     * Per-line once flags for the two sounds; reset together with dropStart whenever dropPhase
     * advances.
     */
    private boolean hammerPlayed = false; 
    private boolean dropPlayed = false; 
    /**
     * Time the current line first reached its target y; 0 means it has not landed yet.
     */
    private long dropStart = 0L; 
    /**
     * Shake steps already applied: 0 to 9 for the hammer shake and 10 to 19 for the landing shake.
     */
    public HashSet<Integer> shakeKeys = new HashSet<Integer>(); 

    public CarvedInStoneScene(final ClientContext cc, final Hashtable pd, final TextLabel2 holder, final ChatFrame cf) {
        super(cc, pd, 2000);
        this.frameHolder = holder;
        this.scene = cf;
        this.sceneId = cf.getId();
        this.texts[0] = this.getStringOr("txt1", "");
        this.texts[1] = this.getStringOr("txt2", null);
        this.texts[2] = this.getStringOr("txt3", null);
        this.walkSprite = this.loadPic(SMILEY_WALK_IMAGE);
        // Each figure animation is a LayeredImage built from the previous one's getImageHolder()
        // plus a copy of its own GIF, chaining walk, front turn, hammer and side turn in that
        // order.
        this.turnFrontAnim = new LayeredImage(2, this.walkSprite, this.loadPic(SMILEY_TURN_FRONT_IMAGE).copy());
        this.hammerAnim = new LayeredImage(2, this.turnFrontAnim.getImageHolder(), this.loadPic(SMILEY_HAMMER_DOWN_IMAGE).copy());
        this.turnSideAnim = new LayeredImage(2, this.hammerAnim.getImageHolder(), this.loadPic(SMILEY_TURN_SIDE_IMAGE).copy());
        this.spotlightSprite = this.loadPic(SPOTLIGHT_IMAGE);
        this.spaceSprite = this.loadPic(LETTER_SPACE_IMAGE);
        this.shadowStartSprite = this.loadPic(SHADOW_START_IMAGE);
        this.shadowEndSprite = this.loadPic(SHADOW_END_IMAGE);
        this.hammerSound = cc.loadSound(HAMMER_SOUND);
        this.dropSound = cc.loadSound(STONE_DROP_SOUND);
        // endTime counts from this clock reading, taken before the rows and their images are
        // loaded.
        final long liveStart = this.now();
        this.buildLine(0);
        if (this.texts[1] != null) {
            this.buildLine(1);
        }
        if (this.texts[2] != null) {
            this.buildLine(2);
        }
        // One line gives endTime = liveStart + 16 s + 2 × 3 s = 22 s; three lines give 16 + 4 × 3
        // = 28 s, so each extra line adds one 3 s gap for its drop.
        this.endTime = liveStart + CarvedInStoneScene.DURATION_NANOS + (this.stoneCount + 1) * CarvedInStoneScene.GAP_NANOS;
    }
    
    private final void buildLine(final int i) { // fills the letter and shadow sprites for text line i
        // Two extra slots hold the leading and trailing space sprites; an empty text still yields
        // a row of two spaces.
        this.letterSprites[i] = new AnimatedImage[this.texts[i].length() + 2];
        this.shadowSprites[i] = new Object[this.texts[i].length() + 2];
        final AnimatedImage[] line = this.letterSprites[i];
        final Object[] shadow = this.shadowSprites[i];
        final String text = this.texts[i];
        line[0] = this.spaceSprite;
        // The leading slot carries only a start cap, opening the shadow run for the first word.
        shadow[0] = new AnimatedImage[] { null, this.shadowStartSprite };
        for (int x = 1; x < text.length() + 1; ++x) {
            // x is 1-based within the row, so the current character is at x - 1 and text.charAt(x)
            // further down is the character after it.
            final char c = text.charAt(x - 1);
            if (c == ' ') {
                line[x] = this.spaceSprite;
                final AnimatedImage[] shadowSpriteArray = new AnimatedImage[2];
                // An end cap is added only when the previous slot holds a letter, so a run of
                // spaces closes the shadow once.
                if (x > 1 && !line[x - 1].equals(this.spaceSprite)) {
                    shadowSpriteArray[0] = this.shadowEndSprite;
                }
                // A start cap is added when a letter follows; for "AB C" the row is space, A, B,
                // space, C, space, and slot 3 gets an end cap after B and a start cap before C.
                if (x > 1 && text.length() > x) {
                    if (text.charAt(x) != ' ') {
                        shadowSpriteArray[1] = this.shadowStartSprite;
                    }
                }
                shadow[x] = shadowSpriteArray;
            }
            else {
                // sprites are named by character code
                line[x] = this.loadPic(LETTER_IMAGE_PREFIX + (int) c + GIF_EXTENSION);
                // The letter's shadow is loaded by the same character code, as a PNG.
                shadow[x] = this.loadPic(SHADOW_IMAGE_PREFIX + (int) c + PNG_EXTENSION);
            }
        }
        line[text.length() + 1] = this.spaceSprite;
        // The trailing slot only closes the last shadow run.
        shadow[text.length() + 1] = new AnimatedImage[] { this.shadowEndSprite, null };
        ++this.stoneCount;
    }

    /**
     * Called once per frame; returns true when the chat frame is gone or has changed and once
     * PAUSE_NANOS have passed after endTime, and false while the scene is still running.
     */
    @Override
    public boolean paintRegion(final Graphics g, final int x, final int y, final int w, final int h, final ImageObserver observer) {
        if (this.scene == null || !this.scene.getId().equals(this.sceneId)) { // end scene.
            return true;
        }
        // With start S and end E the phases are: shade until S+2 s, walk-in until S+7, front turn
        // until S+9, drops from S+9, hammer pose from E-10, side turn from E-7, walk-out from E-5,
        // and the fade after E.
        final long now = this.now();
        if (now > this.endTime) { // fade out.
            this.drawFadeOut(g, w, h);
            this.drawFadingText(g, w, h, observer);
        }
        else if (now > this.endTime - CarvedInStoneScene.FADE_NANOS) { // walk off.
            this.drawDimmer(g, w, h);
            this.drawWalkOut(g, w, h, observer);
            this.drawLetterRow(g, w, h, observer, 0);
            this.drawLetterRow(g, w, h, observer, 1);
            this.drawLetterRow(g, w, h, observer, 2);
        }
        else if (now > this.endTime - CarvedInStoneScene.FADE_NANOS - CarvedInStoneScene.HOLD_NANOS) { // draw turn txt.
            this.drawDimmer(g, w, h);
            this.drawSideTurn(g, w, h, observer);
            this.drawLetterRow(g, w, h, observer, 0);
            this.drawLetterRow(g, w, h, observer, 1);
            this.drawLetterRow(g, w, h, observer, 2);
        }
        else if (now > this.endTime - CarvedInStoneScene.FADE_NANOS - CarvedInStoneScene.HOLD_NANOS - CarvedInStoneScene.GAP_NANOS) { // draw spotlight hammer.
            this.drawDimmer(g, w, h);
            this.drawSpotlightHammer(g, w, h, observer);
            this.drawLetterRow(g, w, h, observer, 0);
            this.drawLetterRow(g, w, h, observer, 1);
            this.drawLetterRow(g, w, h, observer, 2);
        }
        else if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS) { // draw stone drop.
            this.drawDropSequence(g, w, h, observer, now);
        }
        else if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS) { // draw front turn anim.
            this.drawDimmer(g, w, h);
            this.drawFrontTurn(g, w, h, observer);
        }
        else if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS) { // draw walk anim.
            this.drawDimmer(g, w, h);
            this.drawWalk(g, w, h, observer);
        }
        else { // draw shade.
            this.drawShade(g, w, h);
        }
        return now > this.endTime + CarvedInStoneScene.PAUSE_NANOS;
    }
    
    private final void drawShade(final Graphics g, final int w, final int h) { // progressive shade
        // The shade ramps over 2000 ms; a progress of 0.5 gives black at alpha 0.4 × 0.5 = 0.2.
        final float progress = this.progressFraction((int)(CarvedInStoneScene.PAUSE_NANOS / CarvedInStoneScene.NANOS_PER_MILLI));
        this.fillOverlay(g, w, h, Color.BLACK, CarvedInStoneScene.DARK_ALPHA * progress);
    }
    
    private final void drawDimmer(final Graphics g, final int w, final int h) {
        try{
	    	// Constant black dim at alpha 0.4 over the whole area; a StorageException from the
	    	// overlay is swallowed so the rest of the frame is still drawn.
	    	this.fillOverlay(g, w, h, Color.BLACK, CarvedInStoneScene.DARK_ALPHA);
	    }catch (StorageException ex) { } 
    }
    
    private final void drawFadeOut(final Graphics g, final int w, final int h) {  //ended scene, fadeout.
        // Reverse of drawShade: alpha falls from 0.4 toward 0 over the 2000 ms after endTime, the
        // same span paintRegion waits before returning true.
        final float progress = this.fractionSince(this.endTime, (int)(CarvedInStoneScene.PAUSE_NANOS / CarvedInStoneScene.NANOS_PER_MILLI));
        this.fillOverlay(g, w, h, Color.BLACK, CarvedInStoneScene.DARK_ALPHA * (1.0f - progress));
    }
    
    private final void drawFadingText(final Graphics g, final int w, final int h, final ImageObserver observer) { // text fades with the scene
        final float progress = this.fractionSince(this.endTime, (int)(CarvedInStoneScene.PAUSE_NANOS / CarvedInStoneScene.NANOS_PER_MILLI));
        // The value from getScale is kept as the alpha to restore afterwards, the same convention
        // fillOverlay uses.
        final float oldAlpha = GraphicsUtil.getScale(g);
        // Letters fade on the same 2000 ms clock as the overlay from drawFadeOut.
        GraphicsUtil.setAlpha(g, 1.0F - progress);
        this.drawLetterRow(g, w, h, observer, 0);
        this.drawLetterRow(g, w, h, observer, 1);
        this.drawLetterRow(g, w, h, observer, 2);
        GraphicsUtil.setAlpha(g, oldAlpha);
    }
    
    private final void drawLightFlash(final Graphics g, final int w, final int h, final long start) { // white overlay after a hammer blow
        // Three windows after the blow at start: for the first 100 ms white alpha ramps from 0.4
        // toward 0.7, for the next 100 ms the ramp restarts from 0.4, and after 200 ms the black
        // dim returns; a progress of 0.5 gives 0.4 + 0.15 = 0.55.
        if (this.now() > start + 0.2 * CarvedInStoneScene.nanosPerSecond) {
            this.drawDimmer(g, w, h);
        }
        else  if (this.now() > start + 0.1 * CarvedInStoneScene.nanosPerSecond) {
            final long end = (long)(start + 0.1 * CarvedInStoneScene.nanosPerSecond);
            // 0.1 s becomes 100 ms for the fraction helper, and counting from end rather than
            // start restarts the ramp for the second window.
            final float progress = this.fractionSince(end, (int)(0.1 * CarvedInStoneScene.nanosPerSecond / 1E06));
            this.fillOverlay(g, w, h, Color.WHITE, CarvedInStoneScene.DARK_ALPHA + 0.3F * progress);
        }
        else { 
            final float progress = this.fractionSince(start, (int)(0.1 * CarvedInStoneScene.nanosPerSecond / 1E06));
            this.fillOverlay(g, w, h, Color.WHITE, CarvedInStoneScene.DARK_ALPHA + 0.3F * progress);
        }
    } // end lightflash method
    
    private final void fillOverlay(final Graphics g, final int w, final int h, final Color rgb, final float alpha) {
        // Colour and alpha are saved here and restored after the fill, so the caller keeps drawing
        // with its own settings.
        final Color col = g.getColor();
        final float scale = GraphicsUtil.getScale(g);
        GraphicsUtil.setAlpha(g, alpha);
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        g.setColor(col);
        GraphicsUtil.setAlpha(g, scale);
    } // end fillOverlay method
    
    private final void drawSpotlightHammer(final Graphics g, final int w, final int h, final ImageObserver observer) { //draw hammerdown anim in spotlight
        // The figure is centred horizontally at three quarters of the height; the spotlight sits
        // beneath it, offset by half the walk sprite's height minus 5 px, and every pose is placed
        // by the walk sprite's size so the poses line up.
        final int x = (int)(w / 2.0);
        final int y = (int)(h * 0.75);
        // Each image is passed to cacheImage just before it is drawn, here and in every other draw
        // method.
        this.cacheImage(this.spotlightSprite.getImage());
        this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
        this.cacheImage(this.hammerAnim.getImage());
        this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
    } // end drawSpotlightHammer method
    
    private final void drawDropSequence(final Graphics g, final int w, final int h, final ImageObserver observer, final long now) { // hammering, flash and falling line for each text line
        final int x = (int)(w / 2.0);
        final int y = (int)(h * 0.75);
        if (this.dropPhase == 0) {
            if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + CarvedInStoneScene.GAP_NANOS) {
                this.drawDimmer(g, w, h);
                this.cacheImage(this.spotlightSprite.getImage());
                this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                this.cacheImage(this.hammerAnim.getImage());
                this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
                this.drawLetterRow(g, w, h, observer, 0);
                if (this.stoneCount > 1) {
                    // The next line gets a new hammer animation from a fresh copy of the hammer
                    // GIF, and the once flags and landing time are cleared so its sounds and
                    // landing fire again.
                    this.hammerAnim = new LayeredImage(2, this.hammerAnim.getImageHolder(), this.loadPic(SMILEY_HAMMER_DOWN_IMAGE).copy());
                    this.dropPhase++;
                    this.hammerPlayed = false;
                    this.dropPlayed = false;
                    this.dropStart = 0L;
                }
            }
            else if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + CarvedInStoneScene.SHAKE_NANOS) {
                final long t = this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + (long)CarvedInStoneScene.SHAKE_NANOS;
                this.drawLightFlash(g, w, h, t);
                this.cacheImage(this.spotlightSprite.getImage());
                this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                this.cacheImage(this.hammerAnim.getImage());
                this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
                this.drawDrop(g, w, h, observer, t, 0);
            }
            else {
                this.drawDimmer(g, w, h);
                this.cacheImage(this.spotlightSprite.getImage());
                this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                this.cacheImage(this.hammerAnim.getImage());
                this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
            }
        }
        else if (this.dropPhase == 1) {
            if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + CarvedInStoneScene.GAP_NANOS + CarvedInStoneScene.GAP_NANOS) {
                this.drawDimmer(g, w, h);
                this.drawLetterRow(g, w, h, observer, 0);
                this.drawLetterRow(g, w, h, observer, 1);
                this.cacheImage(this.spotlightSprite.getImage());
                this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                this.cacheImage(this.hammerAnim.getImage());
                this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
                // Same handover as in phase 0, taken only when a third line exists.
                if (this.stoneCount > 2) {
                    this.hammerAnim = new LayeredImage(2, this.hammerAnim.getImageHolder(), this.loadPic(SMILEY_HAMMER_DOWN_IMAGE).copy());
                    this.dropPhase++;
                    this.hammerPlayed = false;
                    this.dropPlayed = false;
                    this.dropStart = 0L;
                }
            }
            else if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + CarvedInStoneScene.GAP_NANOS + CarvedInStoneScene.SHAKE_NANOS) {
                final long t = this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + CarvedInStoneScene.GAP_NANOS + (long)CarvedInStoneScene.SHAKE_NANOS;
                this.drawLightFlash(g, w, h, t);
                this.drawLetterRow(g, w, h, observer, 0);
                this.cacheImage(this.spotlightSprite.getImage());
                this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                this.cacheImage(this.hammerAnim.getImage());
                this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
                this.drawDrop(g, w, h, observer, t, 1);
            }
            else {
                this.drawDimmer(g, w, h);
                this.drawLetterRow(g, w, h, observer, 0);
                this.cacheImage(this.spotlightSprite.getImage());
                this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                this.cacheImage(this.hammerAnim.getImage());
                this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
            }
        }
        else if (this.dropPhase == 2) {
            // After B + 9 s all three lines are drawn at rest; no later phase exists.
            if (now > this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + CarvedInStoneScene.GAP_NANOS + CarvedInStoneScene.GAP_NANOS + CarvedInStoneScene.GAP_NANOS) {
                this.drawDimmer(g, w, h);
                this.drawLetterRow(g, w, h, observer, 0);
                this.drawLetterRow(g, w, h, observer, 1);
                this.drawLetterRow(g, w, h, observer, 2);
                this.cacheImage(this.spotlightSprite.getImage());
                this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                this.cacheImage(this.hammerAnim.getImage());
                this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
            }
            else {
                long t = this.getStartTime();
                // Phase 2's blow comes at B + 6 s + 0.8 s.
                t += CarvedInStoneScene.PAUSE_NANOS + CarvedInStoneScene.FADE_NANOS + CarvedInStoneScene.HOLD_NANOS + CarvedInStoneScene.GAP_NANOS + CarvedInStoneScene.GAP_NANOS;
                if (now > t + CarvedInStoneScene.SHAKE_NANOS) {
                    final long tmp = t + (long)CarvedInStoneScene.SHAKE_NANOS;
                    this.drawLightFlash(g, w, h, tmp);
                    this.drawLetterRow(g, w, h, observer, 0);
                    this.drawLetterRow(g, w, h, observer, 1);
                    this.cacheImage(this.spotlightSprite.getImage());
                    this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                    this.cacheImage(this.hammerAnim.getImage());
                    this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
                    this.drawDrop(g, w, h, observer, tmp, 2);
                }
                else {
                    this.drawDimmer(g, w, h);
                    this.drawLetterRow(g, w, h, observer, 0);
                    this.drawLetterRow(g, w, h, observer, 1);
                    this.cacheImage(this.spotlightSprite.getImage());
                    this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
                    this.cacheImage(this.hammerAnim.getImage());
                    this.hammerAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
                }
            }
        }
    }
    
    private final void drawLetterRow(final Graphics g, final int w, final int h, final ImageObserver observer, final int row) { // draws a carved text line centered, shrunk to fit
        // Rows that were never built are skipped, so callers can draw rows 0, 1 and 2
        // unconditionally.
        if (this.letterSprites[row] == null) {
            return;
        }
        final int y = (int)(h * CarvedInStoneScene.SCALE_TABLE[this.stoneCount - 1][row]);
        double width = 0.0;
        // Only letter sprites count toward the row width; shadows and caps are drawn at the same
        // slots.
        for (final AnimatedImage sprite : this.letterSprites[row]) {
            if (sprite != null) {
                width += sprite.getWidth(observer);
            }
        }
        double scale = 1.0;
        double scaledWidth = width;
        if (width > w) {
            // Shrinks in 0.05 steps until the row fits or scale reaches about 0.5: a 1000 px row
            // on an 800 px panel stops near 0.8, 800 px wide; rows still too wide at 0.5 are drawn
            // wider than w.
            for (; scaledWidth > w && scale > 0.5; scaledWidth = width * scale) {
                scale -= 0.05;
            }
        }
        // Centres the scaled row on the panel.
        final double left = w / 2.0 - width * scale / 2.0;
        int offset = 0;
        for (int i = 0; i < this.letterSprites[row].length; ++i) {
            final Object shadow = this.shadowSprites[row][i];
            // A single sprite is a letter's shadow drawn at the letter's own x; any other non-null
            // entry is a cap array.
            if (shadow != null && shadow instanceof AnimatedImage) {
                final AnimatedImage sprite = (AnimatedImage) shadow;
                this.cacheImage(sprite.getImage());
                sprite.drawScaled(g, (int) left + offset, y, (int)(sprite.getWidth(observer) * scale), (int)(sprite.getHeight(observer) * scale), observer);
            }
            else if (shadow != null) {
                final AnimatedImage[] parts = (AnimatedImage[]) shadow;
                for (int j = 0; j < parts.length; ++j) {
                    final AnimatedImage part = parts[j];
                    if (part != null) {
                        int shift = 0;
                        if (j == 1) {
                            shift = LETTER_OFFSET;
                        }
                        this.cacheImage(part.getImage());
                        part.drawScaled(g, (int) left + offset + shift, y, (int)(part.getWidth(observer) * scale), (int)(part.getHeight(observer) * scale), observer);
                    }
                }
            }
            final AnimatedImage letter = this.letterSprites[row][i];
            if (letter != null) {
                this.cacheImage(letter.getImage());
                letter.drawScaled(g, (int) left + offset, y, (int)(letter.getWidth(observer) * scale), (int)(letter.getHeight(observer) * scale), observer);
                // Only letters advance offset, so each shadow and cap lands on its own slot.
                offset = (int)(offset + letter.getWidth(observer) * scale);
            }
        }
    }
    
	private final void drawDrop(final Graphics g, final int w, final int h, final ImageObserver observer, final long t, final int i) { // hammer sound, shake and falling line
        // Progress runs over 1000 ms from the blow and is capped at 1 before it is passed on.
        final float progress = this.fractionSince(t, (int)(CarvedInStoneScene.nanosPerSecond / CarvedInStoneScene.NANOS_PER_MILLI));
        final float clamped = progress > 1.0F ? 1.0F : progress;
        // Called on every drop frame, but hammerPlayed limits the sound to one play per line and
        // shakeKeys limits each shake step to one move.
        this.playHammerSound();
        this.shakeOnHammer(t);
        this.drawFallingRow(g, w, h, observer, i, t, clamped);
	}
	
    private final void playHammerSound() {
        if (!this.hammerPlayed) {
            this.hammerPlayed = true;
            this.hammerSound.play();
        }
    }
    
    /**
     * Ten 50 ms steps move the frame by +10, +3, +2, −2, −3, −10, −3, −2, +2, +3, which sums to 0,
     * so the frame ends where it started. The shake runs its full 0.5 s even if the line lands
     * meanwhile.
     */
    private final void shakeOnHammer(final long start) { // shakes the window right after the blow
        try {
            final long now = this.now();
            // Thresholds are tested latest first, so the first match is the current 50 ms window;
            // keys 0 to 9 stay in shakeKeys until shakeOnDrop clears them, so this shake runs once
            // per line.
            if (now <= start + 500000000L) {
                if (now > start + 450000000L) {
                    this.shakeFrame(3, 9);
                } else if (now > start + 400000000L) {
                    this.shakeFrame(2, 8);
                } else if (now > start + 350000000L) {
                    this.shakeFrame(-2, 7);
                } else if (now > start + 300000000L) {
                    this.shakeFrame(-3, 6);
                } else if (now > start + 250000000L) {
                    this.shakeFrame(-10, 5);
                } else if (now > start + 200000000L) {
                    this.shakeFrame(-3, 4);
                } else if (now > start + 150000000L) {
                    this.shakeFrame(-2, 3);
                } else if (now > start + 100000000L) {
                    this.shakeFrame(2, 2);
                } else if (now > start + STEP_NANOS) {
                    this.shakeFrame(3, 1);
                } else if (now > start) {
                    this.shakeFrame(10, 0);
                }
            }
        } catch (StorageException ex) { }
    }
    
    private final void shakeOnDrop(final long start) { // shakes the window when the line lands
        try {
            final long now = this.now();
            // Same ten-step scheme with keys 10 to 19, moving +10, +5, −10, −5, −5, +5, +3, −3,
            // −1, +1, which also sums to 0; after 0.5 s every key, including the hammer's, is
            // cleared so the next line can shake again.
            if (now > start + 500000000L) {
                this.shakeKeys.clear();
            } else if (now > start + 450000000L) {
                this.shakeFrame(1, 19);
            } else if (now > start + 400000000L) {
                this.shakeFrame(-1, 18);
            } else if (now > start + 350000000L) {
                this.shakeFrame(-3, 17);
            } else if (now > start + 300000000L) {
                this.shakeFrame(3, 16);
            } else if (now > start + 250000000L) {
                this.shakeFrame(5, 15);
            } else if (now > start + 200000000L) {
                this.shakeFrame(-5, 14);
            } else if (now > start + 150000000L) {
                this.shakeFrame(-5, 13);
            } else if (now > start + 100000000L) {
                this.shakeFrame(-10, 12);
            } else if (now > start + STEP_NANOS) {
                this.shakeFrame(5, 11);
            } else if (now > start) {
                this.shakeFrame(10, 10);
            }
        } catch (StorageException ex) { }
    }
    
    private final void drawFallingRow(final Graphics g, final int w, final int h, final ImageObserver observer, final int row, final long start, final float progress) { // text line falling into place with a growing shadow
        final Graphics2D g2 = (Graphics2D) g;
        final AffineTransform saved = g2.getTransform();
        // Shadow alpha ramps over 500 ms from the blow.
        final float alpha = this.fractionSince(start, (int)(0.5 * CarvedInStoneScene.nanosPerSecond / 1E06));
        final int targetY = (int)(h * CarvedInStoneScene.SCALE_TABLE[this.stoneCount - 1][row]);
        final double elapsed = this.elapsedSince(start);
        // The fall distance grows with the time since the blow, almost all of it from the linear
        // 0.6 term, and is capped at targetY so the row stops at its table position.
        final int fallY = (int)(0.001667 * Math.sqrt(elapsed) + 0.6 * elapsed);
        final int y = fallY > targetY ? targetY : fallY;
        final float oldAlpha = GraphicsUtil.getScale(g);
        double width = 0.0;
        for (final AnimatedImage sprite : this.letterSprites[row]) {
            if (sprite != null) {
                width += sprite.getWidth(observer);
            }
        }
        double scale = 1.0;
        double scaledWidth = width;
        if (width > w) {
            for (; scaledWidth > w && scale > 0.5; scaledWidth = width * scale) {
                scale -= 0.05;
            }
        }
        final double totalWidth = width * scale;
        // The first frame at or past targetY stamps dropStart; the landing shake then runs from
        // that stamp on every later frame, and the stone sound plays once.
        if (y >= targetY) {
            if (this.dropStart == 0L) {
                this.dropStart = this.now();
            }
            this.shakeOnDrop(this.dropStart);
            if (!this.dropPlayed) {
                this.dropPlayed = true;
                this.dropSound.play();
            }
        }
        final double halfWidth = totalWidth / 2.0;
        final double left = w / 2.0 - halfWidth;
        int offset = 0;
        // 0 at the top, 1 once landed
        final double landed = 1.0 - (double)(targetY - y) / targetY;
        // landed works out to y / targetY, so the shadow grows from half to full size as the row
        // falls.
        final double shadowScale = 0.5 + 0.5 * landed;
        // Keeps the shadow centred as it grows: with w 800 and halfWidth 200, landed 0 puts a 200
        // px shadow at x 300 and landed 1 puts the full 400 px shadow at x 200.
        final double shadowX = w / 2.0 - halfWidth / 2.0 - halfWidth / 2.0 * landed;
        for (int i = 0; i < this.letterSprites[row].length; ++i) {
            // Shadows are drawn in a space translated to targetY and scaled, so they wait where
            // the row will land while the letters fall toward them.
            g2.translate(shadowX, targetY);
            g2.scale(shadowScale, shadowScale);
            GraphicsUtil.setAlpha(g, alpha);
            final Object shadow = this.shadowSprites[row][i];
            if (shadow != null && shadow instanceof AnimatedImage) {
                final AnimatedImage sprite = (AnimatedImage) shadow;
                this.cacheImage(sprite.getImage());
                sprite.drawScaled(g, offset, 0, (int)(sprite.getWidth(observer) * scale), (int)(sprite.getHeight(observer) * scale), observer);
            }
            else if (shadow != null) {
                final AnimatedImage[] parts = (AnimatedImage[]) shadow;
                for (int j = 0; j < parts.length; ++j) {
                    final AnimatedImage part = parts[j];
                    if (part != null) {
                        int shift = 0;
                        if (j == 1) {
                            shift = LETTER_OFFSET;
                        }
                        this.cacheImage(part.getImage());
                        part.drawScaled(g, offset + shift, 0, (int)(part.getWidth(observer) * scale), (int)(part.getHeight(observer) * scale), observer);
                    }
                }
            }
            // Transform and alpha are reset before each letter, so letters draw unscaled with the
            // caller's alpha at the falling y, and the next shadow starts again from the saved
            // transform.
            g2.setTransform(saved);
            GraphicsUtil.setAlpha(g, oldAlpha);
            final AnimatedImage letter = this.letterSprites[row][i];
            if (letter != null) {
                this.cacheImage(letter.getImage());
                letter.drawScaled(g, (int) left + offset, y, (int)(letter.getWidth(observer) * scale), (int)(letter.getHeight(observer) * scale), observer);
                // offset is shared with the shadows, which apply it inside the scaled space, so
                // shadow spacing shrinks with shadowScale.
                offset = (int)(offset + letter.getWidth(observer) * scale);
            }
        }
    }
	
    private final void drawWalkOut(final Graphics g, final int w, final int h, final ImageObserver observer) { // walk sprite leaving the screen
        final float progress = this.fractionSince(this.endTime - CarvedInStoneScene.FADE_NANOS, (int)(CarvedInStoneScene.FADE_NANOS / CarvedInStoneScene.NANOS_PER_MILLI));
        // x runs from the centre to w plus the sprite width over 5 s, leaving the figure fully
        // past the right edge; with w 800 and a 40 px sprite, halfway gives 400 + 440 × 0.5 = 620.
        final int x = (int)(w / 2.0 + (w / 2.0 + this.walkSprite.getWidth(observer)) * progress);
        final int y = (int)(h * 0.75);
        this.cacheImage(this.spotlightSprite.getImage());
        this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
        this.cacheImage(this.walkSprite.getImage());
        this.walkSprite.drawAt(g, x - this.walkSprite.getWidth(observer) / 2, y, observer);
    }
    
    private final void drawSideTurn(final Graphics g, final int w, final int h, final ImageObserver observer) { //draw sideturn anim
        final int x = (int)(w / 2.0);
        final int y = (int)(h * 0.75);
        this.cacheImage(this.spotlightSprite.getImage());
        this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
        this.cacheImage(this.turnSideAnim.getImage());
        // Same placement as the front turn, using the side turn animation that is chained after
        // the hammer.
        this.turnSideAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
    }
    
    private final void drawFrontTurn(final Graphics g, final int w, final int h, final ImageObserver observer) { //draw frontturn anim
        final int x = (int)(w / 2.0);
        final int y = (int)(h * 0.75);
        this.cacheImage(this.spotlightSprite.getImage());
        this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
        this.cacheImage(this.turnFrontAnim.getImage());
        this.turnFrontAnim.drawLayer(g, x - this.walkSprite.getWidth(observer) / 2, y, x - this.walkSprite.getWidth(observer) / 2, y, observer);
    }
    
    private final void drawWalk(final Graphics g, final int w, final int h, final ImageObserver observer) { // walk sprite moving in to the center
        final float progress = this.fractionSince(this.getStartTime() + CarvedInStoneScene.PAUSE_NANOS, (int)(CarvedInStoneScene.FADE_NANOS / CarvedInStoneScene.NANOS_PER_MILLI));
        // The centre moves from x 0, half off the left edge, to the middle over 5 s, ending where
        // the turn and hammer poses are drawn.
        final int x = (int)(w / 2.0 * progress);
        final int y = (int)(0.75 * h);
        this.cacheImage(this.spotlightSprite.getImage());
        this.spotlightSprite.drawAt(g, x - this.spotlightSprite.getWidth(observer) / 2, y + this.walkSprite.getHeight(observer) / 2 - 5, observer);
        this.cacheImage(this.walkSprite.getImage());
        this.walkSprite.drawAt(g, x - this.walkSprite.getWidth(observer) / 2, y, observer);
    }

    
    private final void shakeFrame(final int amount, final int step) { // moves the frame once per step
        // A step already recorded is skipped, so repeated frames within one 50 ms window move the
        // window only once.
        if (this.shakeKeys.contains(step)) {
            return;
        }
        final Container c = AppContext2.getContainer(this.frameHolder);
        // Only a Frame container is moved, vertically by amount pixels; the step is recorded even
        // when nothing was moved.
        if (c instanceof Frame) {
            final Frame f = (Frame)c;
            final int y = f.getY();
            f.setLocation(f.getX(), y + amount);
        }
        this.shakeKeys.add(step);
    } // end shakeFrame method
        
    /**
     * paintImage draws nothing and the widget reports zero width and height; all drawing happens
     * in paintRegion.
     */
    @Override
    public void paintImage(final Graphics g, final int w, final int h, final ImageObserver s) {
    }
    @Override
    public int getWidgetHeight() {
        return 0;
    }
    @Override
    public int getWidgetWidth() {
        return 0;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }
    @Override
    public void dispose() {
    }
    @Override
    public String getWidgetName() {
        return "Stonehenge";
    }
    
}
