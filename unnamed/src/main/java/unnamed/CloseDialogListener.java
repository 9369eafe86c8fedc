package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Close button of a dialog whose conversation has ended: closes the window the button is in and,
 * when the dialog belongs to a channel window of its own (not a root channel), that window too.
 */
public class CloseDialogListener implements ActionListener {
    private final ChatFrame channel;
    private final Runnable onClosed;

    public CloseDialogListener(ImageLoader client, String title, ChatFrame channel, Runnable onClosed) {
        this.channel = channel;
        this.onClosed = onClosed;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // A source that is not a component, or has no window, gives null, and then no window is
        // closed here.
        Window window = source instanceof Component ? SwingUtilities.getWindowAncestor((Component) source) : null;
        if (window != null) {
            window.dispose();
        }
        // Skipped when the channel is the window just disposed, so it is not disposed twice.
        if (channel != null && channel != window) {
            channel.dispose();
        }
        // Runs after both disposals. A null callback is allowed.
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
