/*
 * Draws a label in outlined colours that cycle through five palettes, and places up to three
 * distinct dancing figures along it. Each key gets a DanceState, built lazily on its first paint
 * or paintForeground from the pixel width of its text. The state fixes the chosen dancers and
 * their x positions, and keeps the palette index and its timer. configure drops states for keys no
 * longer in the options, so a returning key gets a fresh random layout.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PartyNickEffect implements Renderer {
  private static final int SLOT_GAP = 15;
  private AppContext2 loader;
  private HyperList hyperList;
  private List<AnimatedImage> dancers = new ArrayList<>();
  private int[] offsetsX = new int[]{28, 54, 48, 27, 24};
  private int[] offsetsY = new int[]{1, -2, 1, -14, -1};
  private List<ColorPalette> palettes = new ArrayList<>();
  private Map<String, DanceState> states = new HashMap<>();

  public PartyNickEffect(AppContext2 loader, HyperList hyperList) {
    this.loader = loader;
    this.hyperList = hyperList;
    // List positions are the indices used with offsetsX and offsetsY; a failed load leaves a null
    // entry.
    dancers.add(loadImage("pics/features/partynick/tanzen_01...alwayscopy.gif"));
    dancers.add(loadImage("pics/features/partynick/tanzen_02...alwayscopy.gif"));
    dancers.add(loadImage("pics/features/partynick/tanzen_03...alwayscopy.gif"));
    dancers.add(loadImage("pics/features/partynick/tanzen_04...alwayscopy.gif"));
    dancers.add(loadImage("pics/features/partynick/tanzen_05...alwayscopy.gif"));
    // Each palette pairs a bright fill with a dark outline; the five entries match the modulo 5 in
    // currentPalette.
    palettes.add(new ColorPalette(new Color(79, 223, 245), new Color(5, 63, 72)));
    palettes.add(new ColorPalette(new Color(118, 243, 101), new Color(4, 124, 72)));
    palettes.add(new ColorPalette(new Color(255, 161, 39), new Color(145, 67, 3)));
    palettes.add(new ColorPalette(new Color(243, 101, 211), new Color(132, 5, 98)));
    palettes.add(new ColorPalette(new Color(161, 101, 243), new Color(74, 5, 132)));
  }

  /**
   * Returns null instead of throwing when the loader raises AppRuntimeException2.
   */
  private final AnimatedImage loadImage(String path) {
    try {
      return loader.loadAnimatedImage(path, hyperList);
    } catch (AppRuntimeException2 ex) {
      return null;
    }
  }

  /**
   * Iterates over a copy of the keys so entries can be removed from states inside the loop without
   * a ConcurrentModificationException.
   */
  @Override
  public void configure(Map<String, String> options) {
    for (String key : new ArrayList<>(states.keySet())) {
      // entferne alle Stati, die nicht mehr benötigt sind
      if (!options.containsKey(key))
        states.remove(key);
    }
  }

  @Override
  public boolean paint(Graphics graphics, RenderContext context) {
    try {
      DanceState state = stateFor(graphics, context);
      ColorPalette palette = state.currentPalette();
      // currentPalette is what advances the colour cycle, so colours only change while the label
      // is being painted; bright is the fill and dark the outline.
      return TextDrawing.drawOutlinedColored(graphics, context, palette.bright, false, 0, palette.dark, 1);
    } catch (AppRuntimeException2 ex) {
      return false;
    }
  }

  @Override
  public boolean paintShadow(Graphics graphics, RenderContext context) {
    return false;
  }

  @Override
  public boolean isBlocking() {
    return false;
  }

  @Override
  public boolean paintForeground(Graphics graphics, RenderContext context) {
    DanceState state = stateFor(graphics, context);

    // Positions were fixed when the state was built and do not change between paints.
    for (Object o : state.slots) {
      Dancer dancer = (Dancer) o;
      AnimatedImage image = Dancer.getImage(dancer);

      // dancers are drawn 13 px above the baseline, shifted by their own vertical offset
      image.drawAt(graphics, context.x + Dancer.getX(dancer), context.y - 13 + Dancer.getOffsetY(dancer), hyperList);
    }

    return true;
  }

  @Override
  public boolean shouldPaint(Graphics graphics, RenderContext context) {
    return false;
  }

  @Override
  public boolean isInteractive() {
    return false;
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean paintOverlay(Graphics graphics, RenderContext context) {
    return false;
  }

  /**
   * Later changes in text width do not rebuild an existing state; only removal by configure forces
   * a new layout.
   */
  private final DanceState stateFor(Graphics graphics, RenderContext context) {
    DanceState state = states.get(context.key);
    if (state == null) {
      FontMetrics fontMetrics = graphics.getFontMetrics();
      int stringWidth = fontMetrics.stringWidth(context.text);
      state = new DanceState(stringWidth);
      states.put(context.key, state);
    }
    return state;
  }

  /**
   * These static accessors let the inner Dancer and DanceState classes read the outer instance's
   * lists and arrays.
   */
  public static List getDancers(PartyNickEffect pPartyNickef) {
    return pPartyNickef.dancers;
  }

  public static List getPalettes(PartyNickEffect pPartyNickef) {
    return pPartyNickef.palettes;
  }

  public static HyperList getHyperList(PartyNickEffect pPartyNickef) {
    return pPartyNickef.hyperList;
  }

  public static int[] getOffsetsX(PartyNickEffect pPartyNickef) {
    return pPartyNickef.offsetsX;
  }

  public static int[] getOffsetsY(PartyNickEffect pPartyNickef) {
    return pPartyNickef.offsetsY;
  }

  /**
   * One placed figure: its own image, the offsets for its index, and an x set once by DanceState.
   */
  private class Dancer {
    private final AnimatedImage image;
    private final int offsetX;
    private final int offsetY;
    private int x;

    private Dancer(int dancerIndex) {
      image = ((AnimatedImage) getDancers(PartyNickEffect.this).get(dancerIndex)).copyIfAlwaysCopy(getHyperList(PartyNickEffect.this));
      offsetX = getOffsetsX(PartyNickEffect.this)[dancerIndex];
      offsetY = getOffsetsY(PartyNickEffect.this)[dancerIndex];
    }

    public static int getX(Dancer pDancer) {
      return pDancer.x;
    }

    public static int getOffsetY(Dancer pDancer) {
      return pDancer.offsetY;
    }

    public static AnimatedImage getImage(Dancer pDancer) {
      return pDancer.image;
    }

    public static int getOffsetX(Dancer pDancer) {
      return pDancer.offsetX;
    }

    /**
     * Stores x and returns it.
     */
    public static int setX(Dancer pDancer, int x) {

      try {
        pDancer.x = x;
        return x;
      } catch (AppRuntimeException2 ex) {
        return 0;
      }
    }
  }

  private class DanceState {
    public List<Dancer> slots = new ArrayList<>();
    public int frame;
    public long lastChange = System.currentTimeMillis();

    /**
     * Example: width 200 with dancers 0, 1 and 2 uses 43 + 69 + 63 = 175 px, so freeGap = 25 / 3 =
     * 8. Each dancer moves right by a random 0..8 px and the rest of its 8 follows it, so every
     * slot spans 15 + offsetX + 8.
     */
    public DanceState(int width) {
      Random random = new Random();
      int freeWidth = 0;
      Set used = new HashSet();

      // pick up to three different dancers until the text width is covered
      while (freeWidth < width && slots.size() < 3) {
        // Draws again until an unused index comes up; with five images and at most three slots, a
        // free index always exists.
        int dancerNo = randomUpTo(random, getDancers(PartyNickEffect.this).size() - 1);
        while (used.contains(dancerNo)) {
          dancerNo = randomUpTo(random, getDancers(PartyNickEffect.this).size() - 1);
        }
        used.add(dancerNo);
        Dancer dancer = new Dancer(dancerNo);
        // Each slot claims SLOT_GAP plus the dancer's offsetX; dancer 1, for example, takes 15 +
        // 54 = 69 px.
        freeWidth += SLOT_GAP + Dancer.getOffsetX(dancer);

        slots.add(dancer);
      }

      // Example: width 100 with dancers 0 and 2 uses 43 + 63 = 106 px, giving -6 / 2 = -3. That is
      // clamped to 0, so the dancers sit back to back at x 0 and 43.
      int freeGap = width - freeWidth;
      if (!slots.isEmpty())
        freeGap /= slots.size();
      if (freeGap < 0)
        freeGap = 0;

      int x = 0;

      for (Dancer dancer : slots) {
        int freeSpace = randomUpTo(random, freeGap);
        Dancer.setX(dancer, x + freeSpace);
        x += SLOT_GAP + Dancer.getOffsetX(dancer) + (freeGap - freeSpace);
      }

      // Random starting palette index 0..4, so different labels are usually showing different
      // colours.
      this.frame = randomUpTo(random, 4);

    }

    /**
     * Advances at most one palette per call, however much time has passed, then returns the
     * palette at frame.
     */
    public ColorPalette currentPalette() {

      long currentTime = System.currentTimeMillis();
      long timePassed = currentTime - lastChange;
      // switch to the next palette every 500 ms
      if (timePassed > 500) {
        int newFrame = frame + 1;
        frame = newFrame % 5;

        lastChange = currentTime;
      }
      return (ColorPalette) getPalettes(PartyNickEffect.this).get(frame);
    }

    /**
     * Returns a uniform int in 0..pTo inclusive, and 0 when pTo is 0 or negative, because nextInt
     * needs a positive bound.
     */
    private final int randomUpTo(Random random, int pTo) {

      try {
        if (pTo <= 0)
          return 0;
        return random.nextInt(1 + pTo);
      } catch (AppRuntimeException2 ex) {
        return 0;
      }
    }

  }

  /**
   * Immutable pair of fill and outline colours.
   */
  private static class ColorPalette {
    public final Color bright;
    public final Color dark;

    private ColorPalette(Color bright, Color dark) {
      this.bright = bright;
      this.dark = dark;
    }
  }
}
