package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.Vector;

/**
 * getFont, isEnabled, isVisible, getForeground and getBackground match java.awt.Component
 * signatures, so a Component subclass already provides those. getFrame returns the AWT Frame that
 * hosts the dialog.
 */
public abstract interface DialogHost
{
  public abstract void setCaption(String paramString);

  public abstract void addEntry(String paramString, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3);

  public abstract void dispose();

  public abstract void removeEntry(String paramString);

  public abstract void showLabel(String paramString);

  public abstract Font getFont();

  public abstract boolean isEnabled();

  public abstract TextLabel2 getContentPanel();

  public abstract Color getForeground();

  public abstract Color getBackground();

  public abstract boolean tryOpen(String paramString, boolean paramBoolean1, boolean paramBoolean2);

  public abstract void refresh();

  public abstract String getLabel();

  public abstract boolean isVisible();

  public abstract Vector getChildren();

  public abstract String formatValue(int paramInt, long paramLong);

  public abstract void setLimit(String paramString, int paramInt);

  public abstract void handleEvent(String paramString, ConfigNode paramConfigNode);

  public abstract boolean isAllowed(String paramString);

  public abstract boolean accepts(ConfigNode paramConfigNode);

  public abstract Frame getFrame();
}
