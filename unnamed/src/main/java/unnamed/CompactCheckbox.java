/*
 * Checkbox that reports a preferred width five pixels narrower when its label is empty.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.Dimension;

public class CompactCheckbox extends Checkbox {

  @Override
  public Dimension preferredSize() {
    Dimension preferred = super.preferredSize();
    if (getLabel().length() == 0) {
      preferred.width -= 5;
    }
    return preferred;
  }
}
