/*
 * Pairs an AWT component with an Expirable built from a delay in milliseconds and a name; onExpire
 * calls repaint on that stored component.
 */
package unnamed;

import java.awt.Component;

/**
 * Event that repaints a component.
 */
public class RepaintEvent
extends Expirable {
  private final Component component;

  public RepaintEvent(long millisFromNow, Component component, String name) {
    super(millisFromNow, name);
    this.component = component;
  }

  public RepaintEvent(long millisFromNow, Component component) {
    // Without an explicit name, the event is labelled "RepaintEvent".
    super(millisFromNow, "RepaintEvent");
    this.component = component;
  }

  /**
   * Repaints the component.
   */
  @Override
  public void onExpire() {
    component.repaint();
  }

}
