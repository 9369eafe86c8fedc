/*
 * Draws a line of text whose leading key part wears a hat image. paint draws the key, leaves a
 * fixed gap, draws the rest of the text, and stores the total width in the context bounds.
 * paintShadow draws the background image and paintForeground draws the foreground image, both
 * placed from the key's rendered width, so they line up with paint only when the same font is
 * active. Both images are loaded once, in the constructor, with the hyper list as the image
 * observer.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class NickHatDecorator implements Renderer {
   private HyperList hyperList;
   private AnimatedImage foregroundImage;
   private AnimatedImage backgroundImage;
   public static final int zeroOffset = 0;
   public static final int hatWidth = 12;
   public static final int hatShift = -14;
   private static final String foregroundPath = "pics/features/channelclown/nick_hat_foreground.png";
   private static final String backgroundPath = "pics/features/channelclown/nick_hat_background.png";
   private static final int leftInset = 11;
   private static final int topInset = 29;

   public NickHatDecorator(AppContext2 appContext, HyperList hyperList) {
      this.hyperList = hyperList;
      this.foregroundImage = appContext.loadImage(foregroundPath, hyperList);
      this.backgroundImage = appContext.loadImage(backgroundPath, hyperList);
   }

   @Override
   public void configure(Map<String, String> options) {
   }

   // Draws the nick and the rest of the line with a gap for the hat, then updates the bounds width.
   @Override
   public boolean paint(Graphics graphics, RenderContext context) {
      String text = context.text;
      // context.text must be at least key.length() characters long, or substring throws. With key
      // "bob" and text "bob hi", nickPart is "bob" and rest is " hi".
      String nickPart = text.substring(zeroOffset, context.key.length());
      String rest = text.substring(context.key.length());
      int leading = this.getLeadingOffset(nickPart);
      graphics.drawString(nickPart, context.x + leading, context.y);
      int width = graphics.getFontMetrics().stringWidth(nickPart) + leading;
      // The gap is always 12 pixels, whatever the text is.
      int gap = this.computeOffset(nickPart);
      graphics.drawString(rest, context.x + width + gap, context.y);
      int totalWidth = width + gap;
      FontMetrics metrics = graphics.getFontMetrics();
      totalWidth += metrics.stringWidth(rest);
      // Returns true only when the measured width differs from the stored one. With a nick 20
      // pixels wide and a rest 30 pixels wide, the total is 20 + 12 + 30 = 62.
      if (context.bounds.width != totalWidth) {
         context.bounds.width = totalWidth;
         return true;
      }
      return false;
   }

   private final int computeOffset(String text) {
      return hatWidth + zeroOffset;
   }

   private final int getLeadingOffset(String text) {
      return 0;
   }

   @Override
   public boolean paintForeground(Graphics graphics, RenderContext context) {
      try {
         this.drawHatImage(context, true, graphics);
         return false;
      } catch (RenderException4 e) {
         return false;
      }
   }

   private final void drawHatImage(RenderContext context, boolean foreground, Graphics graphics) {
      AnimatedImage image = foreground ? this.foregroundImage : this.backgroundImage;
      FontMetrics metrics = graphics.getFontMetrics();
      // A key 40 pixels wide puts the image at x + 26 and at 29 pixels above the baseline.
      int offset = metrics.stringWidth(context.key) + hatShift;
      graphics.drawImage(image.getDisplayImage(), context.x + offset, context.y - topInset, this.hyperList);
   }

   @Override
   public boolean isDirty() {
      return false;
   }

   @Override
   public boolean shouldPaint(Graphics graphics, RenderContext context) {
      return false;
   }

   @Override
   public boolean paintShadow(Graphics graphics, RenderContext context) {
      // Uses the same placement as drawHatImage, but always with the background image.
      AnimatedImage image = this.backgroundImage;
      FontMetrics metrics = graphics.getFontMetrics();
      int offset = metrics.stringWidth(context.key) + hatShift;
      graphics.drawImage(image.getDisplayImage(), context.x + offset, context.y - topInset, this.hyperList);
      return false;
   }

   @Override
   public boolean isInteractive() {
      return false;
   }

   @Override
   public boolean paintOverlay(Graphics graphics, RenderContext context) {
      return false;
   }

   @Override
   public boolean isBlocking() {
      return false;
   }
}
