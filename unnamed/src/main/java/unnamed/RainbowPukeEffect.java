/*
 * The constructor loads the animated image and queues one-shot start and reload tasks on the
 * instance's own Timer, whose single background thread runs the tasks in turn. The start task sets
 * active and begins a chain of ticks. Each tick updates countdown, counter, cycle and brightness,
 * clears the cached letter colours and queues the next tick, until brightness passes 255 and the
 * state resets. paint reads those fields on the painting thread to pick each letter's colour. The
 * reload task swaps in a fresh image and queues start and reload again, so the sequence repeats.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Renderer that draws an animated image above a label and periodically sweeps random rainbow
 * colours across its letters, then fades them to white. Three timer tasks drive it: start after 5 s, a
 * 75 ms tick loop, and a reload every 30 s.
 */
public class RainbowPukeEffect
  implements Renderer
{
  private HyperList observer;
  private List<Color> palette = Arrays.asList(new Color[] { new Color(255, 87, 87), new Color(255, 144, 0), new Color(255, 234, 0), new Color(60, 255, 0), new Color(10, 186, 218), new Color(138, 126, 252), new Color(210, 137, 255) });
  /**
   * Colour cache indexed by letter position; paint appends random palette entries on demand, and
   * clearing it from a tick makes the next paint pick new colours.
   */
  private ArrayList<Color> charColors = new ArrayList();
  private AnimatedImage image;
  private Map<String, String> options;
  public int fadeStart = -275;
  /**
   * Below this countdown value recolouring slows and each recolour adds 3 to brightness; at or
   * above it, the colours are cleared on every tick.
   */
  public int fadeEnd = -50;
  /**
   * Added to every RGB channel and clamped at 255; at 255 or more all letters draw white, and once
   * it exceeds 255 the next tick ends the run.
   */
  private int brightness = 0;
  /**
   * Starts at 0 and falls by one per tick, so it counts ticks into the run and sets the sweep
   * position in paint.
   */
  private int countdown = 0;
  private boolean active = false;
  /**
   * Together with counter, paces the slowed recolouring: counter gains 2 per tick, and when it
   * reaches cycle it resets and cycle grows by one.
   */
  private int cycle = 0;
  private int counter = 0;
  private AppContext2 ctx;
  private final Timer timer = new Timer();
  
  public RainbowPukeEffect(AppContext2 context, HyperList observer)
  {
    this.observer = observer;
    this.image = context.loadImage("pics/features/unicornpuke/unicornpukenoloop...alwayscopy..gif", observer);
    this.ctx = context;
    scheduleStart();
    scheduleReload();
  }
  
  @Override
  public void configure(Map<String, String> options)
  {
    try
    {
      this.options = options;
    }
    catch (ValueException ignored) {}
  }
  
  @Override
  public boolean paintOverlay(Graphics graphics, Renderer.RenderContext context)
  {
    return false;
  }
  
  @Override
  public boolean paint(Graphics graphics, Renderer.RenderContext context)
  {
    int imageX = context.x - 4;
    this.image.drawAt(graphics, imageX, context.y - 31, this.observer);
    // 255 * 0 / 33 evaluates to 0, so the glow colour is fully transparent.
    Color glowColor = new Color(138, 126, 252, 255 * 0 / 33);
    Color outlineColor = new Color(80, 69, 182);
    char[] chars = context.text.toCharArray();
    int charX = context.x;
    // With a 5-letter label, sweepEnd is countdown + 5. At countdown -2 only index 4 is coloured,
    // and from countdown -6 every index exceeds sweepEnd, so the colour spreads from the last
    // letter to the first, one letter per tick.
    int sweep = this.countdown;
    int sweepEnd = sweep + chars.length;
    for (int index = 0; index < chars.length; index++)
    {
      while (this.charColors.size() < index + 1) {
        this.charColors.add(this.palette.get((int)(Math.random() * this.palette.size())));
      }
      // Letters behind the sweep keep their random colour while the effect runs and has not faded out
      Color charColor;
      if ((sweepEnd >= index) || (this.brightness >= 255) || (!this.active)) {
        charColor = Color.white;
      } else {
        charColor = this.charColors.get(index);
      }
      // Colours pale toward white as brightness rises; at brightness 100, (255, 87, 87) becomes
      // (255, 187, 187) after clamping.
      if (this.brightness > 0) {
        charColor = new Color(Math.min(charColor.getRed() + this.brightness, 255), Math.min(charColor.getGreen() + this.brightness, 255), Math.min(charColor.getBlue() + this.brightness, 255));
      }
      String letter = String.valueOf(chars[index]);
      FontMetrics metrics = graphics.getFontMetrics();
      int letterWidth = metrics.stringWidth(letter);
      TextDrawing.drawTwoPartText(graphics, charColor, true, 0, glowColor, 3, outlineColor, 1, charX, context.y, letter, "");
      charX += letterWidth;
    }
    return true;
  }
  
  @Override
  public boolean paintShadow(Graphics graphics, Renderer.RenderContext context)
  {
    // Bold is set here and the bold text width plus one is stored in the bounds, so layout
    // reserves room for the bold letters.
    TextDrawing.makeBold(graphics);
    context.bounds.width = (graphics.getFontMetrics().stringWidth(context.text) + 1);
    return true;
  }
  
  @Override
  public boolean paintForeground(Graphics graphics, Renderer.RenderContext context)
  {
    return false;
  }
  
  @Override
  public boolean shouldPaint(Graphics graphics, Renderer.RenderContext context)
  {
    return false;
  }
  
  @Override
  public boolean isBlocking()
  {
    return false;
  }
  
  @Override
  public boolean isInteractive()
  {
    return false;
  }
  
  @Override
  public boolean isDirty()
  {
    return false;
  }
  
  // One animation step every 75 ms: counts down, cycles the letter colours and finally fades them to white
  private final void scheduleTick()
  {
    try
    {
      this.timer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          // Passing 255 ends the run: the animation fields return to their starting values, active
          // goes false and no tick is queued, so the chain stops until the next start task.
          if (RainbowPukeEffect.getBrightness(RainbowPukeEffect.this) > 255)
          {
            RainbowPukeEffect.setActive(RainbowPukeEffect.this, false);
            RainbowPukeEffect.setBrightness(RainbowPukeEffect.this, 0);
            RainbowPukeEffect.setCountdown(RainbowPukeEffect.this, 0);
            RainbowPukeEffect.setCycle(RainbowPukeEffect.this, 0);
            RainbowPukeEffect.setCounter(RainbowPukeEffect.this, 0);
          }
          else
          {
            // Ticks that leave countdown between -1 and -50 are not below fadeEnd, so the first 50
            // ticks recolour every letter each time.
            RainbowPukeEffect.decrementCountdown(RainbowPukeEffect.this);
            if (RainbowPukeEffect.getCountdown(RainbowPukeEffect.this) < RainbowPukeEffect.this.fadeEnd)
            {
              // From cycle 0, recolours fire at counter 2 >= 0, 2 >= 1, 2 >= 2, then 4 >= 3, so
              // each later recolour waits about cycle / 2 ticks.
              RainbowPukeEffect.setCounter(RainbowPukeEffect.this, RainbowPukeEffect.getCounter(RainbowPukeEffect.this) + 2);
              if (RainbowPukeEffect.getCounter(RainbowPukeEffect.this) >= RainbowPukeEffect.getCycle(RainbowPukeEffect.this))
              {
                RainbowPukeEffect.setCounter(RainbowPukeEffect.this, 0);
                RainbowPukeEffect.setCycle(RainbowPukeEffect.this, RainbowPukeEffect.getCycle(RainbowPukeEffect.this) + 1);
                RainbowPukeEffect.setBrightness(RainbowPukeEffect.this, RainbowPukeEffect.getBrightness(RainbowPukeEffect.this) + 3);
                RainbowPukeEffect.getColors(RainbowPukeEffect.this).clear();
              }
            }
            else
            {
              RainbowPukeEffect.getColors(RainbowPukeEffect.this).clear();
            }
            // From countdown -275 on, 4 is added every tick on top of any recolour gain, which
            // pushes brightness past 255.
            if (RainbowPukeEffect.getCountdown(RainbowPukeEffect.this) <= RainbowPukeEffect.this.fadeStart) {
              RainbowPukeEffect.setBrightness(RainbowPukeEffect.this, RainbowPukeEffect.getBrightness(RainbowPukeEffect.this) + 4);
            }
            RainbowPukeEffect.requestTick(RainbowPukeEffect.this);
          }
        }
      }, 75L);
    }
    catch (ValueException ignored) {}
  }
  
  private final void scheduleStart()
  {
    try
    {
      this.timer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          RainbowPukeEffect.setActive(RainbowPukeEffect.this, true);
          RainbowPukeEffect.requestTick(RainbowPukeEffect.this);
        }
      }, 5000L);
    }
    catch (ValueException ignored) {}
  }
  
  private final void scheduleReload()
  {
    try
    {
      this.timer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          AnimatedImage reloaded = RainbowPukeEffect.getContext(RainbowPukeEffect.this).getImage("pics/features/unicornpuke/unicornpukenoloop...alwayscopy..gif");
          ImageObserver[] observers = new ImageObserver[1];
          observers[0] = RainbowPukeEffect.getObserver(RainbowPukeEffect.this);
          RainbowPukeEffect.setImage(RainbowPukeEffect.this, reloaded.copyIfAlwaysCopy(observers));
          // A new run starts 5 s after each reload, and the next reload follows 30 s later.
          RainbowPukeEffect.rescheduleStart(RainbowPukeEffect.this);
          RainbowPukeEffect.rescheduleReload(RainbowPukeEffect.this);
        }
      }, 30000L);
    }
    catch (ValueException ignored) {}
  }
  
  /**
   * These static accessors let the anonymous timer tasks read and write the private state; each
   * setter returns the value it stored.
   */
  public static int getBrightness(RainbowPukeEffect effect)
  {
    return effect.brightness;
  }
  
  public static boolean setActive(RainbowPukeEffect effect, boolean active)
  {
    try
    {
      effect.active = active;return active;
    }
    catch (ValueException ignored) {}
    return false;
  }
  
  public static int setBrightness(RainbowPukeEffect effect, int value)
  {
    try
    {
      effect.brightness = value;return value;
    }
    catch (ValueException ignored) {}
    return 0;
  }
  
  public static int setCountdown(RainbowPukeEffect effect, int value)
  {
    try
    {
      effect.countdown = value;return value;
    }
    catch (ValueException ignored) {}
    return 0;
  }
  
  public static int setCycle(RainbowPukeEffect effect, int value)
  {
    try
    {
      effect.cycle = value;return value;
    }
    catch (ValueException ignored) {}
    return 0;
  }
  
  public static int setCounter(RainbowPukeEffect effect, int value)
  {
    try
    {
      effect.counter = value;return value;
    }
    catch (ValueException ignored) {}
    return 0;
  }
  
  public static int decrementCountdown(RainbowPukeEffect effect)
  {
    try
    {
      return effect.countdown--;
    }
    catch (ValueException ignored) {}
    return 0;
  }
  
  public static int getCountdown(RainbowPukeEffect effect)
  {
    return effect.countdown;
  }
  
  public static int getCounter(RainbowPukeEffect effect)
  {
    return effect.counter;
  }
  
  public static int getCycle(RainbowPukeEffect effect)
  {
    return effect.cycle;
  }
  
  public static ArrayList getColors(RainbowPukeEffect effect)
  {
    return effect.charColors;
  }
  
  public static void requestTick(RainbowPukeEffect effect)
  {
    effect.scheduleTick();
  }
  
  public static AnimatedImage setImage(RainbowPukeEffect effect, AnimatedImage image)
  {
    try
    {
      effect.image = image;return image;
    }
    catch (ValueException ignored) {}
    return null;
  }
  
  public static HyperList getObserver(RainbowPukeEffect effect)
  {
    return effect.observer;
  }
  
  public static AppContext2 getContext(RainbowPukeEffect effect)
  {
    return effect.ctx;
  }
  
  public static void rescheduleStart(RainbowPukeEffect effect)
  {
    effect.scheduleStart();
  }
  
  public static void rescheduleReload(RainbowPukeEffect effect)
  {
    effect.scheduleReload();
  }
}
