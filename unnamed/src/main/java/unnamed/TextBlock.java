/*
 * Holds a string, splits it on newlines and draws each line with a font built from the bold and
 * italic flags and the fixed size. setText measures the lines through cached FontMetrics and sets
 * the preferred size. paintSelf then places each line by the alignment anchor and draws an
 * optional glow, a many-offset outline and the text itself, swapping colours when the block is
 * hit. Font and line caches are rebuilt lazily through dirty flags, and setText must run before
 * painting draws anything, since it fills lines and ascent. Two static helpers wrap or ellipsize a
 * string to a pixel width.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Multi-line text block drawn with a fixed font size.
 */
public class TextBlock extends Sprite {
   private Color textColor = Color.BLACK;
   private Color outlineColor;
   private Color glowColor;
   private final int fontSize;
   private String text;
   private Font font;
   private FontMetrics metrics;
   /**
    * Cached by setText from the font metrics and used as the baseline offset for every drawn line.
    */
   public int ascent;
   private boolean glow;
   /**
    * Radius of the outline in pixels; with 2 the offsets form a 5 by 5 grid minus the centre, so
    * each line gets 24 extra draws.
    */
   private int outlineWidth = 2;
   private boolean shadow = false;
   private boolean bold = false;
   private boolean italic = false;
   /**
    * Starts true so the first setText or paint builds the font; setBold and setItalic raise it
    * again.
    */
   private boolean fontDirty = true;
   private boolean linesDirty = true;
   private Anchor2 alignment = Anchor2.TOP_LEFT;
   public int paddingLeft = 0;
   public int paddingTop = 0;
   public int paddingBottom = 0;
   public int paddingRight = 0;
   private Color highlightColor;
   private Color hoverColor;
   private boolean clipToBounds;
   private List<String> lines;
   private boolean underline;

   public TextBlock(int id, String name, int fontSize) {
      super(id, name);
      setClipsChildren(false);
      this.fontSize = fontSize;
   }

   /**
    * Clears the flag first, then derives the font from bold, italic and the fixed size and caches
    * its metrics for measuring and layout.
    */
   private void rebuildFont() {
      fontDirty = false;
      font = AppletUtils.getDefaultFont(bold, italic, fontSize);
      metrics = TextUtils.getFontMetrics(font);
   }

   /**
    * The glow colour is the current outline colour at alpha 166, so set the outline colour first;
    * with no outline colour any earlier glow colour is kept.
    */
   public void setGlow(boolean glow) {
      this.glow = glow;
      if (outlineColor != null) {
         glowColor = new Color(outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue(), 166);
      }
   }

   /**
    * Preferred width is the widest line's pixel width and height is line height times line count,
    * each plus padding; padding set later only counts after the next setText.
    */
   public void setText(String text) {
      this.text = text;

      if (fontDirty) rebuildFont();
      splitLines();

      int stringWidth = 0;
      for(String line : lines) {
         stringWidth = Math.max(metrics.stringWidth(line), stringWidth);
      }
      int stringHeight = metrics.getHeight() * lines.size();
      stringHeight += paddingBottom;
      stringHeight += paddingRight;
      stringWidth += paddingLeft + paddingTop; 
      this.ascent = metrics.getAscent();
      setPreferredSize(stringWidth, stringHeight);
   }

   /**
    * A UiException3 from the superclass hit test counts as a miss.
    */
   @Override
   public boolean hitTestBorder(int testX, int testY) {
      try {
         return super.hitTestBorder(testX, testY);
      } catch (UiException3 e) {
         return false;
      } 
   }

   /**
    * String.split drops trailing empty pieces, so "a\n\n" gives one line, while an empty string
    * gives one empty line.
    */
   private void splitLines() {
      linesDirty = false;
      lines = Arrays.asList(text.split("\n"));
   }

