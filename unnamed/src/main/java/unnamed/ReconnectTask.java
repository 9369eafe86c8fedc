/*
 * Runs a typed command. "/reconnect" calls context.reconnect(null), and any other command is sent
 * as a message through a chat frame. Frames are tried in order: the holder's own frame, then one
 * looked up by the holder's key, then the active frame. If none of them is a ChatFrame, the
 * command is dropped.
 */
package unnamed;

import java.awt.Frame;

public final class ReconnectTask implements Runnable {
    private final String command;
    private final AppContext2 context;
    private final ComponentHolder holder;
    public ReconnectTask(String command, AppContext2 context, ComponentHolder holder) {
        this.command = command;
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (!"/reconnect".equals(command)) {
            Frame frame = holder.getFrame();
            if (!(frame instanceof ChatFrame)) {
                frame = context.findFrame(holder.getKey());
            }

            if (!(frame instanceof ChatFrame)) {
                frame = context.getActiveFrame();
            }

            if (frame instanceof ChatFrame) {
                ChatFrame cf = (ChatFrame) frame;
                context.sendMessage(command, cf.getTextLabel(), cf, false, false, false);
            }
        } else {
            context.reconnect(null);
        }

    }
}
