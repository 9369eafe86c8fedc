/*
 * Renders a list cell's text in two parts and draws a strip of images behind it. paint draws the
 * part as long as the key in black over a white shadow and draws the rest further right in the
 * caller's colour, then sets the cell width to fit. paintShadow measures the same key-length part
 * and lays a left image, repeated centre tiles and a right image beneath it. Keys starting with
 * PREFIX have that marker stripped before measuring.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class ImageCellRenderer implements Renderer {

  private ImageLoader loader;

  private HyperList hyperList;

  /**
   * The three strip images are loaded once here and reused on every paintShadow call.
   */
  public ImageCellRenderer(ImageLoader loader, HyperList hyperList) {

    this.loader = loader;

    this.hyperList = hyperList;

    this.leftImage = loader.loadImage(ImageCellRenderer.LEFT_IMAGE_PATH,hyperList);

    this.centerImage = loader.loadImage(ImageCellRenderer.CENTER_IMAGE_PATH,hyperList);

    this.rightImage = loader.loadImage(ImageCellRenderer.RIRHT_IMAGE_PATH,hyperList);

  }

  @Override
  public void configure(Map<String, String> config) {

  }

  /**
   * Marker at the start of a key; its length is removed from both text and key before they are
   * measured.
   */
  public static final String PREFIX = "\u0256\u0255";

  private static final int TEXT_INDENT = 16;

  private static final String LEFT_IMAGE_PATH = "pics/features/handtuch/handtuch_l.png";

  private static final String CENTER_IMAGE_PATH = "pics/features/handtuch/handtuch_c.png";

  private static final String RIRHT_IMAGE_PATH = "pics/features/handtuch/handtuch_r.png";

  public AnimatedImage leftImage;

  public AnimatedImage centerImage;

  public AnimatedImage rightImage;

  /**
   * Step between centre tiles and the divisor for the tile count.
   */
  private static final int TILE_WIDTH = 26;

  @Override
  public boolean paint(Graphics graphics, RenderContext context) {

    Color color = graphics.getColor();

    String displayedText = context.text;

    String paintedText = context.key;

    if (paintedText.startsWith(ImageCellRenderer.PREFIX)) {

      // A prefixed key clears prefixConsumed, and if painting is disabled the method returns true
      // without drawing.
      context.prefixConsumed = false;

      if (context.paintEnabled == false) {

        return true;

      }

      displayedText = displayedText.substring(ImageCellRenderer.PREFIX.length());

      paintedText = paintedText.substring(ImageCellRenderer.PREFIX.length());

    }

    // The text must be at least as long as the key, or substring throws
    // StringIndexOutOfBoundsException.
    String textLeft = displayedText.substring(0, paintedText.length());

    String textRight = displayedText.substring(paintedText.length());

    FontMetrics fontMetrics = graphics.getFontMetrics();

    int textWidth = fontMetrics.stringWidth(textLeft);

    graphics.setColor(Color.white);

    TextLabel2.drawShadowText(graphics, textLeft, context.x + ImageCellRenderer.TEXT_INDENT, context.y, 1);

    graphics.setColor(Color.black);

    graphics.drawString(textLeft, context.x + ImageCellRenderer.TEXT_INDENT, context.y);

    graphics.setColor(color);

    // Restoring the saved colour first makes the remainder appear in the caller's colour, placed
    // two indents past the left part.
    graphics.drawString(textRight, context.x + ImageCellRenderer.TEXT_INDENT * 2 + textWidth, context.y);

    // The width is the full text width plus 32, so a 100-pixel text gives 132, which reaches the
    // end of the right part.
    int minimumWidth = graphics.getFontMetrics().stringWidth(displayedText) + ImageCellRenderer.TEXT_INDENT * 2;

    if (context.bounds.width != minimumWidth) {

      context.bounds.width = minimumWidth;

    }

    return true;

  }

  @Override
  public boolean isDirty() {

    return false;

  }

  @Override
  public boolean paintShadow(Graphics graphics, RenderContext context) {

    String displayedText = context.text;

    String paintedText = context.key;

    displayedText = displayedText.substring(0, paintedText.length());

    if (paintedText.startsWith(ImageCellRenderer.PREFIX)) {

      displayedText = displayedText.substring(ImageCellRenderer.PREFIX.length());

    }

    int paintHeight = context.y;

    // The compound assignment truncates the result, so a 26-pixel-high image lifts the strip by
    // 20.
    paintHeight -= leftImage.getHeight(null)/1.3;

    FontMetrics fontMetrics = graphics.getFontMetrics();

    int textWidth = fontMetrics.stringWidth(displayedText);

    // Whole tiles only: an 80-pixel text gives 3 centre tiles, each 26 wide.
    int tileCount = (int)((double)textWidth/ImageCellRenderer.TILE_WIDTH);

    // hyperList serves as the image observer for all three draws.
    graphics.drawImage(leftImage.getDisplayImage(), context.x, paintHeight, hyperList);

    int paintX = leftImage.getWidth(null) + context.x;

    for (int i = 0; i < tileCount; i++) {

      graphics.drawImage(centerImage.getDisplayImage(), paintX, paintHeight, hyperList);

      paintX += ImageCellRenderer.TILE_WIDTH;

    }

    graphics.drawImage(rightImage.getDisplayImage(), paintX, paintHeight, hyperList);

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

  @Override
  public boolean paintForeground(Graphics graphics, RenderContext context) {

    return false;

  }

  @Override
  public boolean shouldPaint(Graphics graphics, RenderContext context) {

    return true;

  }

  @Override
  public boolean isInteractive() {

    return false;

  }

}
