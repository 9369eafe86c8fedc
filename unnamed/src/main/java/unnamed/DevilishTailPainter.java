/*
 * Draws a text label with horn images around the part matching the context key and a tail image
 * beneath it, all loaded through the ImageLoader. Dark or bright image variants are picked from
 * the current graphics color, and recolored alpha masks are drawn under each image. The label gets
 * a faint halo before the real text is drawn. Apart from paint, the Renderer hooks return constant
 * values, and paint falls back to plain text if drawing throws.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class DevilishTailPainter implements Renderer {
   /**
    * Prefix width in pixels below which the short tail images are used.
    */
   private static final int shortTailLimit = 60;
   private static final int tailBaseWidth = 25;
   /**
    * Pixel gap between the key prefix and the suffix, also counted in the bounds width.
    */
   private static final int textOffset = 14;
   private static final int hornBaseWidth = 16;
   public final ImageLoader imageLoader;

   public DevilishTailPainter(ImageLoader imageLoader) {
      this.imageLoader = imageLoader;
   }

   @Override
   public void configure(Map<String, String> map) {
   }

   @Override
   public boolean shouldPaint(Graphics graphics, Renderer.RenderContext context) {
      return true;
   }

   @Override
   public boolean isInteractive() {
      return false;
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
   public boolean paint(Graphics graphics, Renderer.RenderContext context) {
      try {
         // True means the bounds width changed.
         return this.paintDevilishTail(graphics, context);
      } catch (Exception e) {
         // Any failure, such as a key longer than the text, ends in unstyled text so the label is
         // still shown.
         graphics.drawString(context.text, context.x, context.y);
         return true;
      }
   }

   @Override
   public boolean paintShadow(Graphics graphics, Renderer.RenderContext context) {
      return false;
   }

   @Override
   public boolean paintOverlay(Graphics graphics, Renderer.RenderContext context) {
      return false;
   }

   @Override
   public boolean paintForeground(Graphics graphics, Renderer.RenderContext context) {
      return false;
   }

   public boolean paintDevilishTail(Graphics graphics, Renderer.RenderContext context) {
      // A font color whose sum from AppletUtils.rgbSum is below 400 is treated as dark, which
      // selects the darkfont images and a white halo.
      boolean darkFont = AppletUtils.rgbSum(graphics.getColor()) < 400;
      String hornName = darkFont ? "horn_over-darkfont" : "horn_over-brightfont";
      String tailName = darkFont ? "tail_over-darkfont.png" : "tail_over-brightfont.png";
      String tailAlphaPath = "pics/features/devilish/tail_alpha";
      String hornPath = "pics/features/devilish/" + hornName;
      AnimatedImage hornImage = this.imageLoader.loadImage(hornPath + ".png", (java.awt.Component) null);

      // the key part of the text gets the horns, the rest is drawn after it
      String prefix = context.text.substring(0, context.key.length());
      // Needs the key to be no longer than the text, otherwise substring throws and paint falls
      // back.
      String suffix = context.text.substring(context.key.length());
      int prefixX = context.x + 7;
      FontMetrics fontMetrics = graphics.getFontMetrics();
      int prefixWidth = fontMetrics.stringWidth(prefix);
      int hornY = context.y - context.bounds.height / 2 - 8;
      int leftHornX = context.x - 4;
      int rightHornX = prefixX + prefixWidth - 2;

      // narrow prefixes use the short tail
      int tailOffset = prefixWidth - shortTailLimit;
      if (tailOffset < 0) {
         tailName = darkFont ? "tail-short_over-darkfont.png" : "tail-short_over-brightfont.png";
         tailAlphaPath = "pics/features/devilish/tail-short_alpha";
         hornPath = "pics/features/devilish/" + hornName;
         tailOffset = -4;
      }

      AnimatedImage tailImage = this.imageLoader.loadImage("pics/features/devilish/" + tailName, (java.awt.Component) null);
      int tailY = context.y - 12 - 5;
      int tailX = prefixX + tailOffset / 2;

      // alpha masks are recolored to the current font color
      String rgb = graphics.getColor().getRed() + "," + graphics.getColor().getGreen() + "," + graphics.getColor().getBlue();
      AnimatedImage leftHornAlpha = this.imageLoader.loadImage("pics/features/devilish/horn_alpha...recolor_" + rgb + ".png", (java.awt.Component) null);
      AnimatedImage rightHornAlpha = this.imageLoader.loadImage("pics/features/devilish/horn_alpha...recolor_" + rgb + ".mirror.png", (java.awt.Component) null);
      AnimatedImage tailAlpha = this.imageLoader.loadImage(tailAlphaPath + "...recolor_" + rgb + ".png", (java.awt.Component) null);
      AnimatedImage rightHornImage = this.imageLoader.loadImage(hornPath + "...mirror.png", (java.awt.Component) null);

      Color color = graphics.getColor();
      // Draws the prefix and suffix 25 times at offsets of -2 to 2 on each axis, in translucent
      // white for dark fonts or black for bright ones, to build a soft halo.
      for (int dx = -2; dx < 3; dx++) {
         for (int dy = -2; dy < 3; dy++) {
            int alpha = darkFont ? 20 : 15;
            graphics.setColor(darkFont ? new Color(255, 255, 255, alpha) : new Color(0, 0, 0, alpha));
            graphics.drawString(prefix, prefixX + dx, context.y + dy);
            graphics.drawString(suffix, context.x + prefixWidth + textOffset + dx, context.y + dy);
         }
      }

      // Restores the font color changed by the halo loop before the real text is drawn.
      graphics.setColor(color);
      graphics.drawString(prefix, prefixX, context.y);
      graphics.drawString(suffix, context.x + prefixWidth + textOffset, context.y);
      // Each mask is drawn before its image, so the recolored mask sits underneath.
      tailAlpha.draw(graphics, tailX, tailY, null);
      graphics.drawImage(tailImage.getImage(), tailX, tailY, null);
      leftHornAlpha.draw(graphics, leftHornX, hornY, null);
      hornImage.draw(graphics, leftHornX, hornY, null);
      rightHornAlpha.draw(graphics, rightHornX, hornY, null);
      rightHornImage.draw(graphics, rightHornX, hornY, null);

      // Returns true only when the stored width had to change.
      int width = graphics.getFontMetrics().stringWidth(context.text) + textOffset;
      if (context.bounds.width != width) {
         context.bounds.width = width;
         return true;
      }
      return false;
   }
}