   @Override
   public void paintSelf(GraphicsContext context) {
      try {
         // Skips only when both dimensions are zero or less; one zero side still paints.
         if (getWidgetWidth() <= 0 && getWidgetHeight() <= 0) return;
         // Lines are null until setText has run, so nothing is drawn before then.
         if (lines == null || lines.isEmpty()) return;
         context.pushState();
         if (fontDirty) rebuildFont();
         if(linesDirty) splitLines();
         Graphics2D g2 = context.getGraphics();
         GraphicsUtil.setAntialiasing(g2, shadow);
         {
            // Intersecting with the existing clip keeps any clip set by a parent while restricting
            // drawing to this block's rectangle.
            if (clipToBounds) {
               Area clipShape = new Area(new Rectangle(getWidgetWidth(), getWidgetHeight()));
               if (context.getClip() != null) {
                  clipShape.intersect(new Area(context.getClip()));
               }
               context.setClip(clipShape);
            }
         }
         Color outline = outlineColor;
         // The hover colour replaces the outline colour only while the block is hit.
         if (hoverColor != null && isHitBy(context)) outline = hoverColor;
         float alpha = context.getAlpha();
         // The derived font adds a one-pixel low underline only while the pointer is inside;
         // otherwise the plain cached font is used.
         if (underline && hitTestIn(context)) {
            Map attributes = font.getAttributes();
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
            g2.setFont(font.deriveFont(attributes));
         } else {
            g2.setFont(font);
         }
         int line = 0;
         for(int line_len = lines.size(); line< line_len; line++) {
         	// Each line gets its own saved state so its translation is undone before the next
         	// line.
         	context.pushState();
            String text = lines.get(line);
            double translateY = paddingBottom + (line * metrics.getHeight());
            int descent = metrics.getHeight();
            int h = getWidgetHeight();
            h -= paddingBottom;
            h -= paddingRight;
            double w;
            // CENTER, LEFT and RIGHT centre the whole block of lines vertically: with height 50,
            // line height 15 and two lines the first starts at (50-30)/2 = 10 and the second at
            // 25, using integer division.
            if (alignment == Anchor2.CENTER || alignment == Anchor2.LEFT || alignment == Anchor2.RIGHT) {
               translateY = (h-(descent*lines.size())) / 2;
               w = descent;
               translateY = translateY + w * line;
            } else if (alignment == Anchor2.BOTTOM || alignment == Anchor2.BOTTOM_LEFT || alignment == Anchor2.BOTTOM_RIGHT) {
               translateY = h-(descent*lines.size());
               translateY += descent * line;
            }
            double translateX = paddingLeft;
            // Centred anchors place the line at half the leftover width, e.g. width 100 and text
            // 60 gives x = 20; right anchors push it flush to the right edge.
            if (alignment == Anchor2.CENTER || (alignment == Anchor2.TOP || alignment == Anchor2.BOTTOM)) {
               int w2 = getWidgetWidth();
               int sw2 = metrics.stringWidth(text);
               translateX = (w2-sw2)/2;
            } else if (alignment == Anchor2.RIGHT || alignment == Anchor2.TOP_RIGHT || alignment == Anchor2.BOTTOM_RIGHT) {
               int sw2 = metrics.stringWidth(text);
               translateX = getWidgetWidth()-sw2;
            }
            g2.translate(translateX, translateY);
            if (glow && glowColor != null) {
               g2.setColor(glowColor);
               // The glow is one pass drawn one pixel below the baseline, under the outline and
               // text.
               g2.drawString(text, 0, ascent + 1);
            }
            if (outline != null) {
               g2.setColor(outline);
               // outline: draw the text shifted in every direction around the centre
               for(int offsetX = -outlineWidth; offsetX <= outlineWidth; offsetX++) {
                  for(int offsetY = -outlineWidth; offsetY <= outlineWidth; offsetY++) {
                     // The OR is zero only at offset (0,0), so the centre is skipped and left to
                     // the final text draw.
                     int facSum = offsetX | offsetY;
                     if (facSum != 0) {
                        // Alpha falls with diagonal distance: at full alpha offset (1,0) draws at
                        // 1/1.5 ≈ 0.67 and (2,2) at 1/5.5 ≈ 0.18.
                        float outlineAlpha = alpha * alpha * alpha / (1.5f + (Math.abs(offsetX) * Math.abs(offsetY)));
                        context.setAlpha(outlineAlpha);
                        g2.drawString(text, offsetX, ascent + offsetY);
                     }
                  }
               }
               // Restores the context alpha so the main text is drawn at the original opacity.
               context.setAlpha(alpha);
            }
            // Text is drawn last at offset zero so it sits on top of glow and outline.
            g2.setColor(highlightColor != null && isHitBy(context) ? highlightColor : textColor);
            g2.drawString(text, 0, ascent);
            context.popState();
         } //all lines
         context.popState();
      } catch (UiException3 e) {
      } 
   }

   public void setOutlineWidth(int outlineWidth) {
      try {
         this.outlineWidth = outlineWidth;
      } catch (UiException3 e) {} 
      
   }

   public String getText() {
      return text;
   }

   public void setAlignment(Anchor2 alignment) {
      try {
         this.alignment = alignment;
      } catch (UiException3 e) {} 
      
   }

   public void setHighlightColor(Color highlightColor) {
      try {
         this.highlightColor = highlightColor;
      } catch (UiException3 e) {} 
      
   }

