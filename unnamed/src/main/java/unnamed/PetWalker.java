/*
 * Plays a walking animation of a pet sprite, picked at random from five frame sequences, timed
 * against the "timeleft" setting. The constructor loads the chosen sequence's frames and a final
 * frame, then skips ahead to the frame from which the remaining durations cover the time left.
 * Each paintImage call moves to the next frame once the current one's duration has passed, adding
 * that frame's step to a running offset. After the last frame it switches to the final frame,
 * which slides 170 further over its own duration. paintRegion's result depends on the host key,
 * the end time and the final frame's last painted position.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class PetWalker extends CachedImage {

  /**
   * Table durations are in milliseconds and are multiplied by this to compare with the nanosecond
   * times from now().
   */
  private static final long MS_TO_NANOS = 1000000;
  private static final long NANOS_PER_SECOND = 1000000000;

  /**
   * Rows chosen by the constructor from the static tables, for the current variant and pet type.
   */
  private int[] frameDurations = {};
  private int[] frameHeights = {};
  private int[] frameSteps = {};

  private static final String ANIMATION_PATH_PREFIX = "features/petwalk/ani_";

  /**
   * Tables are indexed by variant, and heights and offsets first by petIndex. Each durations and
   * offsets row has one more entry than its names row, which keeps frameSteps[frameIndex + 1] in
   * range.
   */
  private static final String[][] FRAME_NAMES;
  private static final int[][] FRAME_DURATIONS;
  private static final int[][][] FRAME_HEIGHTS;
  private static final int[][][] FRAME_OFFSETS;

  static {
    FRAME_NAMES = new String[][] {
        {
            "_1...alwayscopy.gif", "_2...alwayscopy.gif", "_3...alwayscopy.gif",
            "_5b...alwayscopy.gif",
            "_2...alwayscopy.gif", "_7a...alwayscopy.gif"
        }, {
            "_1...alwayscopy.gif", "_2...alwayscopy.gif", "_3...alwayscopy.gif", "_4...alwayscopy.gif",
            "_5b...alwayscopy.gif", "_7a...alwayscopy.gif"
        }, {
            "_3...alwayscopy.gif", "_5b...alwayscopy.gif", "_1...alwayscopy.gif", "_2...alwayscopy.gif",
            "_7a...alwayscopy.gif"
        },

        {
            "_3...alwayscopy.gif", "_5a...alwayscopy.gif", "_6a...alwayscopy.gif", "_6b...alwayscopy.gif",
            "_4...alwayscopy.gif", "_7b...alwayscopy.gif"
        }, {
            "_3...alwayscopy.gif", "_4...alwayscopy.gif", "_5b...alwayscopy.gif", "_2...alwayscopy.gif",
            "_1...alwayscopy.gif", "_7a...alwayscopy.gif"
        }
    };
    FRAME_DURATIONS = new int[][] {
        {
            6100, 7100, 8100, 6100, 7100, 4000, 0
        }, {
            6100, 7100, 8100, 6100, 6100, 4000, 0
        }, {
            8100, 6100, 6100, 7100, 4000, 0
        }, {
            8100, 6100, 8100, 9100, 6100, 4000, 0
        }, {
            8100, 6100, 6100, 7100, 6100,
            4000, 0
        }
    };
    FRAME_HEIGHTS = new int[][][] {
        {
            {
                80, 80, 80, 80, 80, 80
            }, {
                80, 80, 80, 80, 80, 80
            }, {
                80, 80, 80, 80, 80
            }, {
                80, 79, 85, 85, 80, 80
            }, {
                80, 80, 80, 80, 80, 80
            }
        }, {
            {
                80, 80, 80, 80, 80, 80
            }, {
                80, 80, 80, 80, 80, 80
            }, {
                80, 80, 80, 80, 80
            }, {
                80, 80, 88, 88, 80, 80
            }, {
                80, 80, 80, 80, 80, 80
            }
        }
    };
    FRAME_OFFSETS = new int[][][] {
        {
            {
                -65, 124, 0, 123, -1, 0, 124
            }, {
                -65, 124, 0, 148, -25, -1, 124
            }, {
                -70, 123, -1, 124, 0, 124
            }, {
                -70, 135, 0, 0, 13, -18, 124
            }, {
                -70, 148, -25, -1, 0, 124,
                124
            }
        }, {
            {
                -70, 124, 0, 135, -7, 0, 124
            }, {
                -70, 124, 0, 148, -13, -7, 124
            }, {
                -75, 135, -7, 124, 0, 124
            }, {
                -75, 135, 2, 0, 13, -24, 124
            }, {
                -75, 148, -13, -7, 0, 124,
                124
            }
        }
    };
  }

  // Immutable (preloaded)
  private AnimatedImage[] frames;
  private AnimatedImage finalFrame;

  // Dynamic state
  private AnimatedImage currentFrame;
  private int frameIndex;
  private long frameStartTime; // when currentFrame was activated, in nanos
  /**
   * Pairs the previous frame with the current one and is replaced at every frame change.
   */
  private LayeredImage sprite;
  private boolean finished = false;
  /**
   * offsetY is the running sum of frameSteps up to the current frame; offsetX keeps its value from
   * before the last change.
   */
  private int offsetY;
  private int offsetX;

  // Init state
  private Long/* nanos */ endTime;
  private String petType;
  /**
   * 1 when the type is "DOG", otherwise 0; it selects the row of FRAME_HEIGHTS and FRAME_OFFSETS.
   */
  private int petIndex;
  private ChatFrame chatFrame;
  /**
   * Key of the host at construction, which paintRegion compares against the host's current key.
   */
  private String hostKey;
  private TextLabel2 imageLoader;

  public PetWalker(ClientContext context, Hashtable hashtable, TextLabel2 imageLoader,
      ChatFrame host) {
    super(context, hashtable, 0);
    this.imageLoader = imageLoader;
    this.chatFrame = host;
    this.hostKey = host.getKey();
    this.petType = getStringOr("type", "DOG");
    this.petIndex = petType.equals("DOG") ? 1 : 0;

    String timeLeft = getStringOr("timeleft", "0");
    // "timeleft" is in milliseconds, so "20000" sets the end 20 seconds from now; a non-numeric
    // value makes Long.valueOf throw NumberFormatException.
    endTime = now() + Long.valueOf(timeLeft) * MS_TO_NANOS;

    // Math.random() is below 1, so variant is always 0 to 4.
    int variant = (int) (FRAME_NAMES.length * Math.random());
    frames = new AnimatedImage[FRAME_NAMES[variant].length];
    for (int frame = 0; frame < FRAME_NAMES[variant].length; frame++) {
      String path = ANIMATION_PATH_PREFIX + petType + FRAME_NAMES[variant][frame];
      frames[frame] = loadPicFor(path, imageLoader);
    }
    finalFrame = loadPicFor(ANIMATION_PATH_PREFIX + petType + FINAL_FRAME_SUFFIX,
        imageLoader);
    frameDurations = FRAME_DURATIONS[variant];
    frameHeights = FRAME_HEIGHTS[petIndex][variant];
    frameSteps = FRAME_OFFSETS[petIndex][variant];

    // Start at the frame from which the remaining frame durations reach the end time
    // (less 15 seconds).
    int startOffsetIndex = 0;
    int offset = 0;
    long currentTime = now();
    // Adds durations backwards from the last frame until they reach 15 seconds before the end.
    // With variant 0 and 20000 ms left, the target is now+5s: step 5 adds 4000 (now+4s), step 4
    // adds 7100 (now+11.1s), and step 3 passes the test, so the walk starts at frame 3. If the
    // test never passes, the walk starts at frame 0.
    for (int step = frameDurations.length - 2; step >= 0; step--) {
      if (endTime - 15 * NANOS_PER_SECOND <= currentTime) {
        startOffsetIndex = step;
        break;
      }
      currentTime += frameDurations[step] * MS_TO_NANOS;
    }
    // Includes the starting frame's own step, so variant 0 for a non-dog starting at frame 3 gives
    // -65+124+0+123 = 182.
    for (int j = 0; j < startOffsetIndex + 1; j++) {
      offset += frameSteps[j];
    }

    frameIndex = startOffsetIndex;
    offsetY = offset;
    frameStartTime = now();
    cacheImage(frames[frameIndex].getDisplayImage());
    // The sprite's first layer is null because no frame came before this one.
    currentFrame = frames[frameIndex].copyIfAlwaysCopy(imageLoader);
    sprite = new LayeredImage(0, null, currentFrame);
  }

  // (x, bottom)
  @Override
  public void paintImage(Graphics graphics, int x, int bottom, ImageObserver iobj) {
    long time;
    int duration;

    // Update sprite state
    {
      time = now();
      // This check runs before the advance below, so once the last frame has elapsed the sprite
      // switches to the final frame rather than advancing.
      if (!finished && frameIndex == frames.length - 1) {
        // Last frame elapsed: switch to the final frame.
        if (time > frameStartTime + frameDurations[frameIndex] * MS_TO_NANOS) {
          finished = true;
          offsetX = offsetY;
          // The final frame starts 117 past the last walking position.
          offsetY += 117;
          frameIndex = frames.length - 1;
          frameStartTime = now();
          sprite = new LayeredImage(2, currentFrame, finalFrame);
        }
      }

      if (!finished) {
        // Frame elapsed: switch to the next one.
        duration = frameDurations[frameIndex];
        if (time > frameStartTime + duration * MS_TO_NANOS) {
          // Clamped so the frames array is never read past its end.
          int nextIndex = frameIndex + 1 > frames.length - 1 ? frameIndex : frameIndex + 1;
          AnimatedImage nextFrame = frames[nextIndex].copyIfAlwaysCopy(imageLoader);
          sprite = new LayeredImage(4, currentFrame, nextFrame);
          currentFrame = nextFrame;
          offsetX = offsetY;
          offsetY += frameSteps[frameIndex + 1];
          frameIndex = nextIndex;
          frameStartTime = now();
        }
      }
    }

    // Scroll offsets under 100 are treated as no scroll.
    int xOffset = chatFrame.view.getScrollOffset();
    if (xOffset < 100) {
      xOffset = 0;
    }
    if (finished) {
      // Display final, moving it along over the frame's duration.
      long startTime = frameStartTime;

      float frameProportion;
      // frameIndex is the last frame here, and its duration is 4000 ms in every table row.
      frameProportion = getProgress(startTime, frameDurations[frameIndex]);

      int deltaOffsetY = 170;
      int y = (int) (deltaOffsetY * frameProportion);

      int nextLastY = offsetY + y;

      cacheImage(sprite.getImage());
      // The previous layer uses the height of the frame before the last one.
      sprite.drawLayer(graphics, offsetX + xOffset, bottom - frameHeights[frameIndex - 1],
          offsetY + y + xOffset,
          bottom - frameHeights[frameIndex], iobj);
      // Stores the position without the scroll offset, which paintRegion compares against
      // startLast.
      lastY = nextLastY;
    } else {
      // Clamped at 0 so the first frame doesn't read frameHeights[-1].
      int lastFrameIndex = frameIndex == 0 ? 0 : frameIndex - 1;
      cacheImage(sprite.getImage());
      sprite.drawLayer(graphics, offsetX + xOffset, bottom - frameHeights[lastFrameIndex],
          offsetY + xOffset,
          bottom - frameHeights[frameIndex], iobj);
    }
  }

  @Override
  public boolean paintRegion(final Graphics graphics, int startNext, int stopNext, int startLast, int stopLast, ImageObserver iobj) {
    // Returns true once the host is gone or its key has changed. Otherwise it compares the final
    // frame's position with startLast, or, before the finish, whether the end time has passed.
    if (chatFrame != null && chatFrame.getKey().equals(hostKey)) {
      if (finished) {
        return lastY > startLast;
      } else {
        return now() > endTime;
      }
    } else {
      return true;
    }
  }

  @Override
  public void dispose() {
    // With chatFrame null, paintRegion returns true from then on.
    endTime = now();
    frames = null;
    finalFrame = null;

    finished = true;
    chatFrame = null;
  }

  // Position reached by the final frame when last painted.
  private int lastY = 0;

  @Override
  public String getWidgetName() {
    return "petWalk";
  }

  /**
   * Reports a zero size for the widget.
   */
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

  private static final String ANIMATION_PATH_PREFIX_COPY = "features/petwalk/ani_";
  /**
   * Appended to the prefix and pet type to load the final frame.
   */
  private static final String FINAL_FRAME_SUFFIX = "_8.gif";

}
