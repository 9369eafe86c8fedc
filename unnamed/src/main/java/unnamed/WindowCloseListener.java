/*
 * Reports a window close by passing -1 to the consumer when windowClosed fires; the raw Consumer
 * receives it boxed as an Integer, and a TextLayoutException thrown by the consumer is swallowed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class WindowCloseListener extends WindowAdapter
{
    public final EngineAccess.PopupWindow parent;
    public final Consumer consumer;

    public WindowCloseListener(EngineAccess.PopupWindow parent, Consumer consumer)
    {
        this.parent = parent;
        this.consumer = consumer;
    }

    @Override
    public void windowClosed(@Nullable WindowEvent e)
    {
        try
        {
            consumer.accept(-1); // report the window as closed
        }
        catch (TextLayoutException ignored) {}
    }
}
