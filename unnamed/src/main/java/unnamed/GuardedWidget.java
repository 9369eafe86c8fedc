/*
 * Wraps another Sprite and forwards almost every call to it, so a caller holding the wrapper sees
 * the delegate's state, geometry, layering and input handling. Each forward sits in its own try
 * block that catches WidgetException2 and returns a default instead: 0 for numbers, false for
 * booleans, null for objects, and nothing for void calls. Exceptions of any other type pass
 * through unchanged. The wrapper's own superclass part is used directly only in the constructor
 * and in detach, and painting is not forwarded.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.event.ChangeListener;

// Forwards every call to the wrapped widget and swallows WidgetException2.
public class GuardedWidget
extends Sprite
{
   /**
    * The wrapped sprite, fixed at construction and read by every forwarding method except
    * paintSelf. A null delegate makes each forwarding call throw NullPointerException, which the
    * catch blocks do not handle.
    */
   public final Sprite delegate;

   /**
    * The depth goes only to the superclass constructor; getDepth and setDepth forward to the
    * delegate, so these are two separate depth values.
    */
   public GuardedWidget(int depth, Sprite delegate)
   {
      super(depth);

      this.delegate = delegate;
   }

   /**
    * Not forwarded: painting the wrapper draws nothing, whatever the delegate would draw.
    */
   public void paintSelf( GraphicsContext cx ) {}
   public void addStep( Point2 step ) {
      try { delegate.addStep(step); } catch (WidgetException2 ignore) {}
   }
   public float getScale() {
      // Example: if the delegate's getScale throws WidgetException2, the caller gets 0.0 instead
      // of the exception. Every getter below follows the same pattern of default values.
      try { return delegate.getScale(); } catch (WidgetException2 e) { return 0; }
   }
   public float getAnimatedScale( boolean fast )
   {
      try { return delegate.getAnimatedScale(fast); } catch (WidgetException2 e) { return 0; }
   }
   public int compareLayer( Sprite w ) {
      try { return delegate.compareLayer(w); } catch (WidgetException2 e) { return 0; }
   }
   public boolean hitTest( int x, int y ) {
      try { return delegate.hitTest(x, y); } catch (WidgetException2 e) { return false; }
   }
   public void dispatchMouseEvent( MouseEvent ev ) {
      try { delegate.dispatchMouseEvent(ev); } catch (WidgetException2 ignore) {}
   }
   public Point2D toLocalPoint2D( int x, int y ) {
      // A null result means either that the delegate returned null or that it threw
      // WidgetException2; the caller cannot tell which.
      try { return delegate.toLocalPoint2D(x, y); } catch (WidgetException2 e) { return null; }
   }
   public void detach() {
      // The wrapper is detached before the delegate. Both calls share one try block, so if
      // super.detach throws WidgetException2, the delegate's detach is skipped.
      try { super.detach(); delegate.detach(); } catch (WidgetException2 ignore) {}
   }
   /**
    * Compares the delegate, not the wrapper, with obj. Because hashCode also comes from the
    * delegate, the two stay consistent as long as the delegate's own pair is consistent.
    */
   public boolean equals( Object obj ) {
      try { return delegate.equals(obj); } catch (WidgetException2 e) { return false; }
   }
   public void collectInto( Set s ) {
      try { delegate.collectInto(s); } catch (WidgetException2 ignore) {}
   }
   public Rectangle getBounds2() {
      try { return delegate.getBounds2(); } catch (WidgetException2 e) { return null; }
   }
   public Point2D getCenter() {
      try { return delegate.getCenter(); } catch (WidgetException2 e) { return null; }
   }
   public Object getUserData() {
      try { return delegate.getUserData(); } catch (WidgetException2 e) { return null; }
   }
   public String getLookupName() {
      try { return delegate.getLookupName(); } catch (WidgetException2 e) { return null; }
   }
   public int getWidgetHeight() {
      try { return delegate.getWidgetHeight(); } catch (WidgetException2 e) { return 0; }
   }
   public String getName() {
      try { return delegate.getName(); } catch (WidgetException2 e) { return null; }
   }
   public boolean isPressed() {
      try { return delegate.isPressed(); } catch (WidgetException2 e) { return false; }
   }
   public Cursor getCursor() {
      try { return delegate.getCursor(); } catch (WidgetException2 e) { return null; }
   }
   public SpriteCanvas getParent() {
      try { return delegate.getParent(); } catch (WidgetException2 e) { return null; }
   }
   public Sprite getTooltipOwner() {
      try { return delegate.getTooltipOwner(); } catch (WidgetException2 e) { return null; }
   }
   public int getWidgetWidth() {
      try { return delegate.getWidgetWidth(); } catch (WidgetException2 e) { return 0; }
   }
   public int getDepth() {
      try { return delegate.getDepth(); } catch (WidgetException2 e) { return 0; }
   }
   public void onInit() {
      // Only the delegate's onInit runs here; unlike detach, the superclass version is never
      // called for the wrapper.
      try { delegate.onInit(); } catch (WidgetException2 ignore) {}
   }
   public boolean hasValue() {
      try { return delegate.hasValue(); } catch (WidgetException2 e) { return false; }
   }
   public int hashCode() {
      try { return delegate.hashCode(); } catch (WidgetException2 e) { return 0; }
   }
   public boolean isInteractive() {
      try { return delegate.isInteractive(); } catch (WidgetException2 e) { return false; }
   }
   public boolean hasActiveAnimation() {
      try { return delegate.hasActiveAnimation(); } catch (WidgetException2 e) { return false; }
   }
   public boolean hasUserData() {
      try { return delegate.hasUserData(); } catch (WidgetException2 e) { return false; }
   }
   public boolean containsPoint( Point2D p ) {
      try { return delegate.containsPoint(p); } catch (WidgetException2 e) { return false; }
   }
   public boolean withinBounds( Point2D p ) {
      try { return delegate.withinBounds(p); } catch (WidgetException2 e) { return false; }
   }
   public boolean withinShape( Point2D p ) {
      try { return delegate.withinShape(p); } catch (WidgetException2 e) { return false; }
   }
   public boolean isVisibleIn( GraphicsContext cx ) {
      try { return delegate.isVisibleIn(cx); } catch (WidgetException2 e) { return false; }
   }
   public boolean isHitBy( GraphicsContext cx ) {
      try { return delegate.isHitBy(cx); } catch (WidgetException2 e) { return false; }
   }
   public boolean hasSteps() {
      try { return delegate.hasSteps(); } catch (WidgetException2 e) { return false; }
   }
   public boolean isLocked()
   {
      try { return delegate.isLocked(); } catch (WidgetException2 e) { return false; }
   }

   public Keyframe getTopStep()
   {
      try { return delegate.getTopStep(); } catch (WidgetException2 e) { return null; }
   }
   
   public void onDispose() {
      try { delegate.onDispose(); } catch (WidgetException2 ignore) {}
   }
   public boolean isAnimating() {
      try { return delegate.isAnimating(); } catch (WidgetException2 e) { return false; }
   }
   public void requestRepaint() {
      try { delegate.requestRepaint(); } catch (WidgetException2 ignore) {}
   }
   public void setChangeListener( ChangeListener l ) {
      try { delegate.setChangeListener(l); } catch (WidgetException2 ignore) {}
   }
   public void setLookupName( String lookupName ) {
      try { delegate.setLookupName(lookupName); } catch (WidgetException2 ignore) {}
   }
   public void setInteractive( boolean b ) {
      try { delegate.setInteractive(b); } catch (WidgetException2 ignore) {}
   }
   public void setCursor( Cursor cu ) {
      try { delegate.setCursor(cu); } catch (WidgetException2 ignore) {}
   }
   public void setParent( SpriteCanvas parent ) {
      try { delegate.setParent(parent); } catch (WidgetException2 ignore) {}
   }
   public void attachTooltip( Sprite tooltipOwner, Point2 offset )
   {
      try { delegate.attachTooltip(tooltipOwner, offset); } catch (WidgetException2 ignore) {}
   }
   public void setTooltipOwner( Sprite w ) {
      try { delegate.setTooltipOwner(w); } catch (WidgetException2 ignore) {}
   }
   public void setDepth( int layer ) {
      try { delegate.setDepth(layer); } catch (WidgetException2 ignore) {}
   }
   public void setLocked( boolean b ) {
      try { delegate.setLocked(b); } catch (WidgetException2 ignore) {}
   }
   public void refreshSteps()
   {
      try { delegate.refreshSteps(); } catch (WidgetException2 ignore) {}
   }
   public String toString()
   {
      // Unlike the usual toString contract, this returns null when the delegate throws
      // WidgetException2.
      try { return delegate.toString(); } catch (WidgetException2 e) { return null; }
   }
   
   public boolean commitDepth()
   {
      try { return delegate.commitDepth(); } catch (WidgetException2 e) { return false; }
   }
   
   @Override
   public boolean isPickable()
   {
      try { return delegate.isPickable(); } catch (WidgetException2 e) { return false; }
   }
   
   @Override
   public int compareTo(Object o)
   {
      // Goes through the guarded compareLayer. A non-Sprite argument raises ClassCastException,
      // which is not caught.
      try { return compareLayer((Sprite)o); } catch (WidgetException2 e) { return 0; }
   };
}
