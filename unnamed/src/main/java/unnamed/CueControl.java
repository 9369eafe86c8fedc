/*
 * Defines the operations of an adjustable range control: its maximum, minimum and current value,
 * unit and block increments, adjustment listeners, colour, visibility, enabled state, bounds and
 * size, a reset, whether it is mid-adjustment, and access to its underlying AWT component.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

public interface CueControl {
   void setMaximum(int maximum);

   void setValue(int value);

   void addAdjustmentListener(AdjustmentListener listener);

   void setEnabled(boolean enabled);

   void setColor(Color color);

   void setVisible(boolean visible);

   Component asComponent();

   int getWidth();

   int getMinimum();

   void setUnitIncrement(int increment);

   int getHeight();

   void setBounds(int x, int y, int width, int height);

   void removeAdjustmentListener(AdjustmentListener listener);

   void reset();

   void setBlockIncrement(int increment);

   boolean isAdjusting();

   int getValue();

   int getMaximum();
}
