/*
 * Hosts a row of Swing components on behalf of a DialogHost root, arranged by the AlignLayout set
 * in the constructor. Adding and removing go through static WhoisRequestManager helpers that
 * receive this strip as the target. Any GameFaultC they throw is caught and dropped, so callers
 * see no failure.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class ComponentStrip extends JComponent implements ComponentHost {

  private static final long serialVersionUID = 1L;

  private DialogHost context;

  public ComponentStrip(final DialogHost context2) {
    super();
    this.setLayout(new AlignLayout(64, 0, 0));
    this.context = context2;
  }

  @Override
  public void setComponents(final Component[] components) {
    try {
      WhoisRequestManager.addComponents(this, components, 0);
    } catch (final GameFaultC e) {
    }
  }

  @Override
  public void registerFactory(final Component component, final ComponentFactory factory) {
    try {
      this.setComponents(new Component[] {component});
    } catch (final GameFaultC e) {
    }
  }

  @Override
  public Rectangle getContentBounds() {
    try {
      // Bounds start at (0,0) with the current size, so they are in the strip's own coordinates,
      // not its parent's.
      return new Rectangle(this.getSize());
    } catch (final GameFaultC e) {
      return null;
    }
  }

  @Override
  public void removeComponents(final Component[] components) {
    try {
      WhoisRequestManager.removeComponents(this, components);
    } catch (final GameFaultC e) {
    }
  }

  @Override
  public Container getContainer() {
    return this;
  }

  @Override
  public DialogHost getRoot() {
    return this.context;
  }
}
