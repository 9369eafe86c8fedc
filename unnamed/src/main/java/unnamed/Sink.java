/*
 * Contract for producing markup from a TextLabel2 message, invalidating, and tracking an open
 * flag.
 */
package unnamed;

public interface Sink {
  String getMarkup(TextLabel2 message);
  void invalidate();
  
  boolean isOpen();
  void setOpen(boolean open);
}
