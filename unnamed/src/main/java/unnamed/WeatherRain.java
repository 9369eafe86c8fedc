/*
 * Draws a timed rainstorm overlay over one 15-second cycle. paintRegion dims the area with black
 * that fades in, holds and fades out. It shows three brief lightning flashes near mid-cycle and
 * spawns falling raindrop sprites at a rate that rises and then falls with cycle progress. All
 * timing counts from now() at construction against nanosecond constants, so the cycle begins when
 * the object is built. paintRegion reports true once the cycle has ended.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class WeatherRain extends CachedImage {
   private static final long NANOS_PER_MILLI = 1000000L;
   private static long NANOS_PER_SECOND = 1000000000L;
   public final long cycleLength;
   private long shortDelay;
   private long mediumDelay;
   /**
    * Longest drop fall time (1.3 s); spawning stops this long before endTime.
    */
   private long spawnWindow;
   /**
    * Fall durations for new drops: 0.5 s, 1 s and 1.3 s, picked by the current time modulo three.
    */
   private final long[] dropOffsets;
   private static final String DROP_IMAGE_1 = "features/wettergott/drop_01.png";
   private static final String DROP_IMAGE_2 = "features/wettergott/drop_02.png";
   private static final String DROP_IMAGE_3 = "features/wettergott/drop_03.png";
   private final String[] dropImages;
   private static final String BLITZ_IMAGE_1 = "features/wettergott/blitz1.png";
   private static final String BLITZ_IMAGE_2 = "features/wettergott/blitz2.png";
   private static final String BLITZ_IMAGE_3 = "features/wettergott/blitz3.png";
   public AnimatedImage lightning1;
   public AnimatedImage lightning2;
   public AnimatedImage lightning3;
   private long startTime21;
   private long endTime;
   private Random random;
   private ArrayList<Drop> drops;
   private long flash1Time;
   private long flash2Time;
   private long flash3Time;
   /**
    * Each intensity stays 0 until its flash first shows, then keeps the value picked at that
    * moment. It also sets the flash's horizontal position as a fraction of the width.
    */
   public double flash1Intensity = 0.0D;
   public double flash2Intensity = 0.0D;
   public double flash3Intensity = 0.0D;

   public WeatherRain(ChatFrame channel, ClientContext context, TextLabel2 label, Hashtable properties) {
      super(context, properties, 0);
      this.cycleLength = 15L * NANOS_PER_SECOND;
      this.shortDelay = (long)(0.5D * (double)NANOS_PER_SECOND);
      this.mediumDelay = 1L * NANOS_PER_SECOND;
      this.spawnWindow = (long)(1.3D * (double)NANOS_PER_SECOND);
      this.dropOffsets = new long[]{this.shortDelay, this.mediumDelay, this.spawnWindow};
      this.dropImages = new String[]{DROP_IMAGE_3, DROP_IMAGE_2, DROP_IMAGE_1};
      this.startTime21 = now();
      this.endTime = this.startTime21 + this.cycleLength;
      // Flashes start 7.5 s, 7.9 s and 8.1 s into the cycle, and each shows for 0.1 s.
      this.flash1Time = this.startTime21 + this.cycleLength / 2L;
      this.flash2Time = this.startTime21 + this.cycleLength / 2L + (long)(0.4D * (double)NANOS_PER_SECOND);
      this.flash3Time = this.startTime21 + this.cycleLength / 2L + (long)(0.6D * (double)NANOS_PER_SECOND);
      this.random = new Random();
      this.drops = new ArrayList<>();
      this.lightning1 = this.loadPic(BLITZ_IMAGE_1);
      this.lightning2 = this.loadPic(BLITZ_IMAGE_2);
      this.lightning3 = this.loadPic(BLITZ_IMAGE_3);
   }

   @Override
   public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
   }

   @Override
   public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
      // Darkness is painted first so the flashes and drops land on top of it.
      this.drawDarkness(graphics, width, height);
      this.drawFlashes(graphics, width, height, observer);
      this.updateAndDrawDrops(graphics, x, y, width, height, observer);
      long currentTime = now();
      // True once the 15-second cycle has passed, even if some drops are still within their extra
      // two-second display time.
      return currentTime > this.endTime;
   }

   private final void drawFlashes(Graphics graphics, int width, int height, ImageObserver observer) {
      long currentTime = now();
      double scale = 1.0D;
      AnimatedImage flash = null;
      // The three windows are separate in time, but if more than one matched, the later check
      // would decide which flash is drawn.
      if(currentTime <= this.flash1Time + (long)(0.1D * (double)NANOS_PER_SECOND) && currentTime > this.flash1Time) {
         this.flash1Intensity = this.flash1Intensity == 0.0D?this.randomIntensity(this.random):this.flash1Intensity;
         flash = this.lightning1;
         scale = this.flash1Intensity;
      }

      if(currentTime <= this.flash2Time + (long)(0.1D * (double)NANOS_PER_SECOND) && currentTime > this.flash2Time) {
         this.flash2Intensity = this.flash2Intensity == 0.0D?this.randomIntensity(this.random):this.flash2Intensity;
         flash = this.lightning2;
         scale = this.flash2Intensity;
      }

      if(currentTime <= this.flash3Time + (long)(0.1D * (double)NANOS_PER_SECOND) && currentTime > this.flash3Time) {
         this.flash3Intensity = this.flash3Intensity == 0.0D?this.randomIntensity(this.random):this.flash3Intensity;
         flash = this.lightning3;
         scale = this.flash3Intensity;
      }

      if(flash != null) {
         this.cacheImage(flash.getDisplayImage());
         // x is the width times the intensity, so 0.55 on an 800-pixel area gives 440. The bolt
         // spans the full height at its own width.
         flash.drawScaled(graphics, (int)((double)width * scale), 0, flash.getWidth(observer), height, observer);
      }

   }

   private final void updateAndDrawDrops(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
      long currentTime = now();
      boolean spawn = false;
      int dropCount = 1;
      // Fraction of the 15 000 ms cycle elapsed since construction.
      float progress = fractionSince(this.startTime21, (int)(this.cycleLength / NANOS_PER_MILLI));
      if(currentTime < this.endTime - this.spawnWindow) {
         double roll = this.random.nextDouble();
         // After 70% the spawn chance is 1 - progress, so 0.2 at 80%. Before 30% the chance is
         // progress itself, so the rain ramps up and tails off.
         if(progress > 0.7D) {
            if(roll > (double)progress) {
               spawn = true;
            }
         } else if(progress < 0.3D) {
            if(roll < (double)progress) {
               spawn = true;
            }
         } else {
            // middle of the cycle: always spawn a burst of drops
            spawn = true;
            // Adds between 2 and 6 drops.
            dropCount = this.random.nextInt(5) + 2;
         }
      }

      if(spawn) {
         for(int index = 0; index < dropCount; ++index) {
            double dropScale = this.randomIntensity(this.random);
            // Image and duration both use currentTime % 3, so they come in pairs; index 0 pairs
            // drop_03 with 0.5 s. Every drop in one burst shares that pair and differs only in
            // scale.
            this.drops.add(new Drop(this.dropImages[(int)(currentTime % (long)this.dropImages.length)], currentTime, this.dropOffsets[(int)(currentTime % (long)this.dropOffsets.length)], dropScale));
         }
      }

      // Each drop checks its own time window, so drops outside it paint nothing.
      for(Drop drop : this.drops) {
         drop.draw(graphics, x, y, width, height, observer);
      }

   }

   /**
    * Returns a value in [0.05, 1.05). A first draw of 0.5 gives 0.45. A first draw below 0.1, such
    * as 0.07, is replaced by a fresh draw without the subtraction, so a fresh 0.5 gives 0.55.
    */
   private final double randomIntensity(Random source) {
      double value = source.nextDouble();
      value = value - 0.1D;
      value = value < 0.0D?source.nextDouble():value;
      value = value + 0.05D;
      return value;
   }

   private final void drawDarkness(Graphics graphics, int width, int height) {
      long start = this.startTime21;
      // One third of the cycle, 5000 ms.
      long thirdMillis = this.cycleLength / 3L / NANOS_PER_MILLI;
      float fadeIn = fractionSince(start, (int)thirdMillis);
      // Fade-out is measured from the two-thirds mark over the last 5000 ms.
      float fadeOut = fractionSince(this.startTime21 + this.cycleLength * 2L / 3L, (double)(int)(this.cycleLength / 3L / NANOS_PER_MILLI));
      Color oldColor = graphics.getColor();
      // The current alpha is saved so it can be put back after the fill.
      float oldAlpha = GraphicsUtil.getScale(graphics);
      // In the last third, alpha falls from 0.4 toward 0. The middle third holds 0.4, and the
      // first third rises from 0 toward 0.4.
      if(now() > this.startTime21 + this.cycleLength * 2L / 3L) {
         GraphicsUtil.setAlpha(graphics, (float)(0.4D * (double)(1.0F - fadeOut)));
         graphics.setColor(Color.BLACK);
         graphics.fillRect(0, 0, width, height);
      } else if(now() > this.startTime21 + this.cycleLength / 3L) {
         GraphicsUtil.setAlpha(graphics, 0.4F);
         graphics.setColor(Color.BLACK);
         graphics.fillRect(0, 0, width, height);
      } else {
         GraphicsUtil.setAlpha(graphics, (float)(0.4D * (double)fadeIn));
         graphics.setColor(Color.BLACK);
         graphics.fillRect(0, 0, width, height);
      }

      // Restoring the colour and alpha keeps painting after this call from being darkened.
      graphics.setColor(oldColor);
      GraphicsUtil.setAlpha(graphics, oldAlpha);
   }

   @Override
   public void dispose() {
   }

   @Override
   public int getWidgetHeight() {
      // The overlay reports no size of its own; width and height come from paintRegion's
      // arguments.
      return 0;
   }

   @Override
   public String getWidgetName() {
      return "WeatherRain";
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   public int getWidgetWidth() {
      return 0;
   }

   /**
    * Static accessor that Drop uses to compute its extra two-second visibility.
    */
   public static long getNanosPerSecond() {
      return NANOS_PER_SECOND;
   }

   /**
    * One raindrop sprite with its own start time, fall duration and horizontal scale, painted by
    * updateAndDrawDrops on every frame.
    */
   private class Drop {
      private AnimatedImage image;
      private long startTime;
      private long endTime;
      private long duration;
      private double scale;
      private double offsetX;

      public Drop(String imagePath, long start, long duration, double scale) {
         // Used as the vertical start, 10 pixels above the top edge.
         this.offsetX = -10.0D;
         this.image = WeatherRain.this.loadPic(imagePath);
         this.startTime = start;
         this.endTime = start + duration;
         this.duration = duration;
         this.scale = scale;
      }

      public void draw(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
         long currentTime = CachedImage.now();
         // Visible from just after its start until two seconds past the end of its fall.
         if(currentTime <= this.endTime + 2L * WeatherRain.getNanosPerSecond() && currentTime > this.startTime) {
            long start = this.startTime;
            // Duration in whole milliseconds, so 1.3 s becomes 1300.
            double durationMillis = (double)(int)(this.duration / 1000000L);
            float progress = CachedImage.fractionSince(start, durationMillis);
            WeatherRain outer = this.getOuter();
            AnimatedImage dropImage = this.image;
            // Registers the current frame with the outer CachedImage before drawing it.
            outer.cacheImage(dropImage.getDisplayImage());
            // Vertical position runs from -10 toward height - 25 as progress goes from 0 to 1. At
            // height 615 and progress 0.5 it gives 290.
            int offsetY = (int)(this.offsetX + (double)(progress * (float)(height - 15)));
            // Drift to the right is a third of the fall, wrapped by the width. With width 800,
            // scale 0.5 and y 300, x is (400 + 100) % 800 = 500. The width must be above zero,
            // since the modulo divides by it.
            dropImage.drawScaled(graphics, ((int)((double)width * this.scale) + offsetY / 3) % width, offsetY, this.image.getWidth(observer), this.image.getHeight(observer), observer);
         }
      }

      private WeatherRain getOuter() {
         return WeatherRain.this;
      }
   }
}
