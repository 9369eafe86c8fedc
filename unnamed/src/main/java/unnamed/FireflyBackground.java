/*
 * Builds a timed firefly scene once, in the constructor. Twenty sprites start on a ring outside
 * the 800x675 area, ease in to a fixed loop of waypoints over timeSpan, hold there for
 * fadeDuration and then return to ring slots over cycleLength. All the while, each sprite's child
 * image wobbles through precomputed 100-long steps. One firefly's last step calls dispose(). A box
 * and optional nick text run on the same 25000 timeline, the draw methods are empty, and onResize
 * recenters and scales the "all" group.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class FireflyBackground
  extends ChatComponent2
{
  private static final String FIREFLY_PATH_PREFIX = "pics/features/fireflies/";
  private int fireflyCount = 20;
  private int timeSpan = 10000;
  /**
   * Length of the middle phase, in which fireflies sit at their waypoints and the nick text is
   * shown.
   */
  private int fadeDuration = 5000;
  private int cycleLength = 10000;
  private int fadeIn = 1000;
  /**
   * Used only as the length of the box's opening and closing steps.
   */
  private int orbitRadius = 2000;
  private int stepSize = 100;
  private double minScale = 5.0D;
  private double maxScale = 10.0D;
  private double fireflyDistance = 500.0D;
  private double minAlpha = 0.8D;
  private double maxAlpha = 1.05D;
  private double speedFactor = 50.0D;
  private final int SCREEN_WIDTH = 800;
  private final int SCREEN_HEIGHT = 675;
  /**
   * Holds one point per firefly, in 800x675 screen coordinates; get(i) in the constructor needs
   * fireflyCount to be at most its 20 entries.
   */
  private final List<Point> waypoints = new ArrayList();
  
  @Override
  public int getWidgetWidth() {
    return super.getWidgetWidth();
  }
  
  @Override
  public int getWidgetHeight() {
    return super.getWidgetHeight();
  }
  
  @Override
  public String getWidgetName() {
    return "Fireflies";
  }
  
  public FireflyBackground(MainWindow window, ClientContext contextIn, Container canvas, String nick)
  {
    super(window, contextIn, canvas, new Hashtable(), 2000);
    
    this.waypoints.add(new Point(400, 215));
    this.waypoints.add(new Point(470, 160));
    this.waypoints.add(new Point(550, 140));
    this.waypoints.add(new Point(635, 170));
    this.waypoints.add(new Point(700, 230));
    this.waypoints.add(new Point(710, 315));
    this.waypoints.add(new Point(680, 395));
    this.waypoints.add(new Point(625, 455));
    this.waypoints.add(new Point(540, 510));
    this.waypoints.add(new Point(460, 550));
    this.waypoints.add(new Point(400, 580));
    this.waypoints.add(new Point(340, 550));
    this.waypoints.add(new Point(260, 510));
    this.waypoints.add(new Point(170, 455));
    this.waypoints.add(new Point(120, 395));
    this.waypoints.add(new Point(90, 315));
    this.waypoints.add(new Point(100, 230));
    this.waypoints.add(new Point(160, 170));
    this.waypoints.add(new Point(240, 140));
    this.waypoints.add(new Point(330, 160));
    
    setPaused(true);
    
    this.canvas.setFocusable(false);
    this.canvas.setAutoRepaint(true);
    // Runs before any sprite is added.
    this.canvas.setLineCount(count());
    
    this.canvas.createItem("center");
    this.canvas.createItem("all");
    
    // Keeps the parent sprites so they can be shuffled twice, which separately randomizes which
    // waypoint and which exit slot each firefly gets.
    List<Sprite> sprites = new ArrayList();
    
    for (int i = 0; i < this.fireflyCount; i++) {
      Sprite sprite = this.canvas.createItem("firefly" + i);
      sprite.setLookupName("all");
      
      HoverImage image = new HoverImage(20, "firefly" + i + "child",contextIn.loadImage("pics/features/fireflies/firefly-sprite.png"), null, null, null);
      image.setLookupName("firefly" + i);
      image.addStep(new Keyframe(0, 0));
      this.canvas.addSprite(image);
      
      sprites.add(sprite);
    }
    
    if (nick != null) {
      TextSpan text = new TextSpan("nick", 19, nick, null, 50, 1, Color.WHITE, null, 480, 0);
      text.setLookupName("all");
      this.canvas.addSprite(text);
      
      int offset = 27;
      
      // The first arguments add up to 9000 + 1000 + 5000 + 1000. The fourth value therefore
      // reaches 255 exactly when the fireflies arrive (timeSpan), stays there through the hold,
      // and drops back to 0 a second after the hold.
      text.addStep(new Keyframe(this.timeSpan - this.fadeIn, 0, offset, 0));
      text.addStep(new Keyframe(this.fadeIn, 0, offset, 255));
      text.addStep(new Keyframe(this.fadeDuration, 0, offset, 255));
      text.addStep(new Keyframe(this.fadeIn, 0, offset, 0, true));
    }
    
    ColorBox2 lightbox = new ColorBox2(0, "lightbox", Color.BLACK, 800, 675);
    lightbox.setLookupName("center"); //Start in the middle
    lightbox.addStep(new Keyframe(0, 0, 0, 0)); 
    lightbox.addStep(new Keyframe(this.orbitRadius, 0, 0, 127));
    // The four step lengths add up to 2000 + 21000 + 2000 = 25000, which is timeSpan +
    // fadeDuration + cycleLength. So the box ends together with the fireflies' final return.
    lightbox.addStep(new Keyframe(this.timeSpan + this.fadeDuration + this.cycleLength - 2 * this.orbitRadius, 0, 0, 127));
    lightbox.addStep(new Keyframe(this.orbitRadius, 0, 0, 0, true));
        
    this.canvas.addSprite(lightbox);
    
    KnuddelSprite.Position pos = new KnuddelSprite.Position(0.0D, 0.0D);
    KnuddelSprite.Position polarPos = new KnuddelSprite.Position(0.0D, 0.0D);
    KnuddelSprite.Position shimmer = new KnuddelSprite.Position(0.0D, 0.0D);
    
    // 1095625 equals 800² + 675², so the half diagonal is about 523. Adding 500 gives 1023, which
    // puts the ring outside every corner of the area.
    int circleRadius = (int)(Math.sqrt(1095625.0D) / 2.0D + this.fireflyDistance);
    Sprite sprite;
    for (int i = 0; i < this.fireflyCount; i++) {
      sprite = sprites.get(i);
      // Spreads the ring slots evenly: i=0 lands at (0, -1023), straight up, and i=5 at (1023, 0).
      double angle = (double) i / this.fireflyCount;
      int offX = (int)(Math.sin(Math.PI * 2.0D * angle) * circleRadius);
      int offY = (int)(-Math.cos(Math.PI * 2.0D * angle) * circleRadius);
      sprite.addStep(new Keyframe(0, offX, offY, 1.0F, 0.0F, 255, false));
    }
    
    Collections.shuffle(sprites);
    
    for (int i = 0; i < this.fireflyCount; i++) {
      sprite = sprites.get(i);
      Point point = this.waypoints.get(i);
      // Converts a waypoint into an offset from the center: (400, 215) becomes (0, -122). The 337
      // is 675/2 truncated.
      sprite.addStep(new Keyframe(this.timeSpan, point.x * this.SCREEN_WIDTH / 800 - 400, point.y * this.SCREEN_HEIGHT / 675 - 337).setInterpolator(new EaseOutQuadratic()));
      sprite.addStep(new Keyframe(this.fadeDuration, point.x * this.SCREEN_WIDTH / 800 - 400, point.y * this.SCREEN_HEIGHT / 675 - 337));
      
      Sprite child = this.canvas.getSprite(sprite.getName() + "child");
      
      // Runs timeSpan/stepSize = 100 steps of 100 each, which fills exactly the 10000 of the
      // parent's ease-in step.
      for (int t = 0; t < this.stepSize * 0 + this.timeSpan; t += this.stepSize) {
        double d = (double) t / this.cycleLength;
        double min = this.minScale;
        double max = this.maxScale;
        // At t=0 the scale is 10 (maxScale); as d nears 1 it falls toward 5. The wobble thus
        // shrinks while the firefly settles.
        double scale = min + (Math.cos(3.141592653589793D * d) + 1.0D) / 2.0D * (max - min);
        

        // The index i % 4 changes the spline arguments, and i*2000 offsets the phase, so
        // neighbours wobble differently. Here i counts through the shuffled list.
        KnuddelSprite.computeSpline(1.0D, 2 + i % 4, 5.0D, t * 500 + i * 2000, pos);
        

        // Shrinks from 500 to about 5 as the firefly reaches its waypoint, damping the large drift
        // component.
        double delta = (1.0D - d) * this.fireflyDistance;
        // The integer division t/150 makes this phase advance only about every one and a half
        // steps, so this drift is slow.
        KnuddelSprite.computeSpline(2.0D, 3 + i % 4, 3.0D, t / 150 + i * 500, polarPos);
        

        KnuddelSprite.computeSpline(2.5D, 3 + i % 4, 1.5D, (long)(t * this.speedFactor + i * 70), shimmer);
        
        // Maps shimmer.posX from -1..1 onto 0.8..1.05 (minAlpha..maxAlpha) for the fourth Keyframe
        // value.
        child.addStep(new Keyframe(this.stepSize, (int)(pos.posX * scale + polarPos.posX * delta), 
          (int)(pos.posY * scale + polarPos.posY * delta), 
          (float)(this.minAlpha + (shimmer.posX + 1.0D) / 2.0D * (this.maxAlpha - this.minAlpha)), 0.0F, 255, false));
      }
      

      // Covers the hold phase with 50 steps, keeping only the small wobble at minScale and adding
      // no drift.
      for (int t = 0; t < this.fadeDuration; t += this.stepSize) {
        double scale = this.minScale;
        KnuddelSprite.computeSpline(1.0D, 2 + i % 4, 5.0D, t * 500 + i * 2000, pos);
        KnuddelSprite.computeSpline(2.5D, 3 + i % 4, 1.5D, (long)(t * this.speedFactor + i * 70), shimmer);
        
        child.addStep(new Keyframe(this.stepSize, (int)(pos.posX * scale), 
        
          (int)(pos.posY * scale), 
          (float)(this.minAlpha + (shimmer.posX + 1.0D) / 2.0D * (this.maxAlpha - this.minAlpha)), 0.0F, 255, false));
      }
      
      for (int t = 0; t < this.cycleLength; t += this.stepSize) {
        double d = (double) t / this.cycleLength;
        double min = this.minScale;
        double max = this.maxScale;
        // This mirrors the first loop: the scale climbs from 5 toward 10, and the delta below
        // grows from 0 toward 495 while the firefly leaves.
        double scale = min + (-Math.cos(3.141592653589793D * d) + 1.0D) / 2.0D * (max - min);
        
        KnuddelSprite.computeSpline(1.0D, 2 + i % 4, 5.0D, t * 500 + i * 2000, pos);
        
        double delta = d * this.fireflyDistance;
        KnuddelSprite.computeSpline(2.0D, 3 + i % 4, 3.0D, t / 150 + i * 500, polarPos);
        
        KnuddelSprite.computeSpline(2.5D, 3 + i % 4, 1.5D, (long)(t * this.speedFactor + i * 70), shimmer);
        
        child.addStep(new Keyframe(this.stepSize, (int)(pos.posX * scale + polarPos.posX * delta), 
          (int)(pos.posY * scale + polarPos.posY * delta), 
          (float)(this.minAlpha + (shimmer.posX + 1.0D) / 2.0D * (this.maxAlpha - this.minAlpha)), 0.0F, 255, false));
      }
    }
    
    Collections.shuffle(sprites);
    

    // Because of the second shuffle, a firefly usually leaves toward a different ring slot than
    // the one it came from.
    for (int i = 0; i < this.fireflyCount; i++) {
      sprite = sprites.get(i);
      
      double angle = (double) i / this.fireflyCount;
      int offX = (int)(Math.sin(Math.PI * 2.0D * angle) * circleRadius);
      int offY = (int)(-Math.cos(Math.PI * 2.0D * angle) * circleRadius);
      
      // This step lasts cycleLength, so it runs in parallel with the child's third loop of the
      // same length.
      sprite.addStep(new Keyframe(this.cycleLength, offX, offY)
        .setInterpolator(new SquareEasing()));
      
      Keyframe key = new ShapeRule(500, 0, true);
      // Only the first firefly's final keyframe triggers dispose, so the whole scene restarts once
      // per cycle, not twenty times.
      if (i == 0) {
        key.setSprite(new Handler()
        {
          @Override
          public void handle(Sprite sprite)
          {
            try {
              FireflyBackground.this.dispose();
            }
            catch (ResourceException7 e) {}
          }
        });
      }
      sprite.addStep(key);
    }
  }
  
  @Override
  public void drawBackground(Graphics graphics, int chatContentWidth, int pcHeight, ImageObserver observer) {}
  
  @Override
  public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {}
  
  @Override
  public void drawForeground(Graphics graphics, int width, int height, ImageObserver observer) {}
  
  @Override
  public void onResize(int offX, int offY, int width, int height) {
    float scaleX = width / 800.0F;
    float scaleY = height / 675.0F;
    
    // Caps the stretch at 1.2 on either axis. For example, 1600x675 gives 2.0 and 1.0, and scaleX
    // is cut to 1.2.
    if (scaleX > scaleY * 1.2D) scaleX = (float)(scaleY * 1.2D);
    if (scaleY > scaleX * 1.2D) scaleY = (float)(scaleX * 1.2D);
    
    Sprite sprite = this.canvas.getSprite("all");
    // Everything looked up as "all" (fireflies and nick) follows this center point and scale.
    // Because the box hangs from "center" instead, it is moved but not scaled.
    sprite.addStep(new Keyframe(0, width / 2, height / 2, scaleX, scaleY, 0.0F, 255, false, null));
    
    sprite = this.canvas.getSprite("center");
    sprite.addStep(new Keyframe(0, width / 2, height / 2));
    

    ColorBox2 lightbox = (ColorBox2)this.canvas.getSprite("lightbox");
    if (lightbox != null)
      lightbox.hitTestBorder(width, height);
  }
}
