/*
 * Buffers messages in a bounded queue until a target listener is set, then replays the queued
 * messages to it in order before forwarding new ones. The target field is read once per call, so
 * setTarget may run on another thread. Each delivery path drains the queue before passing its own
 * message on.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BufferedListener implements MessageListener {
    private final BlockingQueue<Payload> queue;

    private final boolean passOnDrop;

    private volatile MessageListener target;

    public BufferedListener() {
        this(200);
    }

    public BufferedListener(int size) {
        this(new LinkedBlockingQueue<Payload>(size));
    }

    public BufferedListener(BlockingQueue<Payload> queue) {
        this(queue, true);
    }

    public BufferedListener(BlockingQueue<Payload> queue, boolean passOnDrop) {
        super();
        this.queue = queue;
        this.passOnDrop = passOnDrop;
    }

    @Override
    public boolean onMessage(Payload message) {
        MessageListener t = target;

        if (t != null) {
            drainTo(t);
            return t.onMessage(message);
        }
        else {
            if (!queue.offer(message)) {
                AppContext2.log(String.format("Dropping buffered token %s because buffering queue is out of capacity", message.getBody()));
            }
        }
        // Reached only while no target is set, so the result is passOnDrop whether the message was
        // queued or dropped.
        return passOnDrop;
    }

    public void setTarget(MessageListener l) {
        target = l;
        if (l != null) drainTo(l);
    }

    private final void drainTo(MessageListener l) {
        try {
            Payload p;
            while ((p = queue.poll()) != null) l.onMessage(p);
        }
        catch (DispatchException e) {
            return;
        }
    }
}
