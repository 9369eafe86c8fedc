/*
 * Builds hover images, text spans, shapes and a tooltip, gives each a lookup name and a first
 * Keyframe, and adds it to one SpriteCanvas. The create variants catch WidgetException and return
 * null, while the build variants and createPanel let it propagate. Static shiftItemsDown moves
 * same-named sprites lower on a given canvas.
 */
package unnamed;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.util.Iterator;

public class WidgetFactory2 {
  /**
   * Canvas that receives every sprite this factory makes and serves canvas width and removal by
   * name.
   */
  private SpriteCanvas host;

  public WidgetFactory2(SpriteCanvas host) {
    this.host = host;
  }

  public HoverImage createWindow(int kind, AnimatedImage normalImage, AnimatedImage hoverImage, String lookupName, int x, int y, String hoverName) {
    try {
      HoverImage window = new HoverImage(kind, normalImage, hoverImage, null, hoverName);
      window.setLookupName(lookupName);
      // The position is set as a first keyframe rather than through the constructor.
      window.addStep(new Keyframe(x, y));
      host.addSprite(window);
      return window;
    } catch (WidgetException ex) {
      return null;
    }
  }

  public HoverImage createPanel(int kind, String text, AnimatedImage normalImage, AnimatedImage hoverImage, String lookupName, int x, int y, String hoverName) {
    HoverImage panel=new HoverImage(kind,text,normalImage,hoverImage,null,hoverName);
    panel.setLookupName(lookupName);
    panel.addStep(new Keyframe(x,y));
    host.addSprite(panel);
    return panel;
  }

  public TextSpan createColoredLabel(int kind, String text, String lookupName, int x, int y, Color foreground, Color background, int colorFlag, int alignFlag) {
    try {
      return buildLabel(kind, null, text, lookupName, x, y, foreground, background, colorFlag, alignFlag);
    } catch (WidgetException ex) {
      return null;
    }
  }

  public TextSpan buildLabel(int kind, String name, String text, String lookupName, int x, int y, Color foreground, Color background, int colorFlag, int alignFlag) {
    TextSpan label=new TextSpan(name,kind,text,x,y,foreground,background,-1);
    label.setLookupName(lookupName);
    // Unlike the other builders, this keyframe takes the two flags, while x and y go to the
    // TextSpan constructor.
    label.addStep(new Keyframe(colorFlag,alignFlag));
    host.addSprite(label);
    return label;
  }

  public ShapeElement createShape(int kind, String lookupName, boolean filled, Color color, Shape shape, int x, int y, String hoverName) {
    try {
      return buildShape(kind, null, lookupName, filled, color, shape, x, y, hoverName);
    } catch (WidgetException ex) {
      return null;
    }
  }

  public ShapeElement buildShape(int kind, String name, String lookupName, boolean filled, Color color, Shape shape, int x, int y, String hoverName) {
    ShapeElement element=new ShapeElement(kind,name,color,shape,filled,hoverName);
    element.setLookupName(lookupName);
    element.addStep(new Keyframe(x,y));
    host.addSprite(element);
    return element;
  }

  /**
   * Places four windows at every sign combination of dx and dy; dx=10, dy=5 gives (-10,-5),
   * (-10,5), (10,-5) and (10,5).
   */
  public void createCornerWindows(int kind, AnimatedImage animatedImage, String lookupName, int dx, int dy) {
    try {
      for (int sx=-1;sx<2;sx+=2)
        for (int sy=-1;sy<2;sy+=2)
          createWindow(kind,animatedImage,null,lookupName,dx*sx,dy*sy,null);
    } catch (WidgetException ex) {
    }
  }

  /**
   * Any sprite sharing the lookup name whose top posY is at or below topY, the given sprite
   * included, gets a ShapeRule at posY plus delta; with topY 40 and delta 20, 40 becomes 60 and 30
   * stays.
   */
  public static void shiftItemsDown(Sprite sprite, int delta, SpriteCanvas canvas) {
    try {
      Sprite item;
      int topY=sprite.getTopStep().posY;
      for(Iterator i=canvas.findPagesNamed(sprite.getLookupName()).iterator();i.hasNext();) {
        Keyframe frame=(item=(Sprite)i.next()).getTopStep();
        if (frame.posY>=topY) {
          item.addStep(new ShapeRule(Integer.MAX_VALUE,frame.posY+delta));
        }
      }
    } catch (WidgetException ex) {
    }
  }

  public void showTooltip(Point point, String text) {
    int x,y;
    TipBubble2 tip=new TipBubble2(3000004,"ToolTip",text,(byte)2,14,1,null);
    // Starts just above the point: height 20 at y 30 gives 30-10-1=19.
    x=point.x;y=point.y-tip.getWidgetHeight()/2-1;
    // If the bubble would pass the top edge, y becomes half the height; point.y 15 with height 20
    // gives 10.
    if ((point.y-tip.getWidgetHeight())<0) {y=tip.getWidgetHeight()/2;}
    // Clamps horizontally against half the width so neither side leaves the canvas.
    if ((point.x+tip.getWidgetWidth()/2)>host.getCanvasWidth()) {
      x=host.getCanvasWidth()-tip.getWidgetWidth()/2;
    } else if ((point.x-tip.getWidgetWidth()/2)<0) {
      x=tip.getWidgetWidth()/2;
    }
    tip.addStep(new Keyframe(x,y));
    host.addSprite(tip);
  }

  /**
   * Relies on the "ToolTip" name given in showTooltip; a WidgetException, such as when nothing
   * matches, is ignored.
   */
  public void removeTooltip() {
    try {
      host.takeByName("ToolTip");
    } catch (WidgetException ex) {
    }
  }
}
