package unnamed;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

/**
 * Establishes an event handler for mouse wheel events.
 */
public class ScrollWheelHandler<ScrollBars extends Component & Adjustable> implements MouseWheelListener {

  /**
   * Both a Component and an Adjustable, so it can be enabled or disabled and its value changed.
   */
  private final ScrollBars scrollbar;
  private final SpriteCanvas hitTester;

  /**
   * Creates a mouse wheel event handler that results in the same scroll event as if the user
   * manually moved the scrollbar.
   *
   * @param scrollbar The scrollbar to move.
   * @param panel     GameObjects to check for scrolling over.
   */
  public ScrollWheelHandler(final ScrollBars scrollbar, final SpriteCanvas panel) {
    this.scrollbar = scrollbar;
    hitTester = panel;
  }

  /**
   * Update the scroll location.
   */
  @Override
  public void mouseWheelMoved(final MouseWheelEvent e) {
    if (!scrollbar.isEnabled()) {
      return;
    }

    if (hitTester != null) {
      final int x = e.getX();
      final int y = e.getY();

      // A wheel event over a TypeAheadListBox is left for that list box so that both do not
      // scroll.
      final Vector sprites = hitTester.findSprites(x, y, hitTester.getDefaultFilter());
      if (sprites.size() > 0) {
        for (int i = 0; i < sprites.size(); i++) {
          if (sprites.elementAt(i) instanceof TypeAheadListBox) {
            // The mouse is over a scroll pane, don't move this one.
            return;
          }
        }
      }
    }

    final int increment;

    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
      final int unitsToScroll = e.getUnitsToScroll();
      // Only the direction is used: one unit increment per event, whatever the wheel count.
      final float sign = Math.signum(unitsToScroll);

      final int unitIncrement = scrollbar.getUnitIncrement();
      increment = (int) (sign * unitIncrement);
    } else {
      // Block scrolls add the block increment in the direction of the wheel.
      increment = Integer.signum(e.getWheelRotation()) * scrollbar.getBlockIncrement();
    }

    int newValue = scrollbar.getValue() + increment;

    // Clamps to 0..getMaximum(); the visible amount is not subtracted from the maximum.
    if (newValue < 0) {
      newValue = 0;
    } else if (newValue > scrollbar.getMaximum()) {
      newValue = scrollbar.getMaximum();
    }

    if (newValue != scrollbar.getValue())
      scrollbar.setValue(newValue);

    // Consumed even when the value did not change, so the event does not reach other listeners.
    e.consume();
  }
}
