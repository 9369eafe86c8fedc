/*
 * Declares what a dialog host must supply: entries added, removed or opened by name with flag
 * arguments, a caption and label, appearance and visibility queries, a content panel and frame,
 * value formatting, and checks on whether a value or config node is accepted.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.Vector;

/**
 * getFont, isEnabled, getForeground, getBackground and isVisible match java.awt.Component
 * signatures, so a Component subclass implementing this interface inherits them.
 */
public abstract interface DialogHost
{
  public abstract void setCaption(String caption);

  public abstract void addEntry(String name, boolean flag1, boolean flag2, boolean flag3);

  public abstract void dispose();

  public abstract void removeEntry(String name);

  public abstract void showLabel(String text);

  public abstract Font getFont();

  public abstract boolean isEnabled();

  public abstract TextLabel2 getContentPanel();

  public abstract Color getForeground();

  public abstract Color getBackground();

  public abstract boolean tryOpen(String name, boolean flag1, boolean flag2);

  public abstract void refresh();

  public abstract String getLabel();

  public abstract boolean isVisible();

  public abstract Vector getChildren();

  public abstract String formatValue(int i, long value);

  public abstract void setLimit(String name, int size);

  public abstract void handleEvent(String name, ConfigNode node);

  public abstract boolean isAllowed(String value);

  public abstract boolean accepts(ConfigNode node);

  public abstract Frame getFrame();
}
