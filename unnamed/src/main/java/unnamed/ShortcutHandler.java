/*
 * Interface for key handling plus string pairs stored by put and read back as arrays.
 */
package unnamed;

import java.awt.event.KeyEvent;

public interface ShortcutHandler {
    public abstract void put(String s, String s1);

    public abstract void handleKey(KeyEvent keyevent);

    public abstract String[] getNames();

    public abstract String[] getValues();
}
