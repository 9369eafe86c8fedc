/*
 * A Renderer that draws a winter scene at offsets from context.y. paintShadow lays a tree backdrop
 * and, from Dec 24 through Jan 1, a lights strip. paint draws the outlined text in a loaded font.
 * paintForeground lays the snow cover, one animated figure chosen by date, and falling snow. All
 * images are loaded once in the constructor from the shared resources list, and the figure's
 * animation restarts after a randomized pause tracked by lastSnowTickMillis and spawnCount.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class WinterOverlay implements Renderer {
   public final AppContext2 app;

   private HyperList resources;

   private static final String FONT_PATH = "fonts/Chango-Regular.ttf";

   private AnimatedImage treeImage;
   private AnimatedImage lightsImage;
   private AnimatedImage huskyImage;
   private AnimatedImage rocketImage;
   private AnimatedImage horseImage;
   private AnimatedImage snowImage;
   private AnimatedImage snowCoverImage;
   /**
    * Time of the last animation restart; zero means not yet set, and the first foreground paint
    * fills it in.
    */
   private long lastSnowTickMillis = 0;
   private Random random = new Random();
   /**
    * Extra seconds, 1 to 10, added to the six-second base pause.
    */
   private int spawnCount = random.nextInt(10) + 1;

   public WinterOverlay(AppContext2 app, HyperList resources) {
      this.app = app;
      this.resources = resources;
      treeImage = app.loadAnimatedImage("pics/features/winterwald/wald_02.gif", resources);
      lightsImage = app.loadAnimatedImage("pics/features/winterwald/Lichterkette.png", resources);

      huskyImage = app.loadAnimatedImage("pics/features/winterwald/huskies_2.gif", resources);
      horseImage = app.loadAnimatedImage("pics/features/winterwald/pferd.gif", resources);
      rocketImage = app.loadAnimatedImage("pics/features/winterwald/rocket.gif", resources);
      snowImage = app.loadAnimatedImage("pics/features/winterwald/schnee.gif", resources);
      snowCoverImage = app.loadAnimatedImage("pics/features/winterwald/schneedecke.png", resources);
   }

   @Override
   public void configure(Map<String, String> ctx) {
   }

   @Override
   public boolean paint(Graphics g, RenderContext context) {
      // Draws only the first key.length() characters of text; key must not be longer than text, or
      // substring throws.
      String modifiedText = context.text.substring(0, context.key.length());
      context.bounds.height = 40;
      context.bounds.y = context.bottom - 22;
      Font font = app.loadFont(FONT_PATH, false, false, 14);
      g.setFont(font);
      g.setColor(Color.WHITE);

      TextOutline.drawOutline(g, context.x, context.y + 17, modifiedText, 3,
            new Color[] { new Color(74, 123, 152, 1), new Color(74, 123, 152, 255) });

      g.drawString(modifiedText, context.x, context.y + 17);
      FontMetrics metrics = g.getFontMetrics();
      // Width is measured from the full text, not the drawn prefix, so the bounds cover the whole
      // text.
      int textWidth = metrics.stringWidth(context.text);
      if (context.bounds.width != textWidth) {
         context.bounds.width = textWidth;
      }
      return true;
   }

   @Override
   public boolean paintOverlay(Graphics g, RenderContext context) {
      return false;
   }

   @Override
   public boolean shouldPaint(Graphics g, RenderContext context) {
      return false;
   }

   @Override
   public boolean paintForeground(Graphics g, RenderContext context) {
      snowCoverImage.drawAt(g, 0, context.y - 14, resources);
      if (lastSnowTickMillis == 0) {
         lastSnowTickMillis = Calendar.getInstance().getTimeInMillis();
      }

      // restart the current animation after a random pause
      long timeDiff = Calendar.getInstance().getTimeInMillis();
      timeDiff -= lastSnowTickMillis;
      // A spawnCount of 3 means the pause must exceed 9000 ms; a new count of 1 to 10 makes the
      // next pause between 7 and 16 seconds.
      if (timeDiff > 6000 + 1000 * spawnCount) {

         spawnCount = random.nextInt(10) + 1;
         // These date checks match the drawing below, so the flushed image is the one about to be
         // drawn; flush discards its decoded frames, and the next draw begins from the first
         // frame.
         if (isChristmasPeriod()) {
            horseImage.getDisplayImage().flush();
         } else {
            if (isNewYearPeriod()) {
               rocketImage.getDisplayImage().flush();
            } else {
               huskyImage.getDisplayImage().flush();
            }
         }
         lastSnowTickMillis = Calendar.getInstance().getTimeInMillis();

      }
      // Christmas (Dec 24 to 26) takes precedence, then New Year (Dec 31 and Jan 1); every other
      // day shows the husky animation.
      if (isChristmasPeriod()) {
         horseImage.drawAt(g, 0, context.y - 17, resources);
      } else {
         if (isNewYearPeriod()) {
            rocketImage.drawAt(g, 0, context.y - 17, resources);
         } else {
            huskyImage.drawAt(g, 0, context.y - 17, resources);
         }
      }
      snowImage.drawAt(g, 0, context.y - 17, resources);
      return true;
   }

   private final boolean isChristmasPeriod() {
      LocalDate now = LocalDate.now();
      return now.isEqual(LocalDate.of(now.getYear(), 12, 24))
            || now.isEqual(LocalDate.of(now.getYear(), 12, 25))
            || now.isEqual(LocalDate.of(now.getYear(), 12, 26));
   }

   private final boolean isNewYearPeriod() {
      LocalDate now = LocalDate.now();
      return now.isEqual(LocalDate.of(now.getYear(), 12, 31))
            || now.isEqual(LocalDate.of(now.getYear(), 1, 1));
   }

   private final boolean isWinterHoliday() {
      LocalDate now = LocalDate.now();
      // On Jan 1 the window runs from Dec 23 of last year to Jan 2 of this year; on Dec 28 it runs
      // from Dec 23 of this year to Jan 2 of next year. Both ends are exclusive, so Dec 24 through
      // Jan 1 match.
      if (now.isAfter(LocalDate.of(now.getYear() - (isNewYearsDay() ? 1 : 0), 12, 23))
            && now.isBefore(LocalDate.of(now.getYear() + (isNewYearsDay() ? 0 : 1), 1, 2))) {
         return true;
      }
      return false;
   }

   private final boolean isNewYearsDay() {
      try {
         return LocalDate.now().isEqual(LocalDate.of(LocalDate.now().getYear(), 1, 1));
      } catch (DateCheckException e) {
         return false;
      }
   }

   @Override
   public boolean isBlocking() {
      return false;
   }

   @Override
   public boolean isDirty() {
      return false;
   }

   @Override
   public boolean isInteractive() {
      return false;
   }

   @Override
   public boolean paintShadow(Graphics g, RenderContext context) {
      // Sets spacing to 20 before drawing; the tree is drawn on every shadow paint, the lights
      // only in the holiday window.
      context.spacing = 20;
      treeImage.drawAt(g, 0, context.y - 11, resources);
      if (isWinterHoliday()) {
         lightsImage.drawAt(g, 0, context.y - 18, resources);
      }
      return true;
   }

}