   public Color getHighlightColor() {
      return highlightColor;
   }

   public void setHoverColor(Color hoverColor) {
      try {
         this.hoverColor = hoverColor;
      } catch (UiException3 e) {} 
      
   }

   public Color getHoverColor() {
      return hoverColor;
   }

   public void setClipToBounds(boolean clipToBounds) {
      try {
         this.clipToBounds = clipToBounds;
      } catch (UiException3 e) {} 
      
   }

   public boolean isClipToBounds() {
      return clipToBounds;
   }

   public void setGlowColor(Color glowColor) {
      try {
         this.glowColor = glowColor;
      } catch (UiException3 e) {} 
      
   }

   public Color getTextColor() {
      return textColor;
   }

   public void setTextColor(Color textColor) {
      try {
         this.textColor = textColor;
      } catch (UiException3 e) {} 
      
   }

   public Color getOutlineColor() {
      return outlineColor;
   }

   public void setOutlineColor(Color outlineColor) {
      try {
         this.outlineColor = outlineColor;
      } catch (UiException3 e) {} 
      
   }

   /**
    * Only stores values; layout changes after the next setText.
    */
   public void setPadding(int padding) {
      paddingLeft = padding;
      paddingTop = padding;
      paddingBottom = padding;
      paddingRight = padding;
   }

   public void setPadding(int paddingLeft, int paddingTop, int paddingBottom, int paddingRight) {
      this.paddingLeft = paddingLeft;
      this.paddingTop = paddingTop;
      this.paddingBottom = paddingBottom;
      this.paddingRight = paddingRight;
   }

   public boolean isShadow() {
      return shadow;
   }

   public void setShadow(boolean shadow) {
      try {
         this.shadow = shadow;
      } catch (UiException3 e) {} 
      
   }

   public boolean isBold() {
      return bold;
   }

   public void setBold(boolean bold) {
      try {
         this.bold = bold;
         fontDirty = true;
      } catch (UiException3 e) {} 
      
   }

   public boolean isItalic() {
      return italic;
   }

   public void setItalic(boolean italic) {
      try {
         this.italic = italic;
         fontDirty = true;
      } catch (UiException3 e) {} 
      
   }

   public void setUnderline(boolean underline) {
      try {
         this.underline = underline;
      } catch (UiException3 e) {} 
      
   }

   /**
    * Greedily fills lines word by word; a first word wider than the limit still gets its own line,
    * and once the line count reaches maxLines - 1 all remaining words go on the last line.
    */
   public static List<String> wrapText(String text, FontMetrics metrics, int width, int maxLines) {
      try {
         List<String> lines = new ArrayList<>();
         // Short or already fitting text, or a width of 10 or less, comes back as a one-element
         // list unchanged.
         if (text == null || text.isEmpty() || text.length() <= 3 || width <= 10 || metrics.stringWidth(text) <= width) {
            lines.add(text);
         } else {
            String[] words = text.split(" ");
            int spaceWidth = metrics.stringWidth(" ");
            StringBuilder buffer = new StringBuilder();
            for(int i = 0; i < words.length; ) {
               int currentWidth = 0;
               for(; i < words.length; i++) {
                  int wordWidth = metrics.stringWidth(words[i]);
                  // With width 100, space 5 and words of 40, 40 and 40 pixels: the first two fit
                  // (45 then 85 < 100) and the third breaks, giving "w1 w2".
                  if (currentWidth + wordWidth < width || (currentWidth == 0 && wordWidth >= width) || lines.size() + 1 >= maxLines) {
                     currentWidth += wordWidth + spaceWidth;
                     buffer.append(words[i]);
                     buffer.append(" ");
                  } else {
                     break;
                  }
               }
               // Removes the trailing space appended after the last word of the line.
               buffer.setLength(buffer.length() - 1);
               lines.add(buffer.toString());
               buffer.setLength(0);
            }
         }
         return lines;
      } catch (UiException3 e) {
         return null;
      } 
   }

   /**
    * Returns the text unchanged when short or fitting, else its longest prefix that with "..."
    * fits the width.
    */
   public static String ellipsize(String text, FontMetrics metrics, int width) {
      try {
         if (text == null || text.isEmpty() || text.length() <= 3 || width <= 10) return text;
         int length = text.length();
         if (metrics.stringWidth(text) <= width) return text;
         // Drops one character from the end per pass; the first pass tries the whole text plus the
         // dots.
         while (true) {
            String trimmed = text.substring(0, length)+"...";
            if (trimmed == null || metrics.stringWidth(trimmed) <= width) return trimmed;
            length--;
         }
      } catch (UiException3 e) {
         return null;
      } 
   }
}
