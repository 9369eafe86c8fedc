package unnamed;

/**
 * Sink with an open flag that callers set and read themselves.
 */
public interface Sink {
  String format(TextLabel2 message);
  void close();
  
  boolean isOpen();
  void setOpen(boolean open);
}
