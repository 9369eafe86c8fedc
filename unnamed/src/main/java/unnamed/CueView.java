/*
 * Draws a component with a title line and five labelled percentage bars, and turns mouse presses
 * into ActionEvents for one registered listener. setCue stores the title and the values and then
 * asks for a repaint; paint draws everything into an off-screen image sized to the component and
 * copies that image onto the screen. A repaint requested while paint is running is held back by
 * the painting and repaintPending flags and issued once the frame is done. The bar colours and the
 * fallback bar image are static, so every instance shares them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import pelnoTo.QueuePanelInterface;

public class CueView extends Component implements MouseListener, QueuePanelInterface {
   private int width;
   private int height;
   private int margin;
   /**
    * The static initializer builds darkColor and lightColor from these values, so editing these
    * constants changes both colours.
    */
   public static final int DARK_RED = 146;
   public static final int DARK_GREEN = 102;
   public static final int DARK_BLUE = 59;
   public static final int LIGHT_RED = 254;
   public static final int LIGHT_GREEN = 230;
   public static final int LIGHT_BLUE = 164;
   public static Color darkColor;
   public static Color lightColor;
   private ImageLoader model;
   private ActionListener actionListener = null;
   private String label = null;
   private Image buffer;
   /**
    * Set by the first instance built with a non-null image, and used by any later instance given a
    * null image.
    */
   private static Image defaultImage;
   private Image image;
   private Graphics bufferGraphics;
   /**
    * Stay -1 until setCue runs; mousePressed sends both in every command string.
    */
   private int primaryIndex = -1;
   private int actionOffset = -1;
   public static final int DEFAULT_SIZE = 100;
   public static final int PADDING = 20;
   private String text = "";
   /**
    * Holds five percentages that all start at 0; setCue only writes values from 0 to 100.
    */
   private int[] values = new int[5];
   private boolean painting = false;
   private boolean repaintPending = false;
   private Font titleFont;
   private Font valueFont;


   /**
    * If the first image passed in is null, defaultImage stays null until some later instance
    * supplies a non-null one.
    */
   public CueView(int width, int height, Image image, ImageLoader model) {
      this.titleFont = AppletUtils.getDefaultFont(true, false, 13);
      this.valueFont = AppletUtils.getDefaultFont(false, false, 12);
      this.model = model;
      this.width = width;
      this.height = height;
      this.setBackground((Color)null);
      this.addMouseListener(this);
      this.margin = 5;
      this.image = image;
      if(defaultImage == null) {
         defaultImage = image;
      }

      if(this.image == null) {
         this.image = defaultImage;
      }

   }

   public String getPropertyName(int index) {
      try {
         // Indices 0 to 4 are looked up as text ids 89 to 93; any other index gets an error string
         // instead.
         if(index < 5 && index >= 0) {
            return LocalText.getTextById(89 + index);
         } else {
            String prefix = "ERROR: Cue property doesn\'t exist: ";
            return prefix + index;
         }
      } catch (RenderError2 e) {
         return null;
      }
   }

   public void setActionListener(ActionListener listener) {
      try {
         this.actionListener = listener;
      } catch (RenderError2 e) {
         ;
      }
   }

   @Override
   public void repaint() {
      try {
         // While a frame is being drawn, the request is only recorded; paint issues it again after
         // it finishes.
         if(this.painting) {
            this.repaintPending = true;
         } else {
            super.repaint();
         }
      } catch (RenderError2 e) {
         ;
      }
   }

   @Override
   public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
      ImageLogger.registerImage(img, this.getClass().getName());
      // 48 is FRAMEBITS|ALLBITS, so a finished frame or image triggers a repaint and stops further
      // updates; 192 is ERROR|ABORT, and either of those also ends updates.
      if((infoflags & 48) != 0) {
         this.repaint();
         return false;
      } else {
         return (infoflags & 192) == 0;
      }
   }

   @Override
   public void update(Graphics graphics) {
      try {
         // Paint goes straight to the screen without AWT's default clearing, because the buffer
         // covers the whole area and clearing first would only cause flicker.
         this.paint(graphics);
      } catch (RenderError2 e) {
         ;
      }
   }

   @Override
   public void paint(Graphics graphics) {
      this.painting = true;
      this.repaintPending = false;
      Dimension size = this.getSize();

      // recreate the off-screen buffer when the size changed
      if(size.width != this.width || size.height != this.height || this.buffer == null) {
         this.width = size.width;
         this.height = size.height;
         this.buffer = null;
         this.bufferGraphics = null;
         this.buffer = this.createImage(this.width, this.height);
         this.bufferGraphics = this.buffer.getGraphics();
      }

      TextLabel2.drawBackground(this.bufferGraphics, this.width, this.height, darkColor, lightColor);
      this.bufferGraphics.setFont(this.titleFont);
      this.bufferGraphics.setColor(Color.black);
      this.bufferGraphics.drawString(this.text, this.margin, this.margin + 12);
      this.bufferGraphics.setFont(this.valueFont);

      // Bars start after a 72-pixel label column. With the preferred width of 241 and a margin of
      // 5, barX is 82 and the full bar width is 241-82-10-20 = 129, so a value of 50 gives
      // 6450/100 = 64 pixels.
      int barX = 72 + 2 * this.margin;
      for(int i = 0; i < 5; ++i) {
         // Each row is 15 pixels lower than the one before; the text baseline sits 10 pixels below
         // the top of that row's bar.
         this.bufferGraphics.drawString(this.getPropertyName(i), this.margin, this.margin + 18 + 36 + 10 + 15 * i);

         // bar length is the value's percentage of the remaining width
         int barLength = (this.width - barX - (this.margin << 1) - 20) * this.values[i] / 100;
         this.bufferGraphics.drawString("" + this.values[i], barX + barLength + 3, this.margin + 18 + 36 + 10 + 15 * i);

         if(this.image != null) {
            int barY = this.margin + 18 + 36 + 15 * i;
            // The source rectangle crops the image to its left barLength by 11 pixels, so the
            // image itself is not stretched.
            this.bufferGraphics.drawImage(this.image, barX, barY, barX + barLength, barY + 11, 0, 0, barLength, 11, this);
         } else {
            this.bufferGraphics.setColor(Color.yellow);
            this.bufferGraphics.fillRect(barX, this.margin + 18 + 36 + 15 * i + 2, barLength, 7);
            this.bufferGraphics.setColor(Color.black);
         }
      }

      graphics.drawImage(this.buffer, 0, 0, null);
      this.painting = false;
      if(this.repaintPending) {
         this.repaint();
      }
   }

   @Override
   public double getData(int index) {
      try {
         // The index must be 0 to 4.
         return (double)this.values[index];
      } catch (RenderError2 e) {
         return 0.0D;
      }
   }

   public void setCue(String text, String description, int[] values, int primaryIndex, int actionOffset, String label) {
      this.text = text;
      this.label = label;

      int length;
      // Copies at most five entries. An input of {120, 40} leaves entry 0 unchanged and sets entry
      // 1 to 40.
      if(this.values.length >= values.length) {
         length = values.length;
      } else {
         length = this.values.length;
      }

      // only percentages in range are taken over
      for(int i = 0; i < length; ++i) {
         if(values[i] >= 0 && values[i] <= 100) {
            this.values[i] = values[i];
         }
      }

      this.primaryIndex = primaryIndex;
      this.actionOffset = actionOffset;
      this.repaint();
   }

   @Override
   public Dimension preferredSize() {
      try {
         // With a margin of 5 this is 241 by 139: the title area, five rows of 15 pixels each, and
         // margins.
         return new Dimension((this.margin << 1) + 231, this.margin + 18 + 36 + 60 + 15 + this.margin);
      } catch (RenderError2 e) {
         return null;
      }
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseClicked(MouseEvent event) {
   }

   @Override
   public void mouseReleased(MouseEvent event) {
   }

   @Override
   public void mousePressed(MouseEvent event) {
      int modifiers = event.getModifiers();
      String button;
      // 16 is BUTTON1_MASK, so any press without the left button held counts as "r".
      if((modifiers & 16) != 0) {
         button = "l";
      } else {
         button = "r";
      }

      // double clicks are reported in upper case
      if(event.getClickCount() > 1) {
         button = button.toUpperCase();
      }

      String command = "";
      command = command + this.primaryIndex;
      command = command + (char)0;
      command = command + this.actionOffset;
      command = command + (char)0;
      command = command + button;
      if(this.actionListener != null) {
         // The event id is 42 plus the offset, so the listener can tell the offsets apart by id as
         // well as by command.
         this.actionListener.actionPerformed(new ActionEvent(this, 42 + this.actionOffset, command, modifiers));
      }
   }

   static {
      // Runs once per class load, which builds the two shared colours from the constant components
      // above.
      try {
         darkColor = new Color(DARK_RED, DARK_GREEN, DARK_BLUE);
         lightColor = new Color(LIGHT_RED, LIGHT_GREEN, LIGHT_BLUE);
      } catch (RenderError2 e) {
         ;
      }

   }
}
