/*
 * Draws an animated coffee machine in the bottom-right corner of a chat view and plays its brewing
 * loop, then shows a clickable done look with a cup count. The constructor reads type, endtime and
 * nrCups from the parameter table, loads sprites and sounds, and registers the scene as an event
 * filter. Each paintRegion call sizes and places the machine from the view size, picks brewing or
 * done art by startType, and returns whether the scene is over. restart turns a brewing scene into
 * the done one. In done mode a left press inside hitArea sends a drink command through the frame,
 * and dispose unregisters the filter and drops the sprites.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class CoffeeBreakScene extends CachedImage implements EventFilter {
   private static final String MACHINE_IMAGE_PATH = "features/kaffeepause/machine.png";
   private static final String DRIPPING_ANIM_PATH = "features/kaffeepause/dripping...alwayscopy.gif";
   private static final String RISING_ANIM_PATH = "features/kaffeepause/rising...alwayscopy.gif";
   private static final String INDICATOR_ANIM_PATH = "features/kaffeepause/indicator_active.gif";
   private static final String MACHINE_DONE_BG_PATH = "features/kaffeepause/machine_done-bg.png";
   private static final String MACHINE_DONE_ANIM_PATH = "features/kaffeepause/machine_done-ani.gif";
   private static final String RISING_DONE_PATH = "features/kaffeepause/rising_done.png";
   private static final String BREWING_LOOP_SOUND_PATH = "pics/features/kaffeepause/brewing_loop...loop_29.mp";
   private static final String BREWING_DONE_SOUND_PATH = "pics/features/kaffeepause/brewing_done_fizz.mp";
   private TextLabel2 context;
   private ChatFrame state;
   /**
    * Frame state id taken at construction; paintRegion compares it with the frame's current id and
    * ends the scene once they differ.
    */
   private String stateId;
   private String startType;
   /**
    * Time in milliseconds after which paintRegion returns true; endtime defaults to 0, which ends
    * the scene on its first full paint.
    */
   private long endTime;
   private AudioClip brewingClip;
   /**
    * fizzQueued and finished guard one-time steps in the brewing branch of paintRegion; a scene
    * built in machineClick mode sets both true, so those steps never run for it.
    */
   private boolean fizzQueued = false;
   private boolean finished = false;
   /**
    * Null while brewing, so acceptEvent rejects every event until done mode creates it.
    */
   private Rectangle hitArea;
   /**
    * Set 26 seconds after construction; after it passes, the brewing loop is stopped and finished
    * is set.
    */
   private long deadline;
   private static int hitWidth;
   private static int hitHeight;
   /**
    * Top-left corner of the machine in view coordinates, recomputed on each paint.
    */
   private int offsetX;
   private int offsetY;
   private AnimatedImage machineSprite;
   private AnimatedImage dripSprite;
   private AnimatedImage risingSprite;
   private AnimatedImage indicatorSprite;
   private AnimatedImage machineDoneBgSprite;
   private AnimatedImage machineDoneAnimSprite;
   private AnimatedImage risingDoneSprite;
   private static final int MACHINE_X = 81;
   private static final int DRIP_X = 128;
   private static final int DONE_Y = 26;
   private static final int DONE_X = 82;
   private static final int INDICATOR_Y = 140;
   private static final int MACHINE_HEIGHT = 184;
   private static final int MACHINE_WIDTH = 171;
   /**
    * The constructor always replaces this -1 with the nrCups value, and zero makes paintRegion end
    * the scene without drawing.
    */
   private int cupCount = -1;

   /**
    * A missing nrCups gives null here, which Integer.parseInt rejects with a
    * NumberFormatException.
    */
   public void readCupCount(Hashtable hashtable) {
      this.cupCount = Integer.parseInt((String)hashtable.get("nrCups"));
   }

   public CoffeeBreakScene(ClientContext clientContext, Hashtable hashtable, TextLabel2 context, ChatFrame frame) {
      super(clientContext, hashtable, 4000);
      this.context = context;
      this.state = frame;
      this.stateId = frame.getStateId();
      this.startType = this.getStringOr("type", "machineStart");
      this.endTime = Long.parseLong(this.getStringOr("endtime", "0"));
      this.brewingClip = clientContext.loadSound(BREWING_LOOP_SOUND_PATH);
      // The loaded clip is not stored; only the brewing loop clip is kept so it can be stopped
      // later.
      clientContext.loadSound(BREWING_DONE_SOUND_PATH);
      this.machineSprite = this.loadPicFor(MACHINE_IMAGE_PATH, context);
      this.dripSprite = this.loadPicFor(DRIPPING_ANIM_PATH, context).copyIfAlwaysCopy(context);
      this.risingSprite = this.loadPicFor(RISING_ANIM_PATH, context).copyIfAlwaysCopy(context);
      this.indicatorSprite = this.loadPicFor(INDICATOR_ANIM_PATH, context);
      this.machineDoneBgSprite = this.loadPicFor(MACHINE_DONE_BG_PATH, context);
      this.machineDoneAnimSprite = this.loadPicFor(MACHINE_DONE_ANIM_PATH, context);
      this.risingDoneSprite = this.loadPicFor(RISING_DONE_PATH, context);
      this.deadline = System.currentTimeMillis() + 26000L;
      // A scene that starts already done gets its hit area now and skips both one-time brewing
      // steps.
      if (this.startType.equals("machineClick")) {
         this.hitArea = new Rectangle();
         this.hitArea.setSize(hitWidth, hitHeight);
         this.finished = true;
         this.fizzQueued = true;
      }

      this.cupCount = Integer.parseInt(this.getStringOr("nrCups", "0"));
      context.getEventFilters().addFilter(this);
   }

   @Override
   public String getWidgetName() {
      return "CoffeeBreak";
   }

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

   /**
    * Unregisters the filter, moves endTime to now so the next paintRegion returns true, and nulls
    * the sprites and clip.
    */
   @Override
   public void dispose() {
      if (this.context.getEventFilters() != null) {
         this.context.getEventFilters().removeFilter(this);
      }

      this.endTime = this.now();
      this.machineSprite = null;
      this.dripSprite = null;
      this.risingSprite = null;
      this.indicatorSprite = null;
      this.machineDoneAnimSprite = null;
      this.risingDoneSprite = null;
      this.brewingClip = null;
   }

   @Override
   public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
   }

   @Override
   public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
      // A cup count of zero, or a scene already reset, ends the scene without drawing anything.
      if (this.cupCount == 0 || this.dripSprite == null) {
         return true;
      } else if (this.state != null && this.state.getStateId().equals(this.stateId)) {
         Graphics2D graphics2D = (Graphics2D)graphics;
         AffineTransform affineTransform = graphics2D.getTransform();
         double zoomFactor = 1.0;
         // Shrink the machine on small views, down to 0.75 of its size
         if (width < 500 || height < 500) {
            // Holds the smaller side; a 400 by 600 view gives (400 - 250) / 250 = 0.6 and a zoom
            // of 0.75 + 0.25 * 0.6 = 0.9.
            int dimensionSum = width < height ? width : height;
            double stretchFactor = (double)(dimensionSum - 250) / 250.0D;
            zoomFactor = 0.75D + 0.25D * stretchFactor;
         }

         // Anchors the machine to the bottom-right corner; with zoom 0.9 in a 400 by 600 view, x =
         // 400 - 126 = 274 and y = (int)(600 - 165.6) = 434.
         this.offsetX = (int)((double)width - 140.0D * zoomFactor);
         this.offsetY = (int)((double)height - 184.0D * zoomFactor);
         // ChatRoomPanel frames allow 171 instead of 184, so the machine sits 13 scaled pixels
         // lower.
         if (this.state instanceof ChatRoomPanel) {
            this.offsetY = (int)((double)height - 171.0D * zoomFactor);
         }

         // Moved on every paint so clicks match where the machine was last drawn, 5 pixels to its
         // left; its size stays unscaled.
         if (this.hitArea != null) {
            this.hitArea.setLocation(this.offsetX - 5, this.offsetY);
         }

         // Translating before scaling keeps the sprite coordinates below in unscaled machine
         // space.
         graphics2D.translate(this.offsetX, this.offsetY);
         graphics2D.scale(zoomFactor, zoomFactor);
         Font currentFont;
         if (this.startType.equals("machineClick")) {
            this.trackImage(this.machineDoneBgSprite.getImage());
            this.machineDoneBgSprite.draw(graphics, -13, 0, this.context);
            this.trackImage(this.machineDoneAnimSprite.getImage());
            this.machineDoneAnimSprite.draw(graphics, -13, 0, this.context);
            this.trackImage(this.risingDoneSprite.getImage());
            this.risingDoneSprite.draw(graphics, DONE_Y, DONE_X, this.context);
            currentFont = graphics.getFont();
            Font font = this.host.loadFont("Arial", true, false, 19);
            graphics.setFont(font);
            // One-digit counts start at x 9 and longer ones at x 2, at y 158 in machine space,
            // outlined using white and black.
            TextOutline.drawOutline(graphics, this.cupCount < 10 ? 9 : 2, 158, "" + this.cupCount, 1, new Color[]{new Color(255, 255, 255), new Color(0, 0, 0)});
            graphics.setFont(currentFont);
         } else {
            // Runs on the first brewing paint only.
            if (!this.fizzQueued) {
               this.fizzQueued = true;
               this.host.setTitle(BREWING_LOOP_SOUND_PATH);
            }

            // Once the deadline has passed, the loop clip is queued to stop and the done sound
            // path is passed to the host, a single time.
            if (!this.finished && this.deadline < System.currentTimeMillis()) {
               AudioPlayer.instance.queueStop(this.brewingClip);
               this.finished = true;
               this.host.setTitle(BREWING_DONE_SOUND_PATH);
            }

            this.trackImage(this.machineSprite.getImage());
            this.machineSprite.draw(graphics, 0, 0, this.context);
            this.trackImage(this.indicatorSprite.getImage());
            this.indicatorSprite.draw(graphics, MACHINE_X, DRIP_X, this.context);
            this.trackImage(this.dripSprite.getImage());
            this.dripSprite.draw(graphics, DONE_Y, DONE_X, this.context);
            this.trackImage(this.risingSprite.getImage());
            this.risingSprite.draw(graphics, DONE_Y, DONE_X, this.context);
         }

         // Restoring the saved transform keeps the caller's later drawing from being shifted or
         // scaled.
         graphics2D.setTransform(affineTransform);
         // The scene reports itself finished once endTime has passed; dispose sets endTime to now
         // so the next paint ends it.
         return System.currentTimeMillis() > this.endTime;
      } else {
         // The frame's state changed, so the loop is stopped and the scene ends.
         AudioPlayer.instance.queueStop(this.brewingClip);
         return true;
      }
   }

   /**
    * Switches a running brew to its clickable done state and stops the loop; fizzQueued and
    * finished stay as they were.
    */
   public void restart(Hashtable hashtable) {
      this.startType = "machineClick";
      this.hitArea = new Rectangle();
      this.hitArea.setSize(hitWidth, hitHeight);
      AudioPlayer.instance.queueStop(this.brewingClip);
      // Unlike the constructor, this read has no default, so a table without nrCups throws.
      this.readCupCount(hashtable);
   }

   @Override
   public boolean acceptEvent(AWTEvent awtEvent) {
      // Only mouse events whose point lies in hitArea are claimed; all other events, and every
      // event while hitArea is null, pass on.
      return this.hitArea == null ? false : (awtEvent instanceof MouseEvent ? this.hitArea.contains(((MouseEvent)awtEvent).getX(), ((MouseEvent)awtEvent).getY()) : false);
   }

   @Override
   public void dispatchEvent(AWTEvent awtEvent) {
      if (awtEvent instanceof MouseEvent) {
         // The hit test is repeated, so the cursor change and click only apply inside the area.
         boolean mouseInside = this.hitArea.contains(((MouseEvent)awtEvent).getX(), ((MouseEvent)awtEvent).getY());
         if (mouseInside) {
            // Predefined cursor 12 is Cursor.HAND_CURSOR.
            this.context.view.getComponent().setCursor(Cursor.getPredefinedCursor(12));
            // ID 501 is MouseEvent.MOUSE_PRESSED and button 1 is BUTTON1, so a left press triggers
            // the command, not the release or click that follows.
            boolean shouldClick = ((MouseEvent)awtEvent).getID() == 501 && ((MouseEvent)awtEvent).getButton() == 1 && ((MouseEvent)awtEvent).getClickCount() > 0;
            if (shouldClick) {
               this.state.sendCommand("/kaffeepause +drink", false, false);
            }
         }
      }
   }

   static {
      // Unscaled hit area size of 130 by 170, used wherever hitArea is created.
      try {
         hitWidth = 130;
         hitHeight = 170;
      } catch (StaticInitException e) {
      }
   }
}
