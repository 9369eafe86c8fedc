/*
 * Handles chat commands of the form "snip <number>". register installs one instance under "tp",
 * and promptUser selects that number on the chat frame's smiley button, returning true when it
 * handled the message.
 */
package unnamed;

import java.awt.Frame;

public class SnipCommandHandler implements CommandHandler {
    private final ImageLoader loader;

    public static void register(ImageLoader loader) {
        try {
            loader.addListener("tp", new SnipCommandHandler(loader));
        } catch (CommandException ex) {
        }
    }

    public SnipCommandHandler(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean promptUser(String title, String message, String options, Frame parent, String extra) {
        try {
            // Only chat frames are handled; any other parent returns false.
            if (parent instanceof ChatFrame) {

                final ChatFrame channel = (ChatFrame) parent;
                String[] parts = message.split(" ");
                // Splits on single spaces: "SNIP 4" selects 4 and "snip 4 now" also selects 4, but
                // "snip" alone or a message with a leading space is not handled.
                if (parts.length > 1 && parts[0].equalsIgnoreCase("snip")) {

                    TextLabel2.SmileyButton btn = channel.textPanel.smileyButton;
                    // A non-numeric argument leaves the message unhandled.
                    Integer val;
                    try {
                        val = Integer.valueOf(parts[1]);
                    } catch (NumberFormatException nfe) {
                        return false;
                    }
                    btn.select(val);
                    return true;
                }
            }

        } catch (CommandException ex) {
        }

        return false;
    }
}
